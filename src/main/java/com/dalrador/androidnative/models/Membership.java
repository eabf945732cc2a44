/*
 * Holds one member profile as Gson builds it from an API response: identity, relationship flags,
 * contact and address fields, cover photo, avatar and a deep tree of optional statistics counters.
 * Nearly every nested object may be null, so the getters walk each chain and return null for a
 * missing or empty string and 0 for a missing count. getFormattedAddress joins the address parts
 * into a single line. Like Group, the class also serves as suggested content and tag detail
 * content, with isFollowed read straight from the is_following flag, and LeaderboardMembership
 * extends it with leaderboard figures.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.google.gson.annotations.SerializedName;

/**
 * Membership.java
 *
 * @description Represents a Membership standard response object (not a stream) returned by the API
 */
public class Membership implements com.dalrador.androidnative.interfaces.SuggestedContent, TagDetailContent {
    // Public Properties
    public int id;
    public String type;
    public String url;
    @SerializedName("display_name")
    public String displayName;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("last_name")
    public String lastName;
    public String title;

    /**
     * The JSON key membership is read into this field; it is null when the response does not
     * include that key.
     */
    @Nullable
    @SerializedName("membership")
    public AccountMembership accountMembership;
    @SerializedName("default")
    public boolean isDefault;
    @SerializedName("is_payment_required")
    public boolean isPaymentRequired;
    @SerializedName("is_following")
    public boolean isFollowing;
    @SerializedName("is_blocked")
    public boolean isBlocked;
    @SerializedName("can_block")
    public boolean canBlock;
    @SerializedName("can_act_as_community")
    public boolean canActAsCommunity;
    @SerializedName("is_muted")
    public boolean isMuted;
    @SerializedName("can_follow")
    public boolean canFollow;
    /**
     * Top-level follow count object, which is separate from statistics.following, the one
     * getFollowingCount reads.
     */
    @Nullable
    public Following following;
    @Nullable
    public Stream stream;
    @Nullable
    public String[] tags;

    @SerializedName("content_type")
    public String contentType;
    public String info;

    @Nullable
    @SerializedName("cover_photo")
    public CoverPhoto coverPhoto;

    @SerializedName("community_role")
    public String communityRole;

    /**
     * Root of the counter tree; while it is null, every count getter below returns 0.
     */
    @Nullable
    public Statistics statistics;

    @Nullable
    public Streaming streaming;

    @Nullable
    public Avatar avatar;

    public String address;
    public String city;
    public String state;
    @SerializedName("zip_code")
    public String zipCode;

    public String gender;
    public String birthday;
    @Nullable
    @SerializedName("date_joined")
    public DateJoined dateJoined;
    @SerializedName("phone_number")
    public String phoneNumber;
    @SerializedName("phone_number_ext")
    public String phoneNumberExt;
    @SerializedName("email_address")
    public String emailAddress;
    @Nullable
    public Networks networks;
    @SerializedName("stripe_access_token")
    public String stripeAccessToken;


    // Classes
    public class Following {
        public int count;
    }
    public class Stream {
        public String key;
        public String url;
    }
    /**
     * Flags taken from the JSON membership object; the nested invitation may be null.
     */
    public class AccountMembership {
        @SerializedName("is_admin")
        public boolean isAdmin;
        @SerializedName("is_member")
        public boolean isMember;
        @SerializedName("is_owner")
        public boolean isOwner;
        @Nullable
        public AccountMembership.Invitation invitation;

        // Classes
        public class Invitation {
            public String key;
        }
    }
    /**
     * Each counter sits in its own small object, so the JSON shape posts to count maps directly
     * onto the classes. The Following nested here hides Membership.Following inside this class, so
     * the following field below has type Statistics.Following.
     */
    public class Statistics {
        @Nullable
        public Streams streams;
        @Nullable
        public Posts posts;
        @Nullable
        public Files files;
        @Nullable
        public Listings listings;
        @Nullable
        public Groups groups;
        @Nullable
        public Following following;
        @Nullable
        public Followers followers;
        @Nullable
        public Albums albums;
        @Nullable
        public Checkins checkins;
        @Nullable
        public Events events;
        @Nullable
        public StatLikes likes;

