/*
 * Shows one poll in detail and lets the user pull down to reload it. The intent built by newIntent
 * carries either the whole poll as JSON or only its ids. onCreate turns either form into a poll
 * id, group id and community flag. getData uses those three values to pick an endpoint, fetches
 * the poll and passes the parsed result through setData to the PollView. initViews must run before
 * getData, because getData shows the overlay loader that initViews looks up.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.StatActionTypes;
import com.dalrador.androidnative.enums.StatContentTypes;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.StatUtils;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.PollView;

import java.util.HashMap;

import okhttp3.Headers;

public class PollDetailActivity extends BaseDalradorActivity {
    private final static String KEY_POLL = "poll";
    private final static String KEY_POST_ID = "post_id";
    private final static String KEY_POLL_ID = "poll_id";
    private final static String KEY_GROUP_ID = "group_id";
    private final static String KEY_IS_COMMUNITY = "is_community";

    private Poll mPoll;

    private int mPollId;
    /**
     * -1 means the poll has no group; getData checks this value before the community flag.
     */
    private int mGroupId = -1;
    /**
     * Defaults to true, so an ids-only intent without a group or flag is fetched from the
     * community endpoint.
     */
    private boolean mIsCommunity = true;
    /**
     * -1 means no post; setData only passes the id to the view when one was given.
     */
    private int mPostId = -1;

    private PollView mPollView;

    private OverlayLoader mOverlayLoader;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static Intent newIntent(Context context, Poll poll, int postId) {
        Intent intent = new Intent(context, PollDetailActivity.class);
        // The poll travels as a Gson JSON string and is parsed back into a Poll in onCreate.
        intent.putExtra(KEY_POLL, Dalrador.mGson.toJson(poll));
        intent.putExtra(KEY_POST_ID, postId);
        return intent;
    }

    /**
     * Ids-only form: mPoll stays null until getData succeeds and setData fills it.
     */
    public static Intent newIntent(Context context, int pollId, int groupId, boolean isCommunity, int postId) {
        Intent intent = new Intent(context, PollDetailActivity.class);
        intent.putExtra(KEY_POLL_ID, pollId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        intent.putExtra(KEY_POST_ID, postId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poll_detail);

        //region Initialize the toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_poll_detail_activity);
        setSupportActionBar(toolbar);
        //endregion

        //region Initialize data
        if(getIntent().hasExtra(KEY_POLL)) {
            // The passed poll is kept here, but getData still refetches it and setData replaces
            // it.
            mPoll = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_POLL), Poll.class);
            mPollId = mPoll.id;
            // A group id selects the group endpoint even when an author is also set. For example,
            // a poll with group 5 and an author is fetched through getGroupPollDetails(5, id).
            if(mPoll.group != null)
                mGroupId = mPoll.group.id;
            // A poll with an author is treated as non-community, which matters only when it has no
            // group.
            if(mPoll.author != null)
                mIsCommunity = false;
        } else if(getIntent().hasExtra(KEY_POLL_ID)) {
            mPollId = getIntent().getIntExtra(KEY_POLL_ID, -1);
            if(getIntent().hasExtra(KEY_GROUP_ID))
                mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
            if(getIntent().hasExtra(KEY_IS_COMMUNITY))
                mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);
        }
        // Read for both intent forms, since both newIntent variants put it.
        if(getIntent().hasExtra(KEY_POST_ID))
            mPostId = getIntent().getIntExtra(KEY_POST_ID, -1);
        //endregion

        initViews();
        getData();

        // The open is counted as soon as the screen is created, whether or not the fetch later
        // succeeds.
        StatUtils.trackStat(this, StatContentTypes.POLL, StatActionTypes.OPEN, mPollId, mGroupId);
    }

    private void initViews() {
        mOverlayLoader = (OverlayLoader) findViewById(R.id.poll_detail_overlay_loader);

        mPollView = (PollView) findViewById(R.id.poll_detail_poll_view); // Initialize the PollView
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.poll_detail_swipe_refresh_layout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh only starts an asynchronous request, so the swipe spinner is cleared at
                // once and the overlay loader shows the load instead.
                refresh();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
        mPollView.enableDetailViewMode(); // Enable the details view mode in the poll view
    }

    private void getData() {
        mOverlayLoader.show();

        String endpoint;
        // Endpoint order: group first, then community, then the plain poll endpoint. For example,
        // groupId -1 and isCommunity false gives getPollDetails(pollId).
        if(mGroupId != -1)
            endpoint = Endpoints.getGroupPollDetails(mGroupId, mPollId);
        else if(mIsCommunity)
            endpoint = Endpoints.getCommunityPollDetails(mPollId);
        else
            endpoint = Endpoints.getPollDetails(mPollId);

        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                setData(Dalrador.mGson.fromJson(response, Poll.class));

                // The loader is hidden only after the view has been filled.
                mOverlayLoader.hide();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error retrieving the poll data.");
                Toast.makeText(PollDetailActivity.this, R.string.error_get_poll, Toast.LENGTH_SHORT).show();

                // Report the error
                HashMap<String, String> extra = new HashMap<>();
                // The raw server response is attached to the error report so the failure can be
                // diagnosed.
                extra.put("server_error", response);
                Exception e = new Exception("There was an error getting the poll details.");
                RavenUtils.reportError(e, extra);
            }

            @Override
            protected void onFailureCompletion() {
                // The failure path hides the loader here, because onFailure itself does not.
                mOverlayLoader.hide();
            }
        });
    }

    private void setData(Poll result) {
        // A null parse result leaves the previous poll and view unchanged.
        if(result != null) {
            mPoll = result;

            // The post id is handed to the view before the poll data is set.
            if(mPostId != -1) mPollView.setPostId(mPostId);

            mPollView.setData(mPoll, true);
        }
    }

    /**
     * Refresh the data currently loaded onto the view.
     */
    private void refresh() {
        getData();
    }
}
