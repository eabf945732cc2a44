/*
 * Holds a comment list with a total count and its own page state. It does not extend
 * BasePaginatedResponse.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.ContentComment;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContentCommentResponse {

    public Integer count;
    @Nullable
    public List<ContentComment> data;
    @Nullable
    public Paginator paginator;

    /**
     * Inside this class, the name Paginator refers to this nested type, not the package's
     * top-level Paginator. It adds the has_previous and has_next flags.
     */
    public class Paginator {
        @SerializedName("num_pages")
        public Integer numPages = 1;
        @SerializedName("has_previous")
        public boolean hasPrevious;
        @SerializedName("has_next")
        public boolean hasNext;
    }
}
