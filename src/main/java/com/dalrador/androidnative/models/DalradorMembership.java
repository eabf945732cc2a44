/*
 * Groups what the app knows about a user's membership in one community: the community, the
 * membership record, a large set of permission flags, notification counts and walkthroughs. All
 * five properties are nullable, so each getter checks its chain of objects and returns -1, false
 * or null instead of throwing. The community name, both app icons and the display name also turn
 * an empty string into null, so callers only test for null. The other getters pass values through
 * as given.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.walkthroughs.Walkthrough;
import com.google.gson.annotations.SerializedName;

/**
 * A data model for a grouping of membership information
 */
public class DalradorMembership {

    // region Sub-classes

    public class Permissions {

        /**
         * Each flag except writeStreamsLimitedSecondsInterval is a primitive boolean bound to its
         * snake_case JSON key, so a key missing from the response leaves the flag false and an
         * absent permission reads as denied.
         */
        @SerializedName("read_comment")
        public boolean readComment;
        /**
         * Read and write flags are separate fields and nothing here derives one from the other, so
         * a write flag can be true while the matching read flag is false.
         */
        @SerializedName("write_comment")
        public boolean writeComment;
        /**
         * A separate key from writeComment; which of the two to check is left to callers.
         */
        @SerializedName("write_comment_without_approval")
        public boolean writeCommentWithoutApproval;
        @SerializedName("write_like")
        public boolean writeLike;
        @SerializedName("write_post_share")
        public boolean writePostShare;
        @SerializedName("write_post_twitter")
        public boolean writePostTwitter;
        @SerializedName("write_post_facebook")
        public boolean writePostFacebook;
        @SerializedName("write_post_without_approval")
        public boolean writePostWithoutApproval;
        @SerializedName("read_like")
        public boolean readLike;
        @SerializedName("write_group_post")
        public boolean writeGroupPost;
        @SerializedName("write_admin_facebook_connect")
        public boolean writeAdminFacebookConnect;
        @SerializedName("write_admin_twitter_connect")
        public boolean writeAdminTwitterConnect;
        @SerializedName("read_auctions")
        public boolean readAuctions;
        @SerializedName("write_auctions")
        public boolean writeAuctions;
        @SerializedName("write_auctions_bids")
        public boolean writeAuctionsBids;
        @SerializedName("read_replies")
        public boolean readReplies;
        @SerializedName("write_replies")
        public boolean writeReplies;
        /**
         * Community-scoped flags like this one are distinct keys from their plain forms, so
         * readCommunityAuctions and readAuctions can differ.
         */
        @SerializedName("read_community_auctions")
        public boolean readCommunityAuctions;
        @SerializedName("read_pages")
        public boolean readPages;
        @SerializedName("read_community_streams")
        public boolean readCommunityStreams;
        @SerializedName("read_streams")
        public boolean readStreams;
        /**
         * Admin flags are their own keys; readAdminAlbums says nothing about readAlbums below it.
         */
        @SerializedName("read_admin_albums")
        public boolean readAdminAlbums;
        @SerializedName("write_admin_albums")
        public boolean writeAdminAlbums;
        @SerializedName("read_albums")
        public boolean readAlbums;
        @SerializedName("write_albums")
        public boolean writeAlbums;
        @SerializedName("read_sponsors")
        public boolean readSponsors;
        /**
         * This flag and the two after it are all booleans, so none of them holds a count or a
         * number of days.
         */
        @SerializedName("write_post_limited")
        public boolean writePostLimited;
        @SerializedName("write_post_limited_number")
        public boolean writePostLimitedNumber;
        @SerializedName("write_post_limited_days")
        public boolean writePostLimitedDays;
        @SerializedName("write_streams")
        public boolean writeStreams;
        @SerializedName("write_streams_limited")
        public boolean writeStreamsLimited;
        /**
         * The one non-boolean permission: kept as the raw string from JSON, null when absent, and
         * never parsed here.
         */
        @SerializedName("write_streams_limited_seconds_interval")
        public String writeStreamsLimitedSecondsInterval;
        @SerializedName("write_streams_archive")
        public boolean writeStreamsArchive;
        @SerializedName("write_admin_streams")
        public boolean writeAdminStreams;
        @SerializedName("write_settings_avatar")
        public boolean writeSettingsAvatar;
        @SerializedName("write_settings_cover_photo")
        public boolean writeSettingsCoverPhoto;
        @SerializedName("write_event")
        public boolean writeEvent;
        @SerializedName("read_event")
        public boolean readEvent;
        @SerializedName("read_listing")
        public boolean readListing;
        @SerializedName("write_listing")
        public boolean writeListing;
        @SerializedName("write_admin_settings")
        public boolean writeAdminSettings;
        @SerializedName("write_privacy_messages")
        public boolean writePrivacyMessages;
        @SerializedName("write_flagged_content")
        public boolean writeFlaggedContent;
        @SerializedName("write_checkins")
        public boolean writeCheckins;
        @SerializedName("read_community_broadcast")
        public boolean readCommunityBroadcast;
        @SerializedName("write_streams_chat")
        public boolean writeStreamsChat;
        @SerializedName("read_streams_chat")
        public boolean readStreamsChat;
        @SerializedName("read_topics")
        public boolean readTopics;
        @SerializedName("write_discussions")
        public boolean writeDiscussions;
        @SerializedName("read_topics_vote")
        public boolean readTopicsVote;
        @SerializedName("write_topics_vote")
        public boolean writeTopicsVote;
        @SerializedName("read_discussions")
        public boolean readDiscussions;
        @SerializedName("write_vote")
        public boolean writeVote;
        @SerializedName("write_post_tag_community_roles")
        public boolean writePostTagCommunityRoles;
        @SerializedName("read_message")
        public boolean readMessage;
        @SerializedName("write_message")
        public boolean writeMessage;
        @SerializedName("write_event_tag_community_roles")
        public boolean writeEventTagCommunityRoles;
        @SerializedName("read_community_albums")
        public boolean readCommunityAlbums;
        @SerializedName("write_admin_invites")
        public boolean writeAdminInvites;
        @SerializedName("read_admin_invites")
        public boolean readAdminInvites;
        @SerializedName("write_members_invites")
        public boolean writeMembersInvites;
        @SerializedName("write_admin_topics")
        public boolean writeAdminTopics;
        @SerializedName("write_admin_topics_mod")
        public boolean writeAdminTopicsMod;
        @SerializedName("read_community_listing")
        public boolean readCommunityListing;
        @SerializedName("read_post_only_followers")
        public boolean readPostOnlyFollowers;
        @SerializedName("write_groups")
        public boolean writeGroups;
        @SerializedName("read_file")
        public boolean readFile;
        @SerializedName("write_file")
        public boolean writeFile;
        @SerializedName("read_contact")
        public boolean readContact;
        @SerializedName("write_settings")
        public boolean writeSettings;
        @SerializedName("write_own_group_members")
        public boolean writeOwnGroupMembers;
        /**
         * Distinct from readGroups further down; each is read from its own key.
         */
        @SerializedName("read_any_group")
        public boolean readAnyGroup;
        @SerializedName("write_own_following")
        public boolean writeOwnFollowing;
        @SerializedName("write_contact_mute")
        public boolean writeContactMute;
        @SerializedName("write_own_followers")
        public boolean writeOwnFollowers;
        @SerializedName("read_checkins")
        public boolean readCheckins;
        @SerializedName("read_community_event")
        public boolean readCommunityEvent;
        @SerializedName("read_members")
        public boolean readMembers;
        @SerializedName("read_community_posts")
        public boolean readCommunityPosts;
        @SerializedName("read_admin_community_roles")
        public boolean readAdminCommunityRoles;
        @SerializedName("write_admin_community_roles")
        public boolean writeAdminCommunityRoles;
        /**
         * Own and any scopes come as two keys, so a true readAnyRewards does not make
         * readOwnRewards true.
         */
        @SerializedName("read_own_rewards")
        public boolean readOwnRewards;
        @SerializedName("read_any_rewards")
        public boolean readAnyRewards;
        @SerializedName("read_own_content_stats")
        public boolean readOwnContentStats;
        @SerializedName("read_any_content_stats")
        public boolean readAnyContentStats;
        @SerializedName("write_contact")
        public boolean writeContact;
        @SerializedName("read_community_poll")
        public boolean readCommunityPoll;
        @SerializedName("read_admin_broadcasts")
        public boolean readAdminBroadcasts;
        @SerializedName("write_admin_broadcasts")
        public boolean writeAdminBroadcasts;
        @SerializedName("write_admin_broadcast_facebook")
        public boolean writeAdminBroadcastFacebook;
        @SerializedName("write_admin_broadcast_twitter")
        public boolean writeAdminBroadcastTwitter;
        @SerializedName("read_admin_flags")
        public boolean readAdminFlags;
        @SerializedName("write_admin_flags")
        public boolean writeAdminFlags;
        @SerializedName("read_community_file")
        public boolean readCommunityFile;
        @SerializedName("read_admin_files")
        public boolean readAdminFiles;
        @SerializedName("write_admin_files")
        public boolean writeAdminFiles;
        @SerializedName("write_status")
        public boolean writeStatus;
        @SerializedName("read_admin_analytics")
        public boolean readAdminAnalytics;
        @SerializedName("write_admin_featured_content")
        public boolean writeAdminFeaturedContent;
        @SerializedName("read_groups")
        public boolean readGroups;
        @SerializedName("read_poll")
        public boolean readPoll;
        @SerializedName("write_poll")
        public boolean writePoll;
        @SerializedName("read_status")
        public boolean readStatus;
        /**
         * A new permission needs a boolean with its exact JSON key here; a misspelled key
         * deserializes to false without any error.
         */
        @SerializedName("write_admin_posts")
        public boolean writeAdminPosts;

    }

