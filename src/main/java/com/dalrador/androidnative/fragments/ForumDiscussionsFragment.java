/*
 * Shows the discussions of one forum as a paged list below a header view for that forum, and keeps
 * the list in step with local broadcasts. setForum supplies the forum. getData does nothing until
 * a forum is set; after that it requests one page for that forum's ID, and renderData appends the
 * result to mDataset, the list the adapter was built on. Created, updated and deleted discussion
 * broadcasts edit mDataset in place and notify the adapter per item, while forum broadcasts
 * refresh the header or close the host activity. Receivers are registered when the view is built
 * and dropped in onDestroy.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ForumDiscussionCreateActivity;
import com.dalrador.androidnative.adapters.ForumDiscussionsListRecyclerAdapter;
import com.dalrador.androidnative.enums.ContentAction;
import com.dalrador.androidnative.interfaces.NoContentActionButtonListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.models.responses.ForumDiscussionsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ForumDiscussionColorUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.views.ForumView;
import com.github.clans.fab.FloatingActionButton;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.Headers;

/**
 * Displays list of forum discussions.
 */
public class ForumDiscussionsFragment extends RecyclerDalradorFragment {

    /**
     * Page size. onCreate copies it into the inherited mLoadLimit, so changing this field after
     * onCreate does not alter mLoadLimit.
     */
    public int LOAD_LIMIT = 20;
    private ForumView mForumHeaderView;
    /**
     * Backing list shared with the adapter. Every change here must be followed by an adapter
     * notify call, or the list view shows stale rows.
     */
    private ArrayList<ForumDiscussion> mDataset;
    private FloatingActionButton mFab;
    /**
     * Stays null until setForum is called; while it is null, getData loads nothing and both create
     * actions do nothing.
     */
    @Nullable
    private Forum mForum;
    /**
     * The five receivers are rebuilt on each initViews and kept in fields so they can be
     * unregistered later.
     */
    private BroadcastReceiver mDiscussionCreatedReceiver;
    private BroadcastReceiver mDiscussionUpdatedReceiver;
    private BroadcastReceiver mDiscussionDeletedReceiver;
    private BroadcastReceiver mForumUpdatedReceiver;
    private BroadcastReceiver mForumDeletedReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDataset = new ArrayList<>();
        // The adapter holds this same list object, so renderData and the broadcast handlers only
        // need to mutate mDataset and notify.
        mAdapter = new ForumDiscussionsListRecyclerAdapter(mDataset, new
                ForumDiscussionColorUtils());
        mLoadLimit = LOAD_LIMIT;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_forum_discussions, container, false);
        mRecyclerLayout = (RecyclerLayout) v.findViewById(R.id.forum_discussions_recycler_layout);
        mFab = (FloatingActionButton) v.findViewById(R.id.forum_discussions_fab);
        mForumHeaderView = (ForumView) v.findViewById(R.id.forum_discussions_forum_header);
        // initViews reads mRecyclerLayout, mFab and mForumHeaderView, so the three lookups above
        // must come first.
        initViews();
        finishViewInit();

        return v;
    }

    /**
     * Initialize the view components.
     */
    private void initViews() {
        // Without a context nothing is set up, including the receivers, so no broadcasts reach
        // this fragment for this view.
        if (getContext() == null) {
            return;
        }

        mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration
                .Builder(getContext())
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .build());

        // The empty-list view gets its create button only for users allowed to create discussions;
        // the click listener below is set either way.
        if (PermissionUtils.canCreateForumDiscussions()) {
            mRecyclerLayout.showNoContentViewActionButton();
        }

        mRecyclerLayout.setNoContentActionButtonListener(new NoContentActionButtonListener() {
            @Override
            public void onButtonClicked() {
                openForumDiscussionCreateActivity();
            }
        });

        // The floating button follows the same permission: hidden when creating is not allowed,
        // otherwise shown, tied to list scrolling and wired to the create screen.
        if (!PermissionUtils.canCreateForumDiscussions()) {
            mFab.setVisibility(View.GONE);
        } else {
            mFab.setVisibility(View.VISIBLE);
            mRecyclerLayout.coordinateScrollingWithFab(mFab);

            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openForumDiscussionCreateActivity();
                }
            });
        }

        mForumHeaderView.enableDiscussionListMode();
        // mForum may still be null here if setForum has not run yet; setForum updates the header
        // again when it does.
        mForumHeaderView.setData(mForum);

        // Register broadcast receivers
        if (mDiscussionCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDiscussionCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDiscussionUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDiscussionDeletedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mForumUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mForumDeletedReceiver);
        }
        mDiscussionCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each discussion event carries the item as JSON in the "data" extra; a missing
                // extra parses to null and the event is ignored.
                ForumDiscussion result = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ForumDiscussion.class);
                if (result != null) {
                    handleDiscussionCreated(result);
                }
            }
        };
        mDiscussionUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ForumDiscussion result = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ForumDiscussion.class);
                if (result != null) {
                    handleDiscussionUpdated(result);
                }
            }
        };
        mDiscussionDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ForumDiscussion result = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ForumDiscussion.class);
                if (result != null) {
                    // Only the ID of the parsed discussion is used to find and remove the row.
                    handleDiscussionDeleted(result.id);
                }
            }
        };
        // These registrations, and the forum's below, last until onDestroy, so events are received
        // even while the view is not on screen.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDiscussionCreatedReceiver, new IntentFilter("com.dalrador.discussion.created"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDiscussionUpdatedReceiver, new IntentFilter("com.dalrador.discussion.updated"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDiscussionDeletedReceiver, new IntentFilter("com.dalrador.discussion.deleted"));

        mForumUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only an update of this screen's forum replaces it; the event is sent for any forum.
                Forum forum = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Forum.class);
                if (forum != null && mForum != null && forum.id == mForum.id) {
                    handleForumUpdated(forum);
                }
            }
        };
        // This receiver does not read the intent's data, so any forum-deleted broadcast closes the
        // host activity.
        mForumDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleForumDeleted();
            }
        };
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mForumUpdatedReceiver, new IntentFilter("com.dalrador.forum.updated"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mForumDeletedReceiver, new IntentFilter("com.dalrador.forum.deleted"));
    }

    @Override
    public void initialize() {
        // The inherited flag is set before the first load, so later calls return at once and data
        // is fetched only once.
        if (!mIsInitialized) {
            mIsInitialized = true;
            getData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering needs a context to reach the same LocalBroadcastManager the receivers were
        // registered with.
        if (getContext() != null) {
            // Unregister broadcast receivers
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDiscussionCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDiscussionUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDiscussionDeletedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mForumUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mForumDeletedReceiver);
        }
    }

    @Override
    public void onNextPage() {
        // Each further page is fetched by the same getData call. renderData appends, so earlier
        // pages stay in the list.
        getData();
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_forum_discussions;
    }

    @Override
    public void refresh() {
        // The list is cleared before reloading so the first page is not appended to the old rows.
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    private void openForumDiscussionCreateActivity() {
        // Needs both the forum ID for the new discussion and a host activity to start it from;
        // otherwise the tap is ignored.
        if (mForum != null && getActivity() != null) {
            getActivity().startActivity(ForumDiscussionCreateActivity.newIntent(getContext(),
                    mForum.id, ContentAction.CREATE));
        }
    }

    /**
     * Gets a list of Forum Discussions from the server.
     */
    @Override
    public void getData() {
        // The inherited getData runs even when mForum is null and no request follows.
        super.getData();

        if (mForum == null) {
            return;
        }

        // Get the request results from the API server.
        final String endpoint = String.format(getResources().getString(R.string.get_forum_discussions), mForum.id);
        Request.get(getContext(), endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Headers headers, String rawJsonResponse) {
                renderData(Dalrador.mGson.fromJson(rawJsonResponse, ForumDiscussionsResponse.class));
            }

            @Override
            public void onFailure(int statusCode, Headers headers, @Nullable String errorResponse) {
                // The callback may arrive after the fragment has detached. getResources needs an
                // attached fragment, so the error is only reported while a context exists.
                if (getContext() != null) {
                    onGetDataFailure(endpoint, statusCode, errorResponse, getResources().getString(R.string.get_forum_discussions_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Renders the data returned.
     */
    private void renderData(ForumDiscussionsResponse forumDiscussionsResponse) {
        // Appends this page to what is already loaded; for example, after two pages of 20 the list
        // holds 40 rows.
        mDataset.addAll(Arrays.asList(forumDiscussionsResponse.data));
        mAdapter.notifyDataSetChanged();
        finishRenderData(forumDiscussionsResponse);
    }

    /**
     * Finds the Forum Discussion within the existing data set having the given ID.
     *
     * @param id the ID of the Forum Discussion to find in the data set
     * @return the discovered Forum Discussion if it exists; null otherwise
     */
    @Nullable
    private ForumDiscussion findDiscussionWithId(int id) {
        // Linear scan by ID that returns the first match. It returns null when the ID is absent,
        // including when the list is empty.
        int datasetSize = mDataset.size();
        for (int i = 0; i < datasetSize; i++) {
            if (id == mDataset.get(i).id) {
                return mDataset.get(i);
            }
        }
        return null;
    }

    /**
     * Handles removal of a deleted Forum Discussion from the data set.
     *
     * @param id the ID of the deleted Forum Discussion
     */
    private void handleDiscussionDeleted(int id) {
        ForumDiscussion discussion = findDiscussionWithId(id);
        if (discussion != null) {
            // findDiscussionWithId returns the item rather than its position, so indexOf recovers
            // the position needed for remove and notifyItemRemoved.
            int index = mDataset.indexOf(discussion);

            // Remove from data set and notify appropriate views.
            mDataset.remove(index);
            mAdapter.notifyItemRemoved(index);

            // Switches the empty view on when the last row goes. For example, deleting the only
            // discussion leaves zero items and shows it; otherwise it is hidden.
            if (mRecyclerLayout != null) {
                if (mAdapter.getItemCount() == 0) {
                    mRecyclerLayout.showNoContentView();
                } else {
                    mRecyclerLayout.hideNoContentView();
                }
            }
        }
    }

    /**
     * Adds the given {@code ForumDiscussion} to the data set and scrolls the view to it.
     *
     * @param forumDiscussion the {@code ForumDiscussion} to add
     */
    private void handleDiscussionCreated(ForumDiscussion forumDiscussion) {
        // New discussions go to the top. The list is not checked for an existing item with the
        // same ID, so a repeated event adds a second row.
        mDataset.add(0, forumDiscussion);
        mAdapter.notifyItemInserted(0);

        if (mRecyclerLayout != null) {
            mRecyclerLayout.hideNoContentView();
            // Scrolling to position 0 brings the inserted row into view.
            if (mRecyclerLayout.getRecyclerView() != null) {
                mRecyclerLayout.getRecyclerView().scrollToPosition(0);
            }
        }
    }

    /**
     * Replaces the {@code ForumDiscussion} in the data set that has the same ID as the given
     * {@code ForumDiscussion} to update.
     *
     * @param forumDiscussion the {@code ForumDiscussion} containing the data to update
     */
    private void handleDiscussionUpdated(ForumDiscussion forumDiscussion) {
        int datasetSize = mDataset.size();
        for (int i = 0; i < datasetSize; i++) {
            // Only the first row with a matching ID is replaced; an unknown ID leaves the list
            // unchanged.
            if (mDataset.get(i).id == forumDiscussion.id) {
                mDataset.set(i, forumDiscussion);
                mAdapter.notifyItemChanged(i);

                return;
            }
        }
    }

    /**
     * Sets the {@code Forum} for which to display its discussions.
     *
     * @param forum the {@code Forum} for which to display its discussions
     */
    public void setForum(Forum forum) {
        // mForumHeaderView is assigned in onCreateView, so this must run after the view exists. It
        // does not reload the list, so call it before initialize so that getData has a forum ID to
        // request.
        mForum = forum;
        mForumHeaderView.setData(forum);
    }

    /**
     * Handles updating of the hosting {@code Forum} data elements.
     *
     * @param forum the {@code Forum} object containing the updated data
     */
    private void handleForumUpdated(Forum forum) {
        // The receiver has already matched the ID, so this just swaps in the new forum and redraws
        // the header.
        setForum(forum);
    }

    /**
     * Handles a hosting {@code Forum} being deleted by exiting the activity so the user doesn't
     * navigate about a non-existent Forum.
     */
    private void handleForumDeleted() {
        // When the fragment is attached to an AppCompatActivity, getContext returns that activity,
        // which is then finished.
        if (getContext() != null && getContext() instanceof AppCompatActivity) {
            ((AppCompatActivity)getContext()).finish();
        }
    }
}
