/*
 * Wraps the comment returned after one is created; data may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.ContentComment;

public class ContentCommentCreateResponse {
    @Nullable
    public ContentComment data;
}
