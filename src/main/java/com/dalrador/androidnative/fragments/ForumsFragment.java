/*
 * Shows a paged list of forums, optionally narrowed by a filter, and keeps the list current from
 * local broadcasts. onCreate picks a default filter and initialize triggers the first load.
 * getData sends the filter's query value with each page request, and renderData appends the
 * results to mDataset, which the adapter reads. A filter-selected broadcast swaps the filter and
 * reloads from scratch, while forum updated and deleted broadcasts edit single rows. If the filter
 * view is disabled before initialize, the all-forums filter replaces the default and the selector
 * is hidden.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.FilterSelectActivity;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.adapters.ForumsListRecyclerAdapter;
import com.dalrador.androidnative.enums.FilterSelectTypes;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Filter;
import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.models.responses.ForumsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.FilterUtils;
import com.dalrador.androidnative.views.FilterSelectView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import okhttp3.Headers;

public class ForumsFragment extends RecyclerDalradorFragment {

    /**
     * Page size, copied into the inherited mLoadLimit in onCreate.
     */
    public static final int LOAD_LIMIT = 20;
    private ArrayList<Forum> mDataset;
    private FilterSelectView mFilterSelectView;
    @Nullable
    private Filter mCurrentFilter;
    /**
     * Read only in initialize's first run, so disableFilterView has an effect only when called
     * before that.
     */
    private boolean mIsFilterViewDisabled = false;

    private BroadcastReceiver mFilterSelectedReceiver;
    private BroadcastReceiver mForumUpdatedReceiver;
    private BroadcastReceiver mForumDeletedReceiver;

    /**
     * Creates a new instance.
     */
    public static ForumsFragment newInstance() {
        return new ForumsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDataset = new ArrayList<>();
        mAdapter = new ForumsListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        // Without a context no default is chosen and mCurrentFilter stays null.
        if (getContext() != null) {
            mCurrentFilter = FilterUtils.getDefaultForumFilter(getContext());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forums, container, false);

        mRecyclerLayout = (RecyclerLayout) v.findViewById(R.id.forums_recycler_layout);
        mFilterSelectView = (FilterSelectView) v.findViewById(R.id.forum_filter_select_view);
        // initViews uses mRecyclerLayout and mFilterSelectView, so both lookups must come first.
        initViews();
        finishViewInit();

        // Receivers are created and registered on each onCreateView; those from an earlier view
        // are unregistered first, and the last ones are unregistered in onDestroy.
        if (getContext() != null && mFilterSelectedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFilterSelectedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mForumUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mForumDeletedReceiver);
        }
        mFilterSelectedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The chosen filter arrives as JSON in the "data" extra and replaces the current
                // one through handleForumFilterSelected.
                Filter filter = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Filter.class);
                handleForumFilterSelected(filter);
            }
        };
        mForumUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra parses to null, and the update is then skipped.
                Forum forum = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Forum.class);
                if (forum != null) {
                    handleForumUpdated(forum);
                }
            }
        };
        mForumDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Forum forum = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Forum.class);
                if (forum != null) {
                    handleForumDeleted(forum.id);
                }
            }
        };
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mFilterSelectedReceiver, new IntentFilter("com.dalrador.forum.filter.selected"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mForumUpdatedReceiver, new IntentFilter("com.dalrador.forum.updated"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mForumDeletedReceiver, new IntentFilter("com.dalrador.forum.deleted"));
        }

        return v;
    }

    /**
     * Initialize the fragment. Get the data from the server if it is needed.
     */
    @Override
    public void initialize() {
        if (!mIsInitialized) {
            mIsInitialized = true;

            // Replaces whatever filter onCreate chose before the first request, so the initial
            // load lists all forums.
            if (mIsFilterViewDisabled) {
                mFilterSelectView.setVisibility(View.GONE);
                mCurrentFilter = FilterUtils.getAllForumsFilter(getContext());
            }
            getData();
        }
    }

    @Override
    public void onDestroy() {
        // The three receivers are unregistered before the base class's onDestroy runs.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mFilterSelectedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mForumUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mForumDeletedReceiver);
        }

        super.onDestroy();
    }

    /**
     * Initialize the view components.
     */
    private void initViews() {
        if (getContext() != null && mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration
                    .Builder(getContext())
                    .showLastDivider()
                    .colorResId(R.color.divider_light_grey)
                    .build());
        }
        // Anonymous users get no filter selector, but the default filter from onCreate is still
        // sent with requests.
        if (Dalrador.isUserAnonymous()) {
            mFilterSelectView.setVisibility(View.GONE);
        } else {
            if (mCurrentFilter != null) {
                mFilterSelectView.setText(mCurrentFilter.displayName);
            }
            mFilterSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // Opens the filter picker with the current filter and the forum filter
                        // type.
                        getActivity().startActivity(FilterSelectActivity.newIntent(
                                getContext(),
                                mCurrentFilter,
                                FilterSelectTypes.FORUMS
                        ));
                    }
                }
            });
        }
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_forums;
    }

    @Override
    public void getData() {
        super.getData();

        // Get the request results from the API server.
        final String endpoint = getResources().getString(R.string.get_forums);
        // Adds the filter to the map from the inherited getBaseRequestParams; without a filter the
        // key is absent.
        Map<String, Object> params = getBaseRequestParams();
        if (mCurrentFilter != null) {
            params.put("filters", mCurrentFilter.queryValue);
        }

        Request.get(getContext(), endpoint, params, new CustomHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                renderData(Dalrador.mGson.fromJson(rawJsonResponse, ForumsResponse.class));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, @Nullable String errorResponse) {
                // The callback may arrive after detaching. getResources needs an attached
                // fragment, so the error is reported only while a context exists.
                if (getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, errorResponse, getResources().getString(R.string.get_forums_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Find the {@code Forum} with the given ID in the data set.
     *
     * @param id the ID of the {@code Forum} to find
     * @return the discovered {@code Forum} if found; null otherwise
     */
    @Nullable
    private Forum findForumWithId(int id) {
        // Linear scan returning the first forum with this ID, or null when none matches or the
        // list is empty.
        int datasetSize = mDataset.size();
        for (int i = 0; i < datasetSize; i++) {
            if (mDataset.get(i).id == id) {
                return mDataset.get(i);
            }
        }
        return null;
    }

    /**
     * Render the data returned.
     *
     * @param forumsResponse the response containing the feed data to render
     */
    private void renderData(ForumsResponse forumsResponse) {
        // Appends the page to earlier ones; refresh is what empties the list first.
        mDataset.addAll(Arrays.asList(forumsResponse.data));
        mAdapter.notifyDataSetChanged();
        finishRenderData(forumsResponse);
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public void refresh() {
        // The loader is shown at once, even while waiting for an earlier load to finish.
        mRecyclerLayout.showLoader();
        // Clearing during a load would let the pending response append to the freshly emptied
        // list, so instead this retries every 100 ms until loading ends. new Handler() binds to
        // the calling thread's looper, so the retries run on that thread.
        if (!mRecyclerLayout.isLoadingData()) {
            super.refresh();
            mDataset.clear();
            mAdapter.notifyDataSetChanged();
            getData();
        } else {
            new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                },
                100L
            );
        }
    }

    /**
     * Handle creation of a new {@code Forum}.
     *
     * @param forum the new {@code Forum} to add to the feed
     */
    private void handleForumCreated(Forum forum) {
        // Inserts at the top and notifies only that position.
        mDataset.add(0, forum);
        mAdapter.notifyItemInserted(0);
    }

    /**
     * Handle a deleted {@code Forum} by removing it from the feed.
     *
     * @param id the ID of the deleted {@code Forum}
     */
    private void handleForumDeleted(int id) {
        Forum forum = findForumWithId(id);
        if (forum != null) {
            // indexOf recovers the position of the element found by ID, for both remove and
            // notifyItemRemoved.
            int index = mDataset.indexOf(forum);
            mDataset.remove(index);
            mAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Replace the {@code Forum} in the data set that has the same ID as the given
     * {@code Forum} to update.
     *
     * @param forum the {@code Forum} containing the data to update
     */
    private void handleForumUpdated(Forum forum) {
        Forum origForum = findForumWithId(forum.id);
        if (origForum != null) {
            // The position is found again with indexOf so the row can be replaced and redrawn in
            // place.
            int index = mDataset.indexOf(origForum);
            mDataset.set(index, forum);
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Handle the selection of a filter value.
     *
     * @param filter the {@code Filter} the user selected
     */
    private void handleForumFilterSelected(Filter filter) {
        // Compares references, not contents. Every broadcast filter is a freshly parsed object, so
        // a non-null filter always passes and the list reloads, even if it is the same choice.
        if (mCurrentFilter != filter) {
            mCurrentFilter = filter;
            mFilterSelectView.setText(filter.displayName);
            refresh();
        }
    }

    /**
     * Signal that the filter view should be disabled.
     */
    public void disableFilterView() {
        // Only records the choice; initialize applies it on its first run.
        mIsFilterViewDisabled = true;
    }

    /**
     * Handle when an action occurs that wants the fragment to respond to the hardware back button.
     */
    public void handleBackButtonPressed() {
        // At the top of the list (offset 0 or less), the back press goes to HomeActivity with the
        // close-app flag set. Otherwise the list scrolls smoothly back to the top and nothing else
        // happens.
        if (mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0) {
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity)getActivity()).setShouldCloseAppOnBackPressed(true);
                ((HomeActivity)getActivity()).onBackPressed();
            }
        } else {
            mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
        }
    }
}