    /**
     * Counts stay 0 when their keys are missing, and messages is null when the nested object is
     * absent, so reading messages.count needs a null check first.
     */
    public class Notifications {

        @Nullable
        public Messages messages;
        public int count;

        /**
         * Its count is kept apart from the outer count; nothing here adds or compares them.
         */
        public class Messages {

            public int count;

        }

    }

    /**
     * A separate type from Community.Walkthroughs with the same shape, so a value of one cannot be
     * assigned to the other.
     */
    public class Walkthroughs {

        @SerializedName("initial_walkthrough")
        @Nullable
        public Walkthrough initialWalkthrough;

    }

    // endregion

    // region Properties

    @Nullable
    public Community community;
    /**
     * Source for the membership id, avatar, cover photo, display name, title and role getters
     * below.
     */
    @Nullable
    public Membership membership;
    /**
     * Null when the response has no permissions object, so callers must check it before reading
     * any flag.
     */
    @Nullable
    public Permissions permissions;
    @Nullable
    public Notifications notifications;
    /**
     * Null unless the response has walkthroughs, and initialWalkthrough inside it may also be
     * null.
     */
    @Nullable
    public Walkthroughs walkthroughs;

    // endregion

    // region Object Functions

    /**
     * Gets the membership id associated with this community membership
     *
     * @return The membership id
     */
    public int getMembershipId() {
        // -1 stands for no membership, so the int return never has to be null.
        if (membership != null) {
            return membership.id;
        }

        return -1;
    }

