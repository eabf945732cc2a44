package com.dalrador.androidnative.models.streams;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.BasePaginatedResponse;

/**
 * Paginated array of Membership entries for a stream's viewers, possibly null.
 */
public class StreamViewersResponse extends BasePaginatedResponse {
    @Nullable
    public Membership[] data;
}
