/*
 * Holds one page of groups from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.Group;
import com.google.gson.annotations.SerializedName;

public class GroupsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public Group[] data;
}
