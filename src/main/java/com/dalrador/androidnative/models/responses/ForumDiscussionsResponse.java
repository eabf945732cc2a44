/*
 * Holds one page of forum discussions from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.google.gson.annotations.SerializedName;

public class ForumDiscussionsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public ForumDiscussion[] data;
}
