/*
 * Shows a paged list of store items for one membership. onCreate wires a list and adapter into the
 * base recycler activity, then getData requests the member's store endpoint. Each successful
 * response is parsed with Gson and appended by renderData. onNextPage fetches again and appends,
 * while refresh empties the list first so the next fetch starts from a blank dataset. mDataset is
 * the same list the adapter was built with, so each change to it is followed by a notify call.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MembershipStoreRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.models.responses.StoreResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class MembershipStoreActivity extends RecyclerDalradorActivity {

    private final int LOAD_LIMIT = 20;

    private int mMembershipId;
    private ArrayList<StoreItem> mDataset;

    private static final String KEY_MEMBER_ID = "member";

    public static Intent newIntent(Context context, int memberId) {
        Intent i = new Intent(context, MembershipStoreActivity.class);
        i.putExtra(KEY_MEMBER_ID, memberId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_membership_store);

        Toolbar toolbar = (Toolbar) findViewById(R.id.membership_toolbar_store_activity);
        setSupportActionBar(toolbar);

        // Without the extra, mMembershipId keeps its field default of 0 rather than -1.
        if(getIntent().hasExtra(KEY_MEMBER_ID)) mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);

        mDataset = new ArrayList<>();
        mAdapter = new MembershipStoreRecyclerAdapter(mDataset);
        // The page size of 20 is set before initViews and finishViewInit, so it is in place before
        // the first getData.
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();

    }

    public void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.membership_store_recycler_layout);
    }

    @Override
    public void getData() {

        super.getData();

        Map<String,Object> params = getBaseRequestParams();
        Request.get(this, Endpoints.getMemberStore(mMembershipId), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                StoreResponse response = Dalrador.mGson.fromJson(body,StoreResponse.class);
                renderData(response);
                mRecyclerLayout.hideLoader();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {

            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });

    }

    protected void renderData(StoreResponse response) {
        // A null or empty data array leaves the list and adapter untouched, but finishRenderData
        // is still called with the response.
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clearing after super.refresh and before getData keeps old rows from mixing with the
        // first page of the new fetch.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();

    }
}
