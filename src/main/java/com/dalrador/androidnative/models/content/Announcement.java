/*
 * Represents an announcement from a group or from the community as a whole, with optional text,
 * campaign and an array of post media. Author avatar and name fall back from the group to
 * community-level values from Dalrador, and media access is guarded against short or missing
 * arrays. Two separate flags record whether the text is expanded and whether a content-options
 * action is in progress.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.ExpandableText;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Campaign;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Text;

public class Announcement implements ExpandableText, TagDetailContent, ContentOptionsContent {

    public int id;
    public String url;
    public String title;
    public long timestamp;

    public @Nullable Group group;
    public @Nullable Text text;
    public @Nullable Campaign campaign;
    public @Nullable PostMedia[] media;

    /**
     * Backs ExpandableText; it starts false and changes only through setIsExpanded.
     */
    private boolean isExpanded;

    @Nullable
    public String getSmallAuthorAvatar() {
        // getSmallAvatar is called twice, once to test and once to return. Without a group avatar
        // the community avatar is used, but only while Dalrador.getMembership() is non-null;
        // otherwise the result is null.
        if (this.group != null && this.group.getSmallAvatar() != null) {
            return this.group.getSmallAvatar();
        }
        else if (Dalrador.getMembership() != null && Dalrador.getCommunityAvatar() != null) {
            return Dalrador.getCommunityAvatar();
        }

        return null;
    }

    public String getAuthorDisplayName() {
        if (this.group != null && this.group.displayName != null && !this.group.displayName.isEmpty()) {
            return this.group.displayName;
        }

        // A null or empty group name falls through to the community display name.
        return Dalrador.getCommunityDisplayName();
    }

    public boolean hasMedia() {
        // Only the first slot decides: an array like [null, media] counts as having no media,
        // while [media, null] counts as having it.
        return this.media != null && this.media.length > 0 && this.media[0] != null;
    }

    @Nullable
    public PostMedia getMedia(int index) {
        // An index is in range when length >= index + 1, so for a two-element array index 1
        // returns media[1] and index 2 returns null; a null array also gives null.
        if (this.media != null && this.media.length >= index + 1) {
            return this.media[index];
        }
        return null;
    }

    @Nullable
    public PostMedia getMedia() {
        return getMedia(0);
    }

    @Override
    public boolean isExpanded() { return this.isExpanded; }

    @Override
    public void setIsExpanded(boolean expanded) { this.isExpanded = expanded; }

    public TagDetailTypes getTagDetailContentType() { return TagDetailTypes.ANNOUNCEMENT; }

    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }
}
