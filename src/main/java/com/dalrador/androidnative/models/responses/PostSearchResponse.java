/*
 * Holds one page of post search results from "data"; it may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Post;
import com.google.gson.annotations.SerializedName;

public class PostSearchResponse extends BasePaginatedResponse {

    @Nullable
    @SerializedName("data")
    public Post[] data;
}
