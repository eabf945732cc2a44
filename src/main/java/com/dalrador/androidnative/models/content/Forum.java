/*
 * Models a forum as suggested-content and tag-detail content, with its follow state kept in the
 * nested followers object. getSuggestedContent copies name, description and the follow flag into a
 * new model. setIsFollowed writes to the same followers object that isFollowed reads, so the two
 * stay in step.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.SuggestedContent;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.UtcDatetime;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a Forum instance.
 */
public class Forum implements SuggestedContent, ContentOptionsContent, TagDetailContent {

    /**
     *  ID of the Forum.
     */
    public int id;
    /**
     *  Name of the Forum.
     */
    public String name;
    /**
     *  Description of the Forum.
     */
    public String description;
    /**
     *  Datetime object for the Forum.
     */
    public @Nullable Datetime datetime;
    /**
     *  Whether this Forum is archived.
     */
    @SerializedName("is_archived")
    public Boolean isArchived = false;
    /**
     *  Contains the number of Discussions.
     */
    public @Nullable Discussions discussions;

    /**
     * Holds the follow state; when it is null, isFollowed reports false and setIsFollowed does
     * nothing.
     */
    public @Nullable ForumFollowers followers;

    /**
     * Forum-specific created and updated times, declared package-private unlike the other nested
     * types here.
     */
    class Datetime {
        public @Nullable UtcDatetime created;
        public @Nullable UtcDatetime updated;
    }

    public class Discussions {
        public int count;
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
    public @Nullable String getSuggestedContentAvatar() {return null;}

    @Override
    public @Nullable String getSuggestedContentTitle() { return this.name; }

    @Override
    public @Nullable String getSuggestedContentDescription() {return this.description;}

    @Override
    public boolean isFollowed() {
        if (this.followers != null) {
            return this.followers.membershipFollows;
        }
        return false;
    }

    public void setIsFollowed(boolean followed) {
        // A forum without a followers object cannot be marked followed: setIsFollowed(true) then
        // leaves isFollowed() returning false.
        if (this.followers != null) {
            this.followers.membershipFollows = followed;
        }
    }

    @Override
    public int getId() { return this.id; }

    @Override
    public com.dalrador.androidnative.models.SuggestedContent getSuggestedContent() {
        // The avatar argument is always null for forums, while the description comes straight from
        // the description field.
        return new com.dalrador.androidnative.models.SuggestedContent(this.getId(), this.getSuggestedContentTitle(), this.getSuggestedContentDescription(), this.getSuggestedContentAvatar(), this.isFollowed());
    }

    /**
     * Forums report the TOPIC tag-detail type.
     */
    public TagDetailTypes getTagDetailContentType() {return TagDetailTypes.TOPIC;}
}
