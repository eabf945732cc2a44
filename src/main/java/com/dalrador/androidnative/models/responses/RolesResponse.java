/*
 * Paginated response whose "data" holds an array of Role objects, possibly null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Role;

public class RolesResponse extends BasePaginatedResponse {
    @Nullable
    public Role[] data;
}
