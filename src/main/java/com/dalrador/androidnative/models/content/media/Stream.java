/*
 * Holds a video stream as parsed by Gson. Its owner is a member (author), a group, or the
 * community when both are null. Getters unwrap the nullable nested objects and return null or a
 * fallback when data is missing. The class implements several interfaces, so the same object can
 * serve as shared, featured, tag-detail and content-options content. getSharedContent assembles
 * its SharedContent from those interface getters. The options-action flag is in-memory state that
 * starts false and changes only through its setter.
 */
package com.dalrador.androidnative.models.content.media;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.interfaces.SharedContent;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Datetime;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.StreamSearchResult;
import com.google.gson.annotations.SerializedName;

import java.io.File;

public class Stream implements PostMedia, FeaturedContent, SharedContent, ContentOptionsContent, TagDetailContent, StreamSearchResult {

    @SerializedName("is_chat_enabled")
    public boolean isChatEnabled;
    @SerializedName("keep_recording")
    public boolean keepRecording;
    public boolean terminated;
    @SerializedName("media_type")
    public String mediaType;
    @SerializedName("content_type")
    public String contentType;
    @SerializedName("is_draft")
    public boolean isDraft;
    @SerializedName("is_online")
    public boolean isOnline;
    @SerializedName("private_key")
    public String privateKey;
    public String title;
    public String description;
    public String key;
    public long duration;
    public int id;

    @Nullable
    public Group group;
    @Nullable
    public Membership author;

    @Nullable
    public Category category;
    @Nullable
    public Thumbnails thumbnails;
    @Nullable
    public Datetime datetime;
    @Nullable
    public Viewers viewers;
    @Nullable
    public Urls urls;
    @Nullable
    public File file;

    @SerializedName("featured_content")
    public com.dalrador.androidnative.models.FeaturedContent featuredContent;

    public class Category {
        public int id;
        public String name;
    }

    public class Thumbnails {
        public String large;
        @SerializedName("large_cropped")
        public String largeCropped;
        @SerializedName("medium_sq")
        public String mediumSquare;
    }

    public class Viewers {
        public int count;
        @Nullable
        public Unique unique;

        public class Unique {
            public int count;
        }
    }

    public class Urls {
        @Nullable
        public Live live;
        @Nullable
        public Recorded recorded;

        public class Live {
            public String hls;
            public String mp4;
            public String rtmp;
        }

        public class Recorded {
            public String hls;
            public String mp4;
        }
    }

    /**
     * Tries the author's small avatar, then the group's, then the community avatar, and takes the
     * first that is non-null. It returns null only when all three are null.
     */
    @Nullable
    public String getSmallAuthorAvatar() {
        String result = null;
        if (author != null && author.getSmallAvatar() != null) {
            result = author.getSmallAvatar();
        } else if (group != null && group.getSmallAvatar() != null) {
            result = group.getSmallAvatar();
        } else if (Dalrador.getCommunityAvatar() != null) {
            result = Dalrador.getCommunityAvatar();
        }
        return result;
    }

    @Nullable
    public String getLargeThumbnail() {
        String result = null;
        // Empty strings count as missing, so a stream whose large thumbnail is "" returns null,
        // and the same holds for the two getters below.
        if (thumbnails != null && thumbnails.large != null && !thumbnails.large.isEmpty()) {
            result = thumbnails.large;
        }
        return result;
    }

    @Nullable
    public String getLargeCroppedThumbnail() {
        String result = null;
        if (thumbnails != null && thumbnails.largeCropped != null && !thumbnails.largeCropped.isEmpty()) {
            result = thumbnails.largeCropped;
        }
        return result;
    }

    @Nullable
    public String getMediumThumbnail() {
        String result = null;
        if (thumbnails != null && thumbnails.mediumSquare != null && !thumbnails.mediumSquare.isEmpty()) {
            result = thumbnails.mediumSquare;
        }
        return result;
    }

