/*
 * Settings for a stream, with defaults chosen so a fresh instance is complete: empty title and
 * description, no category, and chat, recording and feed posting all switched on.
 */
package com.dalrador.androidnative.models.streams;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Category;
import com.google.gson.annotations.SerializedName;

public class StreamOptions {
    public String title = "";

    public String description = "";

    @Nullable
    public Category category = null;

    /**
     * Defaults to true, so chat stays enabled unless a caller or the parsed JSON sets it to false.
     */
    @SerializedName("is_chat_enabled")
    public boolean isChatEnabled = true;

    @SerializedName("keep_recording")
    public boolean keepRecording = true;

    @SerializedName("post_to_feed")
    public boolean postToFeed = true;
}
