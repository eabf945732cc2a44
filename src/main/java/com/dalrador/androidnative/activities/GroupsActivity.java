package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.GroupsFragment;

/**
 * Hosts GroupsFragment on its own screen. Its layout holds the coordinator layout that GroupView
 * shows its snackbars in.
 */
public class GroupsActivity extends BaseDalradorActivity {
    private GroupsFragment mGroupsFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, GroupsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groups);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_groups_activity));

        mGroupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentById(R.id.groups_fragment);

        // initialize the fragment shortly after the activity is created
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mGroupsFragment.initialize();
            }
        }, 100);
    }
}
