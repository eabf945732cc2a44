package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.DiscussionRepliesFragment;
import com.dalrador.androidnative.models.content.ForumDiscussion;

/**
 * Shows one discussion and its replies in a DiscussionRepliesFragment, either from a discussion
 * the caller holds or from forum, discussion and reply ids (notifications and pushes), and closes
 * itself when that discussion is deleted.
 */
public class DiscussionRepliesActivity extends BaseDalradorActivity {
    private static final String KEY_DISCUSSION = "discussion";
    private static final String KEY_FORUM_ID = "forum_id";
    private static final String KEY_DISCUSSION_ID = "discussion_id";
    private static final String KEY_REPLY_ID = "reply_id";

    private DiscussionRepliesFragment mDiscussionRepliesFragment;
    private BroadcastReceiver mDiscussionDeletedReceiver;
    /**
     * -1 until the discussion is known; only a deleted discussion with this id closes the screen.
     */
    private int mDiscussionId = -1;

    /**
     * The discussion travels as Gson JSON; it may be null, in which case the screen closes with an
     * error toast.
     */
    public static Intent newIntent(Context context, @Nullable ForumDiscussion discussion) {
        Intent intent = new Intent(context, DiscussionRepliesActivity.class);
        // Gson writes a null discussion as "null", which reads back as null in onCreate, so a null
        // discussion reaches the error toast rather than failing here.
        intent.putExtra(KEY_DISCUSSION, Dalrador.mGson.toJson(discussion));
        return intent;
    }

    /**
     * Opens the discussion by ids and scrolls to the reply with replyId once its page has loaded;
     * a replyId of -1 opens the first page.
     */
    public static Intent newIntent(Context context, int forumId, int discussionId, int replyId) {
        Intent intent = new Intent(context, DiscussionRepliesActivity.class);
        intent.putExtra(KEY_FORUM_ID, forumId);
        intent.putExtra(KEY_DISCUSSION_ID, discussionId);
        intent.putExtra(KEY_REPLY_ID, replyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discussion_replies);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_discussion_replies_activity);
        toolbar.setTitle(R.string.title_activity_discussion_replies);
        setSupportActionBar(toolbar);

        mDiscussionRepliesFragment = (DiscussionRepliesFragment) getSupportFragmentManager()
                .findFragmentById(R.id.discussion_replies_fragment);

        // The ids take precedence; the fragment loads the discussion itself from them.
        if (getIntent().hasExtra(KEY_DISCUSSION_ID)) {
            mDiscussionId = getIntent().getIntExtra(KEY_DISCUSSION_ID, -1);
            // Only the discussion id is checked for presence, so a missing forum id reaches the
            // fragment as -1.
            mDiscussionRepliesFragment.setInitialReplyIds(getIntent().getIntExtra(KEY_FORUM_ID, -1), mDiscussionId);
            mDiscussionRepliesFragment.setReplyId(getIntent().getIntExtra(KEY_REPLY_ID, -1));
        } else {
            ForumDiscussion discussion = null;
            if (getIntent().hasExtra(KEY_DISCUSSION)) {
                discussion = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_DISCUSSION), ForumDiscussion.class);
            }

            // Without a discussion there is nothing to load.
            if (discussion == null) {
                Toast.makeText(this, R.string.get_discussion_error, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            mDiscussionId = discussion.id;
            mDiscussionRepliesFragment.setInitialReply(discussion);
        }

        mDiscussionDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The deleted discussion arrives as Gson JSON under "data"; a missing extra gives
                // a null string, which Gson reads as null, and the null check then ignores it.
                ForumDiscussion discussion = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ForumDiscussion.class);
                // Deletions of other discussions are ignored. While mDiscussionId is still -1, no
                // real discussion id matches.
                if (discussion != null && discussion.id == mDiscussionId) {
                    finish();
                }
            }
        };
        // Registration comes after the early return, so a screen that closed for want of a
        // discussion never registers; onDestroy checks the receiver for null for that case.
        LocalBroadcastManager.getInstance(this).registerReceiver(mDiscussionDeletedReceiver,
                new IntentFilter("com.dalrador.discussion.deleted"));

        // Runs only after the fragment has been given the ids or the discussion, and never when
        // the screen closed early.
        mDiscussionRepliesFragment.initialize();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when onCreate returned before registering.
        if (mDiscussionDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mDiscussionDeletedReceiver);
        }
    }
}
