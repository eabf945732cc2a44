/*
 * Gson model for a push notification payload. The JSON keys "i" and "a" map to pushId and an
 * optional nested Data block carrying the title, alert text, type, url and related ids.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class PushNotificationContent {

    @SerializedName("i")
    public String pushId;

    @SerializedName("a")
    @Nullable
    public Data data;

    public class Data {

        public String title;
        public String alert;
        public String type;
        public int vibrate;
        public String url;
        public String id;
        /**
         * Every id in Data is kept as a String, including parent, root, author, group and
         * community ids, while vibrate is an int.
         */
        @SerializedName("parent_id")
        public String parentId;
        @SerializedName("root_id")
        public String rootId;
        @SerializedName("parent_author_id")
        public String parentAuthorId;
        @SerializedName("group_id")
        public String groupId;
        @SerializedName("community_id")
        public String communityId;

    }
}
