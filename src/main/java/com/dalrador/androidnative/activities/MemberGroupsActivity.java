/*
 * Shows the groups of one membership in a vertical list with dividers, loaded one page at a time.
 * The membership id arrives as an int extra. onCreate builds the adapter over mDataset, sets the
 * page size and asks for the first page. Each successful response is parsed with Gson and appended
 * to mDataset. onNextPage sends the same request again with fresh parameters from
 * getBaseRequestParams, and refresh empties mDataset before doing the same.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.GroupsListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.responses.GroupsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of the groups one member belongs to.
 */
public class MemberGroupsActivity extends RecyclerDalradorActivity {

    /**
     * Intent extra key; newIntent writes it and onCreate reads it, so the two must match.
     */
    private static final String KEY_MEMBER_ID = "member";
    /**
     * Page size, handed to the base class through mLoadLimit.
     */
    private final int LOAD_LIMIT = 20;

    private int mMembershipId;
    /**
     * List given to the adapter when it is created; every change made to it here is followed by a
     * notify call on mAdapter.
     */
    private ArrayList<Group> mDataset;

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, MemberGroupsActivity.class);
        intent.putExtra(KEY_MEMBER_ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_groups);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_member_groups_activity);
        setSupportActionBar(toolbar);

        // Without the extra, mMembershipId keeps its default of 0.
        if (getIntent().hasExtra(KEY_MEMBER_ID)) mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);

        // The adapter, load limit and recycler layout are all assigned before finishViewInit and
        // the first getData call.
        mDataset = new ArrayList<>();
        mAdapter = new GroupsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = findViewById(R.id.member_groups_recycler_layout);
        // The divider inset is 16 density-independent pixels, scaled by hand: a density of 2.0
        // gives 32 pixels, and the int cast drops any fraction, so 1.33 gives 21.
        mRecyclerLayout.getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(this)
                        .showLastDivider()
                        .colorResId(R.color.divider_black)
                        .margin((int) (16 * Dalrador.mDensity))
                        .build());
    }

    @Override
    protected void getData() {
        super.getData();

        final Map<String, Object> params = getBaseRequestParams();
        // endpoint is final so that the failure callback can pass it to onGetDataFailure.
        final String endpoint = Endpoints.getMemberGroups(mMembershipId);

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                renderData(Dalrador.mGson.fromJson(body, GroupsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                onGetDataFailure(endpoint, statusCode, body, getString(R.string.get_groups_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Appends the page; finishRenderData runs even when the page is empty.
     */
    private void renderData(GroupsResponse response) {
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

        // Clearing must come before getData so the first page is not appended below the old rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }
}
