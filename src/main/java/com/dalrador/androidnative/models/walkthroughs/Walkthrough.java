/*
 * A walkthrough made of id, name, state, completion flag, total and type, plus its current module
 * and a creation time. The creation time is nested as datetime, then created, then the utc and
 * utc_formatted strings.
 */
package com.dalrador.androidnative.models.walkthroughs;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Walkthrough {
    public int id;

    public String name;

    public String description;

    /**
     * Declared as the base WalkthroughModule type, so only the base fields are certain to be
     * present here.
     */
    @Nullable
    @SerializedName("current_module")
    public WalkthroughModule currentModule;

    @SerializedName("content_type")
    public String contentType;

    public String state;

    /**
     * A primitive int, so it reads 0 when the key is missing.
     */
    public int total;

    @SerializedName("is_completed")
    public boolean isCompleted;

    @Nullable
    public Datetime datetime;

    public String type;

    /**
     * Holds only a creation timestamp, as a raw string and a formatted string.
     */
    public class Datetime {
        @Nullable
        public Created created;

        public class Created {
            public String utc;

            @SerializedName("utc_formatted")
            public String utcFormatted;
        }
    }
}
