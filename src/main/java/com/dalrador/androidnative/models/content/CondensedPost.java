/*
 * Groups a list of posts under one author and timestamp for a feed, exposing content_type and
 * timestamp through the FeedContent interface.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.FeedContent;
import com.dalrador.androidnative.models.Membership;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CondensedPost implements FeedContent {

    @SerializedName("content_type")
    public String contentType;
    public long timestamp;

    public @Nullable Membership author;

    /**
     * Null when the payload carries no data, so callers must check before iterating.
     */
    public @Nullable List<Post> data;

    @Override
    public String getContentType() {
        return this.contentType;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }
}
