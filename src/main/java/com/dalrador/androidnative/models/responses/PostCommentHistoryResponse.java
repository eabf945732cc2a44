/*
 * Holds one page of the comments in a post's history from "data", plus the inherited paginator;
 * data may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.ContentComment;
import com.google.gson.annotations.SerializedName;

public class PostCommentHistoryResponse extends BasePaginatedResponse {
    @Nullable
    @SerializedName("data")
    public ContentComment[] data;
}
