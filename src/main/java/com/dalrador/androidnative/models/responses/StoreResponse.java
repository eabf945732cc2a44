/*
 * Paginated response holding store items in "data", which is null when that key is absent.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.StoreItem;

public class StoreResponse extends BasePaginatedResponse {
    @Nullable
    public StoreItem[] data;
}
