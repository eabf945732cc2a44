/*
 * Holds one page of announcements from "data", plus the inherited paginator; data may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Announcement;
import com.google.gson.annotations.SerializedName;

public class AnnouncementsResponse extends BasePaginatedResponse {
    @Nullable
    @SerializedName("data")
    public Announcement[] data;
}
