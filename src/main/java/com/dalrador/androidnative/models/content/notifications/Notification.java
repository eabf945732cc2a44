/*
 * Shared fields of every notification, filled from JSON by Gson. Each field name is also its JSON
 * key, except where @SerializedName maps a snake_case key.
 */
package com.dalrador.androidnative.models.content.notifications;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.NotificationsInterface;
import com.google.gson.annotations.SerializedName;

public abstract class Notification implements NotificationsInterface {

    public int id;

    public String type;

    /**
     * May be absent, so check for null before reading created or modified times.
     */
    @Nullable
    public Datetime datetime;

    @SerializedName("is_read")
    public boolean isRead;

    public long timestamp;
    public long getTimestamp() {
        return timestamp;
    }

    public int getId() {
        return id;
    }

    /**
     * Each time carries the raw utc string and the separate utc_formatted string as sent.
     */
    public class Datetime {

        public Created created;
        public Modified modified;

        public class Created {
            public String utc;
            @SerializedName("utc_formatted")
            public String utcFormatted;
        }

        public class Modified {
            public String utc;
            @SerializedName("utc_formatted")
            public String utcFormatted;
        }
    }
}
