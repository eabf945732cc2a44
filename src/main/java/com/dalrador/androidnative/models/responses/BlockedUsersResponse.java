/*
 * Holds one page of blocked members' memberships; data may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Membership;

import java.util.List;

public class BlockedUsersResponse extends BasePaginatedResponse {
    @Nullable
    public List<Membership> data;
}
