/*
 * Wraps the discussion returned after one is created; data may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.ForumDiscussion;

public class ForumDiscussionCreateResponse {
    @Nullable
    public ForumDiscussion data;
}
