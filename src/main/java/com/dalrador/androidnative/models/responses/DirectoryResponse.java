/*
 * Holds one page of directory memberships from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.Membership;
import com.google.gson.annotations.SerializedName;

public class DirectoryResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public Membership[] data;
}
