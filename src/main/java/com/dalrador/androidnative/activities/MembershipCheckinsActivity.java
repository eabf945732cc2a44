/*
 * Lists one membership's check-ins vertically with feed dividers, loaded one page at a time.
 * onCreate wires the adapter to mDataset, sets the page size and asks for the first page, and each
 * successful response is parsed with Gson and appended. Two public methods let outside code change
 * single rows by check-in id. One removes a row and switches to the empty view when none are left,
 * and the other sets a loading flag and rebinds the row. refresh clears mDataset before asking for
 * data again.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MembershipCheckinsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.models.responses.CheckinsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of a member's check-ins. CheckinsContentOptionsView calls back into this activity to
 * show loading on a check-in and to drop one that was deleted.
 */
public class MembershipCheckinsActivity extends RecyclerDalradorActivity {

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
     * List given to the adapter when it is created; every change here is followed by a notify call
     * with the matching position.
     */
    private ArrayList<Checkin> mDataset;

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, MembershipCheckinsActivity.class);
        intent.putExtra(KEY_MEMBER_ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_checkins);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_membership_checkins_activity);
        setSupportActionBar(toolbar);

        // Without the extra, mMembershipId keeps its default of 0.
        if (getIntent().hasExtra(KEY_MEMBER_ID)) mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);

        // The adapter, load limit and recycler layout are all assigned before finishViewInit and
        // the first getData call.
        mDataset = new ArrayList<>();
        mAdapter = new MembershipCheckinsRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = findViewById(R.id.membership_checkins_recycler_layout);
        mRecyclerLayout.getRecyclerView().addItemDecoration(new FeedDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void getData() {
        super.getData();

        final Map<String, Object> params = getBaseRequestParams();
        // endpoint is final so that the failure callback can pass it to onGetDataFailure.
        final String endpoint = Endpoints.getMemberCheckins(mMembershipId);

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                renderData(Dalrador.mGson.fromJson(body, CheckinsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                onGetDataFailure(endpoint, statusCode, body, getString(R.string.membership_checkins_error));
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
    private void renderData(CheckinsResponse response) {
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    /**
     * Removes the check-in with this id; an id not in the list is ignored.
     */
    public void handleCheckinDeleted(int checkinId) {
        // count is read once, which holds only because the loop stops right after the removal.
        for (int i = 0, count = mDataset.size(); i < count; i++) {
            if (mDataset.get(i).id == checkinId) {
                // i is an int, so this is remove by index, and notifyItemRemoved receives the same
                // position.
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                // Removing the last check-in switches to the empty view.
                if (mAdapter.getItemCount() == 0 && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }
                break;
            }
        }
    }

    /**
     * Sets the content options flag on the check-in and rebinds its row, which shows or hides the
     * row's loader.
     */
    public void showLoadingOnCheckin(int checkinId, boolean isLoading) {
        // Only the first check-in with this id is changed; an id that is not loaded is ignored.
        for (int i = 0, count = mDataset.size(); i < count; i++) {
            Checkin checkin = mDataset.get(i);
            if (checkin.id == checkinId) {
                // The flag is set on the Checkin object held in mDataset, so a refresh, which
                // replaces those objects with freshly parsed ones, no longer shows it.
                checkin.setPerformingContentOptionsAction(isLoading);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clearing must come before getData so the first page is not appended after the old
        // check-ins.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }
}
