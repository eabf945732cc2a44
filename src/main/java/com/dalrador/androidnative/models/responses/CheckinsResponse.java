/*
 * Holds one page of check-ins from "data"; it may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Checkin;

public class CheckinsResponse extends BasePaginatedResponse {
    @Nullable
    public Checkin[] data;
}
