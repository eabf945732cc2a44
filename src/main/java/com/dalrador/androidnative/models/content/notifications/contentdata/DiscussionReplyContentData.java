/*
 * Reply payload for a forum discussion. Its getters expose the author's avatar and name, returning
 * null when they are missing.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.google.gson.annotations.SerializedName;

public class DiscussionReplyContentData {

    public int id;

    /**
     * A plain string, unlike the other payloads, which wrap plain and rich text in a nested Text
     * object.
     */
    public String text;

    @Nullable
    public Membership author;

    @Nullable
    @SerializedName("parent_content")
    public ForumDiscussion parentContent;

    public String getSmallAuthorAvatar() {
        if (author != null && author.getSmallAvatar() != null) {
            return author.getSmallAvatar();
        }
        return null;
    }

    /**
     * A null or empty display name yields null.
     */
    public String getAuthorName() {
        if (author != null && author.displayName != null && !author.displayName.isEmpty()) {
            return author.displayName;
        }
        return null;
    }

}
