/*
 * Holds one page of member likes from "data"; it may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Membership;

public class LikeListResponse extends BasePaginatedResponse {
    @Nullable
    public Membership[] data;
}
