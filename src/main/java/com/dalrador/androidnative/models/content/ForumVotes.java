/*
 * Groups upvote and downvote data, each with a count and whether the current membership voted that
 * way.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ForumVotes {

    @Nullable
    public Downvotes downvotes = new Downvotes();
    @Nullable
    public Upvotes upvotes = new Upvotes();

    public class Downvotes {
        public Integer count = 0;
        @SerializedName("membership_downvoted")
        public Boolean membershipDownvoted;

        /**
         * Sets both fields so that a default-built ForumVotes has zero counts and false flags
         * instead of nulls.
         */
        public Downvotes() {
            this.count = 0;
            this.membershipDownvoted = false;
        }

    }

    public class Upvotes {

        public Integer count = 0;
        @SerializedName("membership_upvoted")
        public Boolean membershipUpvoted;

        public Upvotes() {
            this.count = 0;
            this.membershipUpvoted = false;
        }

    }

}
