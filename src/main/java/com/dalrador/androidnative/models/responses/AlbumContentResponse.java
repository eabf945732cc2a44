/*
 * Holds one page of album content from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.AlbumContent;
import com.google.gson.annotations.SerializedName;

public class AlbumContentResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public AlbumContent[] data;
}
