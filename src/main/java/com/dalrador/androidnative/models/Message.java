/*
 * Gson-mapped message within a thread, binding snake_case JSON keys to fields through
 * SerializedName, with optional text, author and media. It also implements ContentOptionsContent,
 * keeping a local flag that the content options UI sets and reads while an action on this message
 * is running.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

public class Message implements ContentOptionsContent {
    @SerializedName("thread_id")
    public String threadId;
    @SerializedName("message_id")
    public String messageId;
    @SerializedName("author_id")
    public int authorId;
    public long timestamp;
    public boolean read;
    @Nullable
    public Text text;
    @Nullable
    public Membership author;
    @Nullable
    public PostMedia[] media;

    // boolean for content options UI
    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingContentOptionsAction) {
        isPerformingContentOptionsAction = performingContentOptionsAction;
    }

    public class Text {
        public String plain;
        public String rich;
    }

    /**
     * True only when the array exists, is non-empty and its first slot is non-null; later slots
     * are not checked.
     */
    public boolean hasMedia() {
        return (media != null && media.length > 0 && media[0] != null);
    }

    @Nullable
    public PostMedia getMedia(int index) {
        // Returns null when media is absent or the index is past the end; for example, a length of
        // 2 allows indexes 0 and 1, while index 2 gives null. The returned slot itself may also be
        // null.
        if (media != null && media.length >= index + 1) {
            return media[index];
        }
        return null;
    }
}
