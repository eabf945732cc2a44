/*
 * Shows an album's items, or a single item of it, in a swipeable pager together with the shown
 * item's info bar, likes, comments and options. onCreate reads the intent. When only an album id
 * was given, it first loads the album with getAlbumData. It then loads either the single item, or
 * the album's items page by page through getNextPage and renderPage, which keep requesting until
 * the start item is loaded and then place the pager with setInitialPosition. Every endpoint is
 * chosen by one rule: the group path when mGroupId is set, else the community path when
 * mIsCommunity is true, else the plain album path. Likes and new comments change the AlbumContent
 * objects in mDataset in place, and the info bar is re-rendered from them; comment edits and
 * deletions arrive as local broadcasts and go to the comment panel.
 */
package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.AlbumContentPagerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.constants.IntentActions;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.AlbumContentCommentViewCallbacks;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.responses.AlbumContentDetailResponse;
import com.dalrador.androidnative.models.responses.AlbumContentResponse;
import com.dalrador.androidnative.models.responses.ContentCommentCreateResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.util.contentoptions.AlbumContentContentOptionsUtils;
import com.dalrador.androidnative.views.AlbumContentDetailCommentView;
import com.dalrador.androidnative.views.MentioningEditText;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Full-screen pager over an album's photos and videos, with the shown item's author, description,
 * likes, comments and options. The comment panel (AlbumContentDetailCommentView) opens over the
 * pager with a box to write a comment.
 *
 * Opened either on a position of an album, whose items are then loaded in pages (the album grid, an
 * album attached to a post), or on a single item (search results, notifications), optionally with a
 * comment to show. A page is a position in the album grid, whose row 0 is the album header, so page
 * N is item N - 1.
 *
 * The content options call back into handleAlbumContentDeleted and showLoadingOnAlbumContent, the
 * comment options into setCommentLoader.
 */
public class AlbumContentDetailActivity extends BaseDalradorActivity {
    /**
     * Intent extra keys read in onCreate; the newIntent factories and onCreate must use the same
     * keys, or a value silently falls back to its default.
     */
    private static final String KEY_ALBUM = "album";
    private static final String KEY_ALBUM_ID = "album_id";
    private static final String KEY_CONTENT_ID = "content_id";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_COMMENT_ID = "comment_id";
    private static final String KEY_IS_COMMUNITY = "is_community";
    private static final String KEY_PAGE = "page";
    private static final String KEY_COUNT = "count";
    private static final String KEY_POST_ID = "post_id";

    /**
     * Page size sent as the "limit" parameter of each album contents request.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * The next page of items is requested when the pager is this close to the last loaded item.
     */
    private static final int PAGINATION_THRESHOLD = 3;

    @Nullable
    private Album mAlbum;
    /**
     * Filled from the album when one is given or loaded; otherwise it comes from the intent and
     * stays -1 when absent.
     */
    private int mAlbumId = -1;
    /**
     * -1 when the album belongs to no group.
     */
    private int mGroupId = -1;
    /**
     * Used only when mGroupId is -1, because each endpoint helper tests the group id first.
     */
    private boolean mIsCommunity = false;
    /**
     * A single item to show instead of the whole album; -1 for the album.
     */
    private int mContentId = -1;
    /**
     * -1 leaves the comments closed; a comment id opens them on that comment; any other value
     * (-2 from comment like notifications) opens them at the start.
     */
    private int mCommentId = -1;
    /**
     * Index of the item to show first.
     */
    private int mStartIndex = 0;
    /**
     * Number of items the caller knows of, -1 if unknown; loading stops once that many are listed.
     */
    private int mCount = -1;
    /**
     * The post whose attached items are shown, -1 for the whole album.
     */
    private int mPostId = -1;

    /**
     * Items in pager order. The list is handed to the pager adapter at creation, and every change
     * to it is followed by notifyDataSetChanged.
     */
    private ArrayList<AlbumContent> mDataset;
    private AlbumContentPagerAdapter mPagerAdapter;
    /**
     * Next page number to request, 1-based; renderPage advances it after every response, including
     * empty ones.
     */
    private int mCurrentPage = 1;
    /**
     * Set while a page request is outstanding, so that repeated page changes do not send
     * overlapping requests for the same page.
     */
    private boolean mIsLoadingData = false;
    /**
     * Once true, getNextPage does nothing. It is set by an empty or last page, by reaching mCount,
     * by a failed page, or by the single item mode.
     */
    private boolean mPaginationEnded = false;
    /**
     * False until the pager has been moved to its start item; until then page loads show the
     * overlay loader and keep chaining.
     */
    private boolean mIsInitialPositionSet = false;

