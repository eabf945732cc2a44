/*
 * Shows one forum's name, discussion count, optional description, content-options icon and follow
 * toggle, all bound from the Forum given to setData. A tap on the follow icon tints it to the
 * loading colour, sets an in-flight flag and posts a follow or unfollow request. On success the
 * callback updates the forum, rebinds it and sends a local broadcast. On failure it restores the
 * previous tint. enableDiscussionListMode should be called before setData, because setData reads
 * that mode to decide whether the description is shown. setData must have bound a forum before the
 * follow icon is tapped.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ForumDiscussionsActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.ForumContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

import okhttp3.Headers;

public class ForumView extends LinearLayout {

    // Follow icon states
    private static final int STATE_LOADING = 0;
    private static final int STATE_ACTIVE = 1;
    private static final int STATE_INACTIVE = 2;

    /**
     * The forum last bound by setData. Request callbacks compare their captured forum against it
     * to tell whether the view has been rebound to another forum while the request was pending.
     */
    private Forum mForum;
    private TextView mForumName;
    private TextView mTotalDiscussions;
    private ContentOptionsCompoundIcon mContentOptions;
    private ImageView mFollowIcon;
    private View mDiscussionPaddingView;
    private ExpandableLinkifiedTextView mForumDescriptionText;

    /**
     * Blocks overlapping follow and unfollow requests. It is set on tap and cleared either on
     * success or in onFailureCompletion.
     */
    private boolean mFollowRequestInFlight = false;
    /**
     * Set only by enableDiscussionListMode and never cleared. setData shows the description only
     * while it is true.
     */
    private boolean mDiscussionListModeEnabled = false;

    public ForumView(Context context) {
        super(context);
        initView();
    }

    public ForumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(attrs);
    }

    public ForumView(Context context, AttributeSet attrs, Integer defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    /**
     * Delegates to initView; the attribute set is not read.
     */
    private void initAttrs(AttributeSet attrs) {
        initView();
    }

    private void initView() {
        // Inflating with this view as the root attaches the layout's children here, so the
        // findViewById calls below resolve against it.
        inflate(getContext(), R.layout.forum_view, this);
        mForumName = (TextView) findViewById(R.id.forum_name);
        mTotalDiscussions = findViewById(R.id.forum_total_discussions);
        mContentOptions = findViewById(R.id.forum_view_content_options);
        // Does nothing until a forum is bound. Otherwise it sends the forum as JSON under the
        // "content" key to the options dialog for the forum content type.
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mForum != null) {
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("content", Dalrador.mGson.toJson(mForum));
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());

                    // If no AppCompatActivity is found, an error is reported instead of showing
                    // the dialog, so the tap has no visible effect.
                    if (activity != null) {
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment.newInstance(ContextContentTypes.forum, extras).show(transaction, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open PollView content options dialog"), null);
                    }
                }
            }
        });
        mFollowIcon = findViewById(R.id.forum_view_follow_icon);
        // Anonymous users get the registration alert and no request is sent. For other users, taps
        // are ignored while a request is pending. The direction is taken from the forum's current
        // followed state.
        mFollowIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_forum_follow));
                } else if (!mFollowRequestInFlight) {
                    mFollowRequestInFlight = true;
                    // The loading tint stays until a success or failure callback sets the active
                    // or inactive colour.
                    setFollowIconState(STATE_LOADING);
                    if (mForum.isFollowed()) {
                        unfollowForum();
                    } else {
                        followForum();
                    }
                }
            }
        });
        mDiscussionPaddingView = findViewById(R.id.forum_view_discussion_padding_view);
        mForumDescriptionText = findViewById(R.id.forum_description);
        mForumDescriptionText.setMaxLines(3);
    }

    /**
     * A null forum is ignored and the previous binding stays on screen. The options icon appears
     * only when at least one content option exists for the forum. If discussions is null the count
     * is zero; for example, a count of 1 selects the singular plural form and formats it with 1.
     */
    public void setData(Forum forum) {
        if (forum != null) {
            mForum = forum;
            if (ForumContentOptionsUtils.getContentOptions(forum).size() > 0) {
                mContentOptions.setData(mForum);
                mContentOptions.setVisibility(View.VISIBLE);
            } else {
                mContentOptions.setVisibility(View.GONE);
            }
            int totalDiscussions = forum.discussions != null ? forum.discussions.count : 0;
            mForumName.setText(forum.name);
            mTotalDiscussions.setText(getResources().getQuantityString(R.plurals.discussions_count, totalDiscussions, totalDiscussions));
            if (mForum.isFollowed()) {
                setFollowIconState(STATE_ACTIVE);
            } else {
                setFollowIconState(STATE_INACTIVE);
            }
            if (mDiscussionListModeEnabled && forum.description != null && !forum.description.isEmpty()) {
                // The description is reassigned only when it differs from the assigned text, so a
                // rebind of the same forum, as the follow callbacks do, does not set identical
                // text again.
                if (!forum.description.equals(mForumDescriptionText.getAssignedText())) {
                    mForumDescriptionText.setExpandableText(forum.description);
                }
                mForumDescriptionText.setVisibility(View.VISIBLE);
            } else {
                mForumDescriptionText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SRC_IN keeps the icon's shape and replaces its colour with the state's colour. Any other
     * state value leaves the current filter unchanged.
     */
    private void setFollowIconState(int state) {
        switch (state) {
            case STATE_LOADING: {
                mFollowIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.divider_black, null), PorterDuff.Mode.SRC_IN);
                break;
            }
            case STATE_ACTIVE: {
                mFollowIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.forum_follow_icon_active, null), PorterDuff.Mode.SRC_IN);
                break;
            }
            case STATE_INACTIVE: {
                mFollowIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);
                break;
            }
        }
    }

    /**
     * The forum is captured in a final local so the callbacks update the forum the request was
     * made for, even if setData binds another forum before the response arrives.
     */
    private void followForum() {
        final Forum forum = mForum;
        // Posts with no body to the follow endpoint for the forum's id.
        Request.post(getContext(), Endpoints.followForum(forum.id), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String rawResponse) {
                // The local model is updated only after the server confirms. If the view still
                // shows this forum, setData then redraws it, and the broadcast lets other screens
                // showing this forum catch up.
                forum.setIsFollowed(true);
                // A rebound view is left alone, but the captured forum object has already been
                // marked as followed.
                if (forum == mForum) {
                    setData(mForum);
                    dispatchForumUpdatedEvent();
                    setFollowIconState(STATE_ACTIVE);
                }
                // The flag is cleared and the toast is shown whether or not the view still shows
                // this forum.
                mFollowRequestInFlight = false;
                Toast.makeText(getContext(), R.string.forum_follow_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String rawResponse) {
                Toast.makeText(getContext(), R.string.forum_follow_error, Toast.LENGTH_SHORT).show();
                HashMap<String, String> extras = new HashMap<String, String>();
                // The raw server response is attached under "server_error" so the report carries
                // the server's reply.
                extras.put("server_error", rawResponse);
                RavenUtils.reportError(new Exception("There was an error following the forum"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                mFollowRequestInFlight = false;
                setFollowIconState(STATE_INACTIVE);
            }
        });
    }

    /**
     * Mirrors followForum with the state reversed and no toasts; a failure restores the active
     * tint instead of the inactive one.
     */
    private void unfollowForum() {
        final Forum forum = mForum;
        Request.post(getContext(), Endpoints.unfollowForum(forum.id), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String rawResponse) {
                forum.setIsFollowed(false);
                if (forum == mForum) {
                    setData(mForum);
                    dispatchForumUpdatedEvent();
                    setFollowIconState(STATE_INACTIVE);
                }
                mFollowRequestInFlight = false;
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String rawResponse) {
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("server_error", rawResponse);
                RavenUtils.reportError(new Exception("There was an error unfollowing the forum"), extras);
            }

            @Override
            protected void onFailureCompletion() {
                mFollowRequestInFlight = false;
                setFollowIconState(STATE_ACTIVE);
            }
        });
    }

    public void enableDiscussionListMode() {
        mDiscussionListModeEnabled = true;
        mDiscussionPaddingView.setVisibility(View.VISIBLE);
        // setData hides the description again when the forum has none or its description is empty.
        mForumDescriptionText.setVisibility(View.VISIBLE);
        // Align follow and content options icons to the top of the parent instead of centering them.
        RelativeLayout.LayoutParams followIconLayoutParams = (RelativeLayout.LayoutParams) mFollowIcon.getLayoutParams();
        followIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        followIconLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        mFollowIcon.setLayoutParams(followIconLayoutParams);
        RelativeLayout.LayoutParams contentOptionsLayoutParams = (RelativeLayout.LayoutParams) mContentOptions.getLayoutParams();
        contentOptionsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        contentOptionsLayoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        mContentOptions.setLayoutParams(contentOptionsLayoutParams);
    }

    /**
     * Sends the JSON of the bound forum under "data" through LocalBroadcastManager, so only
     * receivers registered in this app process get it. Nothing is sent when no forum is bound.
     */
    private void dispatchForumUpdatedEvent() {
        if (mForum != null) {
            Intent intentUpdate = new Intent("com.dalrador.forum.updated");
            intentUpdate.putExtra("data", Dalrador.mGson.toJson(mForum));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intentUpdate);
        }
    }

    /**
     * mForum is read when the view is tapped, so a later setData call changes which forum is
     * opened.
     */
    public void enableDetailClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(ForumDiscussionsActivity.newIntent(getContext(), mForum));
            }
        });
    }
}
