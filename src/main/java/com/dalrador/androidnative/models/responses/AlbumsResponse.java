/*
 * Holds one page of albums from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.Album;
import com.google.gson.annotations.SerializedName;

public class AlbumsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public Album[] data;
}
