/*
 * Shows the community's albums in a two-column grid, loads them page by page, and keeps the grid
 * in step with album edits and deletions announced over local broadcasts. The adapter is created
 * in initialize() rather than in onCreateView, so nothing is fetched until initialize() is called,
 * and refresh() does nothing extra before that. The receivers are registered each time the view is
 * created, unregistered when it is destroyed, and patch mDataset in place.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MembershipAlbumsRecyclerAdapter;
import com.dalrador.androidnative.constants.IntentActions;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.responses.AlbumsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.GridPaddingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class CommunityAlbumsFragment extends RecyclerDalradorFragment {

    /**
     * Page size handed to the base class through mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * Column count shared by the layout manager and the padding decoration so that both agree.
     */
    private final int NUM_COLUMNS = 2;

    private ArrayList<Album> mDataset;

    private BroadcastReceiver mAlbumUpdatedReceiver;
    private BroadcastReceiver mAlbumDeletedReceiver;

    /* Lifecycle ===================================================================================================== */

    public static CommunityAlbumsFragment newInstance() {
        return new CommunityAlbumsFragment();
    }

    public CommunityAlbumsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadLimit = LOAD_LIMIT;
        // Created once per fragment instance, so albums already loaded survive when the view is
        // re-created.
        mDataset = new ArrayList<>();

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_albums, container, false);

        mRecyclerLayout = rootView.findViewById(R.id.profile_albums_recycler_layout);
        ((PreCachingLayoutManager) mRecyclerLayout.getRecyclerView().getLayoutManager()).setNumColumns(NUM_COLUMNS);
        mRecyclerLayout.getRecyclerView()
                .addItemDecoration(
                        new GridPaddingItemDecoration(
                                getResources().getDimensionPixelSize(R.dimen.profile_albums_grid_padding),
                                NUM_COLUMNS
                        )
                );
        finishViewInit();

        // The album options announce a changed or deleted album; the grid follows them.
        mAlbumUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The album arrives as Gson JSON under KEY_DATA and replaces the entry with the
                // same id.
                handleAlbumUpdated(Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), Album.class));
            }
        };
        LocalBroadcastManager.getInstance(inflater.getContext()).registerReceiver(mAlbumUpdatedReceiver, new IntentFilter(IntentActions.ALBUM_UPDATED));

        mAlbumDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only the id of the deleted album is used.
                handleAlbumDeleted(Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), Album.class).id);
            }
        };
        LocalBroadcastManager.getInstance(inflater.getContext()).registerReceiver(mAlbumDeletedReceiver, new IntentFilter(IntentActions.ALBUM_DELETED));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so no receiver outlives the view it
        // updates.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAlbumUpdatedReceiver);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAlbumDeletedReceiver);
        super.onDestroyView();
    }

    /**
     * Pings the server to get some albums!
     */
    @Override
    protected void getData() {
        super.getData();
        Map<String, Object> params = getBaseRequestParams();

        Request.get(getContext(), Endpoints.getCommunityAlbums, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                AlbumsResponse response = Dalrador.mGson.fromJson(responseBody, AlbumsResponse.class);
                renderCommunityAlbums(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error retrieving the community albums: " + responseBody);
                HashMap<String, String> tags = new HashMap<>();
                tags.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error retrieving the community albums"), tags);
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderCommunityAlbums(AlbumsResponse response) {
        // Only a non-empty page is appended, but finishRenderData receives the response in every
        // case, including null.
        if (response != null && response.data != null && response.data.length > 0) {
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

        // Before initialize() there is no adapter and no first load, so refresh only runs the
        // base-class step.
        if (mIsInitialized) {
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        }
    }

    @Override
    public boolean isInitialized() {
        return mIsInitialized;
    }

    @Override
    public void initialize() {
        mIsInitialized = true;
        // A fresh adapter over the same mDataset; it is attached only if the view already exists.
        mAdapter = new MembershipAlbumsRecyclerAdapter(mDataset);

        if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
        }

        getData();
    }

    /* Other ========================================================================================================= */

    private void handleAlbumDeleted(int albumId) {
        // Matches by id and removes only the first match. For ids [4, 7, 9], deleting 7 removes
        // position 1 and leaves [4, 9].
        for (Object item : mDataset) {
            if (item instanceof Album) {
                if (((Album) item).id == albumId) {
                    int position = mDataset.indexOf(item);
                    // The index is read before removal so the notification names the right row;
                    // returning straight after the removal also keeps the for-each loop from
                    // continuing over the changed list.
                    mDataset.remove(item);
                    mAdapter.notifyItemRemoved(position);
                    return;
                }
            }
        }
    }

    private void handleAlbumUpdated(Album updatedAlbum) {
        // Uses set, so the list size stays the same; an id that is not in the list leaves the grid
        // unchanged.
        for (Object item : mDataset) {
            if (item instanceof Album) {
                if (((Album) item).id == updatedAlbum.id) {
                    int position = mDataset.indexOf(item);
                    mDataset.set(position, updatedAlbum);
                    mAdapter.notifyItemChanged(position);
                    return;
                }
            }
        }
    }

    @Override
    public int getTitle() {
        return R.string.profile_media_title;
    }
}
