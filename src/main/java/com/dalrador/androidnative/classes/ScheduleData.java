/*
 * Bundles an id, a community name, an icon given either as a string or as an int reference, a
 * post-now flag, a time and a time zone, and lets Android carry them in a Parcel. writeToParcel
 * writes the fields, and CREATOR rebuilds them through the private constructor. Both must list the
 * fields in the same order.
 */
package com.dalrador.androidnative.classes;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrador.androidnative.util.TimestampUtils;

import java.util.Date;
import java.util.TimeZone;

public class ScheduleData implements Parcelable {
    public int id;
    public String communityName;
    public String communityIcon;
    public int communityIconRef;
    public boolean postNow;
    public Date time;
    public TimeZone timezone;

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Changing one order without
     * the other shifts every later read.
     */
    private ScheduleData(Parcel in) {
        id = in.readInt();
        communityName = in.readString();
        communityIcon = in.readString();
        communityIconRef = in.readInt();
        // The flag travels as an int: 1 reads back as true and any other value as false.
        postNow = in.readInt() == 1;
        time = (Date) in.readValue(getClass().getClassLoader());
        timezone = (TimeZone) in.readValue(getClass().getClassLoader());
    }

    public ScheduleData(int id, String communityName, String communityIcon, boolean postNow) {
        this.id = id;
        this.communityName = communityName;
        this.communityIcon = communityIcon;
        this.postNow = postNow;
        // Defaults the time to TimestampUtils.getNearestHour of the current moment and the zone to
        // the device default. communityIconRef stays 0.
        this.time = TimestampUtils.getNearestHour(new Date());
        this.timezone = TimeZone.getDefault();
    }

    public ScheduleData(int id, String communityName, int communityIconRef, boolean postNow) {
        this.id = id;
        this.communityName = communityName;
        this.communityIconRef = communityIconRef;
        this.postNow = postNow;
        // Same defaults as the string-icon constructor. Here communityIcon stays null.
        this.time = TimestampUtils.getNearestHour(new Date());
        this.timezone = TimeZone.getDefault();
    }

    public ScheduleData(int id, String communityName, int communityIconRef, boolean postNow, Date time, TimeZone timezone) {
        // Takes the defaults from the icon-reference constructor, then overwrites the time and
        // zone with the given ones.
        this(id,communityName,communityIconRef,postNow);
        this.time = time;
        this.timezone = timezone;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(communityName);
        dest.writeString(communityIcon);
        dest.writeInt(communityIconRef);
        dest.writeInt(postNow ? 1 : 0);
        // writeValue stores a type tag with each value, so readValue can rebuild the Date and
        // TimeZone. A null time or zone comes back as null.
        dest.writeValue(time);
        dest.writeValue(timezone);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScheduleData> CREATOR = new Parcelable.Creator<ScheduleData>() {
        public ScheduleData createFromParcel(Parcel in) {
            return new ScheduleData(in);
        }

        public ScheduleData[] newArray(int size) {
            return new ScheduleData[size];
        }
    };
}
