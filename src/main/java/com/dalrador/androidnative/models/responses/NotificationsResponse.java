/*
 * Holds one page of notifications from "data", plus the inherited paginator.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.notifications.Notification;
import com.google.gson.annotations.SerializedName;

public class NotificationsResponse extends BasePaginatedResponse {
    @SerializedName("data")
    public Notification[] data;
}
