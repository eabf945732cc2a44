/*
 * Builds a side drawer with two tabs, a chat log and a viewer list, and switches which container
 * is visible when a tab is selected. The chat log is an in-memory list that renderChatLogMessages
 * appends to, trims once it grows past a cap, and keeps scrolled to the end when the user was
 * already there. setChatColors must run before any messages arrive, because it creates the adapter
 * those calls notify. The viewer list is fetched page by page from a stream-specific endpoint
 * through Request.get, using the stream given to setStream. It is reloaded from page one each time
 * the viewers tab is selected or the list is pulled to refresh.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.StreamChatLogListRecyclerAdapter;
import com.dalrador.androidnative.adapters.StreamViewerListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.models.streams.StreamViewersResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ChatColors;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.PreCachingLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class StreamBroadcastRightDrawer extends LinearLayout {
    private static final int CHAT_LOG_TAB = 0;
    private static final int VIEWERS_TAB = 1;
    /**
     * Upper bound on chat log entries; once it is exceeded, the oldest CHAT_LOG_SECTION_SIZE
     * entries are dropped.
     */
    private static final int MAX_CHAT_LOG_SIZE = 300;
    private static final int VIEWER_REQUEST_LIMIT = 20;
    private static final int CHAT_LOG_SECTION_SIZE = 25;
    private TabLayout mTabLayout;
    private RelativeLayout mViewersLayoutContainer;
    private RelativeLayout mChatLogRecyclerViewContainer;
    private RecyclerView mChatLogRecyclerView;
    private RecyclerLayout mViewersListRecyclerLayout;
    private LinearLayout mViewersNoContentLayout;
    private LinearLayout mChatLogNoContentLayout;
    private LinearLayout mChatLogChatDisabledLayout;
    private StreamChatLogListRecyclerAdapter mChatLogAdapter;
    private StreamViewerListRecyclerAdapter mViewersListAdapter;
    /**
     * Backing list shared with mChatLogAdapter; every change to it is followed by the matching
     * notify call on that adapter.
     */
    private ArrayList<SocketChatMessage> mChatLogDataSet;
    /**
     * Backing list handed to mViewersListAdapter at setup; refreshViewersList clears it and
     * getViewers appends to it.
     */
    private ArrayList<Membership> mViewers;
    /**
     * True until the first non-empty batch of chat messages swaps the placeholder out for the
     * recycler view.
     */
    private boolean mChatNoContentShown = true;
    /**
     * Next page to request, starting at 1; getViewers advances it after each successful response.
     */
    private int mCurrentViewersPage = 1;
    @Nullable
    private Stream mStream;

    public StreamBroadcastRightDrawer(@NonNull Context context)
    {
        super(context);
        initView(context);
    }

    public StreamBroadcastRightDrawer(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        initView(context);
    }

    public StreamBroadcastRightDrawer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context c)
    {
        inflate(c, R.layout.broadcast_right_drawer, this);

        mTabLayout = findViewById(R.id.broadcast_right_drawer_tab_layout);
        mViewersLayoutContainer = findViewById(R.id.broadcast_viewer_list_container);
        mChatLogRecyclerViewContainer = findViewById(R.id.broadcast_chat_log_container);
        mChatLogRecyclerView = findViewById(R.id.broadcast_chat_log_recycler_view);
        mViewersListRecyclerLayout = findViewById(R.id.broadcast_viewers_list_recycler_layout);
        mViewersNoContentLayout = findViewById(R.id.broadcast_viewers_list_no_content_layout);
        mChatLogNoContentLayout = findViewById(R.id.broadcast_chat_log_no_content_layout);
        mChatLogChatDisabledLayout = findViewById(R.id.broadcast_chat_log_chat_disabled_layout);
        mViewers = new ArrayList<>();
        mViewersListAdapter = new StreamViewerListRecyclerAdapter(mViewers);

        mViewersListRecyclerLayout.getRecyclerView().setAdapter(mViewersListAdapter);
        // Pull-to-refresh reloads from page one, while reaching the next page appends the
        // following page to the list.
        mViewersListRecyclerLayout.setListener(new RecyclerLayoutListener() {
            @Override
            public void refresh() {
                refreshViewersList();
            }

            @Override
            public void onNextPage() {
                getViewers();
            }
        });

        final PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(c);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (mWindowManager != null) {
            mWindowManager.getDefaultDisplay().getMetrics(displayMetrics);

            // Passes twice the screen height in pixels as extra layout space, e.g. 3840 for a
            // 1920-pixel-tall display; this step is skipped if the window service is unavailable.
            layoutManager.setExtraLayoutSpace(displayMetrics.heightPixels * 2);
        }

        mChatLogRecyclerView.setLayoutManager(layoutManager);
        mChatLogDataSet = new ArrayList<>();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch(tab.getPosition())
                {
                    case CHAT_LOG_TAB:
                        mChatLogRecyclerViewContainer.setVisibility(View.VISIBLE);
                        mViewersLayoutContainer.setVisibility(View.GONE);
                        break;
                    case VIEWERS_TAB:
                        mChatLogRecyclerViewContainer.setVisibility(View.GONE);
                        mViewersLayoutContainer.setVisibility(View.VISIBLE);
                        // Each selection of the viewers tab reloads the list from page one.
                        // Reselecting an already selected tab goes to onTabReselected instead,
                        // which does nothing.
                        refreshViewersList();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Shows the chat-disabled layout in place of both the log and its empty placeholder.
     */
    public void disableChatLog()
    {
        mChatLogNoContentLayout.setVisibility(GONE);
        mChatLogRecyclerView.setVisibility(GONE);
        mChatLogChatDisabledLayout.setVisibility(VISIBLE);
    }

    public void renderChatLogMessages(SocketChatMessage[] chatMessages)
    {
        if (chatMessages.length == 0)
            return;

        // Measured before the new rows are added, so it reflects where the user was reading rather
        // than the updated content.
        final boolean isChatScrolledToBottom = getIsChatScrolledToBottom();

        Collections.addAll(mChatLogDataSet, chatMessages);

        // The new rows start at the old size; e.g. 10 existing plus 3 new notifies positions 10 to
        // 12. This needs the adapter that setChatColors creates.
        mChatLogAdapter.notifyItemRangeInserted(mChatLogDataSet.size() - chatMessages.length, chatMessages.length);

        if (isChatScrolledToBottom)
        {
            // Posted so the scroll happens after the insert is handled. The runnable reads the
            // list size when it runs, which is after any trim below.
            mChatLogRecyclerView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    mChatLogRecyclerView.getLayoutManager().scrollToPosition(mChatLogDataSet.size() - 1);
                }
            });
        }

        if (mChatLogDataSet.size() > MAX_CHAT_LOG_SIZE)
        {
            // Drops the oldest 25 entries once; e.g. 290 plus 15 new gives 305, which is trimmed
            // to 280. Only one section goes per call, so a batch that overshoots the cap by more
            // than 25 leaves the log above it until later calls.
            mChatLogDataSet.removeAll(mChatLogDataSet.subList(0, CHAT_LOG_SECTION_SIZE));
            mChatLogAdapter.notifyItemRangeRemoved(0, CHAT_LOG_SECTION_SIZE);
        }

        // Runs only for the first batch. A disableChatLog call made before that batch is undone
        // here; one made after it stays in effect, because later batches leave visibility alone.
        if (mChatNoContentShown)
        {
            mChatNoContentShown = false;
            mChatLogChatDisabledLayout.setVisibility(View.GONE);
            mChatLogRecyclerView.setVisibility(View.VISIBLE);
            mChatLogNoContentLayout.setVisibility(View.GONE);
        }
    }

    private boolean getIsChatScrolledToBottom()
    {
        // Adds the scroll offset to the view's bottom coordinate and subtracts the total scroll
        // range. E.g. range 2000, bottom 800 and offset 1200 give 0, which counts as at the
        // bottom, while offset 1100 gives -100, which does not.
        int offset = mChatLogRecyclerView.computeVerticalScrollOffset() + mChatLogRecyclerView.getBottom() - mChatLogRecyclerView.computeVerticalScrollRange();

        return offset >= 0;
    }

    public void openChatLog() {
        TabLayout.Tab rightDrawerChatLogTab = mTabLayout.getTabAt(CHAT_LOG_TAB);
        if (rightDrawerChatLogTab != null)
        {
            rightDrawerChatLogTab.select();
        }
    }

    public void scrollChatLogToBottom()
    {
        mChatLogRecyclerView.getLayoutManager().scrollToPosition(mChatLogDataSet.size() - 1);
    }

    public void openViewersList() {
        TabLayout.Tab rightDrawerChatLogTab = mTabLayout.getTabAt(VIEWERS_TAB);
        if (rightDrawerChatLogTab != null)
        {
            rightDrawerChatLogTab.select();
        }
    }

    public void setChatColors(ChatColors chatColors)
    {
        mChatLogAdapter = new StreamChatLogListRecyclerAdapter(mChatLogDataSet, chatColors);

        mChatLogRecyclerView.setAdapter(mChatLogAdapter);
    }

    private void getViewers()
    {
        // Without a stream set through setStream, no request is made and the loader is not shown.
        if (mStream == null)
            return;

        mViewersListRecyclerLayout.showLoader();

        Map<String, Object> params = new HashMap<>();
        params.put("limit", VIEWER_REQUEST_LIMIT);
        params.put("page", mCurrentViewersPage);

        String url;
        // Group streams use the group viewer endpoint, member streams the member endpoint, and any
        // other stream the community endpoint.
        if (mStream.isGroupStream())
        {
            url = Endpoints.getGroupStreamViewers(mStream.getGroupId(), mStream.id);
        }
        else if (mStream.isMemberStream()){
            url = Endpoints.getStreamViewers(mStream.id);
        }else{
            url = Endpoints.getCommunityStreamViewers(mStream.id);
        }

        Request.get(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                StreamViewersResponse streamViewersResponse = Dalrador.mGson.fromJson(response, StreamViewersResponse.class);

                // The no-content view appears when data is missing or the first page is empty; an
                // empty later page keeps the existing list on screen.
                if (streamViewersResponse.data == null || (streamViewersResponse.data.length == 0 && mCurrentViewersPage == 1)) {
                    showViewersListNoContent();
                } else {
                    for (Membership viewer : streamViewersResponse.data) {
                        mViewers.add(viewer);
                    }

                    mViewersListAdapter.notifyDataSetChanged();
                    hideViewersListNoContent();
                }

                // Advances on every success, including empty pages, so the next onNextPage asks
                // for the following page. Failures leave the page unchanged, so a later request
                // repeats it.
                mCurrentViewersPage++;
                mViewersListRecyclerLayout.hideLoader();
                mViewersListRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("onFailure for getViewers.");
                DLog.e(response);
                // A failed request on any page hides the whole list behind the no-content layout.
                showViewersListNoContent();
            }

            @Override
            protected void onFailureCompletion() {
                // Clears the refresh spinner and the loader, the same steps onSuccess takes at its
                // end.
                mViewersListRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
                mViewersListRecyclerLayout.hideLoader();
            }
        });
    }

    private void refreshViewersList()
    {
        // Clears the list and notifies the adapter before resetting the page, so stale rows are
        // not shown while page 1 loads.
        mViewers.clear();
        mViewersListAdapter.notifyDataSetChanged();
        mCurrentViewersPage = 1;
        getViewers();
    }

    public void setStream(Stream stream) {
        mStream = stream;
    }

    private void showViewersListNoContent()
    {
        mViewersListRecyclerLayout.setVisibility(GONE);
        mViewersNoContentLayout.setVisibility(VISIBLE);
    }

    private void hideViewersListNoContent()
    {
        mViewersListRecyclerLayout.setVisibility(VISIBLE);
        mViewersNoContentLayout.setVisibility(GONE);
    }
}
