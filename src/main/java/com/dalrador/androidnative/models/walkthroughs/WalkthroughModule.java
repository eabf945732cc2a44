/*
 * Base walkthrough module, extended in this document by the module subclasses that add a typed
 * "featured_entries" field. It holds shared metadata, including module_type and order_index.
 */
package com.dalrador.androidnative.models.walkthroughs;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class WalkthroughModule {
    public String description;

    @Nullable
    public Datetime datetime;

    @SerializedName("content_type")
    public String contentType;

    @SerializedName("module_type")
    public String moduleType;

    public String name;

    public int id;

    /**
     * A primitive int that defaults to 0 when absent, so modules without it compare equal on
     * order.
     */
    @SerializedName("order_index")
    public int orderIndex;

    /**
     * Timestamp given as a raw UTC string and a formatted string.
     */
    public class Datetime {
        public String utc;

        @SerializedName("utc_formatted")
        public String utcFormatted;
    }
}