    /**
     * Used to get the display name for this community
     *
     * @return The community display name
     */
    public String getCommunityDisplayName() {
        // A missing community, a null name and an empty name all give null.
        if (community != null && community.name != null && !community.name.isEmpty()) {
            return community.name;
        } else {
            return null;
        }
    }

    public String getMembershipAvatar() {
        // Passes through whatever membership.getAvatar() yields, or null when there is no
        // membership.
        if (membership != null && membership.getAvatar() != null) {
            return membership.getAvatar();
        }
        return null;
    }

    public void setMembershipAvatar(Avatar avatar) {
        if (membership != null && membership.avatar != null) {
            membership.avatar = avatar;
        }
    }

    public String getMembershipCoverPhoto() {
        // Same pattern as the avatar: the value from getCoverPhoto(), or null when there is no
        // membership.
        if (membership != null && membership.getCoverPhoto() != null) {
            return membership.getCoverPhoto();
        }
        return null;
    }

    /**
     * Get's the URl for the community avatar
     *
     * @return The URL for the community avatar
     */
    public String getCommunityAvatar() {
        // appIcon is returned only when it is non-empty, and null otherwise.
        if (community != null && community.appIcon != null && !community.appIcon.isEmpty()) {
            return community.appIcon;
        }
        return null;
    }

    /**
     * Get's the URl for the community avatar Black and white
     *
     * @return The URL for the community avatar Black and white
     */
    public String getCommunityAvatarBW() {
        // Reads only appIconBw and does not fall back to appIcon when it is missing or empty.
        if (community != null && community.appIconBw != null && !community.appIconBw.isEmpty()) {
            return community.appIconBw;
        }
        return null;
    }

    /**
     * Gets the is default membership boolean from the membership object
     *
     * @return The is default membership boolean
     */
    public boolean isDefaultMembership() {
        // A missing membership counts as not the default.
        if (membership != null) {
            return membership.isDefault;
        }

        // Otherwise return false
        return false;
    }

    /**
     * Gets the community ID from the community object
     *
     * @return The id of the community associated with this membership
     */
    public int getCommunityId() {
        // Returns -1 with no community or when its Integer id is null.
        if (community != null && community.id != null) {
            // Returning the Integer as int unboxes it, which would throw on null, so the null
            // check must come first.
            return community.id;
        }

        // Otherwise return -1
        return -1;
    }

    /**
     * Get's the membership display name
     *
     * @return The membership display name
     */
    public String getMembershipDisplayName() {
        // Empty display names become null, like the community name above.
        if (membership != null && membership.displayName != null && !membership.displayName.isEmpty()) {
            return membership.displayName;
        } else {
            return null;
        }
    }

    /**
     * Get's the membership title
     *
     * @return the membership title
     */
    public String getMembershipTitle() {
        // No empty check here, so an empty title comes back unchanged, unlike the display name.
        if (membership != null && membership.getTitle() != null) {
            return membership.getTitle();
        } else {
            return null;
        }
    }

    public String getMembershipRole() {
        // Null only with no membership or a null role; an empty role is returned as it is.
        if (membership != null && membership.getCommunityRole() != null) {
            return membership.getCommunityRole();
        } else {
            return null;
        }
    }

    // endregion
}
