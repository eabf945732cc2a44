/*
 * Holds one poll and its choices, read from JSON, and exposes it through the feed, featured,
 * media, tag detail and content options interfaces. The total vote count lives in votes, the
 * per-choice counts in each PollChoice, and membershipVoted tells whether the current membership
 * has voted. The interface getters return the stored fields directly, and getMediaType and
 * getContentType both read contentType.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.interfaces.FeedContent;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Datetime;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Poll implements FeaturedContent, FeedContent, ContentOptionsContent, TagDetailContent, PostMedia {

    public int id;
    @Nullable
    public List<PollChoice> choices;
    @Nullable
    public Datetime datetime;
    @Nullable
    public Group group;
    @Nullable
    public Membership author;
    @SerializedName("content_type")
    public String contentType;
    public long timestamp;
    public String question;
    @Nullable
    public Votes votes;
    @SerializedName("featured_content")
    public com.dalrador.androidnative.models.FeaturedContent featuredContent;
    @SerializedName("posted_by_community")
    public boolean postedByCommunity;
    /**
     * A primitive, so a missing key leaves it false.
     */
    @SerializedName("membership_voted")
    public boolean membershipVoted;

    /**
     * Holds only a count; the split per choice is in PollChoice.votes.
     */
    public class Votes {
        public int count;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public String getContentType() {
        return this.contentType;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public com.dalrador.androidnative.models.FeaturedContent getFeaturedContent() {
        return this.featuredContent;
    }

    /**
     * This flag is public, unlike the private one in the other content models, so it can be read
     * or set directly as well as through the methods below.
     */
    public boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return this.isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean isPerformingContentOptionsAction) {
        this.isPerformingContentOptionsAction = isPerformingContentOptionsAction;
    }

    @Override
    public TagDetailTypes getTagDetailContentType() {
        return TagDetailTypes.POLL;
    }

    @Override
    public String getMediaType() {
        return this.contentType;
    }

}