    @Nullable
    public String getTimestamp() {
        String result = null;
        // Returns the created time's utcFormatted string unchanged, or null if any link in the
        // chain is missing.
        if (datetime != null && datetime.created != null && datetime.created.utcFormatted != null) {
            result = datetime.created.utcFormatted;
        }
        return result;
    }

    public String getAuthorDisplayName() {
        // The author wins only with a non-empty name. Otherwise any non-null group is used, even
        // if its displayName is null. Example: an author named "" with no group falls through to
        // the community name.
        if (author != null && author.displayName != null && !author.displayName.isEmpty()) {
            return author.displayName;
        } else if (group != null) {
            return group.displayName;
        }
        // Return the community display name by default
        return Dalrador.getCommunityDisplayName();
    }

    @Nullable
    public String getLiveHlsUrl() {
        String result = null;
        // Unlike the thumbnail getters, only null is checked here, so an empty HLS string is
        // returned as is.
        if (urls != null && urls.live != null && urls.live.hls != null) {
            result = urls.live.hls;
        }
        return result;
    }

    @Nullable
    public String getRecordedHlsUrl() {
        String result = null;
        if (urls != null && urls.recorded != null && urls.recorded.hls != null) {
            result = urls.recorded.hls;
        }
        return result;
    }

    public boolean isGroupStream() {
        boolean result = false;
        // A group with id 0 makes this false, and isCommunityStream is false too because group is
        // non-null. A stream with both a group and an author id above 0 is both a group stream and
        // a member stream.
        if (group != null && group.id > 0) {
            result = true;
        }
        return result;
    }

    public boolean isMemberStream() {
        boolean result = false;
        if (author != null && author.id > 0) {
            result = true;
        }
        return result;
    }

    public boolean isCommunityStream() {
        boolean result = false;
        // Only checks that both objects are null and ignores ids.
        if (group == null && author == null) {
            result = true;
        }
        return result;
    }

    public boolean hasRtmpUrl() {
        boolean result = false;
        if (urls != null && urls.live != null && urls.live.rtmp != null) {
            result = true;
        }
        return result;
    }

    public String getRtmpUrl() {
        // Returns "" rather than null when there is no RTMP URL, so callers get a non-null String.
        String result = "";
        if (hasRtmpUrl() && urls != null && urls.live != null) {
            result = urls.live.rtmp;
        }
        return result;
    }

    public int getGroupId() {
        // Gives -1 whenever isGroupStream is false, including for a group whose id is 0 or
        // negative.
        int result = -1;
        if (isGroupStream() && group != null) {
            result = group.id;
        }
        return result;
    }

    /******
     * Shared Content Interface Methods
     ******/

    @Override
    public boolean hasSharedContentMedia() {
        return false;
    }

    @Override
    @Nullable
    public String getSharedContentThumbnail() {
        return getMediumThumbnail();
    }

    @Override
    @Nullable
    public String getSharedContentDisplayName() {
        return title;
    }

    @Override
    @Nullable
    public String getSharedContentDescription() {
        return description;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public com.dalrador.androidnative.models.SharedContent getSharedContent() {
        // Built from the stream's own getters: the STREAM type, the id, the medium square
        // thumbnail, the title, the description and a false media flag. The last constructor
        // argument is passed as null.
        return new com.dalrador.androidnative.models.SharedContent(SharedContentTypes.STREAM, getId(), getSharedContentThumbnail(), getSharedContentDisplayName(), getSharedContentDescription(), hasSharedContentMedia(), null);
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    @Nullable
    public com.dalrador.androidnative.models.FeaturedContent getFeaturedContent() {
        return featuredContent;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    // Mark: Content Options Content Interface Methods
    private boolean isPerformingContentOptionsAction = false;

    /**
     * Defaults to false on every new or parsed Stream and changes only through
     * setPerformingContentOptionsAction.
     */
    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    // Mark: Tag Detail Content Interface Methods
    @Override
    public TagDetailTypes getTagDetailContentType() {
        // Returns STREAM for every instance, whatever the mediaType or contentType.
        return TagDetailTypes.STREAM;
    }


}
