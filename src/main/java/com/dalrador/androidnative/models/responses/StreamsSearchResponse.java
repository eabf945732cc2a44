/*
 * Paginated stream search results, with the "data" key fixed by @SerializedName as an array of
 * StreamSearchResult.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.StreamSearchResult;
import com.google.gson.annotations.SerializedName;

public class StreamsSearchResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public StreamSearchResult[] data;
}
