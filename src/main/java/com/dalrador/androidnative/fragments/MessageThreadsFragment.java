/*
 * Shows message threads fetched in a single request and keeps the list current through local
 * broadcasts for thread create, update and delete. The floating button and the no-content action
 * button both open the thread creation screen. initViews runs on every view creation: it sets up
 * the divider, the buttons and a fresh set of receivers. It also releases the set registered for
 * the earlier view. The latest set is released in onDestroy. getData appends results, and refresh
 * clears the list before reloading.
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
import com.dalrador.androidnative.activities.MessageThreadCreateActivity;
import com.dalrador.androidnative.adapters.MessageThreadsListRecyclerAdapter;
import com.dalrador.androidnative.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.MessageThread;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.PermissionUtils;
import com.github.clans.fab.FloatingActionButton;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class MessageThreadsFragment extends RecyclerDalradorFragment {
    /**
     * Page size, handed to the inherited mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;

    private FloatingActionButton mFab;
    /**
     * Rows the adapter was built with; each handler edits this list and then notifies the adapter.
     */
    private ArrayList<MessageThread> mDataset;
    private BroadcastReceiver mMessageThreadCreatedReceiver;
    private BroadcastReceiver mMessageThreadDeletedReceiver;
    private BroadcastReceiver mMessageThreadUpdatedReceiver;

    public MessageThreadsFragment() {}

    public static MessageThreadsFragment newInstance() {
        return new MessageThreadsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataset = new ArrayList<>();
        mAdapter = new MessageThreadsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_threads, container, false);

        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.message_threads_recycler_layout);
        mFab = (FloatingActionButton) view.findViewById(R.id.message_threads_list_fab);
        // The button is handed to the layout so that it can coordinate the button with list
        // scrolling.
        mRecyclerLayout.coordinateScrollingWithFab(mFab);

        initViews();
        finishViewInit();

        return view;
    }

    @Override
    public void initialize() {
        // The guard makes the first load happen once; later reloads go through refresh.
        if (!mIsInitialized) {
            mIsInitialized = true;

            getData();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the receivers registered by the most recent initViews.
        super.onDestroy();

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadDeletedReceiver);
        }
    }

    private void initViews() {
        if (getContext() != null) {
            // The divider inset is 16 dp converted to pixels with Dalrador.mDensity, so a density
            // of 2.0 gives 32 px.
            mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(getContext()).showLastDivider().colorResId(R.color.divider_black).margin((int) (16 * Dalrador.mDensity)).build());
        }

        // The create button in the empty view appears only when PermissionUtils.canMessage returns
        // true, and renderData hides it again for anonymous users.
        if (PermissionUtils.canMessage()) {
            mRecyclerLayout.showNoContentViewActionButton();
        }

        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                openMessageThreadCreateActivity();
            }
        });

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageThreadCreateActivity();
            }
        });

        // Anonymous users get no floating button.
        if (Dalrador.isUserAnonymous()) {
            mFab.setVisibility(View.GONE);
        }

        // A set registered with an earlier view is released before the new one is registered.
        if (mMessageThreadCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageThreadDeletedReceiver);
        }
        // Fresh receiver objects are made for each view, and the fields always hold the latest set
        // so that onDestroy can release it.
        mMessageThreadCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MessageThread messageThread = Dalrador.mGson.fromJson(intent.getStringExtra("data"), MessageThread.class);
                handleMessageThreadCreated(messageThread);
            }
        };
        mMessageThreadUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MessageThread messageThread = Dalrador.mGson.fromJson(intent.getStringExtra("data"), MessageThread.class);
                handleMessageThreadUpdated(messageThread);
            }
        };
        mMessageThreadDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                MessageThread messageThread = Dalrador.mGson.fromJson(intent.getStringExtra("data"), MessageThread.class);
                // Only the id of the deleted thread is used.
                handleMessageThreadDeleted(messageThread.id);
            }
        };

        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageThreadCreatedReceiver, new IntentFilter("com.dalrador.message.thread.created"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageThreadUpdatedReceiver, new IntentFilter("com.dalrador.message.thread.updated"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageThreadDeletedReceiver, new IntentFilter("com.dalrador.message.thread.deleted"));
    }

    @Override
    public void getData() {
        super.getData();

        // No cursor is added, so every request asks for the same list from the start.
        Map<String, Object> params = getBaseRequestParams();

        Request.get(
                getContext(),
                Endpoints.getMessageThreads,
                params,
                new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String response) {
                        // Gson returns null for an empty body, and then nothing is rendered and
                        // the loader stays as it was.
                        if (Dalrador.mGson.fromJson(response, MessageThread[].class) != null) {
                            MessageThread[] messageThreads = Dalrador.mGson.fromJson(response, MessageThread[].class);
                            renderData(messageThreads);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String response) {
                        if (getContext() != null) {
                            onGetDataFailure(
                                    Endpoints.getMessageThreads,
                                    statusCode,
                                    response,
                                    getResources().getString(R.string.get_messages_error)
                            );
                        }
                    }

                    @Override
                    protected void onFailureCompletion() {
                        onGetDataFailureComplete();
                    }
                }
        );
    }

    private void renderData(MessageThread[] messageThreads) {
        if (messageThreads != null) {
            // New threads are appended; refresh clears the list beforehand so a reload does not
            // duplicate rows.
            Collections.addAll(mDataset, messageThreads);
        }

        mAdapter.notifyDataSetChanged();
        mRecyclerLayout.setLoadingData(false);

        mRecyclerLayout.hideLoader();

        // This is decided on the total after the append, so the empty view shows only when no
        // threads are loaded.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }

        // This runs after showNoContentView, so anonymous users see the empty view without the
        // create button.
        if (Dalrador.isUserAnonymous()) {
            mRecyclerLayout.hideNoContentViewActionButton();
        }
    }

    @Override
    public void onNextPage() {}

    private void openMessageThreadCreateActivity() {
        startActivity(MessageThreadCreateActivity.newIntent(getContext()));
    }

    @Override
    public void refresh() {
        // The list is cleared and the adapter told before getData, so the reloaded threads replace
        // the old rows instead of being added after them.
        super.refresh();

        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    private void handleMessageThreadCreated(MessageThread messageThread) {
        // If a "created" thread is already listed, it is moved to the top with the new data;
        // otherwise it is inserted at the top.
        for (MessageThread mt : mDataset) {
            if (mt.id.equals(messageThread.id)) {
                mDataset.remove(mt);
                mDataset.add(0, messageThread);
                mAdapter.notifyDataSetChanged();

                if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
                    mRecyclerLayout.getRecyclerView().scrollToPosition(0);
                }

                // Returning right after the remove stops the for-each loop from going on over a
                // modified list, which would throw ConcurrentModificationException.
                return;
            }
        }

        mDataset.add(0, messageThread);
        mAdapter.notifyItemInserted(0);

        if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().scrollToPosition(0);
        }
    }

    private void handleMessageThreadDeleted(String id) {
        for (MessageThread mt : mDataset) {
            // Ids are strings, so they are compared with equals, and indexOf gives the position
            // the adapter needs.
            if (mt.id.equals(id)) {
                int index = mDataset.indexOf(mt);
                mDataset.remove(index);
                mAdapter.notifyItemRemoved(index);
                // Breaking right after the removal ends the for-each before it can continue over
                // the changed list.
                break;
            }
        }
    }

    private void handleMessageThreadUpdated(MessageThread messageThread) {
        for (MessageThread mt: mDataset) {
            if (mt.id.equals(messageThread.id)) {
                int index = mDataset.indexOf(mt);
                mDataset.set(index, messageThread);
                // Only the changed row is redrawn, and it keeps its position.
                mAdapter.notifyItemChanged(index);
                break;
            }
        }
    }

    public boolean isScrolledToTop() {
        // An offset of zero or less counts as being at the top.
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_message_threads;
    }
}
