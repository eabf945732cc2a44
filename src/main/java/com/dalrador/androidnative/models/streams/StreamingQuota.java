package com.dalrador.androidnative.models.streams;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Streaming quota in two optional parts: seconds already used, and the limits in force.
 */
public class StreamingQuota {
    @Nullable
    public Used used;

    @Nullable
    public Permissions permissions;

    public class Used {
        /**
         * A boxed Integer, so a missing value stays null instead of reading as 0.
         */
        public Integer seconds;
    }

    /**
     * The limit counts are boxed Integers that can be null. The interval is a string, and the
     * limited flag is a primitive boolean that reads false when absent.
     */
    public class Permissions {

        @SerializedName("write_streams_limited")
        public boolean writeStreamsLimited;

        @SerializedName("write_streams_limited_days")
        public Integer writeStreamsLimitedDays;

        @SerializedName("write_streams_limited_seconds")
        public Integer writeStreamsLimitedSeconds;

        @SerializedName("write_streams_limited_seconds_interval")
        public String writeStreamsLimitedSecondsInterval;
    }
}
