/*
 * Holds one post read from JSON: its text, author or group, location, media list, like, comment
 * and share counts, and pinning flags. Helper methods turn the nullable nested objects into plain
 * values, giving 0 for missing counts, -1 for a missing author id, and null for missing text or
 * media. The same data feeds several interfaces: feed and featured lists, media, tag detail,
 * content options, and SharedContent. For SharedContent, getSharedContent gathers the
 * shared-content getters into one model tagged as a post.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.interfaces.FeedContent;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.interfaces.SharedContent;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Datetime;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Likes;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.Role;
import com.dalrador.androidnative.models.Text;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Post implements FeaturedContent, PostMedia, SharedContent, FeedContent, ContentOptionsContent, TagDetailContent {

    public int id;
    @Nullable
    public Datetime datetime;
    public String title;
    @Nullable
    public Text text;
    @Nullable
    public Membership author;
    @Nullable
    public Group group;
    @Nullable
    public Location location;
    @Nullable
    public Likes likes;
    @Nullable
    public Comments comments;
    @SerializedName("media_type")
    public String mediaType;
    public long timestamp;
    @SerializedName("content_type")
    public String contentType;
    @Nullable
    public Shares shares;
    public boolean pin;
    @SerializedName("is_community_post")
    public boolean isCommunityPost;
    @SerializedName("is_currently_pinned")
    public boolean isCurrentlyPinned;
    @SerializedName("is_edited")
    public boolean isEdited;
    @SerializedName("is_historic")
    public boolean isHistoric;
    @Nullable
    public PostMedia[] media;
    @Nullable
    public Paginator paginator;
    @SerializedName("tagged_community_roles")
    @Nullable
    public CommunityRoles communityRoles;
    @SerializedName("featured_content")
    public com.dalrador.androidnative.models.FeaturedContent featuredContent;

    // Returns true if the post has media, false if not
    public boolean hasMedia() {
        // Needs a non-null first entry, so an array whose first slot is null counts as no media
        // here.
        if(this.media != null && this.media.length > 0 && this.media[0] != null) {
            return true;
        }
        return false;
    }

    // Returns a piece of media for this item
    public PostMedia getMedia() {
        // Same as getMedia(0), so it returns null when there is no media array or the array is
        // empty.
        return this.getMedia(0);
    }

    // Returns a piece of media from this item, which position is specified as index
    public PostMedia getMedia(int index) {
        // If the index is out of bounds, return null. Otherwise return.
        if(this.media == null || this.media.length < index+1) {
            // The index is expected to be zero or more. With two items, index 2 gives 2 < 3 and
            // lands here, while index 1 gives 2 < 2, which is false, and returns media[1].
            return null;
        } else {
            return media[index];
        }
    }

    // Returns the author/group avatar
    @Nullable
    public String getSmallAuthorAvatar() {
        // If the author and author image exists, return this
        if(author != null && author.getSmallAvatar() != null) {
            // The author avatar wins even when a group is also set; the group avatar is used only
            // when the author or the author's avatar is missing.
            return author.getSmallAvatar();
        } else if(group != null && group.getSmallAvatar() != null) {
            // If the group and group image exists, return this.
            return group.getSmallAvatar();
        }
        // Fallback to null
        return null;
    }

    // Returns the author name
    @Nullable
    public String getAuthorName() {
        if(this.author != null) {
            return author.displayName;
        }
        return null;
    }

    // Returns the author id
    public int getAuthorId() {
        if(this.author != null) {
            return author.id;
        }
        // -1 stands for no author, so callers must not treat it as a real id.
        return -1;
    }

    // Returns true if the count bar should be displayed
    public boolean shouldShowCountBar() {
        // True when any one count is positive; for example 0 likes, 0 comments and 2 shares still
        // shows the bar.
        if(getLikeCount() > 0 || getCommentCount() > 0 || getShareCount() > 0) {
            return true;
        }
        return false;
    }

    // Returns the like count
    public int getLikeCount() {
        // A missing likes object and a null count both read as 0.
        if(likes != null && likes.count != null) {
            return likes.count;
        }
        return 0;
    }

    // Returns the comment count
    public int getCommentCount() {
        if(comments != null && comments.count != null) {
            return comments.count;
        }
        return 0;
    }

    // Returns the share count
    public int getShareCount() {
        if(shares != null && shares.count != null) {
            return  shares.count;
        }
        return 0;
    }

    // Returns the plain text
    @Nullable
    public String getPlainText() {
        // An empty plain string is returned as null, so callers need only a null check.
        if(this.text != null && this.text.plain != null && !this.text.plain.isEmpty()) {
            return this.text.plain;
        }
        return null;
    }

    public Post() {

    }

    // SHARED CONTENT

    @Override
    @Nullable
    public String getSharedContentThumbnail() {
        // Unlike getSmallAuthorAvatar there is no group fallback, so a post with only a group
        // gives a null thumbnail.
        if(this.author != null && this.author.getSmallAvatar() != null) {
            return this.author.getSmallAvatar();
        }
        return null;
    }

    @Override
    @Nullable
    public String getSharedContentDisplayName() {
        if(this.author != null) {
            return this.author.displayName;
        }
        return null;
    }

    @Override
    @Nullable
    public String getSharedContentDescription() {
        if(this.getPlainText() != null) {
            return this.getPlainText();
        }
        return null;
    }

    @Override
    public boolean hasSharedContentMedia() {
        // Counts any non-empty array, even one whose first entry is null, so this can be true
        // where hasMedia is false.
        if(media != null && media.length > 0) {
            return true;
        }
        return false;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    @Nullable
    public String getContentType() {
        return this.contentType;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Nullable
    @Override
    public com.dalrador.androidnative.models.FeaturedContent getFeaturedContent() {
        return this.featuredContent;
    }

    @Override
    public String getMediaType() {
        return this.contentType;
    }

    @Override
    public com.dalrador.androidnative.models.SharedContent getSharedContent() {
        // Builds a new SharedContent on each call from the getters above, tagged POST and carrying
        // the post id.
        return new com.dalrador.androidnative.models.SharedContent(SharedContentTypes.POST, getId(), getSharedContentThumbnail(), getSharedContentDisplayName(), getSharedContentDescription(), hasSharedContentMedia(), null);
    }

    /**
     * Local state for the content options menu, read and written only through the two methods
     * below.
     */
    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean isPerformingContentOptionsAction) {
        this.isPerformingContentOptionsAction = isPerformingContentOptionsAction;
    }

    @Override
    public TagDetailTypes getTagDetailContentType() {
        return TagDetailTypes.POST;
    }

    /**
     * Community roles tagged on the post: a count, one Role and a list of integer ids.
     */
    public class CommunityRoles {

        @Nullable
        public int count;
        @Nullable
        public Role data;
        public ArrayList<Integer> ids;

    }

    public class Comments {

        /**
         * Boxed, so a missing count stays null; getCommentCount turns that into 0.
         */
        public Integer count;
        @Nullable
        public Paginator paginator;
        public List<ContentComment> data;

        /**
         * Paging state for the comment list, separate from the post-level Paginator below;
         * numPages starts at 1.
         */
        public class Paginator {

            @SerializedName("has_previous")
            public boolean hasPrevious;
            @SerializedName("has_next")
            public boolean hasNext;
            @SerializedName("num_pages")
            public Integer numPages = 1;

        }

    }

    /**
     * Post-level page count, starting at 1.
     */
    public class Paginator {

        @SerializedName("num_pages")
        public int numPages = 1;

    }

    public class Shares {

        public Integer count;

    }

}
