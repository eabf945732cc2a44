/*
 * Holds one group as Gson builds it from an API response, with nested classes that mirror the JSON
 * objects for its stream, cover photo, publishable key and the account's membership and
 * permissions in the group. The getters walk these nullable chains and turn a missing or empty
 * string into null, so callers need only one check. The same object also serves as suggested
 * content and as tag detail content: isFollowed is derived from the membership block, and
 * getSuggestedContent packs the current id, title, avatar and follow state into a new
 * SuggestedContent model.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.google.gson.annotations.SerializedName;

/**
 * Group.java
 *
 * @description Represents a Group standard response object (not a stream) returned by the API
 */
public class Group implements com.dalrador.androidnative.interfaces.SuggestedContent, TagDetailContent {
    // Public Properties
    public int id;
    public String type;
    @SerializedName("stream_key")
    public String streamKey;
    @Nullable
    public Stream stream;
    @SerializedName("display_name")
    public String displayName;
    @Nullable
    public Avatar avatar;
    @Nullable
    @SerializedName("cover_photo")
    public CoverPhoto coverPhoto;
    @SerializedName("is_verified")
    public boolean isVerified;
    @SerializedName("is_public")
    public boolean isPublic;
    public String info;
    @SerializedName("can_members_leave")
    public boolean canMembersLeave;
    @SerializedName("requests_allowed")
    public boolean requestsAllowed;
    @SerializedName("requires_post_approval")
    public boolean requiresPostApproval;
    /**
     * Null when the response has no membership object; isFollowed then reports false instead of
     * dereferencing it.
     */
    @Nullable
    public GroupMembership membership;
    @Nullable
    public Stripe stripe;

    // Classes
    public class Stream {
        public String key;
        public String url;
    }
    public class Stripe {
        @SerializedName("publishable_key")
        public String publishableKey;
    }
    /**
     * Role flags for the group plus optional stream, permissions, request and invitation objects,
     * each null when its JSON key is missing; the boolean flags stay false when theirs is missing.
     */
    public class GroupMembership {
        @SerializedName("is_admin")
        public boolean isAdmin;
        @SerializedName("is_member")
        public boolean isMember;
        @SerializedName("is_owner")
        public boolean isOwner;
        @SerializedName("group_role")
        public String groupRole;
        /**
         * The qualified name picks the Stream nested in GroupMembership rather than the outer
         * Group.Stream, which has the same two fields but is a separate type.
         */
        @Nullable
        public GroupMembership.Stream stream;
        @Nullable
        public Permissions permissions;
        @SerializedName("is_payment_required")
        public boolean isPaymentRequired;
        @Nullable
        public Request request;
        @Nullable
        public Invitation invitation;

