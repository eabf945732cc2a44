/*
 * Holds the viewer list for one stream and pages through it with the RecyclerLayout, which calls
 * back here for the next page and for a pull to refresh. Opening the sheet and pulling to refresh
 * both go through refreshViewersList, which empties mViewers, resets the page counter to 1 and
 * lifts the end of pagination before fetching again. getViewers picks the endpoint from the
 * stream's owner, sends a GET with limit and page, and on success appends the page, advances the
 * counter and ends pagination on a short or missing reply. setData must come before onViewOpened,
 * or no request is sent.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.StreamViewerListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.streams.StreamViewersResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Bottom sheet listing who is watching a stream, fetched page by page from the server each time
 * the sheet is opened; pull to refresh starts again from page 1.
 */
public class StreamViewersListView extends LinearLayout {

    /**
     * Page size and the test for the last page: a reply of 20 viewers leaves more to fetch, and
     * one of 19 ends the list.
     */
    private static final int VIEWER_REQUEST_LIMIT = 20;

    private RecyclerLayout mRecyclerLayout;
    /**
     * Handed to the adapter at creation and afterwards only cleared or appended to, never
     * replaced, with notifyDataSetChanged after each change.
     */
    private ArrayList<Membership> mViewers;
    private StreamViewerListRecyclerAdapter mAdapter;
    /**
     * The next page to request; set to 1 by refreshViewersList and raised only after a successful
     * reply.
     */
    private int mCurrentViewersPage = 1;

    @Nullable
    private Stream mStream;

    public StreamViewersListView(@NonNull Context context) {
        super(context);
        initView();
    }

    public StreamViewersListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamViewersListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.stream_viewers_list_view, this);

        mViewers = new ArrayList<>();
        mAdapter = new StreamViewerListRecyclerAdapter(mViewers);

        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.stream_viewers_list_view_recycler_layout);
        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
        mRecyclerLayout.setListener(new RecyclerLayoutListener() {
            @Override
            public void onNextPage() {
                getViewers();
            }

            @Override
            public void refresh() {
                refreshViewersList();
            }
        });
        // The loader stays hidden until a fetch starts.
        mRecyclerLayout.hideLoader();

        TextView closeTextView = (TextView) findViewById(R.id.stream_viewers_list_view_close_text);
        closeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This view is the child that carries the BottomSheetBehavior.
                BottomSheetBehavior.from(StreamViewersListView.this)
                        .setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    /**
     * Only stores the stream; nothing loads until onViewOpened, a refresh or a next-page callback.
     */
    public void setData(@Nullable Stream stream) {
        mStream = stream;
    }

    /**
     * Called when the sheet opens: the list is loaded again from page 1.
     */
    public void onViewOpened() {
        refreshViewersList();
    }

    private void refreshViewersList() {
        // The list is emptied and the adapter told before the fetch, so the viewers from the last
        // opening don't show while page 1 loads.
        mViewers.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentViewersPage = 1;
        // Lifts the end set by the previous load, so paging can reach page 2 and beyond again.
        mRecyclerLayout.setPaginationEnded(false);
        getViewers();
    }

    /**
     * Does nothing until setData has given a stream.
     */
    private void getViewers() {
        if (mStream == null) {
            // Loading is reported as finished so the layout doesn't wait for a page that is never
            // requested.
            mRecyclerLayout.setLoadingData(false);
            return;
        }

        mRecyclerLayout.setLoadingData(true);
        mRecyclerLayout.showLoader();

        Map<String, Object> params = new HashMap<>();
        params.put("limit", VIEWER_REQUEST_LIMIT);
        params.put("page", mCurrentViewersPage);

        // The endpoint follows the stream's owner: a group, a member, else the community.
        String url;
        if (mStream.isGroupStream()) {
            url = Endpoints.getGroupStreamViewers(mStream.getGroupId(), mStream.id);
        } else if (mStream.isMemberStream()) {
            url = Endpoints.getStreamViewers(mStream.id);
        } else {
            url = Endpoints.getCommunityStreamViewers(mStream.id);
        }

        Request.get(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                StreamViewersResponse streamViewersResponse = Dalrador.mGson.fromJson(response, StreamViewersResponse.class);

                if (streamViewersResponse != null && streamViewersResponse.data != null) {
                    // Pages accumulate: after two full pages the list holds 40 viewers.
                    Collections.addAll(mViewers, streamViewersResponse.data);
                    mAdapter.notifyDataSetChanged();

                    // A short page is the last one.
                    if (streamViewersResponse.data.length < VIEWER_REQUEST_LIMIT) {
                        mRecyclerLayout.setPaginationEnded(true);
                    }
                } else {
                    // A reply without data also ends pagination, so the layout stops asking for
                    // more.
                    mRecyclerLayout.setPaginationEnded(true);
                }

                if (mViewers.size() == 0) {
                    mRecyclerLayout.showNoContentView();
                } else {
                    mRecyclerLayout.hideNoContentView();
                }

                // Advances after every successful reply, the last short one included; only
                // refreshViewersList sets it back to 1.
                mCurrentViewersPage++;
                mRecyclerLayout.setLoadingData(false);
                mRecyclerLayout.hideLoader();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("onFailure for getViewers.");
                DLog.e(response);
                // On failure the counter stays where it was, so the next onNextPage asks for the
                // same page again; viewers already loaded stay on screen.
                if (mViewers.size() == 0) {
                    mRecyclerLayout.showNoContentView();
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Clears the loading state and loader after a failure, as the end of onSuccess
                // does after a reply.
                mRecyclerLayout.setLoadingData(false);
                mRecyclerLayout.hideLoader();
            }
        });
    }
}
