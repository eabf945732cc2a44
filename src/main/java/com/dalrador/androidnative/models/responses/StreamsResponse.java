/*
 * Paginated list of streams; @SerializedName pins the field to the JSON key "data" whatever the
 * field is later renamed to.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.media.Stream;
import com.google.gson.annotations.SerializedName;

public class StreamsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    @Nullable
    public Stream[] data;
}
