/*
 * Shows one membership's posts as a paged list and keeps it in step with local broadcasts about
 * created, updated and deleted posts. onCreate builds the list and its adapter once. Each
 * onCreateView inflates the layout and registers the three receivers if they are not registered
 * yet. initialize, onNextPage and refresh all go through getData, which asks for posts before
 * mOldestTimestamp. renderData appends each page and moves that cursor to the page's last post.
 * setData must supply the membership id before the first request, because the endpoint is built
 * from it.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MembershipPostsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class MembershipPostsFragment extends RecyclerDalradorFragment {
    private int mMembershipId;
    /**
     * Page size, copied into the inherited mLoadLimit in onCreate.
     */
    private final int LOAD_LIMIT = 20;
    /**
     * Rows the adapter was built with; every handler below edits this list and then notifies the
     * adapter.
     */
    private ArrayList<Post> mDataset;
    private BroadcastReceiver mPostCreatedReceiver;
    private BroadcastReceiver mPostUpdatedReceiver;
    private BroadcastReceiver mPostDeletedReceiver;
    /**
     * Paging cursor: timestamp of the last post on the latest non-empty page, where 0 means
     * nothing is loaded and no "before" parameter is sent.
     */
    private long mOldestTimestamp = 0;

    public MembershipPostsFragment() {
        // Required empty public constructor
    }

    public static MembershipPostsFragment newInstance() {
        return new MembershipPostsFragment();
    }

    /**
     * Receivers are registered with the first view and released here.
     */
    @Override
    public void onDestroy() {
        // LocalBroadcastManager needs a context, and a receiver stays null if no view was ever
        // created.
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
        setHasFloatingActionMenu(true);

        // Created in onCreate, which runs once per fragment, so loaded posts survive the view
        // being rebuilt.
        mDataset = new ArrayList<>();
        mAdapter = new MembershipPostsRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public void initialize() {
        // Loads the first page, or the page after mOldestTimestamp if posts are already loaded.
        mIsInitialized = true;
        getData();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership_posts, container, false);
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.membership_post_recycler_layout);

        // The loader shown here stays up until renderData hides it when a page arrives.
        initViews();
        initBroadcastListeners();
        finishViewInit();

        return view;
    }

    private void initViews() {
        if (getActivity() != null) {
            mRecyclerLayout.showLoader();

            if (mRecyclerLayout.getRecyclerView() != null) {
                mRecyclerLayout.getRecyclerView().addItemDecoration(new FeedDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            }
        }
    }

    private void initBroadcastListeners() {
        // The null check registers receivers for the first view only, and later views reuse them
        // until onDestroy.
        if (getContext() != null && mPostCreatedReceiver == null) {
            mPostCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each broadcast carries the post as JSON in the "data" extra.
                    Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    handlePostCreated(post);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostCreatedReceiver, new IntentFilter("com.dalrador.post.created"));

            mPostUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    handlePostUpdated(post);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostUpdatedReceiver, new IntentFilter("com.dalrador.post.updated"));

            mPostDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                    // Only the id of the deleted post is used.
                    handlePostDeleted(post.id);
                }
            };
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mPostDeletedReceiver, new IntentFilter("com.dalrador.post.deleted"));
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
        // Built from mMembershipId, so if setData has not run yet the request uses id 0.
        final String endpoint = Endpoints.getMemberPosts(mMembershipId);

        // For example, if the last loaded post has timestamp 1700, the next request adds
        // before=1700.
        if (mOldestTimestamp != 0) {
            params.put("before", mOldestTimestamp);
        }

        Request.get(
                getContext(),
                endpoint,
                params,
                new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String response) {
                        // The parsed array goes straight to renderData, which reads its length.
                        Post[] posts = Dalrador.mGson.fromJson(response, Post[].class);
                        renderData(posts);
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String response) {
                        // The response can arrive after the fragment is detached, and getResources
                        // needs it attached.
                        if (getContext() != null) {
                            onGetDataFailure(
                                    endpoint,
                                    statusCode,
                                    response,
                                    getResources().getString(R.string.get_post_error)
                            );
                        }
                    }

                    @Override
                    protected void onFailureCompletion() {
                        onGetDataFailureComplete();
                    }
                }
        );
    }

    @Override
    public void onNextPage() {
        getData();
    }

    protected void renderData(Post[] posts) {
        if (posts.length != 0) {
            // The last element becomes the cursor: for a page with timestamps 900 down to 881, the
            // next page is requested before 881.
            mOldestTimestamp = posts[posts.length - 1].getTimestamp();

            Collections.addAll(mDataset, posts);
            mAdapter.notifyDataSetChanged();
        } else {
            // An empty page means nothing older is left, so the layout is told pagination has
            // ended.
            mRecyclerLayout.setPaginationEnded(true);
        }

        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.hideLoader();

        if (posts.length == 0) {
            mRecyclerLayout.setPaginationEnded(true);
        }

        // This is checked after the append, so the no-content view appears only when no posts are
        // loaded at all.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }
    }

    public void setData(int membershipId) {
        mMembershipId = membershipId;
    }

    private void handlePostDeleted(int postId) {
        int itemsCount = mDataset.size();

        // itemsCount is read before any removal, so breaking right after the remove is what keeps
        // get(i) from running past the shortened list.
        for (int i = 0; i < itemsCount; i++) {
            if (mDataset.get(i).id == postId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                // Removing the last post brings back the empty view.
                if (mDataset.size() == 0 && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }

                break;
            }
        }
    }

    private void handlePostUpdated(Post post) {
        int itemsCount = mDataset.size();

        for (int i = 0; i < itemsCount; i++) {
            if (mDataset.get(i).id == post.id) {
                // The post is replaced in place, so it keeps its position in the list.
                mDataset.set(i, post);
                mAdapter.notifyDataSetChanged();

                break;
            }
        }
    }

    private void handlePostCreated(Post post) {
        // A post is inserted only if its author id equals mMembershipId; other created posts are
        // ignored.
        if (post != null && post.author != null && post.author.id == mMembershipId) {
            mDataset.add(0, post);
            mAdapter.notifyItemInserted(0);

            // Scrolls so that the post just inserted at the top is visible.
            mRecyclerLayout.getRecyclerView().scrollToPosition(0);
        }
    }

    public boolean isScrolledToTop() {
        // An offset of zero or less counts as being at the top.
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }

    @Override
    public void refresh() {
        // Resetting the cursor makes the next getData fetch the newest page without "before".
        mOldestTimestamp = 0;

        mRecyclerLayout.showLoader();
        mRecyclerLayout.setPaginationEnded(false);
        // The swipe spinner is turned off because the layout's own loader shows progress instead.
        mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);

        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    @Override
    public int getTitle() {
        return R.string.profile_posts_title;
    }
}
