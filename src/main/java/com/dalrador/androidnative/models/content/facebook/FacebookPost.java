/*
 * Holds one Facebook post as parsed by Gson. The @SerializedName annotations map snake_case JSON
 * keys onto camelCase fields, and the inner classes mirror nested JSON objects such as
 * from.picture.data. The type and statusType fields stay as raw strings, and getType and
 * getStatusType convert them to enums on each call. An unknown or absent type gives null from
 * getType.
 */
package com.dalrador.androidnative.models.content.facebook;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class FacebookPost {
    public String caption;
    @SerializedName("created_time")
    public String createdTime;
    public String description;
    public String icon;
    public String id;
    @SerializedName("is_hidden")
    public Boolean isHidden;
    @SerializedName("is_published")
    public Boolean isPublished;
    public String link;
    public String name;
    @SerializedName("object_id")
    public String objectId;
    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("permalink_url")
    public String permalinkUrl;
    public Place place;
    public Privacy privacy;
    public List<Property> properties;
    public String source;
    @SerializedName("status_type")
    public String statusType;
    public String story;
    @SerializedName("updated_time")
    public String updatedTime;
    public String type;

    @Nullable
    public String message;
    @Nullable
    public String picture;
    @SerializedName("full_picture")
    @Nullable
    public String fullPicture;

    @Nullable
    public From from;
    @SerializedName("message_tags")
    public List<Tag> messageTags;
    @SerializedName("story_tags")
    public Map<String, Tag[]> storyTags;

    @Nullable
    public PostType getType() {
        // PostType.fromString scans the constants on each call, so a type of "album", or a missing
        // type, returns null instead of throwing.
        return PostType.fromString(type);
    }

    @Nullable
    public PostStatusType getStatusType() {
        return PostStatusType.fromString(statusType);
    }

    /**
     * Mirrors the nested JSON "from" object. Its id is a long while Place.id is an int, so the two
     * ids are not interchangeable. The picture URL sits two levels down, at picture.data.url.
     */
    public class From {

        public long id;
        public String name;
        public FacebookPicture picture;

        public class FacebookPicture {
            public FacebookData data;

            public class FacebookData {
                @SerializedName("is_silhouette")
                public boolean isSilhouette;
                public int width;
                public int height;
                public String url;
            }
        }
    }

    public class Tag {
        public String name;
        public String id;
    }

    public class Place {
        public int id;
        public String name;
    }

    public class Privacy {
        public String description;
    }

    public class Property {
        public String name;
        public String href;
        public String text;
    }
}
