/*
 * Shows one forum discussion as a scrolling list. Row 0 holds the discussion or its initial reply,
 * row 1 may hold a two-way paginator, and the replies follow. initialize fetches the discussion
 * first and only then the replies, which renderData merges into the shared mDataset list that the
 * adapter draws. While the view exists, broadcasts about the discussion and about created, updated
 * or deleted replies patch the list in place. A new reply instead triggers a full refresh aimed at
 * that reply. Earlier pages are requested through the paginator row and inserted just after it.
 */
package com.dalrador.androidnative.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DiscussionReplyCreateActivity;
import com.dalrador.androidnative.adapters.DiscussionRepliesListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.DiscussionRepliesPaginationListener;
import com.dalrador.androidnative.interfaces.InitialReplyUpdatedListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.models.responses.BidirectionalPaginator;
import com.dalrador.androidnative.models.responses.DiscussionRepliesResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.github.clans.fab.FloatingActionButton;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class DiscussionRepliesFragment extends RecyclerDalradorFragment {

    /**
     * Positions the list layout relies on: the discussion row is at 0 and the paginator, when
     * present, at 1, so an earlier page is inserted from index 2.
     */
    private final int                       INITIAL_REPLY_INDEX = 0;
    private final int                       PAGINATOR_INDEX     = 1;
    /**
     * Page size copied into the base class in onCreate, so changing it affects only fragments
     * created afterwards.
     */
    public static int                       LOAD_LIMIT          = 25;

    /**
     * Mixed list shared with the adapter: a ForumDiscussion or DiscussionReply at 0, then an
     * optional BidirectionalPaginator, the DiscussionReply rows, and a NoContentModel placeholder
     * when there are no replies.
     */
    private ArrayList<Object>               mDataset;
    /**
     * -1 means unset; getDiscussionData requests nothing until both ids are set, either through
     * setInitialReplyIds or setInitialReply.
     */
    private int                             mForumId            = -1;
    private int                             mDiscussionId       = -1;
    /**
     * Reply to load and scroll to on the next render; -1 means none, and renderData resets it
     * after use.
     */
    private int                             mReplyId            = -1;

    /**
     * Discussion from the last successful fetch or update; it is null until then, and the FAB
     * ignores clicks while it is null.
     */
    @Nullable
    private ForumDiscussion                 mDiscussion;
    private BroadcastReceiver               mDiscussionUpdatedReceiver;
    private BroadcastReceiver               mReplyCreatedReceiver;
    private BroadcastReceiver               mReplyUpdatedReceiver;
    private BroadcastReceiver               mReplyDeletedReceiver;
    private FloatingActionButton            mFab;
    private CoordinatorLayout               mCoordinatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called from the adapter when the initial reply changes. It acts only once a discussion
        // with replies is loaded, and its broadcast also reaches this fragment's own
        // discussion-updated receiver, which then refreshes row 0.
        InitialReplyUpdatedListener initialReplyUpdatedListener = new InitialReplyUpdatedListener() {
            @Override
            public void onInitialReplyUpdated(ForumDiscussion discussion) {
                if ( discussion != null && mDiscussion != null && mDiscussion.replies != null ) {
                    mDiscussion = discussion;
                    Intent intent = new Intent("com.dalrador.discussion.updated");
                    intent.putExtra("data", Dalrador.mGson.toJson(discussion));
                    if ( getContext() != null ) {
                        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                    }
                }
            }
        };

        // The adapter's leading paginator button loads the page before the earliest one shown.
        DiscussionRepliesPaginationListener paginationListener = new DiscussionRepliesPaginationListener() {
            @Override
            public void onLeadingPaginationButtonClicked() {
                loadPrevious();
            }
        };

        mDataset = new ArrayList<Object>();
        mAdapter = new DiscussionRepliesListRecyclerAdapter(mDataset, initialReplyUpdatedListener, paginationListener);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discussion_replies, container, false);

        mRecyclerLayout = (RecyclerLayout) rootView.findViewById(R.id.discussion_replies_recycler_layout);
        mFab = (FloatingActionButton) rootView.findViewById(R.id.discussion_reply_fab);
        mCoordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.discussion_replies_coordinator_layout);

        // initViews uses mRecyclerLayout and mFab, so the lookups above must come first.
        initViews();
        finishViewInit();

        // A set registered with an earlier view is released before the new one is registered.
        if (getContext() != null && mDiscussionUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDiscussionUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReplyCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReplyUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReplyDeletedReceiver);
        }

        // Each receiver parses the JSON "data" extra with the shared Gson instance and hands the
        // object to the matching handler.
        mDiscussionUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ForumDiscussion discussion = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ForumDiscussion.class);
                handleDiscussionUpdated(discussion);
            }
        };

        mReplyCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DiscussionReply reply = Dalrador.mGson.fromJson(intent.getStringExtra("data"), DiscussionReply.class);
                handleReplyCreated(reply);
            }
        };

        mReplyUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DiscussionReply reply = Dalrador.mGson.fromJson(intent.getStringExtra("data"), DiscussionReply.class);
                handleReplyUpdated(reply);
            }
        };

        mReplyDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DiscussionReply reply = Dalrador.mGson.fromJson(intent.getStringExtra("data"), DiscussionReply.class);
                // Only the id of the deleted reply is used to find its row.
                handleReplyDeleted(reply.id);
            }
        };

        // These registrations last until the next onCreateView or onDestroy.
        if ( getContext() != null ) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mDiscussionUpdatedReceiver, new IntentFilter("com.dalrador.discussion.updated"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReplyCreatedReceiver, new IntentFilter("com.dalrador.discussion.reply.created"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReplyUpdatedReceiver, new IntentFilter("com.dalrador.discussion.reply.updated"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReplyDeletedReceiver, new IntentFilter("com.dalrador.discussion.reply.deleted"));
        }

        return rootView;
    }

    /**
     * Adds dividers, including one after the last row. The FAB is shown only to users allowed to
     * create replies, and only then is it tied to scrolling.
     */
    private void initViews() {
        if ( getContext() != null ) {
            mRecyclerLayout.getRecyclerView().addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(getContext())
                            .showLastDivider()
                            .colorResId(R.color.divider_black)
                            .build());
        }

        if ( PermissionUtils.canCreateDiscussionReplies() ) {
            mRecyclerLayout.coordinateScrollingWithFab(mFab);
            mFab.setVisibility(View.VISIBLE);
        } else {
            mFab.setVisibility(View.GONE);
        }
        // Clicks do nothing until a discussion with a forum is loaded; a closed discussion shows a
        // message instead of opening the reply editor.
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ( mDiscussion != null && mDiscussion.forum != null) {
                    if ( mDiscussion.isClosed ) {
                        Toast.makeText(getContext(), R.string.forum_discussion_closed_replies_disabled, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if ( getActivity() != null ) {
                        getActivity().startActivity(
                                DiscussionReplyCreateActivity.newIntent(getContext(),
                                        mDiscussion.forum.id,
                                        mDiscussion.id)
                        );
                    }
                }
            }
        });
    }

    @Override
    public void initialize() {
        // Guarded so the discussion is fetched only once per fragment; refresh is the path for
        // reloading.
        if ( !mIsInitialized ) {
            mIsInitialized = true;
            getDiscussionData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if ( getContext() != null ) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mDiscussionUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReplyCreatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReplyUpdatedReceiver);
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReplyDeletedReceiver);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getDiscussionData();
    }

    @Override
    public void onNextPage() {
        getData();
    }

    /* PAGINATION HELPERS */

    @Nullable
    private BidirectionalPaginator getPaginator() {
        if ( containsPaginatorObjectAtCorrectIndex(mDataset)) {
            return (BidirectionalPaginator) mDataset.get(PAGINATOR_INDEX);
        }

        return null;
    }

    /**
     * Sets the paginator's loading flag and redraws only its row.
     */
    private void toggleBidirectionalPaginatorLoader(boolean shouldDisplay) {
        BidirectionalPaginator paginator = getPaginator();
        if ( paginator != null ) {
            paginator.isLoading = shouldDisplay;
            mDataset.set(PAGINATOR_INDEX, paginator);
            mAdapter.notifyItemChanged(PAGINATOR_INDEX);
        }
    }

    /**
     * Moves the paginator one page back after a previous page has been loaded.
     */
    private void decrementBidrectionalPageNumber() {
        BidirectionalPaginator paginator = getPaginator();
        if ( paginator != null ) {
            paginator.pageNumber--;
            mDataset.set(PAGINATOR_INDEX, paginator);
            mAdapter.notifyItemChanged(PAGINATOR_INDEX);
        }
    }

    /* END PAGINATION HELPERS */

    @Override
    public void getData() {
        super.getData();
        String requestUrl = Endpoints.getDiscussionReplies(mForumId, mDiscussionId);
        Map<String, Object> requestParams = createGetDataRequestParams(getBaseRequestParams(), mReplyId);
        Request.get(getContext(), requestUrl, requestParams, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                renderData(Dalrador.mGson.fromJson(responseString, DiscussionRepliesResponse.class), false);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString) {
                // The error text needs resources, so failure reporting is skipped once the
                // fragment is detached.
                if (getContext() != null) {
                    onGetDataFailure(requestUrl, statusCode, responseString, getResources().getString(R.string.get_forum_discussions_error));
                }
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * Requests the page one below the paginator's current page, for example page 2 when it shows
     * 3, and the paginator row shows its loader while the request runs. With no paginator, or a
     * page number below 1, it only reports a warning.
     */
    private void loadPrevious() {
        BidirectionalPaginator paginator = getPaginator();
        if ( !canLoadPreviousPage(paginator) ) {
            RavenUtils.reportWarning(
                    new Exception("Attempted to load previous page in discussion with an invalid paginator"),
                    null
            );
            return;
        }

        String requestUrl = Endpoints.getDiscussionReplies(mForumId, mDiscussionId);
        Map<String, Object> requestParams = createLoadPreviousRequestParams(getBaseRequestParams(), paginator);

        toggleBidirectionalPaginatorLoader(true);
        Request.get(getContext(), requestUrl, requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                // Keeps the current paginator object so the check below can tell whether
                // renderData swapped it.
                BidirectionalPaginator loaded = getPaginator();
                // Passing true inserts the loaded replies after the paginator instead of appending
                // them.
                renderData(Dalrador.mGson.fromJson(responseString, DiscussionRepliesResponse.class), true);
                toggleBidirectionalPaginatorLoader(false);
                // renderData may replace the paginator at index 1 with the loaded page's own, which
                // already holds the earlier page number.
                if (getPaginator() == loaded) {
                    decrementBidrectionalPageNumber();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                // The list is left unchanged; the user sees a message, and the error is reported
                // with the server body.
                Toast.makeText(getContext(), R.string.get_previous_discussion_replies_error, Toast.LENGTH_LONG).show();
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error loading previous pagination in a discussion."), extras);
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the loader once a failed request is done.
                toggleBidirectionalPaginatorLoader(false);
            }
        });
    }

    /**
     * Loads the discussion, stores it with setInitialReply, and only then requests the replies, so
     * renderData has the discussion ready for row 0.
     */
    private void getDiscussionData() {
        if ( mDiscussionId == -1 || mForumId == -1 ) {
            return;
        }
        String requestUrl = Endpoints.getDiscussion(mForumId, mDiscussionId);
        Request.get(getContext(), requestUrl, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                setInitialReply(Dalrador.mGson.fromJson(responseString, ForumDiscussion.class));
                getData();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString) {
                Toast.makeText(getContext(), R.string.get_discussion_error, Toast.LENGTH_LONG).show();
                HashMap<String, String> extras = new HashMap<String, String>();
                extras.put("server_error", responseString);
                RavenUtils.reportError(new Exception("There was an error loading discussion data."), extras);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    /**
     * Merges one replies response into the list. Starting from an empty list, a bidirectional
     * paginator and three replies give discussion, paginator, reply, reply, reply. An empty
     * response on an empty list gives the discussion and a placeholder.
     */
    private void renderData(DiscussionRepliesResponse response, boolean isLoadingPrevious) {
        if ( mDiscussion != null && mDataset.size() == 0 ) {
            mDataset.add(mDiscussion);
        }

        if ( response.data != null ) {
            // Each reply gets a link back to the current discussion.
            for ( DiscussionReply discussionReply : response.data ) {
                discussionReply.setDiscussion(mDiscussion);
            }
        }

        // A placeholder is added only when the discussion is the sole row, so an empty later page
        // leaves the existing replies alone.
        if ( response.data == null || response.data.length == 0 ) {
            if ( mDataset.size() == 1 ) {
                mDataset.add(new NoContentModel());
            }
        } else {
            removeNoContentView();
            mDataset = updateWithPaginator(mDataset, response.paginator);

            // When a specific reply was requested, the server decides which page is loaded.
            if ( mReplyId != -1 ) {
                mCurrentPage = response.paginator.pageNumber;
            }

            if ( isLoadingPrevious ) {
                // Index 2 is just after the discussion and the paginator, so earlier replies
                // appear above those already shown; loadPrevious only runs when a paginator is
                // present.
                mDataset.addAll(2, Arrays.asList(response.data));
            } else {
                mDataset.addAll(Arrays.asList(response.data));
            }
        }
        mAdapter.notifyDataSetChanged();

        // Scrolls to the targeted reply, then clears the id so later requests go by page number
        // again.
        if ( mReplyId != -1 ) {
            int index = getIndexThatContainsReplyId(mDataset, mReplyId);
            if ( mRecyclerLayout.getRecyclerView() != null && index > -1 ) {
                mRecyclerLayout.getRecyclerView().smoothScrollToPosition(index);
            }
            mReplyId = -1;
        }

        finishRenderData(response);
    }


    /**
     * True only when at least two rows exist and row 1 holds the paginator.
     */
    private boolean containsPaginatorObjectAtCorrectIndex(ArrayList<Object> dataSet) {
        return dataSet.size() >= 2 && (dataSet.get(PAGINATOR_INDEX) instanceof BidirectionalPaginator);
    }

    /**
     * Requires page 1 or above, since the request then asks for the page one lower.
     */
    private boolean canLoadPreviousPage(@Nullable BidirectionalPaginator paginator) {
        return paginator != null && paginator.pageNumber >= 1;
    }

    private int getNoContentIndex(ArrayList<Object> dataSet) {
        for ( int i = 0; i < dataSet.size(); i++ ) {
            if ( dataSet.get(i) instanceof NoContentModel ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the last matching position, or -1 when the reply is not in the list.
     */
    private int getIndexThatContainsReplyId(ArrayList<Object> replies, int replyId) {
        int index = -1;

        for ( int i = 0; i < replies.size(); i++ ) {
            if ( replies.get(i) instanceof DiscussionReply ) {
                if ( ((DiscussionReply) replies.get(i)).id == replyId ) {
                    index = i;
                }
            }
        }

        return index;
    }

    /**
     * Only bidirectional paginators are kept. One is appended when the discussion is the sole row,
     * which puts it at index 1, or it replaces the paginator already there; otherwise the list is
     * unchanged. The same list object is returned.
     */
    private ArrayList<Object> updateWithPaginator(ArrayList<Object> replies, BidirectionalPaginator paginator) {
        if ( paginator.isBidirectionalPaginator() ) {
            if ( replies.size() == 1 ) {
                replies.add(paginator);
            } else if ( containsPaginatorObjectAtCorrectIndex(replies) ) {
                replies.set(PAGINATOR_INDEX, paginator);
            }
        }

        return replies;
    }

    /**
     * When a reply id is set, requests the page containing that reply instead of a page number.
     *
     * @param requestParams
     * @param replyId
     * @return request parameters for a discussion.
     */
    private Map<String, Object> createGetDataRequestParams(Map<String, Object> requestParams, int replyId) {
        // The passed map is changed in place, and any page entry from the base parameters is
        // dropped.
        if ( replyId != -1 ) {
            requestParams.put("reply_id", replyId);
            requestParams.remove("page");
        }

        return requestParams;
    }

    private Map<String, Object> createLoadPreviousRequestParams(Map<String, Object> requestParams,
                                                                BidirectionalPaginator paginator) {
        // Overwrites any page entry in the base parameters; with pageNumber 4 this asks for page
        // 3.
        requestParams.put("page", paginator.pageNumber - 1);

        return requestParams;
    }

    /**
     * Takes effect on the next getData, which then asks for the page containing that reply.
     */
    public void setReplyId(int replyId) {
        mReplyId = replyId;
    }

    /**
     * Stores the discussion and takes the discussion and forum ids from it; a discussion with no
     * forum keeps the earlier forum id. Row 0 is replaced with the initial reply only when the
     * list already has rows, so after a refresh renderData puts the discussion object there
     * instead.
     */
    public void setInitialReply(ForumDiscussion discussion) {
        mDiscussion = discussion;
        mDiscussionId = mDiscussion.id;
        setDiscussionForInitialReply();
        if ( mDiscussion.forum != null ) {
            mForumId = mDiscussion.forum.id;
        }

        if ( mDataset.size() != 0 && mDiscussion.replies != null && mDiscussion.replies.initialReply != null ) {
            mDataset.set(INITIAL_REPLY_INDEX, mDiscussion.replies.initialReply);
        }
    }

    /**
     * Sets the ids getDiscussionData needs; if initialize runs before this, it marks the fragment
     * initialized without loading anything.
     */
    public void setInitialReplyIds(int forumId, int discussionId) {
        mForumId = forumId;
        mDiscussionId = discussionId;
    }

    private void setDiscussionForInitialReply() {
        if ( mDiscussion != null && mDiscussion.replies != null && mDiscussion.replies.initialReply != null ) {
            mDiscussion.replies.initialReply.setDiscussion(mDiscussion);
        }
    }

    /**
     * Removes the first placeholder, if any, and tells the adapter about that one row.
     */
    private void removeNoContentView() {
        int noContent = getNoContentIndex(mDataset);
        if ( noContent > -1 ) {
            mDataset.remove(noContent);
            mAdapter.notifyItemRemoved(noContent);
        }
    }

    /**
     * Returns the first reply with this id, or null.
     */
    @Nullable
    private DiscussionReply findReplyWithId(int replyId) {
        int count = mDataset.size();

        for ( int i = 0; i < count; i++ ) {
            Object currentObj = mDataset.get(i);
            if ( currentObj instanceof DiscussionReply ) {
                DiscussionReply currentReply = (DiscussionReply) currentObj;
                if ( replyId == currentReply.id ) {
                    return currentReply;
                }
            }
        }

        return null;
    }

    /**
     * Removes the deleted reply's row; a reply not in the list is ignored. When one row is left
     * and it is a placeholder, the activity is closed and a discussion-deleted broadcast is sent.
     * Otherwise a placeholder is added at index 1.
     */
    private void handleReplyDeleted(int deletedReplyId) {
        DiscussionReply deletedReply = findReplyWithId(deletedReplyId);

        if ( deletedReply != null ) {
            int index = mDataset.indexOf(deletedReply);
            mDataset.remove(index);
            mAdapter.notifyItemRemoved(index);

            if ( mDataset.size() == 1 ) {
                if ( mDataset.get(0) instanceof NoContentModel ) {
                    if ( getActivity() != null ) {
                        getActivity().finish();
                        Intent intent = new Intent("com.dalrador.discussion.deleted");
                        intent.putExtra("data", Dalrador.mGson.toJson(mDiscussion));
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    }
                } else {
                    mDataset.add(new NoContentModel());
                    mAdapter.notifyItemInserted(INITIAL_REPLY_INDEX + 1);
                }
            }
        }
    }

    /**
     * Replaces the row of a reply already shown; updates for replies not loaded are ignored.
     */
    private void handleReplyUpdated(DiscussionReply reply) {
        DiscussionReply existingReply = findReplyWithId(reply.id);

        if ( existingReply != null ) {
            int index = mDataset.indexOf(existingReply);
            mDataset.set(index, reply);
            mAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Targets the new reply and reloads everything, so the reload lands on the page containing it
     * and scrolls to it.
     */
    private void handleReplyCreated(DiscussionReply reply) {
        mReplyId = reply.id;
        refresh();
    }

    private void handleDiscussionUpdated(ForumDiscussion discussion) {
        // The update is applied only when index 0 already holds a reply rather than the
        // discussion; a list emptied for a reload has nothing to update.
        if ( !mDataset.isEmpty() && mDataset.get(0) instanceof DiscussionReply ) {
            DiscussionReply updatedReply = (DiscussionReply) mDataset.get(0);
            // Without an initial reply in the update, the existing row stays but is linked to the
            // new discussion.
            if ( discussion != null && discussion.replies != null && discussion.replies.initialReply != null) {
                updatedReply = discussion.replies.initialReply;
            }

            updatedReply.setDiscussion(discussion);
            mDataset.set(0, updatedReply);
            mAdapter.notifyItemChanged(0);
        }
    }

    @Override
    public int getTitle() {
        return R.string.title_activity_discussion_replies;
    }
}
