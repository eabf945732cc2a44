/*
 * Shows an event date as an upper-cased short month and day in two text views. Both parts are
 * taken from a date string through TimestampUtils.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.util.TimestampUtils;

public class EventDateView extends FrameLayout {
    public EventDateView(@NonNull Context context) {
        super(context);
        initView();
    }

    public EventDateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EventDateView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Only inflates; the two text views are looked up on each setData call rather than stored.
        inflate(getContext(), R.layout.event_date_view, this);
    }

    public void setData(String date) {
        // A null date leaves both texts unchanged. Each part is set only when TimestampUtils
        // returns non-null, so a part it can't produce keeps its previous text.
        if (date != null) {
            if (TimestampUtils.getShortMonth(date) != null) {
                ((TextView) findViewById(R.id.event_image_date_month_text)).setText(TimestampUtils.getShortMonth(date).toUpperCase());
            }

            if (TimestampUtils.getDay(date) != null) {
                ((TextView) findViewById(R.id.event_image_date_day_text)).setText(TimestampUtils.getDay(date).toUpperCase());
            }
        }
    }
}
