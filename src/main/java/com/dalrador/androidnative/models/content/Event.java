/*
 * Models an event and adapts it to several roles: post media, featured content, shared content,
 * suggested content, tag-detail content and content-options target. Gson fills the fields from
 * snake_case keys, and the getters then flatten the nested image, description, attendee and
 * datetime structures into single values. getSharedContent and getSuggestedContent each build a
 * fresh model from those getters on every call. Unlike the album models, getSharedContent passes
 * the start datetime as its last argument.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.interfaces.SharedContent;
import com.dalrador.androidnative.interfaces.SuggestedContent;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Datetime;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.google.gson.annotations.SerializedName;

public class Event implements PostMedia, FeaturedContent, SharedContent, SuggestedContent, ContentOptionsContent, TagDetailContent {

    public int id;
    public String title;
    public String address;
    public String timezone;
    public long timestamp;
    @SerializedName("media_type")
    public String mediaType;
    @SerializedName("location_name")
    public String locationName;
    @SerializedName("invitation_options")
    public String invitationOptions;
    @SerializedName("content_type")
    public String contentType;
    @SerializedName("is_public")
    public boolean isPublic;
    @SerializedName("is_host")
    public boolean isHost;
    @SerializedName("is_all_day")
    public boolean isAllDay;
    @SerializedName("can_invite")
    public boolean canInvite;

    @Nullable
    public Group group;
    @Nullable
    public Membership author;
    @Nullable
    public Description description;
    @Nullable
    public Location location;
    @Nullable
    public Image image;
    @Nullable
    public Datetime datetime;
    @Nullable
    public Attendees attendees;
    /**
     * Mapped from featured_content and returned unchanged by getFeaturedContent.
     */
    @SerializedName("featured_content")
    public com.dalrador.androidnative.models.FeaturedContent featuredContent;

    public @Nullable
    String getSmallAuthorAvatar() {
        // The branch depends on whether an author exists, not on whether it has an avatar: an
        // author with no small avatar gives null, and neither the group nor the community avatar
        // is tried.
        if (this.author != null) {
            return this.author.getSmallAvatar();
        } else if (this.group != null) {
            return this.group.getSmallAvatar();
        }

        return Dalrador.getCommunityAvatar();
    }

    public @Nullable String getThumbnailImage() {
        // Walks image, images, thumbnails and thumbnail, and a null at any level gives null; the
        // web, mobile and universal sizes are not used.
        if (this.image != null && this.image.images != null && this.image.images.thumbnails != null && this.image.images.thumbnails.thumbnail != null) {
            return this.image.images.thumbnails.thumbnail;
        }
        return null;
    }

    public @Nullable String getStartDatetime() {
        // An empty utcFormatted on the start value gives null; otherwise the result comes from
        // datetime.getStartDatetime().
        if (this.datetime != null && this.datetime.start != null && !this.datetime.start.utcFormatted.isEmpty()) {
            return this.datetime.getStartDatetime();
        }
        return null;
    }

    public @Nullable String getContentType() { return this.contentType; }

    public com.dalrador.androidnative.models.FeaturedContent getFeaturedContent() {
        return this.featuredContent;
    }

    public @Nullable String getMediaType() { return this.mediaType; }

    /**
     * For suggestions, events supply only a title; avatar and description are always null.
     */
    @Override
    public @Nullable String getSuggestedContentAvatar() {return null;}

    @Override
    public @Nullable String getSuggestedContentTitle() { return this.title; }

    @Override
    public @Nullable String getSuggestedContentDescription() {return null;}

    @Override
    public boolean isFollowed() {
        // For an event, followed means attended: membership_attends decides, and with no attendees
        // block the event counts as not followed.
        if (attendees != null) {
            return attendees.membershipAttends;
        }
        return false;
    }

    @Override
    public int getId() { return this.id; }

    @Override
    public com.dalrador.androidnative.models.SuggestedContent getSuggestedContent() {
        // Built from current field values on each call, so a changed attendees flag shows up in
        // the next result.
        return new com.dalrador.androidnative.models.SuggestedContent(this.getId(), this.getSuggestedContentTitle(), this.getSuggestedContentDescription(), this.getSuggestedContentAvatar(), this.isFollowed());
    }

    @Override
    public @Nullable
    String getSharedContentThumbnail() {
        // Delegates to getThumbnailImage, so the shared thumbnail is the thumbnail size, never web
        // or mobile.
        return this.getThumbnailImage();
    }

    @Nullable
    public String getSharedContentDisplayName() {
        return this.title;
    }

    @Nullable
    public String getSharedContentDescription() {
        // A present description whose plain field is null also returns null.
        if (this.description != null) {
            return this.description.plain;
        }
        return null;
    }

    @Override
    public boolean hasSharedContentMedia() {
        return false;
    }

    @Override
    public com.dalrador.androidnative.models.SharedContent getSharedContent() {
        // The final argument is the start datetime from getStartDatetime, which is null when no
        // start is set.
        return new com.dalrador.androidnative.models.SharedContent(
                SharedContentTypes.EVENT,
                this.getId(),
                this.getSharedContentThumbnail(),
                this.getSharedContentDisplayName(),
                this.getSharedContentDescription(),
                this.hasSharedContentMedia(),
                this.getStartDatetime()
        );
    }

    /**
     * count is an int, so a missing key leaves 0, and membershipAttends is what isFollowed
     * reports.
     */
    public class Attendees {

        public int count;
        @SerializedName("membership_attends")
        public boolean membershipAttends;
    }

    public class Image {

        public @Nullable Images images;

        public class Images {
            public @Nullable Thumbnails thumbnails;

            public class Thumbnails {

                public String web;
                public String mobile;
                public String universal;
                public String thumbnail;
            }
        }
    }

    public class Description {

        public String plain;
    }

    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    @Override
    public TagDetailTypes getTagDetailContentType() {return TagDetailTypes.EVENT;}
}
