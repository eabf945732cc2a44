package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.classes.ScheduleData;
import com.dalrador.androidnative.util.TimestampUtils;

/**
 * The post composer's schedule panel: a "schedule this post" prompt, or the chosen date, time and
 * time zone with edit and remove actions. Editing and removing go through the hosting
 * PostModalActivity, which owns the schedule list.
 */
public class ScheduleSelectionView extends FrameLayout {

    private final static float ALPHA_ENABLED = 1.0f;
    /**
     * Quarter opacity marks the prompt as disabled.
     */
    private final static float ALPHA_DISABLED = 0.25f;

    private FrameLayout mSelectScheduleView;
    private LinearLayout mSelectedScheduleView;
    private TextView mDatetimeText;
    private TextView mTimezoneText;

    @Nullable
    private ScheduleData mScheduleData;

    private boolean mSelectionEnabled = true;

    public ScheduleSelectionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ScheduleSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScheduleSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.schedule_selection_view, this);

        mSelectScheduleView = (FrameLayout) findViewById(R.id.schedule_selection_select_view);
        mSelectedScheduleView = (LinearLayout) findViewById(R.id.schedule_selection_selected_view);
        mDatetimeText = (TextView) findViewById(R.id.schedule_selection_datetime_text);
        mTimezoneText = (TextView) findViewById(R.id.schedule_selection_timezone_text);

        mSelectScheduleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disabled prompt ignores the tap, as the Drive selector does.
                if (mSelectionEnabled && getContext() instanceof PostModalActivity) {
                    ((PostModalActivity) getContext()).openSchedulingWindow();
                }
            }
        });

        findViewById(R.id.schedule_selection_edit_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit ignores mSelectionEnabled, so an existing schedule stays editable while the
                // prompt is disabled. A context that is not a PostModalActivity itself, a wrapper
                // included, makes the tap do nothing.
                if (getContext() instanceof PostModalActivity) {
                    ((PostModalActivity) getContext()).openSchedulingWindow();
                }
            }
        });

        findViewById(R.id.schedule_selection_remove_text).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel goes back to the prompt first; the activity then sets the entry to post
                // now and unlocks the media tabs.
                mScheduleData = null;
                // The entry is dropped first, so a later setSelectedSchedule call from the
                // activity starts from the prompt.
                showScheduleSelector();
                if (getContext() instanceof PostModalActivity) {
                    ((PostModalActivity) getContext()).onScheduleDataRemoved();
                }
            }
        });

        // The panel starts on the prompt until a schedule is set.
        showScheduleSelector();
    }

    /**
     * Shows the schedule of the entry; null, or an entry that posts now, shows the prompt.
     */
    public void setSelectedSchedule(@Nullable ScheduleData scheduleData) {
        // Stored even when null or posting now, so the remove action and later calls see the
        // latest entry.
        mScheduleData = scheduleData;

        // An entry that posts now, or that has no time, counts as no schedule. Only the zone line
        // is optional.
        if (mScheduleData != null && !mScheduleData.postNow && mScheduleData.time != null) {
            // Shown in the device's time zone, the zone the schedule screen's pickers use.
            mDatetimeText.setText(TimestampUtils.getMonthDayTimeString(getContext(), mScheduleData.time.getTime()));

            if (mScheduleData.timezone != null) {
                mTimezoneText.setText(TimestampUtils.getReadableTimezone(mScheduleData.timezone).replace("_", " "));
                mTimezoneText.setVisibility(VISIBLE);
            } else {
                // With no zone, only the date and time line shows.
                mTimezoneText.setVisibility(GONE);
            }

            showSelectedSchedule();
        } else {
            showScheduleSelector();
        }
    }

    /**
     * Alpha only dims the prompt; its click handler checks the flag itself.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        mSelectionEnabled = selectionEnabled;
        // The flag is kept beside the alpha, so the click handler does not depend on how the
        // prompt looks.
        mSelectScheduleView.setAlpha(mSelectionEnabled ? ALPHA_ENABLED : ALPHA_DISABLED);
    }

    private void showSelectedSchedule() {
        mSelectScheduleView.setVisibility(GONE);
        mSelectedScheduleView.setVisibility(VISIBLE);
    }

    private void showScheduleSelector() {
        mSelectScheduleView.setVisibility(VISIBLE);
        mSelectedScheduleView.setVisibility(GONE);
    }
}