        // Classes
        public class Stream {
            public String key;
            public String url;
        }
        public class Permissions {
            @SerializedName("read_group_albums")
            public boolean readGroupAlbums;
            @SerializedName("read_admin_albums")
            public boolean readAdminAlbums;
            @SerializedName("write_admin_albums")
            public boolean writeAdminAlbums;
            @SerializedName("write_albums")
            public boolean writeAlbums;
            @SerializedName("read_group_event")
            public boolean readGroupEvent;
            @SerializedName("read_admin_event")
            public boolean readAdminEvent;
            @SerializedName("write_admin_event")
            public boolean writeAdminEvent;
            @SerializedName("write_event")
            public boolean writeEvent;
            @SerializedName("read_group_listing")
            public boolean readGroupListing;
            @SerializedName("read_admin_listing")
            public boolean readAdminListing;
            @SerializedName("write_admin_listing")
            public boolean writeAdminListing;
            @SerializedName("write_listing")
            public boolean writeListing;
            @SerializedName("read_group_poll")
            public boolean readGroupPoll;
            @SerializedName("read_admin_poll")
            public boolean readAdminPoll;
            @SerializedName("write_admin_poll")
            public boolean writeAdminPoll;
            @SerializedName("write_poll")
            public boolean writePoll;
            @SerializedName("read_admin_members")
            public boolean readAdminMembers;
            @SerializedName("write_admin_members")
            public boolean writeAdminMembers;
            @SerializedName("write_admin_members_admin")
            public boolean writeAdminMembersAdmin;
            @SerializedName("read_group_streams")
            public boolean readGroupStreams;
            @SerializedName("read_streams")
            public boolean readStreams;
            @SerializedName("write_admin_streams")
            public boolean writeAdminStreams;
            @SerializedName("write_streams")
            public boolean writeStreams;
            @SerializedName("read_group_file")
            public boolean readGroupFile;
            @SerializedName("read_admin_file")
            public boolean readAdminFile;
            @SerializedName("write_admin_file")
            public boolean writeAdminFile;
            @SerializedName("write_file")
            public boolean writeFile;
            @SerializedName("read_admin_flags")
            public boolean readAdminFlags;
            @SerializedName("write_admin_flags")
            public boolean writeAdminFlags;
            @SerializedName("read_members")
            public boolean readMembers;
            @SerializedName("read_post")
            public boolean readPost;
            @SerializedName("write_post")
            public boolean writePost;
            @SerializedName("write_post_share")
            public boolean writePostShare;
            @SerializedName("write_post_without_approval")
            public boolean writePostWithoutApproval;
            @SerializedName("read_checkins")
            public boolean readCheckins;
            @SerializedName("write_checkins")
            public boolean writeCheckins;
            @SerializedName("read_group_broadcast")
            public boolean readGroupBroadcast;
            @SerializedName("write_admin_broadcast")
            public boolean writeAdminBroadcast;
            @SerializedName("read_comment")
            public boolean readComment;
            @SerializedName("write_comment")
            public boolean writeComment;
            @SerializedName("write_comment_without_approval")
            public boolean writeCommentWithoutApproval;
            @SerializedName("read_like")
            public boolean readLike;
            @SerializedName("write_like")
            public boolean writeLike;
            @SerializedName("write_admin_settings")
            public boolean writeAdminSettings;
            @SerializedName("read_event")
            public boolean readEvent;
            @SerializedName("read_listing")
            public boolean readListing;
            @SerializedName("read_poll")
            public boolean readPoll;
            @SerializedName("read_streams_chat")
            public boolean readStreamsChat;
            @SerializedName("write_streams_chat")
            public boolean writeStreamsChat;
            @SerializedName("read_file")
            public boolean readFile;
            @SerializedName("write_vote")
            public boolean writeVote;
        }
        public class Request {
            public boolean pending;
        }
        public class Invitation {
            public String key;
        }
    }
    /**
     * Two levels of nullable nesting sit above the URL string, and getCoverPhoto checks each of
     * them before reading universal.
     */
    public class CoverPhoto {
        @Nullable
        public Image image;

        // Classes
        public class Image {
            public String universal;
        }
    }

    // Get methods
    @Nullable
    public String getSmallAvatar() {
        // A null avatar, a null small URL and an empty small URL all collapse to null, so a
        // non-null result is always a non-empty string.
        if (avatar == null || avatar.small == null || avatar.small.isEmpty()) { return null; }
        return avatar.small;
    }
    @Nullable
    public String getLargeAvatar() {
        // Same rule as getSmallAvatar, applied to the large URL.
        if (avatar == null || avatar.large == null || avatar.large.isEmpty()) { return null; }
        return avatar.large;
    }
    @Nullable
    public String getCoverPhoto() {
        // Short-circuit evaluation of || means each later link is dereferenced only after every
        // earlier one is known to be non-null; an empty universal URL also yields null.
        if (coverPhoto == null || coverPhoto.image == null || coverPhoto.image.universal == null || coverPhoto.image.universal.isEmpty()) { return null; }
        return coverPhoto.image.universal;
    }
    @Nullable
    public String getDisplayName() {
        // Turns an empty name into null. getSuggestedContentTitle does not go through this method
        // and returns the raw field, so an empty name reaches suggested content as an empty
        // string.
        if (displayName == null || displayName.isEmpty()) { return null; }
        else { return displayName; }
    }
    // Suggested content implementation methods
    @Nullable
    @Override
    public String getSuggestedContentTitle() { return displayName; }
    /**
     * Groups supply no description for suggestions, so this is always null.
     */
    @Nullable
    @Override
    public String getSuggestedContentDescription() { return null; }
    /**
     * Reads avatar.small directly, so unlike getSmallAvatar an empty small URL is passed on as an
     * empty string rather than null.
     */
    @Nullable
    @Override
    public String getSuggestedContentAvatar() { return avatar != null ? avatar.small : null; }
    /**
     * For a group, being followed means being a member: true only when a membership object exists
     * and its isMember flag is set.
     */
    @Override
    public boolean isFollowed() { return membership != null && membership.isMember; }
    @Override
    public int getId() { return id; }
    /**
     * Builds a new object on each call, passing id, title, description, avatar and followed in
     * that order. The simple name SuggestedContent here resolves to the model class in this
     * package, which is why the interface is written with its full package path in the implements
     * clause.
     */
    @Override
    public SuggestedContent getSuggestedContent() { return new SuggestedContent(getId(), getSuggestedContentTitle(), getSuggestedContentDescription(), getSuggestedContentAvatar(), isFollowed()); }
    // Tag detail content implementation methods
    @Override
    public TagDetailTypes getTagDetailContentType() { return TagDetailTypes.PROFILE; }
}
