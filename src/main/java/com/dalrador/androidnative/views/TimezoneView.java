/*
 * Displays one time zone as a list row with its display name and a readable offset, and reports
 * the zone to a click listener when tapped. setData stores the zone that the click handler later
 * passes to the listener. Clicks are ignored until both a zone and a listener are set.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.RecyclerViewClickListener;
import com.dalrador.androidnative.util.TimestampUtils;

import java.util.TimeZone;

public class TimezoneView extends FrameLayout {

    private TimeZone mTimeZone;

    private RecyclerViewClickListener mClickListener;

    private TextView mTimezoneNameLabel;
    private TextView mTimezoneOffsetLabel;

    public TimezoneView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TimezoneView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimezoneView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.timezone_view, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null && mTimeZone != null) {
                    mClickListener.onItemSelected(mTimeZone);
                }
            }
        });

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mTimezoneNameLabel = (TextView) findViewById(R.id.timezone_name_label);
        mTimezoneOffsetLabel = (TextView) findViewById(R.id.timezone_offset_label);
    }

    /**
     * Expects a non-null zone, since its display name is read right away; each underscore in the
     * readable string becomes a space, so New_York would read New York.
     */
    public void setData(TimeZone timeZone) {
        mTimeZone = timeZone;
        mTimezoneNameLabel.setText(mTimeZone.getDisplayName());
        mTimezoneOffsetLabel.setText(TimestampUtils.getReadableTimezone(mTimeZone).replace("_", " "));
    }

    /**
     * Replaces any previous listener; passing null turns click reporting off.
     */
    public void setClickListener(RecyclerViewClickListener clickListener) {
        mClickListener = clickListener;
    }
}
