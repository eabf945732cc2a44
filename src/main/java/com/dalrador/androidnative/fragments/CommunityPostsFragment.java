/*
 * Shows a community's posts as a paged list and keeps that list in sync with local post
 * broadcasts. onCreate builds mDataset and hands it to the adapter. initialize, onNextPage and
 * refresh all go through getData, which asks for the posts older than mOldestTimestamp; renderData
 * then appends the page and moves that cursor. The created, updated and deleted receivers edit the
 * same mDataset in place. The receivers are registered in onCreateView and removed in onDestroy.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.FeedListRecyclerAdapter;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Get a list of all community's posts
 */
public class CommunityPostsFragment extends RecyclerDalradorFragment {

    // REST consts
    private final int LOAD_LIMIT = 20;

    /**
     * Shared with the adapter as its backing list, so every change here must be followed by an
     * adapter notify call on the same positions.
     */
    private ArrayList<Object> mDataset;
    /**
     * Paging cursor: 0 means no page has loaded yet, so no "before" parameter is sent; after each
     * non-empty page it holds the last post's timestamp.
     */
    private long mOldestTimestamp = 0;
    /**
     * These stay null until initBroadcastListeners runs, which is why onDestroy null-checks each
     * one.
     */
    private BroadcastReceiver mPostCreatedReceiver;
    private BroadcastReceiver mPostUpdatedReceiver;
    private BroadcastReceiver mPostDeletedReceiver;

    public static CommunityPostsFragment newInstance() {
        CommunityPostsFragment fragment = new CommunityPostsFragment();
        return fragment;
    }

    public CommunityPostsFragment() {
    }

    @Override
    public void onDestroy() {
        // Unregistration needs a context, so it only happens while the fragment still has one.
        if (getContext() != null) {
            if (mPostCreatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPostCreatedReceiver);
            }
            if (mPostUpdatedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPostUpdatedReceiver);
            }
            if (mPostDeletedReceiver != null) {
                LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mPostDeletedReceiver);
            }
        }

        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.setHasFloatingActionMenu(true);

        // The adapter keeps this same list instance, so later add, remove, set and clear calls
        // here are what it displays.
        mDataset = new ArrayList<>();
        // RecyclerView
        mAdapter = new FeedListRecyclerAdapter(mDataset);

        // Hands the page size of 20 to the base class field mLoadLimit.
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public void initialize() {
        mIsInitialized = true;
        // Setting the flag before loading lets a parent that checks isInitialized skip a second
        // initialize call, so the first page is requested once.
        getData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_community_posts, container, false);

        mRecyclerLayout = view.findViewById(R.id.community_posts_recycler_layout);

        initViews();
        // Receivers are registered with the first view and unregistered only in onDestroy.
        initBroadcastListeners();
        finishViewInit();

        return view;
    }

    private void initViews() {
        if (getActivity() != null) {
            mRecyclerLayout.showLoader();

            // Decoration is added only when a recycler view exists, and only while an activity is
            // attached because it needs one to build the divider.
            if (mRecyclerLayout.getRecyclerView() != null)
                mRecyclerLayout.getRecyclerView().addItemDecoration(new FeedDividerItemDecoration(getActivity(), 1));
        }
    }

    private void initBroadcastListeners() {
        // All three receivers are created together, so checking the first one keeps a recreated
        // view from registering a second set.
        if (getContext() != null && mPostCreatedReceiver == null) {
            mPostCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast carries the post as a JSON string in the "data" extra, parsed
                    // with the shared Gson instance.
                    Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    handlePostCreated(post);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostCreatedReceiver,
                    new IntentFilter("com.dalrador.post.created"));

            mPostUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    handlePostUpdated(post);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostUpdatedReceiver,
                    new IntentFilter("com.dalrador.post.updated"));

            mPostDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    // A delete only needs the id; the rest of the parsed post is ignored.
                    handlePostDeleted(post.id);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostDeletedReceiver,
                    new IntentFilter("com.dalrador.post.deleted"));
        }
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    public void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        // First page: no cursor. Later pages pass the oldest loaded timestamp, e.g. a first page
        // ending at 1500 makes the next request ask for posts before 1500.
        if (mOldestTimestamp != 0) {
            params.put("before", mOldestTimestamp);
        }

        Request.get(getContext(), Endpoints.getCommunityPosts, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, Post[].class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Resources are only available while attached, so a failure after detaching is not
                // reported.
                if (getContext() != null) {
                    onGetDataFailure(
                            Endpoints.getCommunityPosts,
                            statusCode,
                            response,
                            CommunityPostsFragment.this.getResources().getString(R.string.get_post_error)
                    );
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Runs after failure handling so the base class can finish its failed-load
                // cleanup.
                onGetDataFailureComplete();
            }
        });
    }

    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * Handle the data from a successful response;
     * populate the Recycler View's Data set
     *
     * @param data posts returned by the server
     */
    protected void renderData(Post[] data) {
        // A null or empty page means there is nothing older, so the layout stops asking for more
        // pages.
        if (data == null || data.length == 0) {
            mRecyclerLayout.setPaginationEnded(true);
        }

        if (data != null && data.length != 0) {
            // Adjust the min id
            mOldestTimestamp = data[data.length - 1].getTimestamp();

            // Add data to the data set
            Collections.addAll(mDataset, data);

            // Notify the recycler view
            mAdapter.notifyDataSetChanged();
        }

        // The loader is cleared on every successful response, including empty ones.
        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.hideLoader();

        // Uses the adapter's count, not the page size, so an empty later page still shows earlier
        // posts.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }
    }

    private void handlePostDeleted(int id) {
        // The size is read once, which is fine because the loop breaks right after the single
        // removal; only the first post with a matching id is removed.
        for (int i = 0, mDatasetSize = mDataset.size(); i < mDatasetSize; i++) {
            if (mDataset.get(i) instanceof Post && ((Post) mDataset.get(i)).id == id) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                // Removing the last post switches the list to the no-content view.
                if (mDataset.size() == 0 && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }

                break;
            }
        }
    }

    private void handlePostUpdated(Post post) {
        for (int i = 0, mDatasetSize = mDataset.size(); i < mDatasetSize; i++) {
            // The whole item is swapped for the broadcast post, and every row is rebound.
            if (mDataset.get(i) instanceof Post && ((Post) mDataset.get(i)).id == post.id) {
                mDataset.set(i, post);
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void handlePostCreated(Post post) {
        // Only posts with no author are added at the top; any other created post is ignored here.
        if (post != null && post.author == null) {
            // Add to beginning of dataset
            mDataset.add(0, post);
            mAdapter.notifyItemInserted(0);
            // Scroll to the top
            mRecyclerLayout.getRecyclerView().scrollToPosition(0);
        }
    }

    public boolean isScrolledToTop() {
        // A vertical scroll offset of 0 or less means the list is at the top.
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }

    @Override
    public void refresh() {
        // Clear the post list
        mOldestTimestamp = 0;
        // Refresh resets the cursor to 0 so getData fetches the newest page again, re-enables
        // paging, stops the swipe spinner and empties the list before the request is sent.
        mRecyclerLayout.showLoader();
        mRecyclerLayout.setPaginationEnded(false);
        mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    @Override
    public int getTitle() {
        // The title comes from a string resource that is shared with the profile posts screen.
        return R.string.profile_posts_title;
    }

}
