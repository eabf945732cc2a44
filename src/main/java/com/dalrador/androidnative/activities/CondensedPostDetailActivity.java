/*
 * Shows a fixed set of posts carried in the launching intent as Gson JSON, and keeps that list in
 * step with post edits and deletions broadcast locally by other screens. onCreate decodes the
 * condensed post, sets the toolbar title, wires the adapter to mDataset, registers two receivers
 * and renders once; onDestroy unregisters them. mDataset is the one list the adapter reads, so
 * every change mutates it in place and then notifies the adapter. Refresh rebuilds the list from
 * the condensed post after first copying the current rows back into it.
 */
package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.PostListRecyclerAdapter;
import com.dalrador.androidnative.constants.IntentActions;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.CondensedPost;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;

/**
 * Lists every post of a condensed feed item (several posts by one author), opened from the call to
 * action of a CondensedPostView. The posts come with the intent; nothing is requested.
 */
public class CondensedPostDetailActivity extends RecyclerDalradorActivity {
    /**
     * Extra key under which newIntent stores the condensed post as JSON and onCreate reads it
     * back.
     */
    private static final String KEY_CONDENSED_POST = "condensed_post";

    /**
     * Null when the intent lacks the extra; every use checks for null, which leaves the list
     * empty.
     */
    @Nullable
    private CondensedPost mCondensedPost;
    /**
     * The same list object the adapter was built with; assigning a new list here would leave the
     * adapter showing the old rows.
     */
    private ArrayList<Post> mDataset;

    /**
     * Kept so that onDestroy can unregister the same instances; null until initBroadcastListeners
     * runs.
     */
    private BroadcastReceiver mPostUpdatedReceiver;
    private BroadcastReceiver mPostDeletedReceiver;

    public static Intent newIntent(Context context, CondensedPost condensedPost) {
        Intent intent = new Intent(context, CondensedPostDetailActivity.class);
        // The post travels as a JSON string; onCreate decodes it with the same shared Gson
        // instance.
        intent.putExtra(KEY_CONDENSED_POST, Dalrador.mGson.toJson(condensedPost));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_condensed_post_detail);

        if (getIntent().hasExtra(KEY_CONDENSED_POST)) {
            mCondensedPost = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_CONDENSED_POST), CondensedPost.class);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_condensed_post_detail_activity);
        // The author's name titles the screen; without one the generic posts title is used.
        if (mCondensedPost != null && mCondensedPost.author != null
                && mCondensedPost.author.displayName != null && !mCondensedPost.author.displayName.isEmpty()) {
            toolbar.setTitle(mCondensedPost.author.displayName);
        } else {
            toolbar.setTitle(R.string.profile_posts_title);
        }
        setSupportActionBar(toolbar);

        mDataset = new ArrayList<>();
        mAdapter = new PostListRecyclerAdapter(mDataset);
        // Every post is already in the intent, so there is nothing to page through.
        mShouldMonitorScrollEvents = false;

        // initViews assigns mRecyclerLayout, which renderData uses, so it runs before the first
        // render.
        initViews();
        initBroadcastListeners();
        finishViewInit();
        renderData();
    }

    @Override
    protected void onDestroy() {
        // The null checks cover a destroy that happens before the receivers were created.
        if (mPostUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostUpdatedReceiver);
        }
        if (mPostDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostDeletedReceiver);
        }
        super.onDestroy();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.condensed_post_detail_recycler_layout);

        if (mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().addItemDecoration(
                    new FeedDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
    }

    /**
     * Posts edited or deleted from their options, here or on a detail screen, are replaced or
     * dropped by id.
     */
    private void initBroadcastListeners() {
        mPostUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries the post as JSON under KEY_DATA; a missing extra makes
                // Gson return null, which handlePostUpdated ignores.
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), Post.class);
                handlePostUpdated(post);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mPostUpdatedReceiver,
                new IntentFilter(IntentActions.POST_UPDATED));

        mPostDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), Post.class);
                if (post != null) {
                    handlePostDeleted(post.id);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mPostDeletedReceiver,
                new IntentFilter(IntentActions.POST_DELETED));
    }

    private void renderData() {
        // Clearing first means renderData can run again, as refresh does, without duplicating
        // rows.
        mDataset.clear();
        if (mCondensedPost != null && mCondensedPost.data != null) {
            mDataset.addAll(mCondensedPost.data);
        }
        mAdapter.notifyDataSetChanged();

        if (mRecyclerLayout != null) {
            mRecyclerLayout.setLoadingData(false);
            // Every post is already present, so pagination is marked ended and both the loader and
            // the refresh spinner are stopped at once.
            mRecyclerLayout.setPaginationEnded(true);
            mRecyclerLayout.hideLoader();
            mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);

            // Example: a condensed post with no data, or one whose posts were all deleted before a
            // refresh, shows the no-content view.
            if (mDataset.isEmpty()) {
                mRecyclerLayout.showNoContentView();
            } else {
                mRecyclerLayout.hideNoContentView();
            }
        }
    }

    private void handlePostUpdated(@Nullable Post updatedPost) {
        if (updatedPost == null) {
            return;
        }
        // Only the first post with a matching id is replaced, and then the loop stops; an update
        // for a post not shown here changes nothing.
        for (int i = 0, size = mDataset.size(); i < size; i++) {
            if (mDataset.get(i).id == updatedPost.id) {
                mDataset.set(i, updatedPost);
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private void handlePostDeleted(int postId) {
        // The cached size is sound only because the loop returns right after the single removal.
        // Example: ids [4, 7, 9] and a deletion of 7 remove index 1, notify a removal at 1 and
        // leave [4, 9].
        for (int i = 0, size = mDataset.size(); i < size; i++) {
            if (mDataset.get(i).id == postId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                // The no-content view appears when the last post goes; rows only shrink here, so
                // there is no case that needs to hide it.
                if (mDataset.isEmpty() && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }
                return;
            }
        }
    }

    @Override
    public void onNextPage() {
        // All posts arrive with the intent; there is no next page.
    }

    /**
     * Pull-to-refresh shows the posts from the intent again, with the updates received since.
     */
    @Override
    public void refresh() {
        super.refresh();
        if (mCondensedPost != null && mCondensedPost.data != null) {
            // Keeps the posts updated or deleted since the screen opened.
            mCondensedPost.data = new ArrayList<>(mDataset);
        }
        // renderData clears mDataset before reading data, which is why data received a separate
        // copy above and not mDataset itself.
        renderData();
    }
}
