/*
 * Payload of album content in a notification, deserialized by Gson. The avatar and author-name
 * getters fall back from the author to the group, and then to community-wide values from Dalrador.
 * Other getters return null when data is missing.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.google.gson.annotations.SerializedName;

public class AlbumContentContentData {

    public int id;


    @Nullable
    public Membership author;

    @Nullable
    public Group group;

    @Nullable
    public Text text;

    @Nullable
    @SerializedName("parent_content")
    public AlbumContent parentContent;

    /**
     * For example, an author without a small avatar and a group with one yields the group avatar.
     * If neither has one, the community avatar is returned.
     */
    @Nullable
    public String getSmallAuthorAvatar() {
        if (author != null && author.getSmallAvatar() != null) {
            return author.getSmallAvatar();
        } else if (group != null && group.getSmallAvatar() != null) {
            return group.getSmallAvatar();
        }
        return Dalrador.getCommunityAvatar();
    }

    /**
     * An empty name is skipped like a null one, so an author named "" with a group named "Hikers"
     * yields "Hikers".
     */
    public String getAuthorName() {
        if (author != null && author.displayName != null && !author.displayName.isEmpty()) {
            return author.displayName;
        } else if (group != null && group.displayName != null && !group.displayName.isEmpty()) {
            return group.displayName;
        }
        return Dalrador.getCommunityDisplayName();
    }

    /**
     * Unlike getAuthorName, this has no community fallback and returns null when the group name is
     * null or empty.
     */
    @Nullable
    public String getGroupName() {
        if (group != null && group.displayName != null && !group.displayName.isEmpty()) {
            return group.displayName;
        }
        return null;
    }

    public String getPreviewText() {
        if (text != null) {
            return text.plain;
        }
        return null;
    }

    public class Text {
        public String plain;
        public String rich;
    }

}
