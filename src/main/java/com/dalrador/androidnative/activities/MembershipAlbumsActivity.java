/*
 * Shows one membership's albums in a two-column grid, loaded one page at a time, and keeps the
 * loaded rows in step with album changes broadcast elsewhere in the app. onCreate sets up the
 * adapter over mDataset and the grid, registers two LocalBroadcastManager receivers, then asks for
 * the first page. onDestroy unregisters the receivers. Pages are parsed with Gson and appended to
 * mDataset, and refresh clears it before asking again. The receivers replace or remove single rows
 * by album id, so the other rows stay as they are.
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
import com.dalrador.androidnative.adapters.MembershipAlbumsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.responses.AlbumsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.views.GridPaddingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

/**
 * Two-column grid of a member's albums, paged LOAD_LIMIT at a time, kept in step with the album
 * update and delete broadcasts.
 */
public class MembershipAlbumsActivity extends RecyclerDalradorActivity {

    /**
     * Intent extra key; newIntent writes it and onCreate reads it, so the two must match.
     */
    private static final String KEY_MEMBER_ID = "member";
    /**
     * Page size, handed to the base class through mLoadLimit.
     */
    private final int LOAD_LIMIT = 20;
    /**
     * The layout manager and the padding decoration both read this column count, so the spacing
     * matches the grid.
     */
    private final int NUM_COLUMNS = 2;

    private int mMembershipId;
    private ArrayList<Album> mDataset;

    /**
     * Created and registered in onCreate, unregistered in onDestroy.
     */
    private BroadcastReceiver mAlbumUpdatedReceiver;
    private BroadcastReceiver mAlbumDeletedReceiver;

    public static Intent newIntent(Context context, int membershipId) {
        Intent intent = new Intent(context, MembershipAlbumsActivity.class);
        intent.putExtra(KEY_MEMBER_ID, membershipId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_membership_albums);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_membership_albums_activity);
        setSupportActionBar(toolbar);

        // Without the extra, mMembershipId keeps its default of 0.
        if (getIntent().hasExtra(KEY_MEMBER_ID)) mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);

        // The adapter, load limit and recycler layout are all assigned before finishViewInit, and
        // the receivers and the first getData call come after that.
        mDataset = new ArrayList<>();
        mAdapter = new MembershipAlbumsRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        initViews();
        finishViewInit();

        // Both broadcasts carry the album as JSON in "data"; an album not in the list is ignored.
        mAlbumUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Gson returns null when the extra is missing, and handleAlbumUpdated returns
                // early in that case.
                Album album = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Album.class);
                handleAlbumUpdated(album);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlbumUpdatedReceiver, new IntentFilter("com.dalrador.album.updated"));

        mAlbumDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Album album = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Album.class);
                // Only the deleted album's id is used to find its row.
                if (album != null) handleAlbumDeleted(album.id);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlbumDeletedReceiver, new IntentFilter("com.dalrador.album.deleted"));

        getData();
    }

    private void initViews() {
        // The recycler's layout manager is cast to PreCachingLayoutManager, so the layout must
        // give it that type or the cast throws ClassCastException.
        mRecyclerLayout = findViewById(R.id.membership_albums_recycler_layout);
        ((PreCachingLayoutManager) mRecyclerLayout.getRecyclerView().getLayoutManager()).setNumColumns(NUM_COLUMNS);
        mRecyclerLayout.getRecyclerView().addItemDecoration(
                new GridPaddingItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen.profile_albums_grid_padding),
                        NUM_COLUMNS
                )
        );
    }

    @Override
    protected void getData() {
        super.getData();

        final Map<String, Object> params = getBaseRequestParams();
        // endpoint is final so that the failure callback can pass it to onGetDataFailure.
        final String endpoint = Endpoints.getMemberAlbums(mMembershipId);

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                renderData(Dalrador.mGson.fromJson(body, AlbumsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                onGetDataFailure(endpoint, statusCode, body, getString(R.string.membership_albums_error));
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
    private void renderData(AlbumsResponse response) {
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    /**
     * Replaces the row with the broadcast copy of the album and rebinds only that cell; only the
     * first match is replaced.
     */
    private void handleAlbumUpdated(Album album) {
        if (album == null) {
            return;
        }

        for (int i = 0, count = mDataset.size(); i < count; i++) {
            if (mDataset.get(i).id == album.id) {
                mDataset.set(i, album);
                mAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void handleAlbumDeleted(int albumId) {
        // count is read once, which holds only because the loop stops right after the removal;
        // after a removal the list is one shorter.
        for (int i = 0, count = mDataset.size(); i < count; i++) {
            if (mDataset.get(i).id == albumId) {
                // i is an int, so this is remove by index; notifyItemRemoved gets the same index,
                // so only that cell is animated out.
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                // Removing the last album switches to the empty view.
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
        if (mAlbumUpdatedReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlbumUpdatedReceiver);
        if (mAlbumDeletedReceiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlbumDeletedReceiver);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clearing must come before getData so the first page is not appended after the old
        // albums.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }
}
