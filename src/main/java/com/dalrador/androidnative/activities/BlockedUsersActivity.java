/*
 * Keeps the blocked members in mDataset, the list handed to the adapter, and grows it one load at
 * a time. Each getData call appends the returned memberships and passes the response on to
 * finishRenderData; refresh empties the list before loading again, and onUserRemoved takes single
 * rows out as members are unblocked.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.BlockedUsersRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.BlockedUsersResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.ArrayList;

import okhttp3.Headers;

/**
 * Paged list of the members the user has blocked. Each row (BlockedUserView) unblocks its member
 * and then calls onUserRemoved.
 */
public class BlockedUsersActivity extends RecyclerDalradorActivity {

    private ArrayList<Membership> mDataset;

    public static Intent newIntent(Context context) {
        return new Intent(context, BlockedUsersActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_users);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_blocked_users_activity));

        mDataset = new ArrayList<>();
        mAdapter = new BlockedUsersRecyclerAdapter(mDataset);

        initViews();
        // Runs after mAdapter and mRecyclerLayout are both assigned, and before the first load.
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.blocked_users_recycler_layout);
    }

    @Override
    protected void getData() {
        super.getData();

        // Kept in a final local so the failure handler reports the same endpoint that was
        // requested.
        final String endpoint = Endpoints.getBlockedMemberships;

        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                BlockedUsersResponse responseObject = Dalrador.mGson.fromJson(response, BlockedUsersResponse.class);

                renderData(responseObject);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                onGetDataFailure(endpoint, statusCode, errorResponse,
                        BlockedUsersActivity.this.getResources().getString(R.string.error_get_blocked_users));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(BlockedUsersResponse responseObject) {
        // An empty page adds nothing but still reaches finishRenderData with the response.
        if (responseObject.data != null && !responseObject.data.isEmpty()) {
            mDataset.addAll(responseObject.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(responseObject);
    }

    /**
     * Called by BlockedUserView once its member is unblocked: drops the first row with that id and
     * shows the no content view when none are left.
     */
    public void onUserRemoved(int membershipId) {
        // count is read once, so the loop must stop after a removal: with three rows and a match
        // at index 0, going on would reach get(2) on a two-row list and throw.
        for (int i = 0, count = mDataset.size(); i < count; i++) {
            if (mDataset.get(i).id == membershipId) {
                mDataset.remove(i);
                // Notifying only the removed index keeps the adapter's positions in step with
                // mDataset.
                mAdapter.notifyItemRemoved(i);

                if (mDataset.isEmpty() && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }
                break;
            }
        }
    }

    @Override
    public void onNextPage() {
        // Loads more into the same list; getData appends rather than replaces.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Cleared before loading so the fresh first page does not land after the old rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
