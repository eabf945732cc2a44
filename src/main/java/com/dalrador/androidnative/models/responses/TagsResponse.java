/*
 * Paginated array of tags, read from the JSON key "data" as @SerializedName sets it.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.Tag;
import com.google.gson.annotations.SerializedName;

public class TagsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public Tag[] data;
}
