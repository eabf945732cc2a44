/*
 * Edits a list of ScheduleData received as an Intent extra, showing one ScheduleCreateSection per
 * entry, in list order. Each section's view id is set to its list index. A timezone result for
 * REQUEST_CODE_SELECT_TIMEZONE carries that index as callerId, so both the matching entry and its
 * section can be updated. The update menu action validates every section and, only if all pass,
 * returns the list under "data" and finishes.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.ScheduleData;
import com.dalrador.androidnative.views.ScheduleCreateSection;

import java.util.ArrayList;
import java.util.TimeZone;

public class ScheduleCreateActivity extends BaseDalradorActivity {

    private static final String KEY_NETWORKS = "networks";

    /**
     * The request code that onActivityResult treats as a timezone selection.
     */
    public static final int REQUEST_CODE_SELECT_TIMEZONE = 0;

    private ArrayList<ScheduleData> mScheduledNetworks;
    private LinearLayout mSectionContainer;

    public static Intent newIntent (Context context, ArrayList<ScheduleData> scheduleData) {
        Intent intent = new Intent (context, ScheduleCreateActivity.class);
        intent.putExtra (KEY_NETWORKS, scheduleData);
        return intent;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_schedule_create);
        setSupportActionBar ((Toolbar) findViewById (R.id.toolbar_schedule_create_activity));
        if (getSupportActionBar () != null) {
            getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        }
        // The list stays empty when the Intent has no networks extra, so no sections are built.
        mScheduledNetworks = new ArrayList<> ();
        if (getIntent ().hasExtra (KEY_NETWORKS)) {
            mScheduledNetworks = getIntent ().getParcelableArrayListExtra (KEY_NETWORKS);
        }
        initViews ();
    }

    private void initViews () {
        mSectionContainer = (LinearLayout) findViewById (R.id.schedule_create_section_container);
        for (int i = 0, size = mScheduledNetworks.size (); i < size; i++) {
            ScheduleCreateSection section = new ScheduleCreateSection (this);
            section.setData (mScheduledNetworks.get (i));
            // Using the index as the view id lets a callerId map back to both the list position
            // and the child position. This holds only while the sections are the container's
            // children, in list order.
            section.setViewId (i);
            mSectionContainer.addView (section);
        }
    }

    private void validateAndUpdateNetworks () {
        if (validateNetworks ()) {
            update ();
        }
    }

    private boolean validateNetworks () {
        boolean isValid = true;
        // The loop does not stop at the first failure, so every section's validate runs.
        for (int i = 0, size = mSectionContainer.getChildCount (); i < size; i++) {
            if (mSectionContainer.getChildAt (i) instanceof ScheduleCreateSection) {
                if (((ScheduleCreateSection) mSectionContainer.getChildAt (i)).validate () == false) {
                    isValid = false;
                }
            }
        }
        if (isValid == false) {
            Toast.makeText (this, R.string.post_modal_error_networks_invalid, Toast.LENGTH_LONG).show ();
        }
        return isValid;
    }

    private void update () {
        Intent result = new Intent ();
        // The list returned includes timezones applied in onActivityResult.
        result.putExtra ("data", mScheduledNetworks);
        setResult (RESULT_OK, result);
        finish ();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.update, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (@Nullable MenuItem item) {
        if (item != null) {
            switch (item.getItemId ()) {
                case R.id.action_update:
                    validateAndUpdateNetworks ();
                    break;
            }
        }
        return super.onOptionsItemSelected (item);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_SELECT_TIMEZONE:
                if (resultCode == RESULT_OK) {
                    // The result caller id specifies which section of the view we should update
                    int callerId = data.getIntExtra ("callerId", -1);
                    TimeZone timezone;
                    if (data.getSerializableExtra ("timezone") instanceof TimeZone) {
                        timezone = (TimeZone) data.getSerializableExtra ("timezone");
                    } else {
                        timezone = null;
                    }
                    if (callerId != -1 && timezone != null) {
                        // The bounds check skips out-of-range callers. For example, callerId 2
                        // with two entries changes nothing.
                        if (mScheduledNetworks.size () > callerId) {
                            mScheduledNetworks.get (callerId).timezone = timezone;
                            if (mSectionContainer.getChildCount () >= callerId && mSectionContainer.getChildAt (callerId) instanceof ScheduleCreateSection) {
                                ((ScheduleCreateSection) mSectionContainer.getChildAt (callerId)).setTimezone (timezone);
                            }
                        }
                    }
                }
                break;
        }
    }
}
