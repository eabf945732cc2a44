/*
 * Models a stored file as read from JSON: identity, storage details, image and URL variants,
 * author, folder and group, plus flags for what can be done with it. The nested parts are
 * non-static inner classes, and several of them are nullable. getContentUri picks the URL used to
 * show the file, and getMediaType serves the PostMedia interface.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

public class DriveFile implements PostMedia {

    // region Subclasses

    public class Folder {

        public int id;

    }

    public class Images {

        @SerializedName("_original")
        public String _original;

        /**
         * Null when the JSON has no thumbnails, even if _original is set.
         */
        @Nullable
        public Thumbnails thumbnails;

        public class Thumbnails {

            public String large;
            public String small;
            public String strict;

        }

    }

    public class Size {

        /**
         * As an int, bytes holds at most 2,147,483,647; human is a separate display string and is
         * not computed from it.
         */
        public int bytes;
        public String human;

    }

    public class Urls {

        /**
         * Marked deprecated; getContentUri uses original, not this field.
         */
        @Deprecated
        public String preview;
        public String download;
        public String original;
        public String accept;
        public String hls;

    }

    // endregion

    // region Properties

    public int id;
    public Images images;
    public int created;
    public int modified;
    public String ext;
    public String type;
    public String storage;
    @Nullable
    public Size size;
    public String name;
    public String key;
    public String mimetype;
    public String icon;
    @Nullable
    public Folder folder;
    @Nullable
    public Membership author;
    @Nullable
    public Urls urls;
    @SerializedName("has_status")
    public boolean hasStatus;
    @SerializedName("can_preview")
    public boolean canPreview;
    @SerializedName("can_edit")
    public boolean canEdit;
    @SerializedName("is_public")
    public boolean isPublic;
    @SerializedName("is_converted")
    public boolean isConverted;
    @SerializedName("is_system")
    public boolean isSystem;
    @SerializedName("media_type")
    public String mediaType;
    @SerializedName("file_key_signed")
    public String fileKeySigned;

    @Nullable
    public Datetime datetime;
    @Nullable
    public Group group;

    // endregion

    /**
     * Get's the correct URL for displaying this item's contents in various places throughout the app.
     *
     * @return The URL for this item's contents
     */
    public String getContentUri() {
        // If the urls object exists, return its original string
        if (urls != null) {
            // If urls exists but original is null, this returns null, not the empty string.
            return urls.original;
        }

        // Otherwise return an empty string
        return "";
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }
}
