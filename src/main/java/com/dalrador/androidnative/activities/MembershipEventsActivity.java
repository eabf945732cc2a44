/*
 * Lists one membership's events vertically with feed dividers, loaded one page at a time, and
 * keeps the loaded rows in step with event changes broadcast elsewhere in the app. onCreate wires
 * the adapter to mDataset, registers two LocalBroadcastManager receivers, then asks for the first
 * page. onDestroy unregisters the receivers. Each successful page is parsed with Gson and
 * appended, and refresh clears mDataset first. The update receiver replaces the matching row in
 * place, and the delete receiver removes it and shows the empty view once no events are left.
 */
package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MembershipEventsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.responses.EventsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of a member's events, kept in step with the event update and delete broadcasts.
 */
public class MembershipEventsActivity extends RecyclerDalradorActivity {

    /**
     * Intent extra key; newIntent writes it and onCreate reads it, so the two must match.
     */
    private static final String KEY_MEMBER_ID = "member";
    /**
     * Page size, handed to the base class through mLoadLimit.
     */
    private final int LOAD_LIMIT = 20;

    private int mMembershipId;
    private ArrayList<Event> mDataset;

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver mEventUpdatedReceiver;
    private BroadcastReceiver mEventDeletedReceiver;

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, MembershipEventsActivity.class);
        intent.putExtra(KEY_MEMBER_ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_events);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_membership_events_activity);
        setSupportActionBar(toolbar);

        // Without the extra, mMembershipId keeps its default of 0.
        if (getIntent().hasExtra(KEY_MEMBER_ID)) mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);

        // The adapter, load limit and recycler layout are all assigned before finishViewInit, and
        // the receivers and the first getData call come after that.
        mDataset = new ArrayList<>();
        mAdapter = new MembershipEventsRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();

        // Both broadcasts carry the event as JSON in "data"; an event not in the list is ignored.
        mEventUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Gson returns null when the extra is missing, and handleEventUpdated returns
                // early in that case.
                Event event = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Event.class);
                handleEventUpdated(event);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mEventUpdatedReceiver, new IntentFilter("com.dalrador.event.updated"));

        mEventDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Event event = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Event.class);
                // Only the deleted event's id is used to find its row.
                if (event != null) handleEventDeleted(event.id);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mEventDeletedReceiver, new IntentFilter("com.dalrador.event.deleted"));

        getData();
    }

    private void initViews() {
        mRecyclerLayout = findViewById(R.id.membership_events_recycler_layout);
        mRecyclerLayout.getRecyclerView().addItemDecoration(new FeedDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
    }

    @Override
    protected void getData() {
        super.getData();

        final Map<String, Object> params = getBaseRequestParams();
        // endpoint is final so that the failure callback can pass it to onGetDataFailure.
        final String endpoint = Endpoints.getMemberEvents(mMembershipId);

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                renderData(Dalrador.mGson.fromJson(body, EventsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                onGetDataFailure(endpoint, statusCode, body, getString(R.string.get_events_error));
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
    private void renderData(EventsResponse response) {
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    /**
     * Replaces the row with the broadcast copy of the event and rebinds only that row; only the
     * first match is replaced.
     */
    private void handleEventUpdated(Event event) {
        if (event == null) {
            return;
        }

        for (int i = 0, count = mDataset.size(); i < count; i++) {
            if (mDataset.get(i).id == event.id) {
                mDataset.set(i, event);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void handleEventDeleted(int eventId) {
        // count is read once, which holds only because the loop stops right after the removal;
        // after a removal the list is one shorter.
        for (int i = 0, count = mDataset.size(); i < count; i++) {
            if (mDataset.get(i).id == eventId) {
                // i is an int, so this is remove by index; notifyItemRemoved gets the same
                // position, so only that row is animated out.
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                // Removing the last event switches to the empty view.
                if (mAdapter.getItemCount() == 0 && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops broadcasts from reaching a destroyed activity; the null checks cover
        // an onCreate that ended before the receivers were created.
        if (mEventUpdatedReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(mEventUpdatedReceiver);
        if (mEventDeletedReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(mEventDeletedReceiver);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clearing must come before getData so the first page is not appended after the old
        // events.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }
}
