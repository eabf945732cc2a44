/*
 * Hosts the message thread list: onCreate sets the toolbar, finds the MessageThreadsFragment
 * declared in the layout and starts it by calling initialize.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.MessageThreadsFragment;

public class MessageThreadsActivity extends BaseDalradorActivity {

    private MessageThreadsFragment mMessageThreadsFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, MessageThreadsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_threads);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_message_thread_activity);
        this.setSupportActionBar(toolbar);

        mMessageThreadsFragment = (MessageThreadsFragment) getSupportFragmentManager().findFragmentById(R.id.message_threads_fragment);
        // initialize is not called directly in onCreate but through a Handler post that runs 100
        // ms later on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mMessageThreadsFragment.initialize();
            }
        }, 100);
    }
}
