package com.dalrador.androidnative.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ScheduleCreateActivity;
import com.dalrador.androidnative.activities.TimezonePickerDialogActivity;
import com.dalrador.androidnative.classes.ScheduleData;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One network's section of the schedule screen: post now, or a date, time and time zone to post
 * at. The section edits the ScheduleData it is given in place, so the screen returns the same list
 * it received.
 *
 * The date and time pickers set the wall-clock time in the device's time zone, the zone the post
 * request formats ScheduleData.time in; the chosen time zone is sent beside it and says where that
 * wall-clock time is meant.
 */
public class ScheduleCreateSection extends FrameLayout {

    /**
     * The format the post request sends the schedule time in.
     */
    private static final String WALL_CLOCK_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private RoundedImageView mIconView;
    private TextView mNameText;
    private SwitchCompat mScheduleSwitch;
    private LinearLayout mFieldsContainer;
    private TextView mDateText;
    private TextView mTimeText;
    private TextView mTimezoneText;
    private TextView mErrorText;

    @Nullable
    private ScheduleData mData;

    /**
     * The section's index in the schedule screen; the time zone picker returns it as "callerId" so
     * the screen can find this section again.
     */
    private int mViewId = -1;

    public ScheduleCreateSection(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScheduleCreateSection(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleCreateSection(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.schedule_create_section, this);

        mIconView = (RoundedImageView) findViewById(R.id.schedule_create_section_icon);
        mNameText = (TextView) findViewById(R.id.schedule_create_section_name_text);
        mScheduleSwitch = (SwitchCompat) findViewById(R.id.schedule_create_section_schedule_switch);
        mFieldsContainer = (LinearLayout) findViewById(R.id.schedule_create_section_fields);
        mDateText = (TextView) findViewById(R.id.schedule_create_section_date_text);
        mTimeText = (TextView) findViewById(R.id.schedule_create_section_time_text);
        mTimezoneText = (TextView) findViewById(R.id.schedule_create_section_timezone_text);
        mErrorText = (TextView) findViewById(R.id.schedule_create_section_error_text);

        mScheduleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before setData supplies an entry, toggling changes nothing. The switch on means
                // scheduled, so postNow is its inverse.
                if (mData != null) {
                    mData.postNow = !isChecked;
                    mErrorText.setVisibility(GONE);
                    renderSchedule();
                }
            }
        });

        findViewById(R.id.schedule_create_section_date_row).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        findViewById(R.id.schedule_create_section_time_row).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker();
            }
        });

        findViewById(R.id.schedule_create_section_timezone_row).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTimezonePicker();
            }
        });
    }

    /**
     * A null entry leaves the section empty.
     */
    public void setData(@Nullable ScheduleData data) {
        mData = data;

        if (mData != null) {
            mNameText.setText(mData.communityName);

            // A URL takes precedence over a drawable reference; with neither the default avatar
            // stays.
            if (mData.communityIcon != null && !mData.communityIcon.isEmpty()) {
                // The placeholder shows while the URL loads.
                GlideApp.with(getContext())
                        .load(mData.communityIcon)
                        .placeholder(R.drawable.default_avatar)
                        .into(mIconView);
            } else if (mData.communityIconRef != 0) {
                mIconView.setImageResource(mData.communityIconRef);
            }

            // A missing time is filled from TimestampUtils.getNearestHour of now and written into
            // the entry, so the screen returns a time even if the pickers are never opened.
            if (mData.time == null) {
                mData.time = TimestampUtils.getNearestHour(new Date());
            }

            // A missing zone becomes the device's zone and is written back in the same way.
            if (mData.timezone == null) {
                mData.timezone = TimeZone.getDefault();
            }

            // The listener writes the same value back, so setting the switch here changes nothing.
            mScheduleSwitch.setChecked(!mData.postNow);
            // setChecked fires the listener only when the state actually changes, so the fields
            // are drawn here in either case.
            renderSchedule();
        }
    }

    public void setViewId(int viewId) {
        mViewId = viewId;
    }

    public void setTimezone(@Nullable TimeZone timezone) {
        // A null zone, or no entry yet, is ignored.
        if (mData != null && timezone != null) {
            mData.timezone = timezone;
            mErrorText.setVisibility(GONE);
            renderSchedule();
        }
    }

    /**
     * A section that posts now is always valid; a scheduled one must be set to a time still ahead
     * in its time zone. An invalid section shows its error until it is changed.
     */
    public boolean validate() {
        boolean isValid = true;

        if (mData != null && !mData.postNow) {
            // A scheduled entry without a time or zone fails, although setData normally fills
            // both.
            if (mData.time == null || mData.timezone == null) {
                isValid = false;
            } else {
                // Locale.US keeps ASCII digits whatever the device locale. The wall-clock reading
                // is taken from the device zone and then read in the chosen zone. For example,
                // 09:00 picked on a device at UTC+0 with a zone at UTC+2 is 07:00 UTC.
                String wallClock = new SimpleDateFormat(WALL_CLOCK_PATTERN, Locale.US).format(mData.time);
                long scheduledTime = TimestampUtils.getScheduledEpochTime(wallClock, mData.timezone.getID());

                // Strictly later than now; a time equal to now fails.
                isValid = scheduledTime > System.currentTimeMillis();
            }
        }

        // Runs on every call, so a section that now passes loses an earlier error.
        mErrorText.setVisibility(isValid ? GONE : VISIBLE);

        return isValid;
    }

    private void renderSchedule() {
        if (mData == null) {
            return;
        }

        // Time and zone stay in the entry while hidden, so switching back restores them.
        if (mData.postNow) {
            mFieldsContainer.setVisibility(GONE);
        } else {
            mFieldsContainer.setVisibility(VISIBLE);

            // The calendar is in the device zone, the same zone the pickers use, so the date shown
            // matches them.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(mData.time);

            mDateText.setText(TimestampUtils.getMonthDayYearString(getContext(), calendar));
            // Follows the device's 12- or 24-hour setting.
            mTimeText.setText(DateFormat.getTimeFormat(getContext()).format(mData.time));
            // Underscores become spaces, as in the time zone list.
            mTimezoneText.setText(TimestampUtils.getReadableTimezone(mData.timezone).replace("_", " "));
        }
    }

    private void showDatePicker() {
        if (mData == null) {
            return;
        }

        // A new calendar per dialog starts at the stored time; the listener edits this calendar.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(mData.time);

        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Only the date changes; the time of day is kept.
                calendar.set(year, month, dayOfMonth);
                mData.time = calendar.getTime();
                mErrorText.setVisibility(GONE);
                renderSchedule();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    }

    private void showTimePicker() {
        if (mData == null) {
            return;
        }

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(mData.time);

        TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                // Seconds and milliseconds are cleared, so the stored time is exactly the picked
                // minute; the date is kept.
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                mData.time = calendar.getTime();
                mErrorText.setVisibility(GONE);
                renderSchedule();
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext()));

        dialog.show();
    }

    /**
     * The picker answers the schedule screen's onActivityResult, which hands the zone back to this
     * section through setTimezone.
     */
    private void openTimezonePicker() {
        if (mData == null) {
            return;
        }

        // When no Activity is found, the tap does nothing.
        Activity activity = ContextUtils.findActivity(getContext());
        if (activity != null) {
            // mViewId stays -1 unless setViewId was called, and the screen then receives -1 as
            // callerId.
            activity.startActivityForResult(
                    TimezonePickerDialogActivity.newIntent(activity, mData.timezone, mViewId, mData.time),
                    ScheduleCreateActivity.REQUEST_CODE_SELECT_TIMEZONE);
        }
    }
}
