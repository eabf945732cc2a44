/*
 * Inflates the discussion action bar layout and exposes its quote view, replies view, vote icons
 * and count texts as protected fields for subclasses to bind and wire up. This class sets no
 * listeners and no data. VoteTypes gives subclasses the two vote directions with lowercase string
 * forms.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;

public class ForumViewsActionBar extends FrameLayout {

    /**
     * Public and true by default; this class never reads it.
     */
    public boolean mVotingEnabled = true;
    protected LinearLayout mActionBarQuoteView;
    protected LinearLayout mActionBarRepliesView;
    protected ImageView mActionBarUpvoteIcon;
    protected ImageView mActionBarDownvoteIcon;

    protected TextView mActionBarRepliesCountText;
    protected TextView mActionBarUpvoteCountText;
    protected TextView mActionBarDownvoteCountText;

    public ForumViewsActionBar(@NonNull Context context) {
        super(context);
        initView();
    }

    public ForumViewsActionBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ForumViewsActionBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.forum_discussion_action_bar, this);
        mActionBarQuoteView = findViewById(R.id.discussion_reply_action_bar_quote_view);
        mActionBarRepliesView = findViewById(R.id.discussion_reply_action_bar_replies_count_view);
        mActionBarRepliesCountText = findViewById(R.id.discussion_reply_action_bar_replies_count);
        mActionBarUpvoteCountText = findViewById(R.id.discussion_reply_action_bar_upvote_count);
        mActionBarDownvoteCountText = findViewById(R.id.discussion_reply_action_bar_downvote_count);
        mActionBarUpvoteIcon = findViewById(R.id.discussion_reply_action_bar_upvote_icon);
        mActionBarDownvoteIcon = findViewById(R.id.discussion_reply_action_bar_downvote_icon);
    }

    /**
     * toString returns the lowercase form, so string concatenation with UP yields "up" and with
     * DOWN yields "down".
     */
    protected enum VoteTypes {

        UP("up"),
        DOWN("down");

        private final String stringRep;

        VoteTypes(String stringRep) {
            this.stringRep = stringRep;
        }

        @Override
        public String toString() {
            return this.stringRep;
        }

    }
}
