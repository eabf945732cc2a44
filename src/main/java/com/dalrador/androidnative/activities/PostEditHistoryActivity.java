/*
 * Lists the earlier versions of one post as a paged list, built on RecyclerDalradorActivity.
 * onCreate creates the list and its adapter, sets the page size, and finishes view setup before
 * the first getData. Each getData sends the base class's request parameters to the post-history
 * endpoint. renderData appends the returned page to the shared list and hands the response back to
 * the base class through finishRenderData. onNextPage loads the next page, and refresh empties the
 * list before fetching again.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.PostEditHistoryRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.responses.PostHistoryResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;

public class PostEditHistoryActivity extends RecyclerDalradorActivity {
    private static final String KEY_POST_ID = "post_id";

    private ArrayList<Post> mDataset;

    /**
     * Stays 0 when the intent has no post id.
     */
    private int mPostId;

    /**
     * Page size, handed to the base class through mLoadLimit before the first request.
     */
    private static final int LOAD_LIMIT = 20;

    public static Intent newIntent(Context context, int postId) {
        Intent intent = new Intent(context, PostEditHistoryActivity.class);
        intent.putExtra(KEY_POST_ID, postId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_edit_history);

        if(getIntent().hasExtra(KEY_POST_ID)) mPostId = getIntent().getIntExtra(KEY_POST_ID, -1);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_post_history_activity);
        setSupportActionBar(toolbar);

        mDataset = new ArrayList<>();
        // The adapter shares this list, so addAll and clear on mDataset followed by
        // notifyDataSetChanged are enough to update the view.
        mAdapter = new PostEditHistoryRecyclerAdapter(mDataset);

        mLoadLimit = LOAD_LIMIT;

        initViews();

        // Called only after mRecyclerLayout and mAdapter are assigned.
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.post_history_recycler_layout);
        // Add decoration to the recyclerview

        if(mRecyclerLayout.getRecyclerView() != null)
            mRecyclerLayout.getRecyclerView().addItemDecoration(
                    new FeedDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    protected void getData() {
        super.getData();

        // Request parameters come from the base class and are the same for the first load, later
        // pages and refreshes.
        Map<String, Object> params = getBaseRequestParams();

        // Final so the failure callback can pass the endpoint to onGetDataFailure.
        final String endpoint = Endpoints.getPostHistory(mPostId);
        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, PostHistoryResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Failures go to the base class's shared handler, along with this screen's own
                // toast text.
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.post_history_error_toast));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Render the resulting JSON response data to the view.
     */
    private void renderData(PostHistoryResponse response) {
        // A null or empty page adds nothing, but finishRenderData still runs so the base class
        // sees every response.
        if(response.data != null && response.data.size() != 0) {
            mDataset.addAll(response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // Next pages use the same request; which page comes back depends on the base parameters.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // The old rows are cleared before fetching, so the refreshed first page is not appended
        // after them.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
