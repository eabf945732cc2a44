/*
 * Shows the forum list: it binds the ForumsFragment declared in the layout and calls its
 * initialize 100 ms after onCreate.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.ForumsFragment;

public class ForumsActivity extends BaseDalradorActivity {
    private ForumsFragment mForumsFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, ForumsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forums);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_forums_activity));

        mForumsFragment = (ForumsFragment) getSupportFragmentManager().findFragmentById(R.id.forums_fragment);

        // initialize the fragment shortly after the activity is created
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted through a Handler, so it runs after onCreate has returned rather than
                // during it.
                mForumsFragment.initialize();
            }
        }, 100);
    }
}