        // Classes
        public class Streams {
            public int count;
        }
        public class Posts {
            public int count;
        }
        public class Files {
            public int count;
        }
        public class Listings {
            public int count;
        }
        public class Groups {
            public int count;
        }
        public class Following {
            public int count;
        }
        public class Followers {
            public int count;
        }
        public class Albums {
            public int count;
        }
        public class Checkins {
            public int count;
        }
        public class Events {
            public int count;
        }
        /**
         * Likes are split by direction (received, given) and by target (albums, posts, comments).
         * Qualified names such as StatLikes.Received state which nested class each field uses,
         * because several levels of the tree reuse the names Received and Given.
         */
        public class StatLikes {
            @Nullable
            public StatLikes.Received received;
            @Nullable
            public StatLikes.Given given;
            @Nullable
            public StatLikes.Albums albums;
            @Nullable
            public StatLikes.Posts posts;
            @Nullable
            public StatLikes.Comments comments;

            // Classes
            public class Received {
                public int count;
            }
            public class Given {
                public int count;
            }
            /**
             * Album likes have their own received and given pair plus a content level holding a
             * second received and given pair, which the two album content getters read.
             */
            public class Albums {
                @Nullable
                public StatLikes.Albums.Received received;
                @Nullable
                public StatLikes.Albums.Given given;
                @Nullable
                public StatLikes.Albums.Content content;

                // Classes
                public class Received {
                    public int count;
                }
                public class Given {
                    public int count;
                }
                public class Content {
                    @Nullable
                    public StatLikes.Albums.Content.Received received;
                    @Nullable
                    public StatLikes.Albums.Content.Given given;

                    // Classes
                    public class Received {
                        public int count;
                    }
                    public class Given {
                        public int count;
                    }
                }
            }
            public class Posts {
                @Nullable
                public StatLikes.Posts.Given given;
                @Nullable
                public StatLikes.Posts.Received received;

                // Classes
                public class Given {
                    public int count;
                }
                public class Received {
                    public int count;
                }
            }
            public class Comments {
                @Nullable
                public StatLikes.Comments.Given given;
                @Nullable
                public StatLikes.Comments.Received received;

                // Classes
                public class Given {
                    public int count;
                }
                public class Received {
                    public int count;
                }
            }
        }
    }
    public class Streaming {
        @Nullable
        public Duration duration;

        // Classes
        public class Duration {
            public int total;
        }
    }
    /**
     * Unlike Group.CoverPhoto, this one also maps set_mobile and a position whose web.y offset is
     * an int. The image may be null, and getCoverPhoto and setCoverPhoto both check for that.
     */
    public class CoverPhoto {
        @Nullable
        public Image image;
        @SerializedName("set_mobile")
        public boolean setMobile;
        @Nullable
        public Position position;

        // Classes
        public class Image {
            public String universal;
        }
        public class Position {
            @Nullable
            public Web web;

            // Classes
            public class Web {
                public int y;
            }
        }
    }
    /**
     * The UTC value and its preformatted form are both kept exactly as the strings that were
     * received.
     */
    public class DateJoined {
        public String utc;
        @SerializedName("utc_formatted")
        public String utcFormatted;
    }
    /**
     * Each network object may be null, and connected stays false when its key is missing.
     */
    public class Networks {
        @Nullable
        public Facebook facebook;
        @Nullable
        public Twitter twitter;

        // Classes
        public class Facebook {
            public boolean connected;
        }
        public class Twitter {
            public boolean connected;
        }
    }

    // Set methods
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    // Get methods
    @Nullable
    public String getCoverPhoto() {
        // Same null walk as Group.getCoverPhoto; an empty universal URL also comes back as null.
        if (coverPhoto == null || coverPhoto.image == null || coverPhoto.image.universal == null || coverPhoto.image.universal.isEmpty()) { return null; }
        return coverPhoto.image.universal;
    }

