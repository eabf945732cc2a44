/*
 * Lists store listings in a paginated recycler, filtered by one category. The filter starts from
 * FilterUtils' default, is shown on mFilterSelectView, and is changed through
 * FilterSelectActivity, whose JSON result replaces the filter and triggers refresh. getData builds
 * the query from the current filter, sends it to the store endpoint and appends each page to
 * mDataset through renderData. handleStoreItemDeleted removes one item locally without reloading.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.StoreRecyclerAdapter;
import com.dalrador.androidnative.enums.FilterSelectTypes;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Filter;
import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.models.responses.StoreResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.FilterUtils;
import com.dalrador.androidnative.views.FilterSelectView;
import com.dalrador.androidnative.views.StoreDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Headers;

public class StoreActivity extends RecyclerDalradorActivity {

    private static final int LOAD_LIMIT = 20;

    /**
     * Request code for FilterSelectActivity results, checked in onActivityResult.
     */
    private static final int REQUEST_CODE_FILTER_SELECT = 0;

    private ArrayList<StoreItem> mDataset;

    private FilterSelectView mFilterSelectView;

    // Current filter to be applied to the content.
    @Nullable
    private Filter mCurrentFilter;

    public static Intent newIntent(Context context){
        return new Intent(context, StoreActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_store_activity));
        // Dataset, adapter and load limit are in place before initViews, finishViewInit and the
        // first getData call.
        mDataset = new ArrayList<>();
        mAdapter = new StoreRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        // Initialize current filter.
        mCurrentFilter = FilterUtils.getDefaultStoreFilter(this);

        // mCurrentFilter is set before initViews, which copies its display name onto the filter
        // view.
        initViews();
        finishViewInit();
        getData();
    }

    private void initViews(){
        mRecyclerLayout = findViewById(R.id.store_recycler_layout);
        mRecyclerLayout.getRecyclerView().addItemDecoration(new StoreDividerItemDecoration(this, 1));

        mFilterSelectView = findViewById(R.id.store_filter_select_view);
        if(mCurrentFilter != null)
            mFilterSelectView.setText(mCurrentFilter.displayName);

        mFilterSelectView.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
            // Passes the current filter and FilterSelectTypes.STORE; the chosen filter comes back
            // through onActivityResult.
            startActivityForResult(FilterSelectActivity.newIntent(StoreActivity.this, mCurrentFilter,
                    FilterSelectTypes.STORE), REQUEST_CODE_FILTER_SELECT);
        } });
    }

    @Override
    protected void getData(){
        super.getData();

        Map<String, Object> requestParams = getBaseRequestParams();
        // Every request asks for listings; the category, when there is one, is added on top.
        requestParams.put("type", "listings");
        if(mCurrentFilter != null){
            // Uncategorized filter doesn't require any extra parameters to be added.
            if(!mCurrentFilter.queryValue.equals("uncategorized")){
                // queryValue must parse as a number here; it is read as a float and rounded, so
                // "12" and "12.0" both send category_id 12.
                requestParams.put("category_id", Math.round(Float.valueOf(mCurrentFilter.queryValue)));
            }
        }

        Request.get(this, Endpoints.getStore, requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                StoreResponse responseObject = Dalrador.mGson.fromJson(response, StoreResponse.class);
                StoreActivity.this.renderData(responseObject);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                StoreActivity.this.onGetDataFailure(Endpoints.getStore, statusCode, response,
                        getResources().getString(R.string.toast_message_store_error));
            }

            @Override
            protected void onFailureCompletion(){
                StoreActivity.this.onGetDataFailureComplete();
            }
        });
    }

    private void renderData(StoreResponse response){
        // A null data array adds nothing, but the adapter is still notified and finishRenderData
        // still runs.
        if(response.data != null)
            mDataset.addAll(Arrays.asList(response.data));

        mAdapter.notifyDataSetChanged();

        finishRenderData(response);
    }

    /**
     * Handles user interaction with the filter view.
     * @param filter New filter object.
     */
    private void onFilterSelected(Filter filter){
        // Check to make sure the filter isn't already selected.
        if(mCurrentFilter != filter){
            // On a change, the label is updated and refresh clears the list and loads from the
            // start with the new filter.
            mCurrentFilter = filter;
            mFilterSelectView.setText(mCurrentFilter.displayName);
            refresh();
        }
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    /**
     * Handles deletion of a store item by removing it from the list.
     * @param id ID of the item that was deleted.
     */
    public void handleStoreItemDeleted(int id){
        final int datasetSize = mDataset.size();
        // The size is read once before the loop, so the break after the removal is required: going
        // on would index past the end of the shrunk list. Only the first item with a matching id
        // is removed, and no match leaves the list unchanged.
        for(int i = 0; i < datasetSize; i++){
            if(mDataset.get(i).id == id){
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_FILTER_SELECT){
                // The picker returns the chosen Filter as JSON under the "data" extra.
                onFilterSelected(Dalrador.mGson.fromJson(data.getStringExtra("data"), Filter.class));
            }
        }
    }
}
