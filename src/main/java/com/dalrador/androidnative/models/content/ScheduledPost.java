/*
 * Describes a post queued to be published later: the post itself, its group, whether it has gone
 * out, and settings for each destination. Each destination (Dalrador, Facebook, Twitter) has its
 * own time, timezone and completed flag.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;
import com.google.gson.annotations.SerializedName;

public class ScheduledPost {

    public int id;
    @Nullable
    public Group group;
    @SerializedName("is_posted")
    public boolean isPosted;
    public long timestamp;

    @Nullable
    public Post post;

    @Nullable
    public Dalrador dalrador;
    @Nullable
    public Facebook facebook;
    @Nullable
    public Twitter twitter;

    public class Facebook {

        public String name;
        @Nullable
        public com.dalrador.androidnative.models.Datetime datetime;
        public String timezone;
        public boolean completed;
        @SerializedName("user_id")
        public Integer[] userId;

    }

    public class Twitter {

        @Nullable
        public com.dalrador.androidnative.models.Datetime datetime;
        public String timezone;
        public boolean completed;

    }

    public class Dalrador {

        /**
         * This Datetime is the nested class below, which holds only a formatted string; it is not
         * the shared Datetime model used by Facebook and Twitter.
         */
        @Nullable
        public Datetime datetime;
        @SerializedName("datetime_timezone_aware")
        @Nullable
        public Datetime datetimeTimezoneAware;
        public String timezone;
        public boolean completed;

        public class Datetime {

            public String formatted;

        }

        public class DateTimeTimeZoneAware {

            public String formatted;

        }

    }

}
