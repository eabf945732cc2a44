/*
 * Hosts the notifications list fragment and can limit it to one group. The group travels in the
 * intent as Gson JSON. It is decoded in onCreate and passed to the fragment before initialize() is
 * called.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.NotificationsFragment;
import com.dalrador.androidnative.models.Group;

public class NotificationsActivity extends BaseDalradorActivity {

    public static final String KEY_GROUP = "group";

    public static Intent newIntent(Context context, @Nullable Group group) {
        Intent newIntent = new Intent(context, NotificationsActivity.class);
        // Gson writes a null group as the text "null", so an intent built here always has the
        // extra, and reading it back gives a null group.
        newIntent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return newIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_notifications_activity));

        NotificationsFragment notificationsFragment = (NotificationsFragment)
                getSupportFragmentManager().findFragmentById(R.id.notifications_fragment);

        // Pass the group to the fragment if one was given
        if (getIntent().hasExtra(KEY_GROUP)) {
            Group group = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);

            notificationsFragment.setGroup(group);
        }

        // initialize() runs after setGroup, so the fragment already has any group it was given
        // when it starts.
        notificationsFragment.initialize();
    }
}
