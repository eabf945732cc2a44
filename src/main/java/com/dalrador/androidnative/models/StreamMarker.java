/*
 * Gson model for a timed marker within a stream, holding its title, description, thumbnail, start
 * time and optional Stream. It implements both ContentOptionsContent, through a local action flag,
 * and StreamSearchResult, through the content_type string.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.models.content.media.Stream;
import com.google.gson.annotations.SerializedName;

public class StreamMarker implements ContentOptionsContent, StreamSearchResult {
    public int id;
    @SerializedName("content_type")
    public String contentType;
    public String title;
    public String description;
    public String thumbnail;
    /**
     * Start time comes from the start_time key as an int.
     */
    @SerializedName("start_time")
    public int startTime;
    @Nullable
    public Stream stream;

    // boolean for content options UI
    private boolean mIsPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return mIsPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean bool) {
        mIsPerformingContentOptionsAction = bool;
    }

    /**
     * Returns the content_type value exactly as deserialized, or null if the JSON lacked it.
     */
    @Override
    public String getContentType() {
        return contentType;
    }
}
