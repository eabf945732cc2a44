/*
 * Shows a paged list of groups from the server for the selected filter, and keeps that list in
 * step with local broadcasts about groups created, updated or left, or about a new filter being
 * chosen. onCreate builds the dataset and adapter once. onCreateView binds the views and registers
 * four receivers, and onDestroy unregisters them. initialize runs the first load only once.
 * getData picks an endpoint from the filter and renderData appends each page, while refresh clears
 * the list and loads again. The broadcast handlers edit mDataset in place and notify the adapter
 * of only the rows they touch.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.FilterSelectActivity;
import com.dalrador.androidnative.activities.GroupCreateActivity;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.adapters.GroupsListRecyclerAdapter;
import com.dalrador.androidnative.enums.FilterSelectTypes;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Filter;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.responses.GroupsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.FilterUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.views.FilterSelectView;
import com.github.clans.fab.FloatingActionButton;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import okhttp3.Headers;

public class GroupsFragment extends RecyclerDalradorFragment {

    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * Backing list shared with the adapter by reference, so every change here must be followed by
     * an adapter notify call or the RecyclerView will show stale rows.
     */
    private ArrayList<Group> mDataset;
    /**
     * Read only in initialize, so disableFilterSelectView must be called before the first
     * initialize to have any effect.
     */
    private boolean mIsFilterViewDisabled = false;
    /**
     * Its queryValue is sent with every request. It starts as the default groups filter from
     * initViews, and initialize or the filter-selected broadcast can replace it.
     */
    private Filter mCurrentFilter;
    /**
     * The four receivers are rebuilt for each new view and kept in fields so they can be
     * unregistered when the next view is created and in onDestroy.
     */
    private BroadcastReceiver mGroupCreatedReceiver;
    private BroadcastReceiver mGroupUpdatedReceiver;
    private BroadcastReceiver mGroupLeftReceiver;
    private BroadcastReceiver mGroupFilterSelectedReceiver;

    private FilterSelectView mFilterSelectView;
    private FloatingActionButton mFab;

    public static GroupsFragment newInstance() {
        return new GroupsFragment();
    }

    /**
     * The dataset and adapter are created here rather than in onCreateView, so loaded rows outlive
     * a destroyed and recreated view.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataset = new ArrayList<>();
        mAdapter = new GroupsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups, container, false);

        //Setup views
        mRecyclerLayout = (RecyclerLayout) rootView.findViewById(R.id.group_recycler_layout);
        mFilterSelectView = (FilterSelectView) rootView.findViewById(R.id.groups_filter_select_view);
        mFab = (FloatingActionButton) rootView.findViewById(R.id.group_create_fab);
        // initViews uses mRecyclerLayout, mFilterSelectView and mFab, so the three lookups above
        // must come first. It returns early when there is no context.
        initViews();
        finishViewInit();

        // A set registered with an earlier view is released before the new one is registered.
        if (getContext() != null && mGroupUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGroupCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGroupUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGroupLeftReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGroupFilterSelectedReceiver);
        }

        //Listen for group change broadcasts
        mGroupUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each receiver expects its payload as JSON in the "data" extra and parses it with
                // the shared Gson instance.
                Group group = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Group.class);
                handleGroupUpdated(group);
            }
        };

        mGroupLeftReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Group group = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Group.class);
                handleGroupLeft(group);
            }
        };

        mGroupCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Group group = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Group.class);
                handleGroupCreated(group);
            }
        };

        mGroupFilterSelectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Filter filter = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Filter.class);
                handleGroupFilterSelected(filter);
            }
        };

        // Registering through LocalBroadcastManager means only broadcasts sent inside this app
        // process reach these receivers.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGroupCreatedReceiver, new IntentFilter("com.dalrador.group.created"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGroupUpdatedReceiver, new IntentFilter("com.dalrador.group.updated"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGroupLeftReceiver, new IntentFilter("com.dalrador.group.left"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mGroupFilterSelectedReceiver, new IntentFilter("com.dalrador.group.filter.selected"));
        }

        return rootView;
    }

    @Override
    public void initialize() {
        // This guard makes the first load happen once, even if initialize is called again later.
        if(!mIsInitialized) {
            mIsInitialized = true;

            // With the selector hidden, the list uses the all-groups filter instead of the default
            // one set in initViews.
            if (mIsFilterViewDisabled) {
                mFilterSelectView.setVisibility(View.GONE);
                if (getContext() != null) {
                    mCurrentFilter = FilterUtils.getAllGroupsFilter(getContext());
                }
            }

            getData();
        }
    }

    /**
     * Pairs with the registration in onCreateView and releases the same four receiver objects that
     * were last registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGroupCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGroupUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGroupLeftReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mGroupFilterSelectedReceiver);
        }
    }

    /**
     * Sets up the row dividers, the filter selector and the create button. The divider margin is
     * 16 dp converted to pixels, for example 16 * 2.0 density = 32 px.
     */
    private void initViews() {

        if (getContext() == null) {
            return;
        }

        mRecyclerLayout.getRecyclerView().addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .showLastDivider()
                        .colorResId(R.color.divider_black)
                        .margin((int) (16 * Dalrador.mDensity))
                        .build()
        );

        mCurrentFilter = FilterUtils.getDefaultGroupsFilter(getContext());
        // Anonymous users never see the selector, but mCurrentFilter still holds the default, so
        // requests still carry a filter.
        if (Dalrador.isUserAnonymous()) {
            mFilterSelectView.setVisibility(View.GONE);
        } else {
            mFilterSelectView.setText(mCurrentFilter.displayName);
            // Tapping opens the filter chooser with the current filter. The user's choice comes
            // back as the filter-selected broadcast, which handleGroupFilterSelected handles.
            mFilterSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().startActivity(FilterSelectActivity.newIntent(getContext(), mCurrentFilter, FilterSelectTypes.GROUPS));
                    }
                }
            });
        }

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(GroupCreateActivity.newIntent(getContext()));
            }
        });

        // The button is shown only to users allowed to create groups, and only then is it linked
        // to the list's scrolling.
        if (PermissionUtils.canCreateGroups()) {
            mFab.setVisibility(View.VISIBLE);

            if (mRecyclerLayout != null) {
                mRecyclerLayout.coordinateScrollingWithFab(mFab);
            }
        } else {
            mFab.setVisibility(View.GONE);
        }
    }

    /**
     * Paging parameters come from the base class, and the filter's queryValue is added to them. A
     * value of "community" uses the general groups endpoint, and any other value uses the member
     * groups endpoint.
     */
    @Override
    protected void getData() {
        super.getData();
        final Map<String, Object> requestParams = getBaseRequestParams();
        requestParams.put("filter", mCurrentFilter.queryValue);
        final String endpoint;
        if (mCurrentFilter.queryValue.equals("community")) {
            endpoint = Endpoints.getGroups;
        } else {
            endpoint = Endpoints.getMemberGroups;
        }
        Request.get(
                getContext(),
                endpoint,
                requestParams,
                new CustomHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        // Parses the body into GroupsResponse and appends it through renderData.
                        renderData(Dalrador.mGson.fromJson(responseString, GroupsResponse.class));
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String responseString) {
                        // Failure reporting is skipped when the fragment has no context, for
                        // example when it was detached before the reply arrived.
                        if (getContext() != null) {
                            onGetDataFailure(endpoint, statusCode, responseString, getResources().getString(R.string.get_groups_error));
                            Toast.makeText(getContext(), getResources().getString(R.string.get_groups_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    protected void onFailureCompletion() {
                        onGetDataFailureComplete();
                    }
                }
        );

    }

    /**
     * Appends the page to the end of mDataset. An empty page adds no rows but still goes to
     * finishRenderData along with the whole response.
     */
    private void renderData(GroupsResponse groupsResponse) {

        if (groupsResponse.data.length != 0) {
            Collections.addAll(mDataset, groupsResponse.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(groupsResponse);
    }

    /**
     * The next page reuses getData, and the base class's paging parameters decide which page is
     * fetched.
     */
    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * While a load is running, this re-checks every 100 ms and does nothing else, so a late page
     * cannot be appended onto a list that was just cleared. Only when no load is running does it
     * reset the base state, clear the rows and fetch again.
     */
    @Override
    public void refresh() {
        // The loader is shown before the check, so it stays visible through any wait.
        mRecyclerLayout.showLoader();
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            // Wait for loading data to finish before beginning to refresh
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            }, 100);
        }

    }

    /**
     * A new group goes in at index 0 and the list scrolls to it, so the new row is visible at
     * once.
     */
    private void handleGroupCreated(Group group) {
        mDataset.add(0, group);
        mAdapter.notifyItemInserted(0);
        if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().scrollToPosition(0);
        }
    }

    /**
     * Replaces the first row whose id matches with the received object and notifies only that row.
     * A group that is not in the list is ignored.
     */
    private void handleGroupUpdated(Group group) {

        for (Group localGroup : mDataset) {
            if (localGroup.id == group.id) {
                // Replace group with updated group
                mDataset.set(mDataset.indexOf(localGroup), group);
                mAdapter.notifyItemChanged(mDataset.indexOf(group));
                break;
            }
        }

    }

    /**
     * Leaving a group is handled as an update: the row stays, but its contents are replaced with
     * the group data from the broadcast.
     */
    private void handleGroupLeft(Group group) {
        handleGroupUpdated(group);
    }

    /**
     * Shows the new filter's name in the selector, then reloads through refresh, which waits for
     * any load still running.
     */
    private void handleGroupFilterSelected(Filter newFilter) {

        mCurrentFilter = newFilter;
        mFilterSelectView.setText(mCurrentFilter.displayName);
        refresh();

    }

    /**
     * Takes effect only if called before initialize.
     */
    public void disableFilterSelectView() {
        mIsFilterViewDisabled = true;
    }

    /**
     * When the list is already at the top (offset 0 or less), the back press tells HomeActivity to
     * close the app. Otherwise the list scrolls to the top, so a second back press is needed to
     * close.
     */
    public void handleBackButtonPressed() {

        if (mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0) {

            // Send close app event
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setShouldCloseAppOnBackPressed(true);
                ((HomeActivity) getActivity()).onBackPressed();
            }

        } else {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_groups;
    }

}
