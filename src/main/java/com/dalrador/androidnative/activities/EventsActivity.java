/*
 * Hosts an EventsFragment, optionally limited to one group that is passed in as JSON. onCreate
 * finds the fragment in the layout, gives it the group and disables its filter view when a group
 * is present, and calls initialize last, so that the group is set first.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.EventsFragment;
import com.dalrador.androidnative.models.Group;

/**
 * A standalone activity for displaying events, optionally for a given group.
 */
public class EventsActivity extends BaseDalradorActivity {

    public static final String KEY_GROUP = "group";

    private EventsFragment mEventsFragment;

    public static Intent newIntent(Context context, @Nullable Group group) {
        Intent intent = new Intent(context, EventsActivity.class);
        // A null group is stored by Gson as the JSON text "null", which parses back to null in
        // onCreate.
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_events_activity));

        mEventsFragment = (EventsFragment) getSupportFragmentManager().findFragmentById(R.id
                .events_fragment);

        // A null result means all events are shown, with the filter view left enabled.
        Group group = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        if (group != null){
            mEventsFragment.setGroup(group);
            mEventsFragment.disableFilterView();
        }
        mEventsFragment.initialize();
    }
}
