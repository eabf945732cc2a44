/*
 * Like payload for a post. It adds the post id and the liked post, whose plain text becomes the
 * preview.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Post;
import com.google.gson.annotations.SerializedName;

public class PostLikeContentData extends GenericLikeContentData {

    public int id;

    @Nullable
    @SerializedName("parent_content")
    public Post parentContent;

    /**
     * Returns null when the post or its plain text is missing. The post's getter is called twice,
     * once to check and once to return.
     */
    @Nullable
    public String getPreviewText() {
        if (parentContent != null && parentContent.getPlainText() != null) {
            return parentContent.getPlainText();
        }
        return null;
    }


}
