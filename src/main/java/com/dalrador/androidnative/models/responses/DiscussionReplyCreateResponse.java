/*
 * Wraps the reply returned after one is created; data may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.DiscussionReply;

public class DiscussionReplyCreateResponse {
    @Nullable
    public DiscussionReply data;
}
