/*
 * Holds one page of forums from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.Forum;
import com.google.gson.annotations.SerializedName;

public class ForumsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public Forum[] data;
}