    // Set methods
    public void setCoverPhoto(@NonNull String coverPhotoUrl) {
        // Updates only an image object that already exists. When coverPhoto or its image is null,
        // the call has no effect and getCoverPhoto keeps returning null. Passing an empty string
        // makes getCoverPhoto return null afterwards.
        if (this.coverPhoto != null && this.coverPhoto.image != null) {
            this.coverPhoto.image.universal = coverPhotoUrl;
        }
    }

    // Get methods
    @Nullable
    public String getAvatar() {
        // Returns the large URL, not the original; a null or empty large URL gives null.
        if (avatar == null || avatar.large == null || avatar.large.isEmpty()) { return null; }
        return avatar.large;
    }
    @Nullable
    public String getSmallAvatar() {
        if (avatar == null || avatar.small == null || avatar.small.isEmpty()) { return null; }
        return avatar.small;
    }
    @Nullable
    public String getOriginalAvatar() {
        // Same null and empty rule as the other avatar getters, applied to the original URL.
        if (avatar == null || avatar.original == null || avatar.original.isEmpty()) { return null; }
        return avatar.original;
    }
    @Nullable
    public String getLargestAvatar() {
        // Reads avatar.large exactly as getAvatar does, so the two methods return the same value.
        if (avatar == null || avatar.large == null || avatar.large.isEmpty()) { return null; }
        return avatar.large;
    }
    @NonNull
    public String getFormattedAddress() {
        // Starts empty and is never null, which matches @NonNull. For example, address "12 Main
        // St", city "Springfield", state "IL" and zip "62701" give "12 Main St, Springfield IL,
        // 62701". Only state "IL" and zip "62701" give "IL, 62701". All four parts null or empty
        // give "".
        String formattedAddress = "";
        if (address != null && !address.isEmpty()) { formattedAddress += address; }
        // A separator is added only when text is already present, so the result never starts with
        // one. The city is preceded by a comma, the state by a space and the zip by a comma.
        if (city != null && !city.isEmpty()) { if (!formattedAddress.isEmpty()) formattedAddress += ", "; formattedAddress += city; }
        if (state != null && !state.isEmpty()) { if (!formattedAddress.isEmpty()) formattedAddress += " "; formattedAddress += state; }
        if (zipCode != null && !zipCode.isEmpty()) { if (!formattedAddress.isEmpty()) formattedAddress += ", "; formattedAddress += zipCode; }
        return formattedAddress;
    }
    @Nullable
    public String getInfo(){
        // An empty info string becomes null, following the same rule as getTitle and
        // getCommunityRole below.
        if (info == null || info.isEmpty()) { return null; }
        else { return info; }
    }
    @Nullable
    public String getTitle() {
        if (title == null || title.isEmpty()) { return null; }
        else { return title; }
    }
    @Nullable
    public String getCommunityRole() {
        if (communityRole == null || communityRole.isEmpty()) { return null; }
        else { return communityRole; }
    }
    public int getPostCount() {
        // Each count getter returns 0 when any object on its path is null, so a missing statistic
        // and a real count of zero look the same to callers.
        if (statistics == null || statistics.posts == null) { return 0; }
        else { return statistics.posts.count; }
    }
    public int getFileCount() {
        if (statistics == null || statistics.files == null) { return 0; }
        else { return statistics.files.count; }
    }
    public int getStreamCount() {
        if (statistics == null || statistics.streams == null) { return 0; }
        else { return statistics.streams.count; }
    }
    public int getListingCount() {
        if (statistics == null || statistics.listings == null) { return 0; }
        else { return statistics.listings.count; }
    }
    public int getGroupCount() {
        if (statistics == null || statistics.groups == null) { return 0; }
        else { return statistics.groups.count; }
    }
    public int getFollowingCount() {
        // Reads statistics.following, not the top-level following object.
        if (statistics == null || statistics.following == null) { return 0; }
        else { return statistics.following.count; }
    }
    public int getFollowerCount() {
        if (statistics == null || statistics.followers == null) { return 0; }
        else { return statistics.followers.count; }
    }
    public int getAlbumCount() {
        if (statistics == null || statistics.albums == null) { return 0; }
        else { return statistics.albums.count; }
    }
    public int getCheckinCount() {
        if (statistics == null || statistics.checkins == null) { return 0; }
        else { return statistics.checkins.count; }
    }
    public int getEventCount() {
        if (statistics == null || statistics.events == null) { return 0; }
        else { return statistics.events.count; }
    }
    public int getLikesReceived() {
        // Total likes received and given come from the direct received and given objects of
        // StatLikes; the album, post and comment getters below go one or more levels deeper.
        if (statistics == null || statistics.likes == null || statistics.likes.received == null) { return 0; }
        else { return statistics.likes.received.count; }
    }
    public int getLikesGiven() {
        if (statistics == null || statistics.likes == null || statistics.likes.given == null) { return 0; }
        else { return statistics.likes.given.count; }
    }
    public int getAlbumLikesReceived() {
        if (statistics == null || statistics.likes == null || statistics.likes.albums == null || statistics.likes.albums.received == null) { return 0; }
        else { return statistics.likes.albums.received.count; }
    }
    public int getAlbumLikesGiven() {
        if (statistics == null || statistics.likes == null || statistics.likes.albums == null || statistics.likes.albums.given == null) { return 0; }
        else { return statistics.likes.albums.given.count; }
    }
    public int getAlbumContentLikesReceived() {
        // This is the longest chain, with five links from statistics down to content.received, and
        // each link is checked in order before the count is read.
        if (statistics == null || statistics.likes == null || statistics.likes.albums == null || statistics.likes.albums.content == null || statistics.likes.albums.content.received == null) { return 0; }
        else { return statistics.likes.albums.content.received.count; }
    }
    public int getAlbumContentLikesGiven() {
        if (statistics == null || statistics.likes == null || statistics.likes.albums == null || statistics.likes.albums.content == null || statistics.likes.albums.content.given == null) { return 0; }
        else { return statistics.likes.albums.content.given.count; }
    }
    public int getPostLikesGiven() {
        if (statistics == null || statistics.likes == null || statistics.likes.posts == null || statistics.likes.posts.given == null) { return 0; }
        else { return statistics.likes.posts.given.count; }
    }
    public int getPostLikesReceived() {
        if (statistics == null || statistics.likes == null || statistics.likes.posts == null || statistics.likes.posts.received == null) { return 0; }
        else { return statistics.likes.posts.received.count; }
    }
    public int getCommentLikesGiven() {
        if (statistics == null || statistics.likes == null || statistics.likes.comments == null || statistics.likes.comments.given == null) { return 0; }
        else { return statistics.likes.comments.given.count; }
    }
    public int getCommentLikesReceived() {
        if (statistics == null || statistics.likes == null || statistics.likes.comments == null || statistics.likes.comments.received == null) { return 0; }
        else { return statistics.likes.comments.received.count; }
    }

    // Suggested content implementation methods
    @Nullable
    @Override
    public String getSuggestedContentTitle() { return displayName; }
    /**
     * Profiles supply no description for suggestions, so this is always null.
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
     * Follow state comes straight from the deserialized is_following flag, and it is false when
     * that key was missing.
     */
    @Override
    public boolean isFollowed() { return isFollowing; }
    @Override
    public int getId() { return id; }
    /**
     * Builds a new object on each call from the interface getters, in the order id, title,
     * description, avatar, followed. The simple name resolves to the SuggestedContent model class
     * in this package, not the interface.
     */
    @Override
    public SuggestedContent getSuggestedContent() { return new SuggestedContent(getId(), getSuggestedContentTitle(), getSuggestedContentDescription(), getSuggestedContentAvatar(), isFollowed()); }
    // Tag detail content implementation methods
    @Override
    public TagDetailTypes getTagDetailContentType() { return TagDetailTypes.PROFILE; }
}
