/*
 * Holds one page of groups the member can share to; data may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.ShareableGroup;

public class MemberShareableGroupsResponse extends BasePaginatedResponse {
    @Nullable
    public ShareableGroup[] data;
}