    /**
     * Each guard lets only one like request and one comment request run at a time, so repeated
     * taps cannot race against one another.
     */
    private boolean mLikeRequestInFlight = false;
    private boolean mCommentRequestInFlight = false;

    private ViewPager mViewPager;
    private OverlayLoader mOverlayLoader;
    private LinearLayout mInfoView;
    private TextView mAuthorText;
    private TextView mDescriptionText;
    private LinearLayout mLikeView;
    private ImageView mLikeIcon;
    private TextView mLikeCountText;
    private LinearLayout mCommentButton;
    private TextView mCommentCountText;
    private ContentOptionsCompoundIcon mContentOptions;
    private AlbumContentDetailCommentView mCommentView;
    private LinearLayout mCommentCreateView;
    private MentioningEditText mCommentEditText;
    private AppCompatImageView mCommentSendIcon;

    /**
     * Both receivers are registered in initBroadcastListeners and released in onDestroy.
     */
    private BroadcastReceiver mCommentUpdatedReceiver;
    private BroadcastReceiver mCommentDeletedReceiver;

    /**
     * The album's items, starting on the item of the given page (album grid position).
     */
    public static Intent newIntent(Context context, Album album, int page) {
        // The album travels as JSON text, and onCreate parses it back with the same Gson instance.
        Intent intent = new Intent(context, AlbumContentDetailActivity.class);
        intent.putExtra(KEY_ALBUM, Dalrador.mGson.toJson(album));
        // Page is a grid position. With page 5, onCreate computes mStartIndex 4, so the fifth item
        // is shown first.
        intent.putExtra(KEY_PAGE, page);
        return intent;
    }

