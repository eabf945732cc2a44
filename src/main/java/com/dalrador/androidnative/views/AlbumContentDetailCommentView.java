/*
 * Shows the comments of one album content item in a pull-to-refresh recycler list and lets the
 * user page backward and forward through them. onViewOpened records the item and its scope (group,
 * community or plain album), then calls getData, whose response fills mDataset. The paginator
 * button models at the head and tail of that list call back into loadPreviousComments and
 * loadNextComments, which fetch pages anchored on mFirstComment or mLastComment. mDataset is
 * handed to the adapter and changed in place, with an adapter notify call after each change. Other
 * screens push deletions, edits, new comments and per-comment loading states in through the public
 * handle and showLoading methods.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.AlbumContentCommentListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.AlbumContentCommentViewCallbacks;
import com.dalrador.androidnative.interfaces.PaginatorLoadNextButtonListener;
import com.dalrador.androidnative.interfaces.PaginatorLoadPreviousButtonListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.LoadNextButtonModel;
import com.dalrador.androidnative.models.LoadPreviousButtonModel;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.responses.AlbumContentDetailResponse;
import com.dalrador.androidnative.models.responses.ContentCommentResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.util.RavenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class AlbumContentDetailCommentView extends LinearLayout {
    /**
     * Page size sent as "limit" for previous and next pages, and as "comment_limit" on the first
     * load when no comment is focused.
     */
    private final int PAGINATION_BUFFER = 15;
    /**
     * Smaller "comment_limit" sent together with "comment_id" when the first load is centred on
     * one comment.
     */
    private final int PAGINATION_BUFFER_FOR_COMMENT_CENTERING = 3;
    private TextView mCloseText;
    private RecyclerLayout mRecyclerLayout;
    /**
     * Mixed list of ContentComment items and paginator button models. The load methods expect a
     * LoadPreviousButtonModel at index 0 and a LoadNextButtonModel at the last index.
     */
    private ArrayList<Object> mDataset;
    private AlbumContentCommentViewCallbacks mListener;
    private AlbumContentCommentListRecyclerAdapter mAdapter;
    /**
     * Set once a detail response is rendered. While it is true, onViewOpened skips the request. It
     * is reset when a different item is opened.
     */
    private boolean mDataLoaded = false;
    /**
     * -1 means no focus comment. Any other value makes getData ask the server for a window around
     * that comment id.
     */
    private int mFocusCommentId = -1;
    private AlbumContent mAlbumContent;
    private int mAlbumId;
    /**
     * Oldest and newest comments loaded so far. They anchor the before_id and after_id paging
     * parameters.
     */
    private @Nullable ContentComment mFirstComment, mLastComment;
    /**
     * Paginator flags from the server. They decide whether a load-previous button heads the list
     * and a load-next button ends it.
     */
    private boolean mHasPrevious, mHasNext;

    private boolean mIsCommunity = false;
    /**
     * -1 means the item is not in a group album. When a group id is set, the group endpoints win
     * over the community flag.
     */
    private int mGroupId = -1;

    public AlbumContentDetailCommentView(@NonNull Context context) {
        super(context);
        initView();
    }

    public AlbumContentDetailCommentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumContentDetailCommentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Read only by getData. onViewOpened clears it back to -1 when it switches to a different
     * item, so a focus set before that call is lost in that case.
     */
    public void setCommentId(int commentId) {
        mFocusCommentId = commentId;
    }

    private void initView() {
        // The layout must be inflated before the findViewById lookups below can find its children.
        inflate(getContext(), R.layout.album_content_detail_comment_view, this);

        mDataset = new ArrayList<>();

        // Handed to the adapter so that tapping a paginator row starts the matching page load.
        PaginatorLoadPreviousButtonListener paginatorLoadPreviousButtonListener = new PaginatorLoadPreviousButtonListener() {
            @Override
            public void onButtonClicked() {
                loadPreviousComments();
            }
        };

        PaginatorLoadNextButtonListener paginatorLoadNextButtonListener = new PaginatorLoadNextButtonListener() {
            @Override
            public void onButtonClicked() {
                loadNextComments();
            }
        };

        mAdapter = new AlbumContentCommentListRecyclerAdapter(mDataset, paginatorLoadPreviousButtonListener, paginatorLoadNextButtonListener);
        mCloseText = findViewById(R.id.album_content_detail_comments_view_close_text);
        mRecyclerLayout = findViewById(R.id.album_content_detail_comments_view_recycler_layout);

        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
        mRecyclerLayout.getRecyclerView().setLayoutManager(new PreCachingLayoutManager(getContext()));
        mRecyclerLayout.getRecyclerView().setHasFixedSize(false);

        mCloseText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.onCloseEvent();
                }
            }
        });

        // Pull-to-refresh clears the list and reloads the first page.
        mRecyclerLayout.getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    /**
     * Fetches comments older than mFirstComment. Index 0 must hold a LoadPreviousButtonModel, or
     * the cast throws. mAlbumContent must already be set by onViewOpened, because the URL uses its
     * id. The button model is flagged as busy and its row redrawn before the request is sent.
     */
    public void loadPreviousComments() {
        ((LoadPreviousButtonModel) mDataset.get(0)).isPerformingContentOptionsAction = true;
        mAdapter.notifyItemChanged(0);

        // The same endpoint builder serves both directions; before_id or after_id picks the
        // direction. The group id is checked first, then the community flag, then the plain album
        // endpoint is used.
        String url = mGroupId != -1 ?Endpoints.getNextGroupAlbumPaginatedComments(mGroupId, mAlbumId, mAlbumContent.id) : mIsCommunity ? Endpoints.getNextCommunityAlbumPaginatedComments(mAlbumId, mAlbumContent.id) : Endpoints.getNextAlbumPaginatedComments(mAlbumId, mAlbumContent.id);
        Map<String, Object> params = new HashMap<>();
        params.put("limit", PAGINATION_BUFFER);

        // With no first comment known, no before_id is sent and the server picks the window.
        if (mFirstComment != null) {
            params.put("before_id", mFirstComment.id);
        }

        Request.get(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                ContentCommentResponse response = Dalrador.mGson.fromJson(responseString, ContentCommentResponse.class);
                renderLoadPreviousData(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                Toast.makeText(AlbumContentDetailCommentView.this.getContext(), R.string.get_previous_comments_error, Toast.LENGTH_LONG).show();

                HashMap<String, String> details = new HashMap<>();
                details.put("server_error", errorResponse);

                Exception exception = new Exception("There was an error loading previous pagination for album content.");
                RavenUtils.reportError(exception, details);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    /**
     * Mirror of loadPreviousComments for newer comments. The last element must be a
     * LoadNextButtonModel, and the page is anchored on mLastComment through after_id.
     */
    private void loadNextComments() {
        ((LoadNextButtonModel) mDataset.get(mDataset.size() - 1)).isPerformingContentOptionsAction = true;
        mAdapter.notifyItemChanged(mDataset.size() - 1);

        String url = mGroupId != -1 ?Endpoints.getNextGroupAlbumPaginatedComments(mGroupId, mAlbumId, mAlbumContent.id) : mIsCommunity ? Endpoints.getNextCommunityAlbumPaginatedComments(mAlbumId, mAlbumContent.id) : Endpoints.getNextAlbumPaginatedComments(mAlbumId, mAlbumContent.id);
        Map<String, Object> params = new HashMap<>();
        params.put("limit", PAGINATION_BUFFER);

        if (mLastComment != null) {
            params.put("after_id", mLastComment.id);
        }

        Request.get(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                ContentCommentResponse response = Dalrador.mGson.fromJson(responseString, ContentCommentResponse.class);
                renderLoadNextData(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                Toast.makeText(AlbumContentDetailCommentView.this.getContext(), R.string.get_next_comments_error, Toast.LENGTH_LONG).show();

                HashMap<String, String> details = new HashMap<>();
                details.put("server_error", errorResponse);

                Exception exception = new Exception("There was an error loading previous pagination for album content.");
                RavenUtils.reportError(exception, details);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    /**
     * Removes the head button, prepends the page in its own order, moves mFirstComment to the
     * page's first item, and re-adds a head button if earlier comments remain. Example: [Prev,
     * c20..c34, Next] plus page c5..c19 with hasPrevious true becomes [Prev, c5..c34, Next], with
     * mFirstComment c5.
     */
    private void renderLoadPreviousData(@Nullable ContentCommentResponse response) {
        removePreviousPaginatorButton();

        // A response without a paginator leaves mHasPrevious at its old value.
        if (response != null && response.paginator != null) {
            mHasPrevious = response.paginator.hasPrevious;
        }

        if (response != null) {
            if (response.data != null) {
                mDataset.addAll(0, response.data);
            }
            // An empty page keeps the old anchor, so the next request repeats the same before_id.
            if (response.data != null && !response.data.isEmpty()) {
                mFirstComment = response.data.get(0);
            }
            if (mHasPrevious) {
                mDataset.add(0, new LoadPreviousButtonModel());
            }
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Mirror of renderLoadPreviousData for the tail. It appends the page, moves mLastComment to
     * the page's last item, and re-adds the tail button while mHasNext holds. Unlike the previous
     * path, response must be non-null here.
     */
    private void renderLoadNextData(ContentCommentResponse response) {
        removeNextPaginatorButton();

        if (response.data != null) {
            mDataset.addAll(response.data);
            if (!response.data.isEmpty()) {
                mLastComment = response.data.get(response.data.size() - 1);
            }
        }

        if (response.paginator != null) {
            mHasNext = response.paginator.hasNext;
        }

        if (mHasNext) {
            mDataset.add(new LoadNextButtonModel());
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Requests the first page of the item's details with its comments, and hands the parsed
     * response to renderData.
     */
    private void getData() {
        mRecyclerLayout.showLoader();

        String url = mGroupId != -1 ? Endpoints.getGroupAlbumContentDetails(mGroupId, mAlbumId, mAlbumContent.id) : mIsCommunity ? Endpoints.getCommunityAlbumContentDetails(mAlbumId, mAlbumContent.id) : Endpoints.getAlbumContentDetails(mAlbumId, mAlbumContent.id);
        Map<String, Object> params = new HashMap<>();

        // Example: with focus comment 42 the request sends comment_id=42 and comment_limit=3;
        // without a focus it sends comment_limit=15.
        if (mFocusCommentId != -1) {
            params.put("comment_id", mFocusCommentId);
            params.put("comment_limit", PAGINATION_BUFFER_FOR_COMMENT_CENTERING);
        } else {
            params.put("comment_limit", PAGINATION_BUFFER);
        }

        Request.get(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                AlbumContentDetailResponse response = Dalrador.mGson.fromJson(responseString, AlbumContentDetailResponse.class);
                renderData(response);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                Toast.makeText(AlbumContentDetailCommentView.this.getContext(), R.string.error_get_album_content_comments, Toast.LENGTH_SHORT).show();
            }

            // On the failure path the loader is hidden here; on success renderData hides it.
            @Override
            protected void onFailureCompletion() {
                mRecyclerLayout.hideLoader();
            }
        });
    }

    /**
     * Marks the data as loaded, then reads the paginator flags and the first and last anchors from
     * the response's comment block. It appends the comments and finally wraps them with paginator
     * buttons as the flags require.
     */
    private void renderData(AlbumContentDetailResponse response) {
        mDataLoaded = true;

        if (response.current != null) {
            if (response.current.comments != null) {
                if (response.current.comments.paginator != null) {
                    mHasPrevious = response.current.comments.paginator.hasPrevious;
                    mHasNext = response.current.comments.paginator.hasNext;
                }

                if (response.current.comments.data != null) {
                    // mFirstComment depends on the reported count, while mLastComment depends on
                    // the array length.
                    if (response.current.comments.count != 0) {
                        mFirstComment = response.current.comments.data[0];
                    }
                    if (response.current.comments.data.length > 0) {
                        mLastComment = response.current.comments.data[response.current.comments.data.length - 1];
                    }
                }
            }

            // The empty view is shown only when the adapter has no items at all.
            if (response.current.comments == null || response.current.comments.data == null || response.current.comments.data.length == 0) {
                if (mAdapter.getItemCount() == 0) {
                    mRecyclerLayout.showNoContentView();
                }
            } else {
                Collections.addAll(mDataset, response.current.comments.data);
                mRecyclerLayout.hideNoContentView();
                mAdapter.notifyDataSetChanged();
            }
        }

        // Stops the spinner started by pull-to-refresh.
        mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
        mRecyclerLayout.hideLoader();

        // The buttons are added after the comments so that Prev lands at index 0 and Next at the
        // last index, where the load methods cast them.
        if (mHasPrevious) {
            mDataset.add(0, new LoadPreviousButtonModel());
        }

        if (mHasNext) {
            mDataset.add(new LoadNextButtonModel());
        }
    }

    /**
     * Shows the loader, empties the list and refetches. The anchors and flags are not cleared
     * here; renderData overwrites them when the new response carries them.
     */
    private void refresh() {
        mRecyclerLayout.showLoader();

        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    public void setListener(AlbumContentCommentViewCallbacks listener) {
        mListener = listener;
    }

    /**
     * Called each time the panel opens. Opening an item with a different id wipes the list,
     * anchors, flags, focus and loaded state. Reopening the same item keeps what is loaded and
     * sends no request. It must run before any load method, since those read mAlbumId and
     * mAlbumContent.
     */
    public void onViewOpened(Album album, AlbumContent albumContent, int groupId, boolean isCommunity) {
        if (mAlbumContent != null) {
            if (mAlbumContent.id != albumContent.id) {
                mDataset.clear();
                mAdapter.notifyDataSetChanged();

                mFirstComment = null;
                mLastComment = null;
                mHasPrevious = false;
                mHasNext = false;
                mFocusCommentId = -1;
                mDataLoaded = false;
            }
        }

        mAlbumId = album.id;
        mAlbumContent = albumContent;
        mGroupId = groupId;
        mIsCommunity = isCommunity;
        mAdapter.setParentData(album, mAlbumContent);
        if (!mDataLoaded) {
            getData();
        }
    }

    /**
     * Removes only the first comment with the given id; nothing happens if no comment matches.
     */
    public void handleCommentDeleted(int commentId) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i) instanceof ContentComment) {
                ContentComment data = (ContentComment) mDataset.get(i);
                if (data.id == commentId) {
                    mDataset.remove(i);
                    mAdapter.notifyItemRemoved(i);

                    // Paginator button models count toward the size, so the empty view appears
                    // only when no button remains either.
                    if (mDataset.size() == 0) {
                        mRecyclerLayout.showNoContentView();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Swaps in the given object for the first comment with the same id and redraws that row;
     * nothing happens if the id is absent.
     */
    public void handleCommentEdited(ContentComment comment) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i) instanceof ContentComment) {
                ContentComment data = (ContentComment) mDataset.get(i);
                if (data.id == comment.id) {
                    mDataset.set(i, comment);
                    mAdapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * New comments are appended at the end, just before a LoadNextButtonModel if one is there.
     */
    public void handleCommentCreated(ContentComment comment) {
        // Example: [Prev, c1, c2, Next] has size 4 and ends with Next, so index becomes 3 and the
        // result is [Prev, c1, c2, new, Next].
        int index = mDataset.size();
        if (index > 0 && mDataset.get(index - 1) instanceof LoadNextButtonModel) {
            index--;
        }
        mDataset.add(index, comment);
        mAdapter.notifyItemInserted(index);
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(index);
        mRecyclerLayout.hideNoContentView();
    }

    /**
     * Returns the first loaded comment with the id, or null.
     */
    private @Nullable ContentComment findCommentWithId(int id) {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i) instanceof ContentComment) {
                ContentComment data = (ContentComment) mDataset.get(i);
                if (data.id == id) {
                    return (ContentComment) mDataset.get(i);
                }
            }
        }

        return null;
    }

    /**
     * Removes the first LoadNextButtonModel found, so renderLoadNextData can re-add one at the new
     * tail.
     */
    private void removeNextPaginatorButton() {
        int size = mDataset.size();
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i) instanceof LoadNextButtonModel) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Removes the head button before renderLoadPreviousData prepends a page.
     */
    private void removePreviousPaginatorButton() {
        int size = mDataset.size() - 1;
        for (int i = 0; i < size; i++) {
            if (mDataset.get(i) instanceof LoadPreviousButtonModel) {
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Sets the comment's performing-action flag and redraws its row. Nothing happens if no loaded
     * comment has the id.
     */
    public void showLoadingOnComment(int id, boolean show) {
        ContentComment comment = findCommentWithId(id);
        if (comment != null) {
            int index = mDataset.indexOf(comment);
            comment.setPerformingContentOptionsAction(show);
            mDataset.set(index, comment);
            mAdapter.notifyItemChanged(index);
        }
    }
}
