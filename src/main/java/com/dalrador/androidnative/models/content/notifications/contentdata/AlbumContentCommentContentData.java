/*
 * Payload of a comment on album content, deserialized by Gson. Its getters turn the nullable
 * nested objects into display strings and return null whenever a needed part is missing, instead
 * of throwing.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.google.gson.annotations.SerializedName;

public class AlbumContentCommentContentData {
    public int id;

    @Nullable
    public Membership author;

    @Nullable
    public Text text;

    @Nullable
    @SerializedName("parent_content")
    public AlbumContent parentContent;

    @Nullable
    public Group group;

    public String getAuthorName() {
        // An empty display name counts as missing, so callers get null rather than "", and there
        // is no fallback to a group name.
        if (author != null && author.displayName != null && !author.displayName.isEmpty()) {
            return author.displayName;
        }
        return null;
    }

    public String getSmallAuthorAvatar() {
        if (author != null && author.getSmallAvatar() != null) {
            return author.getSmallAvatar();
        }
        return null;
    }

    /**
     * Only the plain variant is returned; rich is not read.
     */
    public String getPreviewText() {
        if (text != null) {
            return text.plain;
        }
        return null;
    }

    /**
     * The name comes from the group of the parent album content, not from the top-level group
     * field. An empty name is still returned, because only null is rejected.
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
