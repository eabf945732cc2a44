/*
 * Holds one forum discussion read from JSON, with nested groups for dates, replies, followers and
 * votes, any of which may be absent. Callers read vote state through the two getters, which walk
 * the chain and fall back to false. The object also keeps a local busy flag for the content
 * options menu, and reports itself as a discussion to tag detail screens.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.UtcDatetime;
import com.google.gson.annotations.SerializedName;

public class ForumDiscussion implements ContentOptionsContent, TagDetailContent {

    public String title = "";
    public int id = 0;
    @Nullable
    public Membership author = null;
    @Nullable
    public Datetime datetime = null;
    @Nullable
    public ForumFollowers followers = null;
    @Nullable
    public ForumVotes votes = null;
    @Nullable
    public Replies replies = null;
    @SerializedName("is_closed")
    public Boolean isClosed = false;
    /**
     * The JSON key topic fills this forum field.
     */
    @SerializedName("topic")
    @Nullable
    public Forum forum = null;
    @SerializedName("latest_reply")
    @Nullable
    public DiscussionReply latestReply = null;

    // Returns true if membership upvoted, false if not
    public boolean getMembershipUpvoted() {
        // Each link is checked because unboxing a null Boolean would throw; for example a
        // discussion with votes but no upvotes object returns false.
        if(this.votes != null && this.votes.upvotes != null && this.votes.upvotes.membershipUpvoted != null) {
            return this.votes.upvotes.membershipUpvoted;
        }
        return false;
    }

    // Returns true if membership downvoted, false if not
    public boolean getMembershipDownvoted() {
        // Same null walk as the upvote check, over the downvotes branch.
        if(this.votes != null && this.votes.downvotes != null && this.votes.downvotes.membershipDownvoted != null) {
            return this.votes.downvotes.membershipDownvoted;
        }
        return false;
    }

    /**
     * Dates here use UtcDatetime, not the shared Datetime model that posts and polls use.
     */
    public class Datetime {

        @Nullable
        public UtcDatetime created = null;
        @Nullable
        public UtcDatetime updated = null;
        @SerializedName("last_reply")
        @Nullable
        public UtcDatetime lastReply = null;

    }

    public class Replies {

        public Integer count = 0;
        @Nullable
        public Totals totals = null;
        @SerializedName("initial_reply")
        @Nullable
        public DiscussionReply initialReply = null;

        /**
         * Vote totals for the replies, kept apart from the discussion's own votes object.
         */
        class Totals {
            public Integer downvotes = 0;
            public Integer upvotes = 0;
        }

    }

    /**
     * Set and read through the ContentOptionsContent methods below while an options action runs.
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
        return TagDetailTypes.DISCUSSION;
    }

}
