package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.responses.BasePaginatedResponse;

import java.util.List;

/**
 * Paginated response model holding stream markers.
 */
public class StreamMarkerResponse extends BasePaginatedResponse {

    /**
     * The stream markers.
     */
    @Nullable
    public List<StreamMarker> data;

}
