/*
 * Models one comment from JSON, using its own nested Text, Datetime, Likes and Paginator classes,
 * which take the place of the like-named models elsewhere in the app within this class. Flags such
 * as can_delete, is_edited and is_historical map through @SerializedName. The avatar and text
 * getters return null for missing or empty values, and the content-options flag is kept per
 * instance.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.google.gson.annotations.SerializedName;

public class ContentComment implements ContentOptionsContent, TagDetailContent {

    public int id;
    @SerializedName("content_type")
    public String contentType;
    public long timestamp;

    @SerializedName("can_delete")
    public boolean canDelete;
    @SerializedName("is_edited")
    public boolean isEdited;
    @SerializedName("is_historical")
    public boolean isHistorical;

    @Nullable
    public Membership author;
    @Nullable
    public Paginator paginator;
    @Nullable
    public Datetime datetime;
    @Nullable
    public Text text;
    @Nullable
    public Group group;
    @Nullable
    public Likes likes;

    /**
     * Because this nested class shadows the Text model in com.dalrador.androidnative.models, the
     * text field holds this plain and rich pair.
     */
    public class Text {
        public String plain;
        public String rich;
    }

    /**
     * created is nullable, so read created.utc or utcFormatted only after a null check.
     */
    public class Datetime {
        @Nullable
        public Created created;

        public class Created {
            public String utc;
            @SerializedName("utc_formatted")
            public String utcFormatted;
        }
    }

    /**
     * Like count and the membership_likes flag; as primitives they stay 0 and false when the keys
     * are missing.
     */
    public class Likes {
        public int count;
        @SerializedName("membership_likes")
        public boolean membershipLikes;
    }

    public class Paginator {
        @SerializedName("has_previous")
        public boolean hasPrevious;
        @SerializedName("has_next")
        public boolean hasNext;
    }

    @Nullable
    public String getSmallAuthorAvatar() {
        // getSmallAvatar is called twice; a null author or avatar gives null, with no group or
        // community fallback, unlike Announcement.
        if (this.author != null && this.author.getSmallAvatar() != null) {
            return this.author.getSmallAvatar();
        }

        return null;
    }

    @Nullable
    public String getPlainText() {
        if (this.text != null && this.text.plain != null && !this.text.plain.isEmpty()) {
            return this.text.plain;
        }
        return null;
    }

    public TagDetailTypes getTagDetailContentType() {
        // Comments report COMMENT as their tag-detail type.
        return TagDetailTypes.COMMENT;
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
}
