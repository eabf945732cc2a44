/*
 * Holds optional UTC timestamps for an item and returns the start time's formatted string when one
 * exists.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Datetime {

    @Nullable
    public UtcDatetime end;

    @Nullable
    public UtcDatetime start;

    @Nullable
    public UtcDatetime created;

    /**
     * Not marked nullable like the other three, yet it stays null when the key is absent.
     */
    @SerializedName("last_online")
    public UtcDatetime lastOnline;

    @Nullable
    public String getStartDatetime() {
        // Empty formatted text counts as missing, so callers get either a non-empty string or
        // null.
        if (start != null && start.utcFormatted != null && !start.utcFormatted.isEmpty()) {
            return start.utcFormatted;
        }
        return null;
    }

    /**
     * Gets the formatted UTC start string
     *
     * @return The formatted UTC start datetime
     */
    @Nullable
    public String getFormattedUtcStartString() {
        // Same checks and same result as getStartDatetime.
        if (start != null && start.utcFormatted != null && !start.utcFormatted.isEmpty())
            return  start.utcFormatted;

        return null;
    }

}
