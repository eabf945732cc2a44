/*
 * Lists one member's polls with timestamp paging: each request asks the member's polls endpoint
 * for up to mLoadLimit posts filtered to polls and, once a page has arrived, sends the timestamp
 * of the last post received as before. Pages are appended to mDataset, which the adapter shares,
 * and an empty page ends pagination. Three local broadcast receivers registered in initViews keep
 * the list in step with posts created, updated or deleted elsewhere in the app, and onDestroy
 * unregisters them.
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
import com.dalrador.androidnative.adapters.MembershipPollsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class MembershipPollsActivity extends RecyclerDalradorActivity {

    /**
     * Intent extra key for the member whose polls are listed.
     */
    private static final String KEY_MEMBER_ID = "member";
    private final int LOAD_LIMIT = 20;

    private int mMembershipId;
    /**
     * Timestamp of the last post received; 0 means no page yet, so the first request omits before.
     */
    private long mOldestTimestamp = 0;

    private ArrayList<Post> mDataset;

    private BroadcastReceiver mPostCreatedReceiver;
    private BroadcastReceiver mPostDeletedReceiver;
    private BroadcastReceiver mPostUpdatedReceiver;

    public static Intent newIntent(Context context, int membershipId){
        Intent newIntent = new Intent(context, MembershipPollsActivity.class);
        newIntent.putExtra(KEY_MEMBER_ID, membershipId);
        return newIntent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_polls);

        Toolbar toolbar = findViewById(R.id.toolbar_membership_polls_activity);
        setSupportActionBar(toolbar);

        // Without the extra the id keeps its default of 0.
        if(getIntent().hasExtra(KEY_MEMBER_ID)){
            mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);
        }

        mDataset = new ArrayList<>();
        mAdapter = new MembershipPollsRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();
    }

    public void initViews(){
        mRecyclerLayout = findViewById(R.id.membership_polls_recycler_layout);
        mRecyclerLayout.getRecyclerView().addItemDecoration(new FeedDividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        // Each receiver parses the JSON in the data extra into a Post and hands it to a handler
        // that edits mDataset in place and notifies the adapter of that one row.
        mPostCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                handlePostCreated(post);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mPostCreatedReceiver,
                new IntentFilter("com.dalrador.post.created"));

        mPostUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Post updatedPost = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                handlePostUpdated(updatedPost);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mPostUpdatedReceiver,
                new IntentFilter("com.dalrador.post.updated"));

        mPostDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                // Only the id of a deleted post is used.
                handlePostDeleted(post.id);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mPostDeletedReceiver,
                new IntentFilter("com.dalrador.post.deleted"));
    }

    @Override
    public void getData(){
        super.getData();
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("limit", mLoadLimit);
        requestParams.put("filter", "poll");

        // For example, a first page whose last post has timestamp T sets mOldestTimestamp to T, so
        // the next call sends before=T and asks for posts older than that page.
        if(mOldestTimestamp > 0) {
            requestParams.put("before", mOldestTimestamp);
        }

        Request.get(this, Endpoints.getMemberPolls(mMembershipId), requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Post[] posts = Dalrador.mGson.fromJson(response, Post[].class);
                renderData(posts);
                if(mRecyclerLayout != null) {
                    mRecyclerLayout.hideLoader();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                // A failure is reported through RavenUtils with the server body, and no message is
                // shown to the user.
                HashMap<String, String> errorValues = new HashMap<>();
                errorValues.put("server_error", errorResponse);
                Exception e = new Exception("There was an error viewing the polls");
                RavenUtils.reportError(e, errorValues);
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * The whole update is skipped when mRecyclerLayout is null. The last post of a page becomes
     * the paging cursor, which relies on the server returning posts newest first; an empty page
     * marks pagination ended. The loading flag and loader are reset for both outcomes, and the
     * empty-state view is chosen from the adapter's total count.
     */
    protected void renderData(Post[] polls){
        if(mRecyclerLayout != null) {
            if(polls.length != 0) {
                mOldestTimestamp = polls[polls.length - 1].getTimestamp();
                Collections.addAll(mDataset, polls);
                mAdapter.notifyDataSetChanged();
            } else {
                mRecyclerLayout.setPaginationEnded(true);
            }
            mRecyclerLayout.setLoadingData(false);
            mRecyclerLayout.hideLoader();
            if(mAdapter.getItemCount() == 0){
                mRecyclerLayout.showNoContentView();
            } else {
                mRecyclerLayout.hideNoContentView();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered if it was created, so LocalBroadcastManager keeps no
        // reference to the destroyed activity.
        super.onDestroy();
        if(mPostCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostCreatedReceiver);
        }

        if(mPostUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostUpdatedReceiver);
        }

        if(mPostDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostDeletedReceiver);
        }
    }

    @Nullable
    private Post findPostWithId(int postId){
        for(int i = 0, len = mDataset.size(); i < len; i++){
            if(mDataset.get(i).id == postId){
                return mDataset.get(i);
            }
        }

        return null;
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        // Resetting the cursor to 0 makes the next request omit before and fetch the newest page
        // again; the list is cleared before getData so that page is not appended after old rows.
        mOldestTimestamp = 0;
        if(mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
            mRecyclerLayout.setPaginationEnded(false);
            mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
        }
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    private void handlePostCreated(Post newPost){
        // Gson returns null when the data extra is missing, so such broadcasts are ignored.
        if(newPost == null){
            return;
        }

        // Only this member's posts that carry a poll are inserted, at the top so newest-first order
        // is kept.
        if(newPost.author != null && newPost.author.id == mMembershipId && newPost.getMedia() instanceof Poll) {
            mDataset.add(0, newPost);
            mAdapter.notifyItemInserted(0);
        }
    }

    private void handlePostDeleted(int postId){
        Post post = findPostWithId(postId);

        if(post != null){
            // The index is looked up so the adapter can be told exactly which row went; only the
            // first post with the id is removed.
            int index = mDataset.indexOf(post);
            mDataset.remove(index);
            mAdapter.notifyItemRemoved(index);
        }
    }

    private void handlePostUpdated(Post updatedPost){
        // Every entry with the updated post's id is replaced and its row refreshed; an update for
        // a post not in the list changes nothing.
        for(int i = 0, len = mDataset.size(); i < len; i++){
            if(mDataset.get(i).id == updatedPost.id){
                mDataset.set(i, updatedPost);
                mAdapter.notifyItemChanged(i);
            }
        }
    }
}
