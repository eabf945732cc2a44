/*
 * Lists the markers of one Stream in a drawer, loading them page by page from the server. setData
 * stores the stream and selection listener, builds the adapter over mDataset and requests page 1.
 * getData picks an endpoint depending on whether the stream has a group, an author or neither, and
 * requests page mCurrentPage with LOAD_LIMIT items. renderData appends the results, toggles the
 * empty-state view, flags the last page and advances the page counter. Pull-to-refresh resets to
 * page 1, and the next-page callback loads the following page. handleStreamMarkerUpdated and
 * handleStreamMarkerDeleted patch single rows by id.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.percent.PercentFrameLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.StreamMarkersRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.OnDrawerCloseIconListener;
import com.dalrador.androidnative.interfaces.OnStreamMarkerSelectedListener;
import com.dalrador.androidnative.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.StreamMarkerResponse;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class RecordedStreamRightDrawer extends LinearLayout {

    /**
     * Page size sent as the "limit" request parameter.
     */
    private static final int LOAD_LIMIT = 10;

    private OnDrawerCloseIconListener mDrawerCloseIconListener;
    private RecyclerLayout mRecyclerLayout;
    private StreamMarkersRecyclerAdapter mAdapter;
    /**
     * Backing list owned by this view and handed to the adapter; rows are added, replaced and
     * removed in place, followed by adapter notifications.
     */
    private ArrayList<StreamMarker> mDataset;
    /**
     * Next page to request. It advances only in renderData, so a failed request is retried with
     * the same page number.
     */
    private int mCurrentPage = 1;
    private PercentFrameLayout mNoContentView;
    private AppCompatImageView mCloseIcon;
    private OnStreamMarkerSelectedListener mStreamMarkerSelectedListener;
    private Stream mStream;

    public RecordedStreamRightDrawer(Context context) {
        super(context);
        initView();
    }

    public RecordedStreamRightDrawer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordedStreamRightDrawer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.recorded_stream_right_drawer, this);
        mDataset = new ArrayList<>();

        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.recorded_stream_recycler_view);
        mRecyclerLayout.setShouldMonitorScrollEvents(true);
        mRecyclerLayout.setListener(new RecyclerLayoutListener() {
            @Override
            public void refresh() {
                handleRefresh();
            }

            @Override
            public void onNextPage() {
                handleOnNextPage();
            }
        });
        mNoContentView = (PercentFrameLayout) findViewById(R.id.stream_marker_no_content_view);
        mCloseIcon = (AppCompatImageView) findViewById(R.id.stream_marker_drawer_close_icon);
        mCloseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDrawerCloseIconListener != null) {
                    mDrawerCloseIconListener.onClicked();
                }
            }
        });
        // Styles the pull-to-refresh spinner and adds dividers whose margin is 16 scaled by
        // Dalrador.mDensity, truncated to int.
        mRecyclerLayout.getSwipeRefreshLayout().setProgressBackgroundColorSchemeColor(getResources().getColor(R.color.disabled_white));
        mRecyclerLayout.getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .showLastDivider()
                        .colorResId(R.color.disabled_white)
                        .margin((int)(16 * Dalrador.mDensity))
                        .build()
        );
    }

    /**
     * Must run before getData, because renderData and the refresh handler notify mAdapter.
     */
    private void initAdapter() {
        mAdapter = new StreamMarkersRecyclerAdapter(mDataset, mStream, mStreamMarkerSelectedListener);
        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
    }

    private void getData() {
        mNoContentView.setVisibility(GONE);

        if (mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
            // Replaces the swipe spinner with the layout's own loader, and flags loading until
            // renderData or onFailureCompletion clears it.
            mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
            mRecyclerLayout.setLoadingData(true);
        }

        // Without a stream, no request is sent.
        if (mStream == null) {
            return;
        }

        String url;
        // The group endpoint takes precedence even when an author is also set.
        if (mStream.group != null) {
            url = Endpoints.getGroupStreamMarkers(mStream.group.id, mStream.id);
        } else if (mStream.author != null) {
            url = Endpoints.getStreamMarkers(mStream.id);
        } else {
            url = Endpoints.getCommunityStreamMarkers(mStream.id);
        }

        HashMap<String,Object> params = new HashMap<>();
        params.put("page", mCurrentPage);
        params.put("limit", LOAD_LIMIT);

        Request.get(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Parses the body with the shared Gson instance into a response carrying the
                // markers and a paginator.
                StreamMarkerResponse streamMarkerResponse = Dalrador.mGson.fromJson(responseString, StreamMarkerResponse.class);
                renderData(streamMarkerResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // Shows an error toast and sends the server's response body as context with the
                // error report.
                Toast.makeText(getContext(), R.string.stream_markers_error, Toast.LENGTH_LONG).show();
                HashMap<String,String> context = new HashMap<>();
                context.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error getting the stream markers"), context);
            }

            @Override
            protected void onFailureCompletion() {
                // Clears the loading state on failure, as renderData does after a successful
                // request.
                mRecyclerLayout.setLoadingData(false);
                mRecyclerLayout.hideLoader();
            }
        });

    }

    private void renderData(StreamMarkerResponse streamMarkerResponse) {
        // Empty or missing data adds nothing, but the empty-state check below still runs against
        // everything loaded so far.
        if (streamMarkerResponse.data != null && streamMarkerResponse.data.size() != 0) {
            mDataset.addAll(streamMarkerResponse.data);
            mAdapter.notifyDataSetChanged();
        }

        if (mDataset.size() == 0) {
            mNoContentView.setVisibility(VISIBLE);
        } else {
            mNoContentView.setVisibility(GONE);
        }

        if (mRecyclerLayout != null) {
            mRecyclerLayout.setLoadingData(false);
            mRecyclerLayout.hideLoader();

            // Marks pagination ended when the page just loaded is the last one: with numPages 3,
            // loading page 3 sets the flag and mCurrentPage becomes 4.
            if (mCurrentPage == streamMarkerResponse.paginator.numPages) {
                mRecyclerLayout.setPaginationEnded(true);
            }
        }

        mCurrentPage++;
    }

    /**
     * Resets to page 1 and clears the rows before fetching, so refreshed results replace the old
     * ones.
     */
    private void handleRefresh() {
        mCurrentPage = 1;
        mRecyclerLayout.setPaginationEnded(false);
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        mRecyclerLayout.setPaginationEnded(false);
        getData();
    }

    private void handleOnNextPage() {
        getData();
    }

    /**
     * Replaces the first row whose id matches and refreshes only that row; an unknown id changes
     * nothing.
     */
    public void handleStreamMarkerUpdated(StreamMarker streamMarker) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i).id == streamMarker.id) {
                mDataset.set(i, streamMarker);
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Removes the first row with this id and updates the layout's own no-content view, which is
     * separate from mNoContentView used by renderData.
     */
    public void handleStreamMarkerDeleted(int streamMarkerId) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i).id == streamMarkerId) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                if (mDataset.size() == 0) {
                    mRecyclerLayout.showNoContentView();
                } else {
                    mRecyclerLayout.hideNoContentView();
                }

                return;
            }
        }
    }

    public void setDrawerCloseListener(OnDrawerCloseIconListener drawerCloseListener) {
        mDrawerCloseIconListener = drawerCloseListener;
    }

    /**
     * Entry point that triggers the first load. Each call builds a new adapter over the same
     * mDataset and loads mCurrentPage without clearing what is already listed.
     */
    public void setData(Stream stream, OnStreamMarkerSelectedListener streamMarkerSelectedListener) {
        mStream = stream;
        mStreamMarkerSelectedListener = streamMarkerSelectedListener;
        initAdapter();
        getData();
    }
}
