package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.CheckinsListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.models.responses.CheckinsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of the community's check-ins, or of a group's when the launching intent carries the
 * group as a "group" JSON extra (GroupDetailMoreActivity). The check-in options call back into
 * handleCheckinDeleted and showLoadingOnCheckin.
 */
public class CheckinsActivity extends RecyclerDalradorActivity {
    private static final String KEY_GROUP = "group";

    /**
     * Page size, handed to the base class as mLoadLimit.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * Null for the community's check-ins.
     */
    @Nullable
    private Group mGroup;
    private ArrayList<Checkin> mDataset;

    public static Intent newIntent(Context context) {
        // Without a "group" extra the list shows the community's check-ins.
        return new Intent(context, CheckinsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkins);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_checkins_activity);
        toolbar.setTitle(R.string.title_activity_checkins);
        setSupportActionBar(toolbar);

        // A missing extra, or a JSON "null", leaves the list on the community's check-ins.
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        mDataset = new ArrayList<>();
        // The adapter holds this same list, so it is mutated in place and then notified.
        mAdapter = new CheckinsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.checkins_recycler_layout);

        mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .margin(0)
                .build()
        );
    }

    @Override
    void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        // The group's id is formatted into the get_group_checkins resource. Without a group, the
        // community route is used.
        final String endpoint = (mGroup != null)
                ? String.format(getResources().getString(R.string.get_group_checkins), mGroup.id)
                : getResources().getString(R.string.get_checkins);

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, CheckinsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Paging and error display are left to the base class, with this screen's message.
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.get_checkins_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * An empty page adds nothing but still reaches finishRenderData, which ends the paging and
     * shows the empty view when nothing is listed.
     */
    private void renderData(CheckinsResponse response) {
        // Null or empty data adds nothing, and the adapter is not notified.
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

        // Cleared before the reload so refreshed pages do not stack on the old ones.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Nullable
    private Checkin findCheckinWithId(int checkinId) {
        for (Checkin checkin : mDataset) {
            // Returns the first check-in with that id.
            if (checkin.id == checkinId) {
                return checkin;
            }
        }
        return null;
    }

    /**
     * Called by CheckinsContentOptionsView once the check-in was deleted; ids not in the list are
     * ignored.
     */
    public void handleCheckinDeleted(int checkinId) {
        Checkin checkin = findCheckinWithId(checkinId);
        if (checkin != null) {
            // The index is taken before removal so notifyItemRemoved gets the position the row
            // had.
            int index = mDataset.indexOf(checkin);
            mDataset.remove(index);
            mAdapter.notifyItemRemoved(index);

            // Deleting the last listed check-in switches to the empty view. A page loaded later
            // can replace it again.
            if (mRecyclerLayout != null && mDataset.isEmpty()) {
                mRecyclerLayout.showNoContentView();
            }
        }
    }

    /**
     * Marks the check-in busy while an option runs on it, so its row shows progress.
     */
    public void showLoadingOnCheckin(int checkinId, boolean isLoading) {
        Checkin checkin = findCheckinWithId(checkinId);
        if (checkin != null) {
            checkin.setPerformingContentOptionsAction(isLoading);
            // Only the one row is redrawn. Ids not in the list are ignored.
            mAdapter.notifyItemChanged(mDataset.indexOf(checkin));
        }
    }
}
