/*
 * Shows a paged list of announcements, either for one group or for all groups, and keeps it
 * current from local broadcasts about created, updated and deleted announcements. newInstance
 * stores the group as JSON in the arguments, and onCreate parses it back and builds the dataset
 * and adapter. onCreateView inflates the list and a detached floating action button, wires them
 * up, and registers the three receivers once; onDestroy unregisters them. getData picks the
 * endpoint from mGroup, and renderData appends each response to mDataset. refresh clears the list
 * before fetching again, and the broadcast handlers edit mDataset in place, each followed by an
 * adapter notify call.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AnnouncementCreateActivity;
import com.dalrador.androidnative.adapters.AnnouncementListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.responses.AnnouncementsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;
import com.github.clans.fab.FloatingActionButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Headers;

public class AnnouncementsFragment extends RecyclerDalradorFragment {
    /**
     * Argument key under which newInstance writes the group as JSON and onCreate reads it back.
     */
    private final static String KEY_GROUP = "group";

    /**
     * The list given to the adapter in onCreate; it is never reassigned afterwards, and every edit
     * to it is paired with an adapter notify call.
     */
    private ArrayList<Announcement> mDataset;

    /**
     * Null means all groups; it chooses the endpoint in getData, the permission checks, and the
     * group passed to the create screen.
     */
    @Nullable private Group mGroup;
    private FloatingActionButton mFab;
    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private final int LOAD_LIMIT = 20;

    private BroadcastReceiver mAnnouncementCreatedReceiver;
    private BroadcastReceiver mAnnouncementUpdatedReceiver;
    private BroadcastReceiver mAnnouncementDeletedReceiver;
    /**
     * Read only in initViews, so hideFloatingActionButton has an effect only if it is called
     * before onCreateView.
     */
    private boolean mShouldDisplayFab = true;

    public static AnnouncementsFragment newInstance(@Nullable Group group) {
        Bundle args = new Bundle();
        // Gson writes a null group as the JSON text null, and fromJson in onCreate turns that back
        // into null, so the all-groups case survives the round trip.
        args.putString(KEY_GROUP, Dalrador.mGson.toJson(group));
        AnnouncementsFragment fragment = new AnnouncementsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasFloatingActionMenu(true);
        // Arguments are read on every create, including after a restore; a null group sends
        // requests to the all-groups endpoint.
        if (getArguments() != null && getArguments().getString(KEY_GROUP) != null) {
            mGroup = Dalrador.mGson.fromJson(getArguments().getString(KEY_GROUP), Group.class);
        }

        mDataset = new ArrayList<>();
        // Dataset and adapter are built once per fragment instance, not per view, so loaded rows
        // survive a view being rebuilt.
        mAdapter = new AnnouncementListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_announcements, container, false);
        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.announcements_recycler_layout);

        // Inflated with no parent, so the button is not part of this fragment's layout;
        // getFloatingActionMenu hands it out.
        mFab = (FloatingActionButton) getLayoutInflater().inflate(R.layout.floating_action_button_announcements, null);

        // initViews needs both mRecyclerLayout and mFab assigned above, hence the order.
        initViews();
        finishViewInit();

        // Receivers are registered once, and only when a context exists; onDestroy skips the null
        // ones, so a view created without a context leaves nothing to unregister.
        if (getContext() != null && mAnnouncementCreatedReceiver == null) {
            mAnnouncementCreatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each receiver expects the announcement as JSON in the "data" extra.
                    Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    handleAnnouncementCreated(announcement);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mAnnouncementCreatedReceiver,
                new IntentFilter("com.dalrador.announcement.created")
            );

            mAnnouncementUpdatedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    handleAnnouncementUpdated(announcement);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mAnnouncementUpdatedReceiver,
                new IntentFilter("com.dalrador.announcement.updated")
            );

            mAnnouncementDeletedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Announcement announcement = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Announcement.class);
                    // Deletion only needs the id; the rest of the parsed announcement is ignored.
                    handleAnnouncementDeleted(announcement.id);
                }
            };

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mAnnouncementDeletedReceiver,
                new IntentFilter("com.dalrador.announcement.deleted")
            );
        }

        return view;
    }

    /**
     * Returns early without an activity, which leaves the button with no click listener and its
     * inflated visibility.
     */
    private void initViews() {
        if (getActivity() == null) {
            return;
        }

        if (mRecyclerLayout != null) {
            mRecyclerLayout.getRecyclerView().addItemDecoration(
                new FeedDividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL)
            );
        }

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }

                getActivity().startActivity(AnnouncementCreateActivity.newIntent(getActivity(), mGroup));
            }
        });

        // The button is shown only if it was not hidden beforehand and the current group allows
        // creating announcements; otherwise it is removed from layout with GONE.
        if (mShouldDisplayFab && PermissionUtils.canCreateAnnouncement(mGroup)) {
            mRecyclerLayout.coordinateScrollingWithFab(mFab);
            mFab.setVisibility(View.VISIBLE);
        } else {
            mFab.setVisibility(View.GONE);
        }
    }

    /**
     * Receivers are unregistered here rather than when the view is destroyed, matching their
     * one-time registration; with no context, the method returns before any unregister call.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getContext() == null) {
            return;
        }

        if (mAnnouncementCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementCreatedReceiver);
        }

        if (mAnnouncementUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementUpdatedReceiver);
        }

        if (mAnnouncementDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mAnnouncementDeletedReceiver);
        }
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    public void initialize() {
        // Sets the flag read by isInitialized, then starts the first load.
        mIsInitialized = true;
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> requestParams = getBaseRequestParams();
        // For a group, its id is substituted into the group endpoint format string; otherwise the
        // plain all-announcements endpoint is used.
        String endpoint = mGroup != null ? String.format(getResources().getString(R.string.get_group_announcements), mGroup.id) : getResources().getString(R.string.get_announcements);

        Request.get(getContext(), endpoint, requestParams, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                renderData(Dalrador.mGson.fromJson(responseBody, AnnouncementsResponse.class));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String errorResponse) {
                // The fragment may already be detached when the response arrives, and getResources
                // needs a context.
                if (getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, errorResponse, getResources().getString(R.string.get_announcements_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * A null or empty page leaves the list unchanged, but the response still goes to
     * finishRenderData.
     */
    private void renderData(AnnouncementsResponse response) {
        if (response.data != null && response.data.length != 0) {
            mDataset.addAll(Arrays.asList(response.data));
            mAdapter.notifyDataSetChanged();
        }
        finishRenderData(response);
    }

    @Nullable
    @Override
    public View getFloatingActionMenu() {
        // Depends only on the permission check, not on mShouldDisplayFab.
        if (PermissionUtils.canCreateAnnouncement(mGroup)) {
            return mFab;
        }
        return null;
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_announcements;
    }

    @Override
    public void refresh() {
        super.refresh();

        // Cleared before fetching, so the first page is not appended after the old rows.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    /**
     * Negative positions are ignored. The position indexes the RecyclerView's attached children,
     * not the adapter, so a position not on screen after the 500 ms delay is skipped.
     */
    private void scrollToIndexInRecyclerView(final int scrollToPosition) {
        // Negative positions are ignored.
        if (scrollToPosition < 0) {
            return;
        }

        // Nudge the list up first, then scroll to the item once layout has settled.
        mRecyclerLayout.getRecyclerView().scrollBy(0, -100);

        // The delay lets the insert and the upward nudge lay out before the child is measured.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                View child = mRecyclerLayout.getRecyclerView().getChildAt(scrollToPosition);
                if (child == null) {
                    return;
                }
                child.getHitRect(rect);

                // A positive top means the child starts below the list's top edge; for example,
                // top 40 scrolls the list 40 px so that the child lines up with the top.
                if (rect.top > 0) {
                    mRecyclerLayout.getRecyclerView().smoothScrollBy(0, rect.top);
                } else {
                    mRecyclerLayout.getRecyclerView().smoothScrollToPosition(scrollToPosition);
                }
            }
        }, 500);
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    public void hideFloatingActionButton() {
        this.mShouldDisplayFab = false;
    }

    /**
     * The new announcement goes to the head of the list, then the list scrolls so it is visible.
     */
    private void handleAnnouncementCreated(Announcement announcement) {
        mDataset.add(0, announcement);
        mAdapter.notifyItemInserted(0);
        scrollToIndexInRecyclerView(0);
    }

    /**
     * Replaces the first entry whose int id matches; if no loaded entry matches, nothing changes.
     */
    private void handleAnnouncementUpdated(Announcement announcement) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i).id == announcement.id) {
                mDataset.set(i, announcement);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Removes by index at the first match and returns at once, so the stale size is never used
     * after the removal; notifyItemRemoved lets the adapter animate just that row.
     */
    private void handleAnnouncementDeleted(int id) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i).id == id) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                return;
            }
        }
    }

    /**
     * True when the vertical scroll offset is zero or below, meaning the list is at its top.
     */
    public boolean isScrolledToTop() {
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }
}
