/*
 * Shows the paged list of members who liked something, with the endpoint passed as an intent
 * extra. Requests go through LikeListPresenter, which reports back through the contract's
 * renderData, onFailure and onFailureCompletion. The activity owns the list, the adapter and the
 * paging hooks from RecyclerDalradorActivity, and it releases the presenter in onDestroy.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.LikeListRecyclerAdapter;
import com.dalrador.androidnative.interfaces.contracts.LikeListContract;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.LikeListResponse;
import com.dalrador.androidnative.presenters.LikeListPresenter;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;

public class LikeListActivity extends RecyclerDalradorActivity implements LikeListContract.ViewInterface {
    /**
     * Public so that newIntent and any other caller write the extra under the same key that
     * onCreate checks.
     */
    public static final String KEY_ENDPOINT = "endpoint";

    private static final int LOAD_LIMIT = 20;

    private LikeListPresenter mPresenter;
    private ArrayList<Membership> mDataset;

    public static Intent newIntent(Context context, String endpoint) {
        Intent intent = new Intent(context, LikeListActivity.class);
        intent.putExtra(LikeListActivity.KEY_ENDPOINT, endpoint);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_like_list_activity));

        // A missing endpoint throws at once, because the presenter below cannot be built without
        // it.
        if (!getIntent().hasExtra(KEY_ENDPOINT)) {
            throw new RuntimeException("LikeList intent missing required endpoint extra.");
        }

        String endpoint = getIntent().getStringExtra(KEY_ENDPOINT);

        // The presenter is created before initViews and getData, because getData delegates to it.
        mPresenter = new LikeListPresenter(this, endpoint);
        mDataset = new ArrayList<>();
        // The adapter shares the mDataset instance, so renderData and refresh change what it shows
        // by mutating that list.
        mAdapter = new LikeListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();
    }

    @Override
    protected void onDestroy() {
        // The presenter is told before the activity's own teardown runs.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    void getData() {
        super.getData();
        // The base class's getData runs first, then the presenter requests a page with the base
        // request parameters.
        mPresenter.getData(getBaseRequestParams());
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.like_list_recycler_layout);

        mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .margin(0)
                .build()
        );

        mRecyclerLayout.getRecyclerView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
    }

    @Override
    public void renderData(LikeListResponse response) {
        // Null or empty data adds nothing, but finishRenderData still gets the response.
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    @Override
    public void onFailure(String endpoint, int statusCode, String responseString) {
        // Failures reuse the base class's error handling with this screen's message.
        onGetDataFailure(endpoint, statusCode, responseString, getString(R.string.get_like_list_error));
    }

    @Override
    public void onFailureCompletion() {
        onGetDataFailureComplete();
    }


    @Override
    public void onNextPage() {
        // The next page goes through the same getData path, and renderData appends its rows.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Rows are cleared after the base reset and the adapter is notified before fetching, so
        // stale rows are not shown during the reload.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
