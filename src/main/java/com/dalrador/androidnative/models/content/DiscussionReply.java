/*
 * Models a reply in a forum discussion, with vote state, quoted reply_to text and closed or
 * removed flags. The parent discussion is attached afterwards through setDiscussion and, being
 * transient, is skipped by Gson's default serialization. The vote getters reduce the nested
 * ForumVotes structure to plain booleans.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.UtcDatetime;
import com.google.gson.annotations.SerializedName;

public class DiscussionReply implements ContentOptionsContent {

    @Nullable
    private transient ForumDiscussion discussion;

    /**
     * These boxed fields start as 0, "" and false, so readers see those values unless JSON or a
     * caller replaces them, possibly with null.
     */
    public Integer id = 0;
    public String text = "";
    public PostMedia[] media;
    public @Nullable Membership author = null;
    public @Nullable Datetime datetime = null;
    public @Nullable ForumVotes votes = null;
    @SerializedName("reply_to")
    public @Nullable ReplyTo replyTo = null;
    @SerializedName("is_closed")
    public Boolean isClosed = false;
    @SerializedName("is_removed")
    public Boolean isRemoved = false;

    public class ReplyTo {
        public String text = "";
    }

    public class Datetime {
        public @Nullable UtcDatetime created = null;
        public @Nullable UtcDatetime updated = null;
    }

    public DiscussionReply() {
        // Gives votes a non-null default so the vote getters have an object to inspect before any
        // data is applied.
        votes = new ForumVotes();
    }

    public boolean getMembershipUpvoted() {
        // votes, upvotes and the boxed membershipUpvoted flag may each be null; any missing link
        // yields false, so unknown vote state reads as not upvoted.
        if (this.votes != null && this.votes.upvotes != null && this.votes.upvotes.membershipUpvoted != null) {
            return this.votes.upvotes.membershipUpvoted;
        }
        return false;
    }

    public boolean getMembershipDownvoted() {
        // Same chain as above for downvotes: a null at any level reads as not downvoted.
        if (this.votes != null && this.votes.downvotes != null && this.votes.downvotes.membershipDownvoted != null) {
            return this.votes.downvotes.membershipDownvoted;
        }
        return false;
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

    @Nullable
    public ForumDiscussion getDiscussion() {
        return this.discussion;
    }

    public void setDiscussion(@Nullable ForumDiscussion discussion) {
        this.discussion = discussion;
    }
}
