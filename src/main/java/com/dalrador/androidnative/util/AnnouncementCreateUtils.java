/*
 * Static helpers for building an announcement request: validating the title and message text,
 * assembling the form fields, and choosing the plain or group endpoint.
 */
package com.dalrador.androidnative.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.Group;

import java.util.HashMap;
import java.util.Map;

public class AnnouncementCreateUtils {
    private AnnouncementCreateUtils() {
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    public static boolean isTitleValid(@Nullable String title) {
        // Whitespace-only text fails, e.g. "  " trims to "" and returns false; messages follow the
        // same rule.
        return title != null && !title.trim().isEmpty();
    }

    public static boolean isMessageValid(@Nullable String message) {
        return message != null && !message.trim().isEmpty();
    }

    public static Map<String, Object> createRequestParamsMap(@NonNull String title, @NonNull String message) {
        Map<String, Object> requestParams = new HashMap<>();

        requestParams.put("title", title);
        requestParams.put("message", message);
        // Every request carries this fixed flag alongside the two text fields.
        requestParams.put("dalrador_immediately", "on");

        return requestParams;
    }

    public static String getEndpoint(@Nullable Group group) {

        // A null group selects the general endpoint; otherwise the group's id is built into the
        // URL.
        if(group == null) {
            return Endpoints.createAnnouncement;
        } else {
            return Endpoints.createGroupAnnouncement(group.id);
        }

    }
}
