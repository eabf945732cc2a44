/*
 * Holds one page of history posts as a List from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.Post;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostHistoryResponse extends BasePaginatedResponse {

    @SerializedName("data")
    public List<Post> data;
}
