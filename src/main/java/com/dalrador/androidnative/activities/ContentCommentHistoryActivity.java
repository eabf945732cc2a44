/*
 * Shows the earlier versions of one comment as a paged list that grows by appending. The comment,
 * its post or album item and an optional group arrive as Gson JSON extras. The presenter asks back
 * through the ViewInterface getters for their ids and the request parameters, loads a page and
 * hands the response to renderData or the failure callbacks. mDataset only grows as pages arrive,
 * until refresh clears it and loading starts again; the presenter is released in onDestroy.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.PostCommentHistoryRecyclerAdapter;
import com.dalrador.androidnative.interfaces.contracts.ContentCommentHistoryContract;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.responses.PostCommentHistoryResponse;
import com.dalrador.androidnative.presenters.ContentCommentHistoryPresenter;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * Paged list of the earlier versions of a comment on a post or on an album item; the loading is
 * delegated to ContentCommentHistoryPresenter, which picks the endpoint from the ids given here.
 */
public class ContentCommentHistoryActivity extends RecyclerDalradorActivity implements ContentCommentHistoryContract.ViewInterface {
    /**
     * The same extra keys as the edit screen uses; each newIntent overload writes either the post
     * key or the album pair.
     */
    private static final String KEY_POST = "post";
    private static final String KEY_ALBUM = "album";
    private static final String KEY_ALBUM_CONTENT = "album_content";
    private static final String KEY_COMMENT = "comment";
    private static final String KEY_GROUP = "group";

    /**
     * Page size, copied into mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * Created in onCreate with this screen as its view, and it calls back into renderData and the
     * failure methods.
     */
    private ContentCommentHistoryPresenter mPresenter;
    private ArrayList<ContentComment> mDataset;

    /**
     * Only the fields whose extras were present get set; the id getters report each missing one as
     * -1.
     */
    @Nullable
    private Post mPost;
    @Nullable
    private Album mAlbum;
    @Nullable
    private AlbumContent mAlbumContent;
    @Nullable
    private ContentComment mComment;
    @Nullable
    private Group mGroup;

    /**
     * History of a comment on a post; the group is null outside groups.
     */
    public static Intent newIntent(Context context, Post post, ContentComment comment, @Nullable Group group) {
        Intent intent = new Intent(context, ContentCommentHistoryActivity.class);
        intent.putExtra(KEY_POST, Dalrador.mGson.toJson(post));
        intent.putExtra(KEY_COMMENT, Dalrador.mGson.toJson(comment));
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        return intent;
    }

    /**
     * History of a comment on an album item; the group is null outside groups.
     */
    public static Intent newIntent(Context context, Album album, AlbumContent albumContent, ContentComment comment, @Nullable Group group) {
        Intent intent = new Intent(context, ContentCommentHistoryActivity.class);
        intent.putExtra(KEY_ALBUM, Dalrador.mGson.toJson(album));
        intent.putExtra(KEY_ALBUM_CONTENT, Dalrador.mGson.toJson(albumContent));
        intent.putExtra(KEY_COMMENT, Dalrador.mGson.toJson(comment));
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_comment_history);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_content_comment_history_activity);
        toolbar.setTitle(R.string.title_activity_content_comment_history);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_POST)) {
            mPost = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_POST), Post.class);
        }
        if (getIntent().hasExtra(KEY_ALBUM)) {
            mAlbum = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_ALBUM), Album.class);
        }
        if (getIntent().hasExtra(KEY_ALBUM_CONTENT)) {
            mAlbumContent = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_ALBUM_CONTENT), AlbumContent.class);
        }
        if (getIntent().hasExtra(KEY_COMMENT)) {
            mComment = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_COMMENT), ContentComment.class);
        }
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        // Created before getData, which is called at the end of onCreate and uses it.
        mPresenter = new ContentCommentHistoryPresenter(this);
        mDataset = new ArrayList<>();
        // The adapter holds this same list, so it is mutated in place and then notified.
        mAdapter = new PostCommentHistoryRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        // initViews assigns mRecyclerLayout before finishViewInit, and the first page is requested
        // only after both have run.
        initViews();
        finishViewInit();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Released first so no answer arriving later calls back into this screen.
        mPresenter.onDestroy();
        super.onDestroy();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.content_comment_history_recycler_layout);

        if (mRecyclerLayout.getRecyclerView() != null) {
            mRecyclerLayout.getRecyclerView().addItemDecoration(
                    new FeedDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
    }

    @Override
    void getData() {
        // The base step runs first, and then the presenter sends its request.
        super.getData();
        mPresenter.getData();
    }

    /* ContentCommentHistoryContract.ViewInterface ========================================== */

    @Override
    public void renderData(PostCommentHistoryResponse response) {
        // An empty page adds nothing but still reaches finishRenderData, which ends the paging.
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    /**
     * Only forwards to the base handling; the same holds for onGetDataFailure below.
     */
    @Override
    public void onGetDataFailureComplete() {
        super.onGetDataFailureComplete();
    }

    @Override
    public void onGetDataFailure(String endpoint, int statusCode, String response, String errorMessage) {
        super.onGetDataFailure(endpoint, statusCode, response, errorMessage);
    }

    @Nullable
    @Override
    public Group getGroup() {
        return mGroup;
    }

    @Override
    public int getGroupId() {
        // -1 stands for "none" here, and the album, item, post and comment getters use the same
        // value. Example: a post comment outside groups gives getGroupId, getAlbumId and
        // getAlbumContentId all -1.
        return (mGroup != null) ? mGroup.id : -1;
    }

    @Nullable
    @Override
    public Album getAlbum() {
        return mAlbum;
    }

    @Override
    public int getAlbumId() {
        return (mAlbum != null) ? mAlbum.id : -1;
    }

    @Override
    public int getAlbumContentId() {
        return (mAlbumContent != null) ? mAlbumContent.id : -1;
    }

    @Override
    public String getGetPostCommentHistoryError() {
        // The message the presenter can show when loading fails; it is read from resources on each
        // call.
        return getResources().getString(R.string.get_comment_history_error);
    }

    @Override
    public int getPostId() {
        return (mPost != null) ? mPost.id : -1;
    }

    @Override
    public int getCommentId() {
        return (mComment != null) ? mComment.id : -1;
    }

    @Override
    public Map<String, Object> getRequestParams() {
        // The base class's request parameters are passed through unchanged.
        return getBaseRequestParams();
    }

    /* Paging ================================================================================ */

    @Override
    public void onNextPage() {
        // The next page reuses getData; nothing page-specific is set in this class.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Cleared and notified before the new first page arrives, so the old versions do not stay
        // above the fresh ones.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
