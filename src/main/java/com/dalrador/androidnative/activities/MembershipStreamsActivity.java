/*
 * Lists one membership's streams in pages and keeps the loaded rows in step with local broadcasts.
 * onCreate sets up the adapter over mDataset, configures the empty-state button, registers two
 * receivers and then fetches the first page; getData appends each parsed page through renderData.
 * An update broadcast replaces the row with a matching id, and a delete broadcast removes it; each
 * acts only on the first match. Both receivers are unregistered in onDestroy, so they live as long
 * as the activity.
 */
package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MembershipStreamsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.responses.StreamsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class MembershipStreamsActivity extends RecyclerDalradorActivity {

    private final int LOAD_LIMIT = 20;

    private int mMembershipId;
    private ArrayList<Stream> mDataset;
    private BroadcastReceiver mStreamUpdatedReceiver;
    private BroadcastReceiver mStreamDeletedReceiver;

    private static final String KEY_MEMBER_ID = "member";

    public static Intent newIntent(Context context, int memberId) {
        Intent i = new Intent(context, MembershipStreamsActivity.class);
        i.putExtra(KEY_MEMBER_ID, memberId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_membership_streams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_membership_streams);
        setSupportActionBar(toolbar);

        // Without the extra, the id stays at its field default of 0, which initViews treats as a
        // real id rather than the -1 marker.
        if(getIntent().hasExtra(KEY_MEMBER_ID)) mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);

        mDataset = new ArrayList<>();
        mAdapter = new MembershipStreamsRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        // initViews must follow the id assignment above, because it compares mMembershipId with
        // Dalrador.getMembershipId().
        initViews();

        finishViewInit();

        mStreamUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast carries the stream as JSON under the "data" extra, and it is
                // parsed into a Stream before matching.
                Stream s = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Stream.class);
                handleStreamUpdated(s);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mStreamUpdatedReceiver, new IntentFilter("com.dalrador.stream.updated"));

        mStreamDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Stream s = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Stream.class);
                // Only the id of the parsed stream is used for removal.
                handleStreamDeleted(s.id);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mStreamDeletedReceiver, new IntentFilter("com.dalrador.stream.deleted"));
        // The first fetch starts only after both receivers are registered.
        getData();

    }

    public void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.membership_streams_recycler_layout);

        // The empty-state action is set up only when this list belongs to the same membership as
        // Dalrador.getMembershipId(). The button is shown only when canCreateStream returns true,
        // but the listener is attached either way.
        if(mRecyclerLayout != null && mMembershipId != -1 && mMembershipId == Dalrador.getMembershipId()){

            if(PermissionUtils.canCreateStream(null)) mRecyclerLayout.showNoContentViewActionButton();

            mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
                @Override
                public void onButtonClicked() {
                    Intent i = StreamBroadcastActivity.newIntent(MembershipStreamsActivity.this);
                    startActivity(i);
                }
            });

        }

    }

    @Override
    public void getData() {

        super.getData();

        final Map<String,Object> params = getBaseRequestParams();
        final String endpoint = Endpoints.getMemberStreams(mMembershipId);

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                StreamsResponse response = Dalrador.mGson.fromJson(body,StreamsResponse.class);
                renderData(response);
                mRecyclerLayout.hideLoader();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                // Failures report the endpoint, status and body to the base class, together with
                // the get_streams_error string.
                onGetDataFailure(endpoint, statusCode, body, getResources().getString(R.string.get_streams_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });

    }

    protected void renderData(StreamsResponse response) {
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    /**
     * Scans linearly by id, replaces the first row whose id equals s.id in place and re-binds only
     * that position. A stream that is not in the loaded pages is ignored, so updates never add
     * rows.
     */
    private void handleStreamUpdated(Stream s) {

        int count = mDataset.size();
        for (int i=0; i < count; i++) {
            if (mDataset.get(i).id == s.id) {
                mDataset.set(i, s);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }

    }

    /**
     * Removes the first row whose id matches and notifies only that position. Breaking right after
     * the removal keeps the loop, which uses a count taken before the list shrank, from reading
     * past the end of the list.
     */
    private void handleStreamDeleted(int id) {
        int count = mDataset.size();
        for (int i=0; i < count; i++) {
            if (mDataset.get(i).id == id) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        /* remove all receivers by local broadcast manager */
        if (mStreamUpdatedReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(mStreamUpdatedReceiver);
        if (mStreamDeletedReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(mStreamDeletedReceiver);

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

}
