/*
 * Shows the discussion list for one forum. It parses the forum from the intent's JSON, hands it to
 * the fragment declared in the layout, and starts the fragment's loading 100 ms later. For as long
 * as the activity lives, it listens for the local "com.dalrador.forum.deleted" broadcast and
 * closes itself when a forum arrives in it. The receiver is unregistered in onDestroy.
 */
package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.ForumDiscussionsFragment;
import com.dalrador.androidnative.models.content.Forum;

public class ForumDiscussionsActivity extends BaseDalradorActivity {
    private static final String KEY_FORUM = "forum";

    private ForumDiscussionsFragment mForumDiscussionsFragment;
    private BroadcastReceiver mForumDeletedReceiver;
    @Nullable
    private Forum mForum;

    public static Intent newIntent(Context context, Forum forum) {
        Intent intent = new Intent(context, ForumDiscussionsActivity.class);
        intent.putExtra(KEY_FORUM, Dalrador.mGson.toJson(forum));
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_discussions);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_forum_discussions_activity));

        if (getIntent().hasExtra(KEY_FORUM)) {
            mForum = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_FORUM), Forum.class);
        }

        mForumDiscussionsFragment = (ForumDiscussionsFragment)
                getSupportFragmentManager().findFragmentById(R.id.forum_discussions_fragment);
        // setForum runs before the delayed initialize, so the fragment has its forum when it
        // loads; mForum is null if the extra was missing.
        mForumDiscussionsFragment.setForum(mForum);

        mForumDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Forum forum = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Forum.class);
                // Any parsable forum in the broadcast closes this screen; its id is not compared
                // with mForum.
                if (forum != null) {
                    handleForumDeleted();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mForumDeletedReceiver,
                new IntentFilter("com.dalrador.forum.deleted"));

        // initialize the fragment shortly after the activity is created
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Runnable runs on the looper of the thread that created the Handler, here the
                // one running onCreate, once onCreate has returned.
                mForumDiscussionsFragment.initialize();
            }
        }, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops the LocalBroadcastManager singleton from keeping a reference to this
        // destroyed activity.
        if (mForumDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mForumDeletedReceiver);
        }
    }

    private void handleForumDeleted() {
        finish();
    }
}
