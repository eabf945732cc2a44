/*
 * Holds one page of content comments from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.ContentComment;
import com.google.gson.annotations.SerializedName;

public class CommentsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public ContentComment[] data;
}
