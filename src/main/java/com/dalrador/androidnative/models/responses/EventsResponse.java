package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Event;
import com.google.gson.annotations.SerializedName;

/**
 * @desc Response object to handle paginated events list
 */

public class EventsResponse extends BasePaginatedResponse {
    /**
     * Paged list of events. The data array may be null.
     */
    @Nullable
    @SerializedName("data")
    public Event[] data;
}
