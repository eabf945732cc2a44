/*
 * Adds a nullable array of GroupCategory items to the paginated response base type.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.responses.BasePaginatedResponse;

public class CategoryResponse extends BasePaginatedResponse {

    @Nullable
    public GroupCategory[] data;

}
