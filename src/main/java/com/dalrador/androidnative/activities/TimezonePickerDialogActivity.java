/*
 * Shows every time zone id the runtime knows as a dialog-style list sorted by raw offset, scrolls
 * to a default zone, and returns the zone the user taps. The launcher supplies a caller id, a
 * default zone and a date as extras. onCreate reads them and sets up the adapter, whose click
 * listener calls closeActivityForResult. It then sizes the list in initViews and fills it in
 * getTimezonesForList. The result intent carries the chosen zone and the caller id unchanged, and
 * cancel finishes without setting a result.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.TimezoneListRecyclerAdapter;
import com.dalrador.androidnative.interfaces.RecyclerViewClickListener;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.views.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

/**
 * An activity that displays a list of all available timezones
 */
public class TimezonePickerDialogActivity extends AppCompatActivity {
    /**
     * Extra keys shared with callers: KEY_CALLER_ID and KEY_TIMEZONE come back in the result,
     * while the other two are only read at launch.
     */
    public static final String KEY_CALLER_ID = "callerId";
    public static final String KEY_TIMEZONE = "timezone";
    public static final String KEY_DEFAULT_TIMEZONE = "defaultTimezone";
    public static final String KEY_DATE = "date";

    //region Public Methods
    /**
     * Creates the proper intent for launching this activity
     * @param context The activity that is launching this intent
     * @return An intent that launches this activity
     */
    public static Intent newIntent(final Context context, final TimeZone currentTimezone, final int callerId, final Date date) {
        // TimeZone and Date go in as Serializable extras, which onCreate checks with instanceof
        // before casting.
        final Intent intent = new Intent(context, TimezonePickerDialogActivity.class);
        intent.putExtra(KEY_CALLER_ID, callerId);
        intent.putExtra(KEY_DEFAULT_TIMEZONE, currentTimezone);
        intent.putExtra(KEY_DATE, date);

        return intent;
    }
    //endregion

    //region Protected Methods
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timezone_select_dialog);
        // Touches outside the dialog do not dismiss it; only the cancel button or a selection
        // closes it.
        setFinishOnTouchOutside(false);

        if (getIntent().hasExtra(KEY_CALLER_ID)) {
            // Stays -1 if the launcher gave no caller id.
            mCallerId = getIntent().getIntExtra(KEY_CALLER_ID, -1);
        }

        // The instanceof test also rejects a null extra, which leaves mDefaultTimezone null so
        // getTimezonesForList falls back to the device default.
        if (getIntent().hasExtra(KEY_DEFAULT_TIMEZONE) && getIntent().getSerializableExtra(KEY_DEFAULT_TIMEZONE) instanceof TimeZone) {
            mDefaultTimezone = (TimeZone) getIntent().getSerializableExtra(KEY_DEFAULT_TIMEZONE);
        }

        if (getIntent().hasExtra(KEY_DATE) && getIntent().getSerializableExtra(KEY_DATE) instanceof Date) {
            mCurrentlySelectedDate = (Date) getIntent().getSerializableExtra(KEY_DATE);
        }

        mTimezones = new ArrayList<>();
        mAdapter = new TimezoneListRecyclerAdapter(mTimezones);
        // Only TimeZone items close the dialog; any other click data is ignored.
        mAdapter.setClickListener(new RecyclerViewClickListener() {
            @Override
            public void onItemSelected(Object data) {
                if (data instanceof TimeZone) {
                    closeActivityForResult((TimeZone) data);
                }
            }
        });

        initViews();
        getTimezonesForList();
    }
    //endregion

    //region Private Fields
    private int mCallerId = -1;
    private MaxHeightRecyclerView mRecyclerView;
    private TimezoneListRecyclerAdapter mAdapter;
    private ArrayList<TimeZone> mTimezones;
    private Button mCancelButton;
    private TimeZone mDefaultTimezone;
    private Date mCurrentlySelectedDate;
    //endregion

    //region Private Methods
    private void initViews() {
        mRecyclerView = (MaxHeightRecyclerView) findViewById(R.id.timezone_select_view);
        mRecyclerView.setAdapter(mAdapter);
        final PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // prevent the recycler view from displaying more than half of the height of the display.  (Otherwise it may block the positive / negative buttons from being visible)
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = ((WindowManager) getSystemService(WINDOW_SERVICE));
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            layoutManager.setExtraLayoutSpace(displayMetrics.heightPixels); // lays out items beyond the visible area ahead of time
            // On a 1920-pixel-tall display the list is capped at 960 pixels. If the window manager
            // is unavailable, neither this cap nor the extra layout space is applied.
            mRecyclerView.setMaxHeight(displayMetrics.heightPixels / 2);
        }

        mRecyclerView.setLayoutManager(layoutManager);

        mCancelButton = (Button) findViewById(R.id.timezone_select_dialog_cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult gives the launcher RESULT_CANCELED and no data.
                finish();
            }
        });
    }

    private void closeActivityForResult(final TimeZone timezone) {
        final Intent resultData = new Intent();
        resultData.putExtra(KEY_TIMEZONE, timezone);
        // The caller id is echoed back unchanged, so the launcher can match the result to the id
        // it passed in.
        resultData.putExtra(KEY_CALLER_ID, mCallerId);
        setResult(RESULT_OK, resultData);
        finish();
    }

    private void getTimezonesForList() {
        for (final String id : TimeZone.getAvailableIDs()) {
            mTimezones.add(TimeZone.getTimeZone(id));
        }

        // sort by raw offset, largest first
        Collections.sort(mTimezones, new Comparator<TimeZone>() {
            @Override
            public int compare(TimeZone timeZone, TimeZone timeZone2) {
                // Subtracting the first offset from the second sorts in descending order: a zone
                // at +1 hour (3,600,000 ms) comes before one at -5 hours (-18,000,000 ms). Zones
                // with equal offsets keep their id order, because Collections.sort is stable.
                return timeZone2.getRawOffset() - timeZone.getRawOffset();
            }
        });

        // Notified only after sorting, so the adapter first shows the final order.
        mAdapter.notifyDataSetChanged();

        if (mDefaultTimezone == null) {
            mDefaultTimezone = TimeZone.getDefault();
        }

        // scroll to the default timezone
        final ArrayList<TimeZone> timezones = new ArrayList<>();
        timezones.add(mDefaultTimezone);
        // indexOfSubList with a one-element list returns the first index whose element is equal to
        // mDefaultTimezone by equals, or -1 if none matches.
        int index = Collections.indexOfSubList(mTimezones, timezones);
        mRecyclerView.scrollToPosition(index);
    }
    //endregion
}
