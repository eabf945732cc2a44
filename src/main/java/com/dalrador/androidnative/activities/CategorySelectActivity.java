/*
 * Loads group categories page by page into mDataset and returns the one the user taps. The
 * listener set on the adapter in onCreate is the only path that sets a result: it puts the
 * category's JSON in the result and finishes. getData appends each load to the list, and refresh
 * clears the list before fetching again.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.CategorySelectRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.CategorySelectedListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.CategoryResponse;
import com.dalrador.androidnative.models.GroupCategory;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Headers;

/**
 * Paged list of the community's group categories. Tapping one returns RESULT_OK with the
 * GroupCategory as JSON under "data".
 */
public class CategorySelectActivity extends RecyclerDalradorActivity {

    private ArrayList<GroupCategory> mDataset;

    public static Intent newIntent(Context context) {
        return new Intent(context, CategorySelectActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_select);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_category_select_activity));

        mDataset = new ArrayList<>();
        CategorySelectRecyclerAdapter adapter = new CategorySelectRecyclerAdapter(mDataset);
        // Set before any row is created, since rows take the listener when they are created.
        adapter.setCategorySelectedListener(new CategorySelectedListener() {
            @Override
            public void onCategorySelected(GroupCategory category) {
                // A null category is ignored and the screen stays open.
                if (category != null) {
                    Intent data = new Intent();
                    // Serialized with Dalrador.mGson so the caller can parse it back from the
                    // string extra.
                    data.putExtra("data", Dalrador.mGson.toJson(category));
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        mAdapter = adapter;

        initViews();
        // Called once mAdapter and mRecyclerLayout are both assigned, before the first getData.
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.category_select_recycler_layout);
    }

    @Override
    protected void getData() {
        super.getData();

        // Read through a method on each load and kept final so the failure report names the same
        // endpoint that was requested.
        final String endpoint = Endpoints.getGroupCategories();

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                CategoryResponse responseObject = Dalrador.mGson.fromJson(response, CategoryResponse.class);

                renderData(responseObject);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                onGetDataFailure(endpoint, statusCode, errorResponse,
                        CategorySelectActivity.this.getResources().getString(R.string.error_get_group_categories));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(CategoryResponse responseObject) {
        // data is an array here; a null or empty one adds nothing but still goes on to
        // finishRenderData.
        if (responseObject.data != null && responseObject.data.length != 0) {
            // Appends to rows from earlier loads; notifyDataSetChanged then redraws the whole
            // list.
            Collections.addAll(mDataset, responseObject.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(responseObject);
    }

    @Override
    public void onNextPage() {
        // Appends the next load to the rows already listed.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Cleared before the new load so page one is not added after the old rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
