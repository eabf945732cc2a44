/*
 * Models a single photo or video inside an album, filled by Gson from JSON whose snake_case keys
 * map through @SerializedName, together with nested thumbnail, URL, share and comment models. Its
 * string getters return null for missing or empty values, and getSharedContent packages the medium
 * thumbnail, photoOwnerNameText and description into a new SharedContent tagged ALBUM_CONTENT.
 * getAuthorName tries the author, then the group, then a community-wide name from Dalrador, so it
 * can return a name even when the item carries neither author nor group.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.SharedContent;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Likes;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.Text;
import com.google.gson.annotations.SerializedName;

public class AlbumContent implements ContentOptionsContent, SharedContent, TagDetailContent {

    public int id;
    public String type;
    @SerializedName("is_photo")
    public boolean isPhoto;
    @SerializedName("is_video")
    public boolean isVideo;
    @Nullable
    public Album album;
    @Nullable
    public Thumbnails thumbnails;
    public String description;
    public String mimetype;
    public long created;
    public long modified;
    @Nullable
    public Text text;
    @Nullable
    public Group group;
    @Nullable
    public Membership author;
    @Nullable
    public Likes likes;
    @Nullable
    public Shares shares;
    @Nullable
    public Comments comments;
    @Nullable
    public Urls urls;
    /**
     * Starts empty and serves as the shared-content display name; while it stays empty,
     * getSharedContentDisplayName returns null. getAuthorName neither reads nor writes it.
     */
    public String photoOwnerNameText = "";
    private boolean isPerformingContentOptionsAction = false;

    @Nullable
    public String getAuthorName() {
        // Fallback order: member author name, then group name, then community name. A group
        // with a null or empty name falls through to the community name.
        if (this.author != null && this.author.displayName != null && !this.author.displayName.isEmpty()) {
            return this.author.displayName;
        } else if (this.group != null && this.group.displayName != null && !this.group.displayName.isEmpty()) {
            return this.group.displayName;
        }

        // Reached when neither author nor group has a usable name; the result then depends
        // entirely on this call.
        return Dalrador.getCommunityDisplayName();
    }

    public String getXlargeThumbnail() {
        // Returns the extra-large URL only: the square variants and smaller sizes are not used as
        // fallbacks, so an empty xlarge gives null even when large is set.
        if (this.thumbnails != null && this.thumbnails.xlarge != null && !this.thumbnails.xlarge.isEmpty()) {
            return this.thumbnails.xlarge;
        }
        return null;
    }

    public com.dalrador.androidnative.models.SharedContent getSharedContent() {
        // Each argument comes from a getter that already maps empty strings to null; the trailing
        // null fills the slot Event uses for its start datetime.
        return new com.dalrador.androidnative.models.SharedContent(
                SharedContentTypes.ALBUM_CONTENT,
                this.getId(),
                this.getSharedContentThumbnail(),
                this.getSharedContentDisplayName(),
                this.getSharedContentDescription(),
                this.hasSharedContentMedia(),
                null
        );
    }

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    public class Thumbnails {
        public String xlarge;
        @SerializedName("xlarge_sq")
        public String xlargeSq;
        public String large;
        @SerializedName("large_sq")
        public String largeSq;
        public String medium;
        public String mobile;
    }

    public class Urls {
        public String hls;
        public String original;
    }

    public class Shares {
        public Integer count;
    }

    /**
     * count is a plain int, so an absent key leaves it at 0, while data and paginator stay null
     * when absent.
     */
    public class Comments {
        public int count;
        @Nullable
        public ContentComment[] data;
        @Nullable
        public Paginator paginator;

        /**
         * Unlike the outer Paginator, numPages here is a boxed Integer, initialised to 1 when the
         * object is constructed.
         */
        public class Paginator {
            @SerializedName("num_pages")
            public Integer numPages = 1;
            @SerializedName("has_previous")
            public boolean hasPrevious;
            @SerializedName("has_next")
            public boolean hasNext;
        }
    }

    /**
     * Holds only a page count and is distinct from Comments.Paginator, which also carries the
     * previous and next flags.
     */
    public class Paginator {
        @SerializedName("num_pages")
        public int numPages = 1;
    }

    public String getSharedContentThumbnail() {
        // Same rule as Album: medium size only, with null for a missing or empty URL.
        if (this.thumbnails != null && this.thumbnails.medium != null && !this.thumbnails.medium.isEmpty()) {
            return this.thumbnails.medium;
        }
        return null;
    }

    @Override
    @Nullable
    public String getSharedContentDisplayName() {
        // The null check matters even though the field starts as "", because the public field can
        // be reassigned to null.
        if (this.photoOwnerNameText != null && !this.photoOwnerNameText.isEmpty()) {
            return this.photoOwnerNameText;
        }
        return null;
    }

    @Nullable
    public String getPlainText() {
        if (this.text != null && this.text.plain != null && !this.text.plain.isEmpty()) {
            return this.text.plain;
        }
        return null;
    }

    @Override
    @Nullable
    public String getSharedContentDescription() {
        if (this.description != null && !this.description.isEmpty()) {
            return this.description;
        }
        return null;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public TagDetailTypes getTagDetailContentType() {
        return TagDetailTypes.ALBUM_CONTENT;
    }

    @Override
    public boolean hasSharedContentMedia() {
        // Always false, so shared album items are reported without media.
        return false;
    }
}
