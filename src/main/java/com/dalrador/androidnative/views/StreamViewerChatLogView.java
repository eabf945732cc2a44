/*
 * Shows incoming chat messages in a scrolling list inside a bottom sheet. It scrolls to each new
 * message unless the user has scrolled up to read older ones. initView wires the adapter to the
 * list that addChatMessage appends to, turns off the refresh and loader parts of the
 * RecyclerLayout, and makes the close text collapse the sheet. A scroll listener sets
 * mUserScrolledChat on upward scrolls and clears it once the bottom is reached again, and
 * addChatMessage reads that flag. The log is capped by dropping the oldest messages in chunks.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.StreamViewerChatMessagesListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.util.PreCachingLayoutManager;

import java.util.ArrayList;

public class StreamViewerChatLogView extends LinearLayout {

    /**
     * Constants
     */

    private static final int MAX_CHAT_LOG_SIZE = 500;
    private static final int CHAT_LOG_CHUNK_SIZE = 25;


    /**
     * Properties
     */

    private RecyclerLayout mRecyclerLayout;
    /**
     * Shared with the adapter, so every change here must be followed by the matching notify call.
     */
    private ArrayList<Object> mDataset;
    private StreamViewerChatMessagesListRecyclerAdapter mAdapter;
    /**
     * True while the user is reading older messages; new messages are appended without scrolling
     * while it is set.
     */
    private boolean mUserScrolledChat = false;


    /**
     * Constructors
     */

    public StreamViewerChatLogView(@NonNull Context context) {
        super(context);
        initView();
    }

    public StreamViewerChatLogView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamViewerChatLogView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        inflate(getContext(), R.layout.stream_viewer_chat_log_view, this);

        mDataset = new ArrayList<>();
        mAdapter = new StreamViewerChatMessagesListRecyclerAdapter(mDataset);

        TextView closeTextView = (TextView)findViewById(R.id.stream_viewer_chat_log_view_close_text);
        mRecyclerLayout = (RecyclerLayout)findViewById(R.id.stream_viewer_chat_log_view_recycler_layout);
        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
        // The cast in onScrolled requires this manager to be a LinearLayoutManager.
        mRecyclerLayout.getRecyclerView().setLayoutManager(new PreCachingLayoutManager(getContext()));
        mRecyclerLayout.getRecyclerView().setHasFixedSize(false);

        mRecyclerLayout.showNoContentView();

        closeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // BottomSheetBehavior.from throws unless this view's layout params carry a
                // BottomSheetBehavior, so this view must sit in a CoordinatorLayout as a bottom
                // sheet.
                BottomSheetBehavior.from(StreamViewerChatLogView.this)
                        .setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });

        // Pull-to-refresh is disabled because messages arrive only through addChatMessage.
        mRecyclerLayout.getSwipeRefreshLayout().setEnabled(false);
        mRecyclerLayout.hideLoader();


        // User scroll listener
        if (mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A negative dy is a scroll toward older messages at the top of the list.
                    if (dy < 0) {
                        // User scrolled up
                        mUserScrolledChat = true;

                    } else {
                        // Get visible child count and scroll position of the view
                        int lastChild = mRecyclerLayout.getRecyclerView().getChildCount();
                        int chatCount = mRecyclerLayout.getRecyclerView().getLayoutManager().getItemCount();
                        // Bottom check, e.g. first visible position 40 with 10 attached children
                        // and 50 items gives 50 >= 50, so auto-scroll resumes.
                        int position = ((LinearLayoutManager)mRecyclerLayout.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();

                        // If count and position is equal, user reached the bottom
                        if (mUserScrolledChat &&
                                position + lastChild >= chatCount) {
                            mUserScrolledChat = false;
                        }
                    }
                }
            });
        }
    }


    /**
     * Data Methods
     */

    public void addChatMessage(@Nullable SocketChatMessage message) {
        // The empty-state view is hidden even when the message is null.
        mRecyclerLayout.hideNoContentView();

        if (message != null) {
            mDataset.add(message);
            // Notifies only the appended position, so the adapter binds just the new row.
            mAdapter.notifyItemInserted(mDataset.size() - 1);

            if (!mUserScrolledChat && mRecyclerLayout.getRecyclerView() != null) {
                // Scrolls to the new last position only while the user has not scrolled up.
                mRecyclerLayout.getRecyclerView().smoothScrollToPosition(mDataset.size() - 1);
            }
        }

        // Remove messages from chat log
        if (mDataset.size() > MAX_CHAT_LOG_SIZE) {

            // Each removal shifts the rest down, so index 0 is removed 25 times and each removal
            // is notified separately as position 0.
            for(int i = 0; i < CHAT_LOG_CHUNK_SIZE; i++) {
                mDataset.remove(0);

                mAdapter.notifyItemRemoved(0);
            }
        }
    }

}
