/*
 * Shows a member's albums in a two-column grid, with the member's latest stream at index 0 when
 * one is returned. setData must come before initialize. initialize builds the adapter over the
 * shared mDataset list and starts a stream request and an album request independently. Album pages
 * are appended to mDataset by renderMemberAlbums. Local broadcasts for updated or deleted albums
 * replace or remove matching entries in place, and refresh empties the list and repeats both
 * requests.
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

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.ProfileAlbumsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.responses.AlbumsResponse;
import com.dalrador.androidnative.models.responses.StreamsResponse;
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

public class ProfileAlbumsFragment extends RecyclerDalradorFragment {
	private BroadcastReceiver mAlbumUpdatedReceiver;
	private BroadcastReceiver mAlbumDeletedReceiver;

	private final static int LOAD_LIMIT = 20;
	private final int NUM_COLUMNS = 2;

	private Membership mMembership;
	/**
	 * Holds Album entries and at most one stream entry per load; every change to it must be
	 * followed by an adapter notify call, or the grid and the list fall out of step.
	 */
	private ArrayList<Object> mDataset;

	public static ProfileAlbumsFragment newInstance() { return new ProfileAlbumsFragment(); }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any request, so that getBaseRequestParams sees this page size of 20.
		mLoadLimit = LOAD_LIMIT;
		// refresh clears this list rather than replacing it, because initialize hands this same
		// instance to the adapter.
		mDataset = new ArrayList<>();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_profile_albums, container, false);
		mRecyclerLayout = (RecyclerLayout) rootView.findViewById(R.id.profile_albums_recycler_layout);
		final PreCachingLayoutManager layoutManager = (PreCachingLayoutManager) mRecyclerLayout.getRecyclerView().getLayoutManager();
		// NUM_COLUMNS also goes to the padding decoration below, so the spacing lines up with the
		// column count.
		layoutManager.setNumColumns(NUM_COLUMNS);

		mRecyclerLayout.getRecyclerView().addItemDecoration(
			new GridPaddingItemDecoration(getResources().getDimensionPixelSize(R.dimen.profile_albums_grid_padding), NUM_COLUMNS)
		);

		finishViewInit();

		// Receivers are registered once, only when a context is present. onDestroy unregisters them
		// under the same condition.
		if (getContext() != null && mAlbumUpdatedReceiver == null) {
			mAlbumUpdatedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The "data" extra carries the album as JSON, which is parsed back into an
					// Album.
					Album album = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Album.class);
					handleAlbumUpdated(album);
				}
			};

			LocalBroadcastManager.getInstance(getContext()).registerReceiver(
					mAlbumUpdatedReceiver,
					new IntentFilter("com.dalrador.album.updated")
			);

			mAlbumDeletedReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Album album = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Album.class);
					// A deletion needs only the id, so fields other than id in the payload are
					// ignored.
					handleAlbumDeleted(album.id);
				}
			};

			LocalBroadcastManager.getInstance(getContext()).registerReceiver(
					mAlbumDeletedReceiver,
					new IntentFilter("com.dalrador.album.deleted")
			);
		}


		return rootView;
	}

	private void getMemberStream () {
		if (mMembership != null) {
			HashMap<String, Object> params = new HashMap<>();
			// Only the newest stream is wanted, so one item is requested and only data[0] is used.
			params.put("limit", 1);
			Request.get(getContext(), Endpoints.getMemberStreams(mMembership.id), params, new CustomHttpResponseHandler() {
				@Override
				protected void onSuccess(int statusCode, Headers headers, String responseBody) {
					StreamsResponse response = Dalrador.mGson.fromJson(responseBody, StreamsResponse.class);
					if (response != null && response.data != null && response.data.length > 0) {
						// Both branches put the stream at index 0. If the album page arrived
						// first, the stream is inserted ahead of those albums.
						if (mDataset.size() == 0) {
							mDataset.add(response.data[0]);
						} else {
							mDataset.add(0, response.data[0]);
						}
						mAdapter.notifyDataSetChanged();
					}
				}

				@Override
				protected void onFailure(int statusCode, Headers headers, String responseBody) {
					DLog.e("There was an error retrieving the member stream: " + responseBody);
					HashMap<String, String> data = new HashMap<>();
					data.put("server_error", responseBody);
					RavenUtils.reportError(new Exception("There was an error retrieving the member stream"), data);
				}

				@Override
				protected void onFailureCompletion() {

				}
			});
		}
	}

	private void getMemberAlbums() {
		// The base-class bookkeeping runs even when no membership is set and no request is sent.
		super.getData();
		if (mMembership != null) {
			Map<String, Object> params = getBaseRequestParams();
			Request.get(getContext(), Endpoints.getMemberAlbums(mMembership.id), params, new CustomHttpResponseHandler() {
				@Override
				protected void onSuccess(int statusCode, Headers headers, String responseBody) {
					AlbumsResponse response = Dalrador.mGson.fromJson(responseBody, AlbumsResponse.class);
					renderMemberAlbums(response);
				}

				@Override
				protected void onFailure(int statusCode, Headers headers, String responseBody) {
					DLog.e("There was an error retrieving the member albums: " + responseBody);
					HashMap<String, String> data = new HashMap<>();
					data.put("server_error", responseBody);
					RavenUtils.reportError(new Exception("There was an error retrieving the member albums"), data);
				}

				@Override
				protected void onFailureCompletion() {
					onGetDataFailureComplete();
				}
			});
		}
	}

	private void renderMemberAlbums (AlbumsResponse response) {
		if (response != null && response.data != null && response.data.length > 0) {
			// The new page is appended after the existing entries, keeping the server's order. For
			// example, with 1 stream and 20 albums present, the next page starts at index 21.
			Collections.addAll(mDataset, response.data);
			mAdapter.notifyDataSetChanged();
		}

		// Called even when the response is null or has no albums, so an empty page still finishes
		// the load.
		finishRenderData(response);
	}

	@Override
	public void onNextPage() {
		getMemberAlbums();
	}

	@Override
	public void refresh() {
		super.refresh();

		// Before initialize, no adapter exists, so only the base-class refresh runs.
		if (mIsInitialized) {
			// Clear all the data because we're refreshing
			mDataset.clear();
			mAdapter.notifyDataSetChanged();

			// start getting the content all over again
			getMemberStream();
			getMemberAlbums();
		}
	}

	@Override
	public boolean isInitialized() {
		return mIsInitialized;
	}

	@Override
	public void initialize() {
		// Without a membership, neither endpoint URL can be built, so initialization stops and
		// mIsInitialized stays false.
		if (mMembership == null) {
			DLog.e("A membership must be set before initializing this fragment. Try calling `setData` first.");
			return;
		}

		mIsInitialized = true;

		mAdapter = new ProfileAlbumsRecyclerAdapter(mMembership, mDataset);
		// If this runs before onCreateView, there is no RecyclerView yet, and the adapter is not
		// attached here.
		if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
			mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
		}

		getMemberStream();
		getMemberAlbums();
	}

	public void setData(@NonNull Membership membership) {
		mMembership = membership;
	}

	public void handleAlbumDeleted (int albumId) {
		// The loop breaks right after the removal, because continuing the for-each after changing
		// the list would throw ConcurrentModificationException. The index is read before removal,
		// so an album at index 3 is reported as removed at 3.
		for (Object mObj : mDataset) {
			if (mObj instanceof Album && ((Album) mObj).id == albumId) {
				int indexOfObj = mDataset.indexOf(mObj);
				mDataset.remove(mObj);
				mAdapter.notifyItemRemoved(indexOfObj);
				break;
			}
		}
	}

	public void handleAlbumUpdated (Album album) {
		for (Object mObj : mDataset) {
			if (mObj instanceof Album && ((Album) mObj).id == album.id) {
				int indexOfObj = mDataset.indexOf(mObj);
				// set keeps the list size, so the same index is valid for the change notice. Only
				// the first album with a matching id is replaced.
				mDataset.set(indexOfObj, album);
				mAdapter.notifyItemChanged(indexOfObj);
				break;
			}
		}
	}

	public boolean isScrolledToTop() {
		// An offset of zero or below counts as the top.
		return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
	}

	public void scrollToTop() {
		mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (getContext() != null) {
			// This mirrors the registration condition: receivers are only unregistered when a
			// context exists, and each one is checked because registration may never have run.
			if (mAlbumUpdatedReceiver != null) LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAlbumUpdatedReceiver);
			if (mAlbumDeletedReceiver != null) LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAlbumDeletedReceiver);
		}
	}

	@Override
	public int getTitle() { return R.string.profile_media_title; }
}
