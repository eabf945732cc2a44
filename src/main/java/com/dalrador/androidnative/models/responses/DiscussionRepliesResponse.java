/*
 * Holds one page of discussion replies from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.DiscussionReply;
import com.google.gson.annotations.SerializedName;

public class DiscussionRepliesResponse extends BasePaginatedResponse {

    @SerializedName("data")
    public DiscussionReply[] data;
}
