/*
 * Holds one album as Gson builds it from JSON, with snake_case keys mapped through
 * @SerializedName, and adapts it to the shared-content, tag-detail and content-options interfaces.
 * getSharedContent gathers the thumbnail, name and description getters into a new SharedContent
 * model tagged ALBUM. The thumbnail and name getters turn a missing or empty string into null,
 * while the description getter can return an empty photoCountText.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.SharedContent;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.Text;
import com.google.gson.annotations.SerializedName;

public class Album implements ContentOptionsContent, SharedContent, TagDetailContent {

    public int id;
    public int total;
    public String name;
    public String description;
    @SerializedName("media_type")
    public String mediaType;
    @Nullable
    public Membership author;
    @Nullable
    public Group group;
    public long created;
    public long modified;
    @Nullable
    public Thumbnails thumbnails;
    /**
     * Starts as an empty string and is returned by getSharedContentDescription whenever total is
     * nonzero, so with total 12 and nothing assigned here the description comes back as "" rather
     * than null.
     */
    public String photoCountText = "";
    @SerializedName("is_system")
    public boolean isSystem;
    @SerializedName("has_member_content")
    public Boolean hasMemberContent;
    @Nullable
    public Text text;

    /**
     * Per-instance flag that starts false and changes only through the ContentOptionsContent
     * setter below.
     */
    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    public class Thumbnails {
        public String large;
        public String medium;
        public String mobile;
    }

    public String getSharedContentThumbnail() {
        // Uses only the medium size: a null thumbnails object, a null medium URL and an empty one
        // all give null, and the large and mobile sizes are never tried.
        if (this.thumbnails != null && this.thumbnails.medium != null && !this.thumbnails.medium.isEmpty()) {
            return this.thumbnails.medium;
        }
        return null;
    }

    @Override
    @Nullable
    public String getSharedContentDisplayName() {
        if (this.name != null && !this.name.isEmpty()) {
            return this.name;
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

    @Override
    public String getSharedContentDescription() {
        // A total of 0 yields null whatever photoCountText holds; any other value, including a
        // negative one, returns the stored text.
        if (this.total != 0) {
            return this.photoCountText;
        }
        return null;
    }

    @Override
    public int getId() {
        return this.id;
    }

    @Override
    public com.dalrador.androidnative.models.SharedContent getSharedContent() {
        // The trailing null fills the slot where Event passes its start datetime; albums have
        // none.
        return new com.dalrador.androidnative.models.SharedContent(
                SharedContentTypes.ALBUM,
                this.getId(),
                this.getSharedContentThumbnail(),
                this.getSharedContentDisplayName(),
                this.getSharedContentDescription(),
                this.hasSharedContentMedia(),
                null
        );
    }

    @Override
    public TagDetailTypes getTagDetailContentType() {
        return TagDetailTypes.ALBUM;
    }

    @Override
    public boolean hasSharedContentMedia() {
        // Always false, so getSharedContent reports albums as having no shared media.
        return false;
    }
}
