/*
 * Lists scheduled posts one page at a time, either the member's own or those of one group, and
 * keeps the list current through scheduled-post broadcasts. The optional group travels in the
 * intent as Gson JSON and decides which path getData requests. A created broadcast reloads
 * everything through refresh, an updated one replaces the matching row, and handlePostCanceled
 * lets the options code drop a row. Both receivers are registered in onCreate before the first
 * request and are unregistered in onDestroy.
 */
package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.ScheduledPostListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.ScheduledPost;
import com.dalrador.androidnative.models.responses.ScheduledPostsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of the member's scheduled posts, or of one group's when a group is given. Rows are
 * updated from the scheduled post broadcasts, and removed when their options cancel them.
 */
public class ScheduledPostsActivity extends RecyclerDalradorActivity {
    /**
     * Page size, handed to the base class through mLoadLimit.
     */
    private static final int LOAD_LIMIT = 20;
    private static final String KEY_GROUP = "group";

    /**
     * Endpoints has no member for the list, so these are the paths beside its
     * cancelScheduledPost and cancelGroupScheduledPost, relative to the API base.
     */
    private static final String GET_SCHEDULED_POSTS = "activity/posts/scheduled/";
    /**
     * %d takes the group id, so a group with id 42 gives "groups/42/posts/scheduled/".
     */
    private static final String GET_GROUP_SCHEDULED_POSTS = "groups/%d/posts/scheduled/";

    /**
     * Null selects the member's own scheduled posts.
     */
    @Nullable
    private Group mGroup;
    private ArrayList<ScheduledPost> mDataset;
    private BroadcastReceiver mScheduledPostCreatedReceiver;
    private BroadcastReceiver mScheduledPostUpdatedReceiver;

    /**
     * No group extra is written, so onCreate leaves mGroup null.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, ScheduledPostsActivity.class);
    }

    /**
     * @param group the group whose scheduled posts are listed, or null for the member's own
     */
    public static Intent newIntent(Context context, @Nullable Group group) {
        Intent intent = new Intent(context, ScheduledPostsActivity.class);
        // Gson turns a null group into the JSON text null, which onCreate parses back to null, so
        // this also leads to the member's own list.
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled_posts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_scheduled_posts_activity);
        toolbar.setTitle(R.string.title_activity_scheduled_posts);
        setSupportActionBar(toolbar);

        // The group is read before getData chooses between the two paths.
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        // The adapter, load limit and recycler layout are all assigned before finishViewInit, and
        // the receivers and the first getData call come after that.
        mDataset = new ArrayList<>();
        mAdapter = new ScheduledPostListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.scheduled_posts_recycler_layout);
        finishViewInit();

        // A new scheduled post may belong anywhere in the time order, so the list is reloaded.
        mScheduledPostCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // refresh clears the rows and asks for data again.
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mScheduledPostCreatedReceiver,
                new IntentFilter("com.dalrador.scheduled.post.created"));

        mScheduledPostUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Gson returns null when the extra is missing, and that case is skipped.
                ScheduledPost post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ScheduledPost.class);
                if (post != null) {
                    handlePostUpdated(post);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mScheduledPostUpdatedReceiver,
                new IntentFilter("com.dalrador.scheduled.post.updated"));

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops broadcasts from reaching a destroyed activity; the null checks cover
        // an onCreate that ended before the receivers were created.
        if (mScheduledPostCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mScheduledPostCreatedReceiver);
        }

        if (mScheduledPostUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mScheduledPostUpdatedReceiver);
        }
    }

    @Override
    void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();
        // Locale.US formats the group id in ASCII digits whatever the device language is.
        final String endpoint = mGroup != null
                ? String.format(Locale.US, GET_GROUP_SCHEDULED_POSTS, mGroup.id)
                : GET_SCHEDULED_POSTS;

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, ScheduledPostsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.get_scheduled_posts_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Appends a page to mDataset; finishRenderData still runs for an empty page or a missing data
     * array.
     */
    private void renderData(ScheduledPostsResponse response) {
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    /**
     * Replaces the first row that has the post's id and rebinds only that row; a post that is not
     * loaded is ignored.
     */
    private void handlePostUpdated(ScheduledPost post) {
        int size = mDataset.size();
        // The cached size is sound here because nothing is removed inside the loop.
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i).id == post.id) {
                mDataset.set(i, post);
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Called by the scheduled post options once the cancel request succeeded; removes the first
     * row with that id and shows the empty view when none is left.
     */
    public void handlePostCanceled(int postId) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i).id == postId) {
                // i is an int, so this is remove by index, and notifyItemRemoved receives the same
                // position.
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }

        // This check sits outside the loop, so it also runs when no row matched, and an already
        // empty list then shows the empty view again.
        if (mDataset.isEmpty() && mRecyclerLayout != null) {
            mRecyclerLayout.showNoContentView();
        }
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clearing must come before getData so the first page is not appended after the old posts.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