    /**
     * A single item of an album.
     */
    public static Intent newIntent(Context context, int contentId, int albumId, int groupId, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumContentDetailActivity.class);
        intent.putExtra(KEY_CONTENT_ID, contentId);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        return intent;
    }

    /**
     * A single item of an album with its comments open, on the given comment when it is one.
     */
    public static Intent newIntent(Context context, int contentId, int albumId, int groupId, int commentId, boolean isCommunity) {
        // commentId is stored as given; values above 0 are focused, and -2 only opens the panel
        // (see mCommentId).
        Intent intent = newIntent(context, contentId, albumId, groupId, isCommunity);
        intent.putExtra(KEY_COMMENT_ID, commentId);
        return intent;
    }

    /**
     * The album's items, starting on the given page, when the caller knows the number of items.
     */
    public static Intent newIntent(Context context, int albumId, int page, int count, boolean isCommunity, int groupId) {
        Intent intent = new Intent(context, AlbumContentDetailActivity.class);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.putExtra(KEY_PAGE, page);
        intent.putExtra(KEY_COUNT, count);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        intent.putExtra(KEY_GROUP_ID, groupId);
        return intent;
    }

    /**
     * The items of the album that are attached to a post, starting on the given page.
     */
    public static Intent newIntent(Context context, int albumId, int postId, int page, int count, int groupId, boolean isCommunity) {
        // Same as the album entry, plus post_id, which getNextPage sends with each page request to
        // limit the items to that post.
        Intent intent = newIntent(context, albumId, page, count, isCommunity, groupId);
        intent.putExtra(KEY_POST_ID, postId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_content_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_album_content_detail_activity);
        toolbar.setTitle(R.string.title_activity_album_content_detail);
        setSupportActionBar(toolbar);

        // A given album wins: its group and author decide mGroupId and mIsCommunity, and the
        // intent's group and community extras are not read.
        if (getIntent().hasExtra(KEY_ALBUM)) {
            mAlbum = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_ALBUM), Album.class);
        }
        if (mAlbum != null) {
            setAlbumVars(mAlbum);
        } else {
            mAlbumId = getIntent().getIntExtra(KEY_ALBUM_ID, -1);
            mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
            mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);
        }
        mContentId = getIntent().getIntExtra(KEY_CONTENT_ID, -1);
        mCommentId = getIntent().getIntExtra(KEY_COMMENT_ID, -1);
        // The default page 1 gives index 0. Page 0 or a negative page is clamped to 0, so the
        // start index is never negative.
        mStartIndex = Math.max(getIntent().getIntExtra(KEY_PAGE, 1) - 1, 0);
        mCount = getIntent().getIntExtra(KEY_COUNT, -1);
        mPostId = getIntent().getIntExtra(KEY_POST_ID, -1);

        // The dataset and adapter must exist before initViews, which attaches the adapter to the
        // pager.
        mDataset = new ArrayList<>();
        mPagerAdapter = new AlbumContentPagerAdapter(mDataset);

        // The views must be bound before any listener is set, and before the loads below, which
        // use the overlay loader and the pager.
        initViews();
        initViewListeners();
        initBroadcastListeners();

        // The comment and option endpoints need the album, so it is loaded first when not given.
        if (mAlbum != null) {
            getContentData();
        } else {
            getAlbumData();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the receivers from reaching mCommentView after the activity is gone.
        if (mCommentUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommentUpdatedReceiver);
        }
        if (mCommentDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommentDeletedReceiver);
        }
        super.onDestroy();
    }

    /**
     * Back closes the comment panel first.
     */
    @Override
    public void onBackPressed() {
        if (mCommentView.getVisibility() == View.VISIBLE) {
            closeComments();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Overwrites whatever ids onCreate took from the intent, so after getAlbumData the loaded
     * album decides every endpoint.
     */
    private void setAlbumVars(Album album) {
        mAlbum = album;
        mAlbumId = album.id;
        // With group 7, every endpoint becomes the group form; without a group, mGroupId is -1.
        mGroupId = (album.group != null) ? album.group.id : -1;
        // As in the album options: an album without group and author is the community's.
        mIsCommunity = (album.group == null) && (album.author == null);
    }

    /* Views ================================================================================= */

    private void initViews() {
        mViewPager = (ViewPager) findViewById(R.id.album_content_detail_view_pager);
        // The adapter is empty here; it fills as pages or the single item arrive.
        mViewPager.setAdapter(mPagerAdapter);

        mOverlayLoader = (OverlayLoader) findViewById(R.id.album_content_detail_overlay_loader);
        // Black backing, so the loader covers the pager while the first load runs.
        mOverlayLoader.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.black, null));

        mInfoView = (LinearLayout) findViewById(R.id.album_content_detail_info_view);
        mAuthorText = (TextView) findViewById(R.id.album_content_detail_author_text);
        mDescriptionText = (TextView) findViewById(R.id.album_content_detail_description_text);
        mLikeView = (LinearLayout) findViewById(R.id.album_content_detail_like_view);
        mLikeIcon = (ImageView) findViewById(R.id.album_content_detail_like_icon);
        mLikeCountText = (TextView) findViewById(R.id.album_content_detail_like_count_text);
        mCommentButton = (LinearLayout) findViewById(R.id.album_content_detail_comment_view_button);
        mCommentCountText = (TextView) findViewById(R.id.album_content_detail_comment_count_text);
        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.album_content_detail_content_options);
        mCommentView = (AlbumContentDetailCommentView) findViewById(R.id.album_content_detail_comment_view);

        mCommentCreateView = (LinearLayout) findViewById(R.id.album_content_detail_comment_create_view);
        mCommentEditText = (MentioningEditText) findViewById(R.id.album_content_detail_comment_edit_text);
        mCommentEditText.getEditText().setHint(R.string.post_detail_comment_hint);
        mCommentEditText.getEditText().setTextColor(ResourcesCompat.getColor(getResources(), R.color.primary_black, getTheme()));
        mCommentEditText.getEditText().setMaxHeight(getResources().getDimensionPixelSize(R.dimen.post_detail_comment_edit_text_max_height));
        mCommentEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_detail_comment_edit_text_size));
        // Uses the group id known at this moment, which comes from the given album or the intent;
        // it is not set again after getAlbumData.
        if (mGroupId != -1) {
            mCommentEditText.setGroupId(mGroupId);
        }
        mCommentSendIcon = (AppCompatImageView) findViewById(R.id.album_content_detail_comment_send_icon);
        // The box starts empty, so the send icon starts greyed.
        disableCommentSendIcon();

        // Nothing is shown until the first item is there.
        mInfoView.setVisibility(View.GONE);
    }

    private void initViewListeners() {
        // Runs on each swipe. It refreshes the info bar, moves an open comment panel to the new
        // item, and asks for more items near the end.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                renderCurrentContent();

                // The open comment panel follows the item shown.
                AlbumContent content = getCurrentContent();
                if (content != null && mAlbum != null && mCommentView.getVisibility() == View.VISIBLE) {
                    mCommentView.onViewOpened(mAlbum, content, mGroupId, mIsCommunity);
                }

                // With 20 items loaded, selecting position 17, 18 or 19 requests the next page.
                // getNextPage ignores the call while a load runs or after paging ended.
                if (position >= mDataset.size() - PAGINATION_THRESHOLD) {
                    getNextPage();
                }
            }
        });

        mLikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLike();
            }
        });

        // The count opens the list of members who liked the shown item, built from the same scope
        // rule as the other endpoints.
        mLikeCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlbumContent content = getCurrentContent();
                if (content != null) {
                    startActivity(LikeListActivity.newIntent(AlbumContentDetailActivity.this, getLikesEndpoint(content)));
                }
            }
        });

        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openComments();
            }
        });

        mContentOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openContentOptions();
            }
        });

        // The panel's own close control goes through closeComments, which also hides the write box
        // and the keyboard.
        mCommentView.setListener(new AlbumContentCommentViewCallbacks() {
            @Override
            public void onCloseEvent() {
                closeComments();
            }
        });

        mCommentEditText.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace alone does not count, matching the trim before sending.
                if (editable.toString().trim().length() > 0) {
                    enableCommentSendIcon();
                } else {
                    disableCommentSendIcon();
                }
            }
        });

        // The icon stays clickable even when greyed; createComment itself refuses empty text.
        mCommentSendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createComment();
            }
        });
    }

    /**
     * Comments edited (here, from ContentCommentEditActivity, or a like on a comment row) or deleted
     * from their options are replaced or dropped in the open panel.
     */
    private void initBroadcastListeners() {
        // Gson returns null when the data extra is missing, so a broadcast without data is
        // ignored.
        mCommentUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ContentComment comment = Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), ContentComment.class);
                if (comment != null) {
                    mCommentView.handleCommentEdited(comment);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommentUpdatedReceiver,
                new IntentFilter(IntentActions.POST_COMMENT_UPDATED));

        // Only the deleted comment's id is needed to drop it from the panel.
        mCommentDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ContentComment comment = Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), ContentComment.class);
                if (comment != null) {
                    mCommentView.handleCommentDeleted(comment.id);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommentDeletedReceiver,
                new IntentFilter(IntentActions.POST_COMMENT_DELETED));
    }

    @Nullable
    private AlbumContent getCurrentContent() {
        // The pager reports position 0 even when nothing is loaded yet, so the bounds check makes
        // this return null until the first item arrives.
        int position = mViewPager.getCurrentItem();
        if (position >= 0 && position < mDataset.size()) {
            return mDataset.get(position);
        }
        return null;
    }

    private void renderCurrentContent() {
        AlbumContent content = getCurrentContent();
        // Without an item there is nothing to show, so the whole info bar is hidden.
        if (content == null) {
            mInfoView.setVisibility(View.GONE);
            return;
        }
        mInfoView.setVisibility(View.VISIBLE);

        mAuthorText.setText(content.getAuthorName());

        // The item's own text is preferred; the shared content description is used only when that
        // text is null. When both are null, the description line is hidden.
        String description = content.getPlainText() != null ? content.getPlainText() : content.getSharedContentDescription();
        if (description != null) {
            mDescriptionText.setText(description);
            mDescriptionText.setVisibility(View.VISIBLE);
        } else {
            mDescriptionText.setVisibility(View.GONE);
        }

        // Likes, as PostView shows them: hidden for members who may not like.
        if (!Dalrador.isUserAnonymous() && !PermissionUtils.canCreatePostLike()) {
            mLikeView.setVisibility(View.GONE);
        } else {
            mLikeView.setVisibility(View.VISIBLE);
        }
        renderLikes(content);

        // A missing comments block counts as 0, and getQuantityString then picks the plural form
        // for 0.
        int commentCount = (content.comments != null) ? content.comments.count : 0;
        mCommentCountText.setText(getResources().getQuantityString(R.plurals.post_comment_count, commentCount, commentCount));

        // The options icon is shown only when the options utility offers at least one option for
        // this item.
        if (AlbumContentContentOptionsUtils.getContentOptions(content).size() > 0) {
            mContentOptions.setData(content);
            mContentOptions.setVisibility(View.VISIBLE);
        } else {
            mContentOptions.setVisibility(View.GONE);
        }
    }

    private void renderLikes(AlbumContent content) {
        // Missing likes data renders as not liked with a count of 0.
        if (content.likes != null && content.likes.membershipLikes) {
            mLikeIcon.setImageResource(R.drawable.ic_post_liked_24dp);
            // Primary colour marks a liked item and white an unliked one; SRC_IN tints the
            // drawable's whole shape.
            mLikeIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
        } else {
            mLikeIcon.setImageResource(R.drawable.ic_post_like_24dp);
            mLikeIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.white, null), PorterDuff.Mode.SRC_IN);
        }

        int likeCount = (content.likes != null && content.likes.count != null) ? content.likes.count : 0;
        mLikeCountText.setText(getResources().getQuantityString(R.plurals.post_like_count, likeCount, likeCount));
    }

    /* Loading =============================================================================== */

    private String getAlbumDetailsEndpoint() {
        // The group scope is tested first, so a group id of 7 with mIsCommunity true still yields
        // the group endpoint. The contents, item details, likes and comment helpers below use the
        // same order.
        if (mGroupId != -1) {
            return Endpoints.getGroupAlbumDetails(mGroupId, mAlbumId);
        } else if (mIsCommunity) {
            return Endpoints.getCommunityAlbumDetails(mAlbumId);
        }
        return Endpoints.getAlbumDetails(mAlbumId);
    }

    private String getAlbumContentsEndpoint() {
        if (mGroupId != -1) {
            return Endpoints.getGroupAlbumContents(mGroupId, mAlbumId);
        } else if (mIsCommunity) {
            return Endpoints.getCommunityAlbumContents(mAlbumId);
        }
        return Endpoints.getAlbumContents(mAlbumId);
    }

    private String getAlbumContentDetailsEndpoint(int contentId) {
        if (mGroupId != -1) {
            return Endpoints.getGroupAlbumContentDetails(mGroupId, mAlbumId, contentId);
        } else if (mIsCommunity) {
            return Endpoints.getCommunityAlbumContentDetails(mAlbumId, contentId);
        }
        return Endpoints.getAlbumContentDetails(mAlbumId, contentId);
    }

    private void getAlbumData() {
        // The overlay stays up on success, because getContentData takes over the loading state.
        mOverlayLoader.show();

        final String endpoint = getAlbumDetailsEndpoint();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Album album = Dalrador.mGson.fromJson(response, Album.class);
                // The album must arrive before any item loads, since openComments and the option
                // endpoints need mAlbum.
                if (album != null) {
                    setAlbumVars(album);
                    getContentData();
                } else {
                    // A body that parses to null is handled like a failed request, which closes
                    // the screen.
                    onLoadFailure(endpoint, response);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onLoadFailure(endpoint, response);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * A content id from the intent selects single item mode; without one, the album's items are
     * paged from mCurrentPage 1.
     */
    private void getContentData() {
        if (mContentId != -1) {
            getSingleContentData();
        } else {
            getNextPage();
        }
    }

    private void getSingleContentData() {
        mOverlayLoader.show();

        final String endpoint = getAlbumContentDetailsEndpoint(mContentId);
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Hidden before rendering, so the item appears as soon as it is added.
                mOverlayLoader.hide();
                AlbumContentDetailResponse detailResponse = Dalrador.mGson.fromJson(response, AlbumContentDetailResponse.class);
                if (detailResponse != null && detailResponse.current != null) {
                    // Single item mode shows exactly one item, so paging is switched off for the
                    // page change and start position checks.
                    mPaginationEnded = true;
                    mDataset.add(detailResponse.current);
                    mPagerAdapter.notifyDataSetChanged();
                    // Position 0 is forced for a content id, and the pager already shows 0, so
                    // setInitialPosition renders the info bar itself.
                    setInitialPosition();

                    if (mCommentId != -1) {
                        // Only a real comment id is focused on.
                        if (mCommentId > 0) {
                            mCommentView.setCommentId(mCommentId);
                        }
                        // Opening the panel needs mAlbum, which is already set here, because
                        // single items load only after the album.
                        openComments();
                    }
                } else {
                    onLoadFailure(endpoint, response);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onLoadFailure(endpoint, response);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Loads the next page of the album's items; pages keep coming until the first item to show is
     * among them.
     */
    private void getNextPage() {
        if (mIsLoadingData || mPaginationEnded) {
            return;
        }
        mIsLoadingData = true;

        if (!mIsInitialPositionSet) {
            mOverlayLoader.show();
        }

        Map<String, Object> params = new HashMap<>();
        // Pages are 1-based, so with LOAD_LIMIT 20, page 3 asks for items 41 to 60.
        params.put("limit", LOAD_LIMIT);
        params.put("page", mCurrentPage);
        if (mPostId != -1) {
            // Restricts the listing to the items attached to that post.
            params.put("post_id", mPostId);
        }

        final String endpoint = getAlbumContentsEndpoint();
        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Cleared before renderPage, because renderPage may call getNextPage again at
                // once, and that call would otherwise return at its guard.
                mIsLoadingData = false;
                renderPage(Dalrador.mGson.fromJson(response, AlbumContentResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // With nothing loaded there is nothing to show, so the screen closes; with items
                // loaded, only a short toast is shown and the pager stays usable.
                if (mDataset.isEmpty()) {
                    onLoadFailure(endpoint, response);
                } else {
                    Toast.makeText(AlbumContentDetailActivity.this, R.string.get_album_contents_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailureCompletion() {
                mIsLoadingData = false;
                // A failed page stops the paging, so it is not asked for again and again.
                mPaginationEnded = true;
                mOverlayLoader.hide();
                // Items already loaded still get a start position, clamped to the last of them by
                // setInitialPosition.
                if (!mIsInitialPositionSet && !mDataset.isEmpty()) {
                    setInitialPosition();
                }
            }
        });
    }

    private void renderPage(@Nullable AlbumContentResponse response) {
        // An empty or unparsable page marks the end of the album.
        if (response == null || response.data == null || response.data.length == 0) {
            mPaginationEnded = true;
        } else {
            Collections.addAll(mDataset, response.data);
            mPagerAdapter.notifyDataSetChanged();

            // The paginator ends paging on its last page, so page 3 of 3 sets mPaginationEnded; a
            // missing paginator leaves the decision to later pages.
            if (response.paginator != null && response.paginator.numPages != null && mCurrentPage >= response.paginator.numPages) {
                mPaginationEnded = true;
            }
        }
        mCurrentPage++;

        // With mCount 25, the second page (40 items) reaches the count and stops paging; -1 or 0
        // never stops it.
        if (mCount > 0 && mDataset.size() >= mCount) {
            mPaginationEnded = true;
        }

        if (!mIsInitialPositionSet) {
            // Example with mStartIndex 45 and 20 items per page: after page 1 (20) and page 2
            // (40), loading goes on; after page 3 (60), 60 > 45, so the pager is placed.
            if (mDataset.size() > mStartIndex || mPaginationEnded) {
                mOverlayLoader.hide();
                // An album with no items closes at once, after a short notice.
                if (mDataset.isEmpty()) {
                    Toast.makeText(this, R.string.album_content_detail_no_content, Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                setInitialPosition();
            } else {
                // The item to start on is further on.
                getNextPage();
            }
        } else {
            // Later pages only extend the pager; the info bar is refreshed for the item still
            // shown.
            renderCurrentContent();
        }
    }

    private void setInitialPosition() {
        // Set first, so later page loads skip both the overlay loader and the start position
        // logic.
        mIsInitialPositionSet = true;
        // If the album ended before the start index, the last item is shown. For example, start 45
        // with only 30 items gives position 29.
        int position = Math.min(mStartIndex, mDataset.size() - 1);
        if (mContentId != -1) {
            position = 0;
        }
        // Jumps without animation. When the position is the one the pager already shows, no page
        // change event fires, so the info bar is rendered on the next line.
        mViewPager.setCurrentItem(position, false);
        renderCurrentContent();

        // Starting near the end of what is loaded asks for more at once.
        if (position >= mDataset.size() - PAGINATION_THRESHOLD) {
            getNextPage();
        }
    }

    /**
     * Nothing could be shown: the failure is reported and the screen closed.
     */
    private void onLoadFailure(String endpoint, String response) {
        // The endpoint and raw server body are logged first, then sent with the error report, so
        // the failing scope can be traced.
        DLog.e("There was an error loading the album content: " + endpoint);
        DLog.e(response);
        Toast.makeText(this, R.string.get_album_contents_error, Toast.LENGTH_LONG).show();

        HashMap<String, String> extra = new HashMap<>();
        extra.put("server_error", response);
        RavenUtils.reportError(new Exception("There was an error loading the album content"), extra);

        finish();
    }

    /* Likes ================================================================================= */

    private String getLikesEndpoint(AlbumContent content) {
        if (mGroupId != -1) {
            return Endpoints.getGroupAlbumContentLikes(mGroupId, mAlbumId, content.id);
        } else if (mIsCommunity) {
            return Endpoints.getCommunityAlbumContentLikes(mAlbumId, content.id);
        }
        return Endpoints.getAlbumContentLikes(mAlbumId, content.id);
    }

    /**
     * Like and unlike are separate endpoints in each scope; "like" selects which one.
     */
    private String getLikeEndpoint(AlbumContent content, boolean like) {
        if (mGroupId != -1) {
            return like ? Endpoints.likeGroupAlbumContent(mGroupId, mAlbumId, content.id)
                    : Endpoints.unlikeGroupAlbumContent(mGroupId, mAlbumId, content.id);
        } else if (mIsCommunity) {
            return like ? Endpoints.likeCommunityAlbumContent(mAlbumId, content.id)
                    : Endpoints.unlikeCommunityAlbumContent(mAlbumId, content.id);
        }
        return like ? Endpoints.likeAlbumContent(mAlbumId, content.id)
                : Endpoints.unlikeAlbumContent(mAlbumId, content.id);
    }

    /**
     * The like shows at once and is put back if the request fails, as PostView does for posts.
     */
    private void toggleLike() {
        // Anonymous users see the like view but get the registration prompt instead of a request.
        if (Dalrador.isUserAnonymous()) {
            LoginUtils.showRegistrationAlert(this, getResources().getString(R.string.anonymous_alert_dialog_message_like_post));
            return;
        }

        final AlbumContent content = getCurrentContent();
        // Items without likes data cannot be toggled, and a second tap during a request is
        // ignored.
        if (content == null || content.likes == null || mLikeRequestInFlight) {
            return;
        }

        // The new state is the opposite of the current one. It is captured before applyLike
        // changes the item, so the endpoint and the rollback both use the same value.
        final boolean like = !content.likes.membershipLikes;
        mLikeRequestInFlight = true;
        applyLike(content, like);

        Request.post(this, getLikeEndpoint(content, like), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                mLikeRequestInFlight = false;
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e(like ? "There was an error liking the album content." : "There was an error unliking the album content.");
                DLog.e(response);
                Toast.makeText(AlbumContentDetailActivity.this,
                        like ? R.string.album_content_detail_like_error : R.string.album_content_detail_unlike_error,
                        Toast.LENGTH_SHORT).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception(like ? "There was an error liking the album content" : "There was an error unliking the album content"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                // Puts back the previous state. Because applyLike changes the count only when the
                // state differs, repeating it never counts twice.
                applyLike(content, !like);
                mLikeRequestInFlight = false;
            }
        });
    }

    private void applyLike(AlbumContent content, boolean like) {
        if (content.likes == null) {
            return;
        }
        // The count changes only on a real state change. For example, a count of 3 that is liked
        // becomes 2 on unlike, and the result is never below 0.
        if (content.likes.membershipLikes != like) {
            content.likes.membershipLikes = like;
            int count = (content.likes.count != null) ? content.likes.count : 0;
            content.likes.count = Math.max(count + (like ? 1 : -1), 0);
        }
        // The item is updated even when the user has swiped away, and its info bar reflects the
        // change when it is shown again; only the shown item is redrawn now.
        if (content == getCurrentContent()) {
            renderLikes(content);
        }
    }

    /* Options =============================================================================== */

    private void openContentOptions() {
        AlbumContent content = getCurrentContent();
        if (content == null) {
            return;
        }
        // The options need the item's album, which the album's item list may leave out.
        if (content.album == null) {
            // The stored item is changed here, so the album stays attached for later openings.
            content.album = mAlbum;
        }

        HashMap<String, Object> extras = new HashMap<>();
        // The dialog receives the item as JSON text, so its results come back by id through the
        // public methods below, not through this object.
        extras.put("content", Dalrador.mGson.toJson(content));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ContentOptionsDialogFragment.newInstance(ContextContentTypes.album_content, extras).show(ft, "dialog");
    }

    /**
     * Called by AlbumContentContentOptionsView once the item was deleted: it leaves the pager, and
     * the screen closes when nothing is left.
     */
    public void handleAlbumContentDeleted(int contentId) {
        // The size is read once, which is safe because the loop returns right after the first
        // match is removed.
        for (int i = 0, size = mDataset.size(); i < size; i++) {
            if (mDataset.get(i).id == contentId) {
                mDataset.remove(i);
                mPagerAdapter.notifyDataSetChanged();

                if (mCount > 0) {
                    // Keeps the count stop rule in renderPage in step with the shorter list.
                    mCount--;
                }
                if (mDataset.isEmpty()) {
                    finish();
                    return;
                }

                // The panel may still show the deleted item's comments, so it is closed; the info
                // bar is redrawn for whatever item the pager now shows.
                closeComments();
                renderCurrentContent();
                return;
            }
        }
    }

    /**
     * Marks the item busy while an option runs on it; the options icon shows progress meanwhile.
     */
    public void showLoadingOnAlbumContent(int contentId, boolean isLoading) {
        for (AlbumContent content : mDataset) {
            if (content.id == contentId) {
                // The flag is kept on the item, so swiping away and back still shows it as busy.
                content.setPerformingContentOptionsAction(isLoading);
                if (content == getCurrentContent()) {
                    mContentOptions.setData(content);
                }
                return;
            }
        }
    }

    /**
     * Called by AlbumContentCommentContentOptionsView while an option runs on a comment.
     */
    public void setCommentLoader(int commentId, boolean isLoading) {
        mCommentView.showLoadingOnComment(commentId, isLoading);
    }

    /* Comments ============================================================================== */

    private void openComments() {
        AlbumContent content = getCurrentContent();
        // Comments cannot open before the album is known, because onViewOpened needs mAlbum.
        if (content == null || mAlbum == null) {
            return;
        }

        mCommentView.setVisibility(View.VISIBLE);
        mCommentView.onViewOpened(mAlbum, content, mGroupId, mIsCommunity);

        // The box is shown only to members who may comment.
        mCommentCreateView.setVisibility(PermissionUtils.canCreateComment() ? View.VISIBLE : View.GONE);
    }

    private void closeComments() {
        // Hides both the panel and the write box, so the box never shows without the panel.
        mCommentView.setVisibility(View.GONE);
        mCommentCreateView.setVisibility(View.GONE);

        // The keyboard is closed with the edit box's window token in case the box had focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
        }
    }

    private String getCreateCommentEndpoint(AlbumContent content) {
        if (mGroupId != -1) {
            return Endpoints.createGroupAlbumContentComment(mGroupId, mAlbumId, content.id);
        } else if (mIsCommunity) {
            return Endpoints.createCommunityAlbumContentComment(mAlbumId, content.id);
        }
        return Endpoints.createAlbumContentComment(mAlbumId, content.id);
    }

    private void createComment() {
        final AlbumContent content = getCurrentContent();
        // Surrounding whitespace is dropped, so "  hi " is sent as "hi" and a blank text sends
        // nothing.
        final String text = mCommentEditText.getText().trim();
        if (content == null || text.isEmpty() || mCommentRequestInFlight) {
            return;
        }

        mCommentRequestInFlight = true;
        disableCommentSendIcon();
        // Grey text signals sending while the request runs; the text stays in the box, so a
        // failure leaves it ready to retry.
        mCommentEditText.getEditText().setTextColor(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null));

        HashMap<String, Object> params = new HashMap<>();
        params.put("text", text);

        Request.post(this, getCreateCommentEndpoint(content), params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                mCommentRequestInFlight = false;
                // Cleared only on success. Setting "" makes the text watcher grey the icon as
                // well.
                mCommentEditText.setText("");
                mCommentEditText.getEditText().setTextColor(ResourcesCompat.getColor(getResources(), R.color.primary_black, null));
                disableCommentSendIcon();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
                }

                ContentCommentCreateResponse response = Dalrador.mGson.fromJson(responseBody, ContentCommentCreateResponse.class);
                if (response != null && response.data != null) {
                    mCommentView.handleCommentCreated(response.data);
                }

                // The count is raised by one on the item captured at send time, even if the user
                // has swiped to another item since.
                if (content.comments != null) {
                    content.comments.count++;
                }
                // The comment count is redrawn only when that item is still on screen.
                if (content == getCurrentContent()) {
                    renderCurrentContent();
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error creating the album content comment.");
                DLog.e(responseBody);
                Toast.makeText(AlbumContentDetailActivity.this, R.string.error_create_comment, Toast.LENGTH_LONG).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error creating the album content comment"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                // Re-enables sending and restores the normal text colour, so the kept text can be
                // sent again.
                mCommentRequestInFlight = false;
                enableCommentSendIcon();
                mCommentEditText.getEditText().setTextColor(ResourcesCompat.getColor(getResources(), R.color.primary_black, null));
            }
        });
    }

    private void disableCommentSendIcon() {
        // Only the tint changes; clicks are still handled, and createComment rejects empty input.
        mCommentSendIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);
    }

    private void enableCommentSendIcon() {
        mCommentSendIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.primary_black, null), PorterDuff.Mode.SRC_IN);
    }
}
