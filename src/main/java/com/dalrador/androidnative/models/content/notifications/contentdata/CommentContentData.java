/*
 * Comment payload from Gson. Its getters return the author, the preview text and the group name of
 * the parent post, or null when any link in the chain is missing.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Post;
import com.google.gson.annotations.SerializedName;

public class CommentContentData {

    public int id;

    public Text text;

    @Nullable
    public Membership author;

    @Nullable
    public Group group;

    @Nullable
    @SerializedName("parent_content")
    public Post parentContent;

    public String getSmallAuthorAvatar() {
        if (author != null && author.getSmallAvatar() != null) {
            return author.getSmallAvatar();
        }
        return null;
    }

    public String getPreviewText() {
        if (text != null) {
            return text.plain;
        }
        return null;
    }

    /**
     * Has no group fallback, and an empty name yields null.
     */
    public String getAuthorName() {
        if (author != null && author.displayName != null && !author.displayName.isEmpty()) {
            return author.displayName;
        }
        return null;
    }

    /**
     * Reads the group of the parent post, not the top-level group field. Only a null name is
     * rejected, so an empty name is returned as is.
     */
    public String getGroupName() {
        if (parentContent != null && parentContent.group != null && parentContent.group.getDisplayName() != null) {
            return parentContent.group.getDisplayName();
        }
        return null;
    }

    public class Text {
        public String plain;
        public String rich;
    }
}
