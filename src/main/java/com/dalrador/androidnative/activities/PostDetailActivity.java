package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.PostDetailRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.StatActionTypes;
import com.dalrador.androidnative.enums.StatContentTypes;
import com.dalrador.androidnative.interfaces.PaginatorLoadNextButtonListener;
import com.dalrador.androidnative.interfaces.PaginatorLoadPreviousButtonListener;
import com.dalrador.androidnative.interfaces.PostUpdatedListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.LoadNextButtonModel;
import com.dalrador.androidnative.models.LoadPreviousButtonModel;
import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.responses.ContentCommentCreateResponse;
import com.dalrador.androidnative.models.responses.ContentCommentResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.util.StatUtils;
import com.dalrador.androidnative.views.MentioningEditText;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Rows in mDataset follow a fixed layout: the Post at index 0, an optional LoadPreviousButtonModel
 * at index 1, then comments oldest to newest, then an optional LoadNextButtonModel last. A
 * NoContentModel may sit at index 1 when no comments remain. Pagination, insertion and removal
 * code below all index on this layout.
 */
@SuppressWarnings("FieldCanBeLocal")
public class PostDetailActivity extends RecyclerDalradorActivity {

    // extras
    private static final String KEY_POST = "post";
    private static final String KEY_POST_ID = "post_id";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_IS_COMMUNITY_POST = "community_post";
    private static final String KEY_FOCUS_COMMENT_FIELD = "focus_comment_field";
    private static final String KEY_FOCUS_COMMENT_ID = "focus_comment_id";

    /**
     * Handed to the parent class in onCreate. Comment pages here are sized by PAGINATION_BUFFER
     * instead.
     */
    private static final int LOAD_LIMIT = 20;
    /**
     * Kept false so the parent class does not drive paging from scroll position. onNextPage is
     * empty, and paging happens only through the load previous and load next buttons.
     */
    private static final boolean MONITOR_SCROLL = false;

    // number of comments requested per page of comments
    private final int PAGINATION_BUFFER = 15;
    // number of comments requested around the "focus_comment_id" comment
    private final int PAGINATION_BUFFER_FOR_COMMENT_CENTERING = 3;

    // retrieve a comment, +- the PAGINATION_BUFFER_FOR_COMMENT_CENTERING, and focus on the comment itself
    private int mFocusCommentId = -1;
    /**
     * -1 means no post id is known yet. It is replaced by the id of the passed or fetched Post.
     */
    private int mPostId = -1;
    /**
     * -1 means the post has no group. Every endpoint choice below then uses the community-level
     * URL instead of the group one.
     */
    private int mGroupId = -1;
    private boolean mIsCommunityPost = false;

    /**
     * Oldest loaded comment. Its id becomes "before_id" when loading previous comments. When null,
     * the request is sent without a cursor.
     */
    @Nullable
    private ContentComment mFirstComment;
    /**
     * Newest loaded comment. Its id becomes "after_id" when loading next comments.
     */
    @Nullable
    private ContentComment mLastComment;

    private BroadcastReceiver mPostUpdatedReceiver;
    private BroadcastReceiver mPostDeletedReceiver;
    private BroadcastReceiver mPostCommentUpdatedReceiver;
    private BroadcastReceiver mPostCommentDeletedReceiver;

    // there is previous pagination that can be requested
    private boolean mHasPrevious;
    // there is pagination that can be requested
    private boolean mHasNext;

    private Post mPost;
    private ArrayList<Object> mDataset;
    private PostUpdatedListener mPostUpdatedListener;

    private LinearLayout mCommentCreateView;
    private MentioningEditText mCommentEditText;
    private AppCompatImageView mCommentSendIcon;
    private AppCompatImageView mCommentCameraIcon;

    /**
     * Guards createComment against a second POST while one is pending. It is reset on success and
     * in onFailureCompletion.
     */
    private boolean mRequestInFlight = false;
    private boolean mCommentSendIconEnabled = false;

    /**
     * create a new intent for the post detail activity
     *
     * @param context            Context
     * @param post               Post
     * @param focusCommentField  whether the comment panel should be focused when the activity opens
     * @return Intent
     */
    public static Intent newIntent(Context context, @NonNull Post post, boolean focusCommentField) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        // The Post travels as Gson JSON and is parsed back with the same Dalrador.mGson in onCreate.
        // Fields Gson cannot serialize do not survive the trip.
        intent.putExtra(KEY_POST, Dalrador.mGson.toJson(post));
        intent.putExtra(KEY_FOCUS_COMMENT_FIELD, focusCommentField);
        return intent;
    }

    /**
     * create a new intent for the post detail activity
     *
     * @param context            Context
     * @param post               Post
     * @param focusCommentField  whether the comment panel should be focused when the activity opens
     * @return Intent
     */
    public static Intent newIntent(Context context, @NonNull Post post, boolean focusCommentField, boolean isCommunityPost) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(KEY_POST, Dalrador.mGson.toJson(post));
        intent.putExtra(KEY_FOCUS_COMMENT_FIELD, focusCommentField);
        intent.putExtra(KEY_IS_COMMUNITY_POST, isCommunityPost);
        return intent;
    }

    /**
     * create a new intent for the post detail activity
     *
     * @param context            Context
     * @param postId             post ID for getData()
     * @param focusCommentField  whether the comment panel should be focused when the activity opens
     * @param focusCommentId     the ID of the comment that should be scrolled to in the list
     * @return Intent
     */
    public static Intent newIntent(Context context, int postId, int groupId, boolean focusCommentField, int focusCommentId) {
        // The id-only intents make the activity fetch the post itself. A focusCommentId other than
        // -1 asks the server for a small window of comments around that comment, which is then
        // scrolled into view.
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(KEY_POST_ID, postId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_FOCUS_COMMENT_FIELD, focusCommentField);
        intent.putExtra(KEY_FOCUS_COMMENT_ID, focusCommentId);
        return intent;
    }

    /**
     * create a new intent for the post detail activity
     *
     * @param context            Context
     * @param postId             post ID for getData()
     * @param focusCommentField   whether the comment panel should be focused when the activity opens
     * @return Intent
     */
    public static Intent newIntent(Context context, int postId, int groupId, boolean focusCommentField) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra(KEY_POST_ID, postId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_FOCUS_COMMENT_FIELD, focusCommentField);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);

        // set the toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_post_detail_activity));

        // register a membership changed listener
        registerMembershipChangedListener(new Dalrador.MembershipChangedListener() {
            @Override
            public void onMembershipChanged() {
                // A membership change can change permissions, so the whole screen is rebuilt. This
                // clears the list and fetches again.
                refresh();
            }
        });

        // check for the boolean intent extra
        if (getIntent().hasExtra(KEY_IS_COMMUNITY_POST)) {
            mIsCommunityPost = getIntent().getBooleanExtra(KEY_IS_COMMUNITY_POST, false);
        }

        // check for the post intent extra
        if (getIntent().hasExtra(KEY_POST)) {
            // A passed Post takes precedence over KEY_POST_ID. The ids are taken from the Post,
            // and the group id stays -1 when the post has no group.
            mPost = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_POST), Post.class);
            mPostId = mPost.id;
            if (mPost.group != null) {
                mGroupId = mPost.group.id;
            }
        } else {
            if (getIntent().hasExtra(KEY_POST_ID)) {
                mPostId = getIntent().getIntExtra(KEY_POST_ID, -1);
                if (getIntent().hasExtra(KEY_GROUP_ID)) {
                    mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
                }
            } else {
                // Neither extra was supplied, so there is nothing to load. The activity fails fast
                // instead of requesting post id -1.
                throw new RuntimeException("Post object or ID are required for the PostDetailActivity");
            }
        }

        if (getIntent().hasExtra(KEY_FOCUS_COMMENT_ID)) {
            mFocusCommentId = getIntent().getIntExtra(KEY_FOCUS_COMMENT_ID, -1);
        }

        // Called by adapter rows when they change the post. Null posts are ignored so the cached
        // ids are never cleared.
        mPostUpdatedListener = new PostUpdatedListener() {
            @Override
            public void onPostUpdated(Post post) {
                if (post != null) {
                    updateVarsForNewData(post);
                }
            }
        };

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

        // initialize the array list
        mDataset = new ArrayList<>();

        // The only difference between the two branches is the final community-post flag passed to
        // the adapter.
        if (mIsCommunityPost) {
            mAdapter = new PostDetailRecyclerAdapter(mDataset, mPostUpdatedListener, paginatorLoadPreviousButtonListener, paginatorLoadNextButtonListener, true);
        } else {
            mAdapter = new PostDetailRecyclerAdapter(mDataset, mPostUpdatedListener, paginatorLoadPreviousButtonListener, paginatorLoadNextButtonListener, false);
        }

        // pass the load limit to the parent class
        mLoadLimit = LOAD_LIMIT;
        // pass whether to monitor scroll events to the parent class
        mShouldMonitorScrollEvents = MONITOR_SCROLL;

        // if a post exists (passed into the activity), then add it to the list
        if (mPost != null) {
            // Showing the passed post right away means the header appears before the network call
            // returns. renderData later replaces index 0 with the fetched copy instead of adding a
            // second post.
            mDataset.add(mPost);
        }

        // next, initialize the views
        initViews();

        // initialize the view listeners
        initViewListeners();

        // finish the init of the views
        finishViewInit();

        // finally, perform a GET request to retrieve the data for the recycler view
        getData();

        // if the focus_comment_field intent extra exists, then focus/open the keyboard on the comment field
        if (getIntent().hasExtra(KEY_FOCUS_COMMENT_FIELD) &&
                getIntent().getBooleanExtra(KEY_FOCUS_COMMENT_FIELD, false)) {
            // This runs after getData only starts the request, so focus and the keyboard are
            // applied while the comments are still loading.
            mCommentEditText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                // also toggle open the keyboard to the edit text field
                inputMethodManager.showSoftInput(mCommentEditText, 0);
            }
        }

        // if there is a valid post id and community id then track the stat open event for the post
        if (mPostId != -1 && Dalrador.getCommunityId() != -1) {
            // The stat is recorded only when both a post id and a community id are known, so no
            // open event is sent with an id of -1.
            StatUtils.trackStat(this, StatContentTypes.POST, StatActionTypes.OPEN, mPostId, mGroupId);
        }

        // hide the create comment view if the author is null
        if (mPost != null && mPost.author == null) {
            // This runs after initViews, so it overrides the permission-based visibility. A passed
            // post with no author never shows the comment box, even for members allowed to
            // comment.
            mCommentCreateView.setVisibility(View.GONE);
        }
    }

    /**
     * init the views for the post detail activity
     */
    private void initViews() {
        // initialize some of the view references.  these will be used in several different places
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.post_detail_recycler_layout);
        // mRecyclerLayout and mRecyclerView are fields of the parent class and are assigned here.
        // Anything using them must run after initViews.
        mRecyclerView = mRecyclerLayout.getRecyclerView();
        // sets the fixed size of the recycler view
        mRecyclerView.setHasFixedSize(false);

        // setup the divider
        Paint dividerPaint = new Paint();
        dividerPaint.setStrokeWidth(1.0f);
        dividerPaint.setColor(ResourcesCompat.getColor(getResources(), R.color.divider_black, null));
        dividerPaint.setAntiAlias(true);
        // showLastDivider also draws a line under the final row, whether that row is a comment or
        // the load-next button.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).paint(dividerPaint).showLastDivider().build());

        // get the comment create view
        mCommentCreateView = (LinearLayout) findViewById(R.id.post_detail_comment_create_view);
        // get a reference to the edit text
        mCommentEditText = (MentioningEditText) findViewById(R.id.post_detail_comment_edit_text);
        mCommentEditText.getEditText().setHint(R.string.post_detail_comment_hint);
        mCommentEditText.getEditText().setTextColor(ResourcesCompat.getColor(getResources(), R.color.primary_black, getTheme()));
        // The box grows with its text only up to this dimension, so a long comment cannot push the
        // list off screen.
        mCommentEditText.getEditText().setMaxHeight(getResources().getDimensionPixelSize(R.dimen.post_detail_comment_edit_text_max_height));
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the value from being
        // scaled a second time.
        mCommentEditText.getEditText().setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.post_detail_comment_edit_text_size));

        // set the group on the mentioning edit text
        if (mPost != null && mPost.group != null) {
            // Sets the group for mentions when the post was passed in. For id-only launches,
            // updateVarsForNewData sets it once the post is fetched.
            mCommentEditText.setGroup(mPost.group);
        }

        // setup the send icon and default the icon color as disabled
        mCommentSendIcon = (AppCompatImageView) findViewById(R.id.post_detail_comment_send_icon);

        // setup the camera icon
        mCommentCameraIcon = (AppCompatImageView) findViewById(R.id.post_detail_comment_camera_icon);
        // The camera icon is always hidden on this screen.
        mCommentCameraIcon.setVisibility(View.GONE);

        // finally, disable the send icon before the user has entered in any text
        disableCommentSendIcon();

        // hide the comment create view if the user does not have the permission to write comments
        if (Dalrador.getMembership() == null ||
                Dalrador.getMembership().permissions == null ||
                !Dalrador.getMembership().permissions.writeComment) {
            // A missing membership or missing permissions counts the same as having no permission
            // to write comments.
            mCommentCreateView.setVisibility(View.GONE);
        } else {
            mCommentCreateView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * add the any listeners to the views
     */
    private void initViewListeners() {
        // enable or disable the send icon depending on whether the comment text is empty
        mCommentEditText.getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // this is where the logic for enabling and disabling the post button should go
                if (editable.toString().trim().length() > 0) {
                    // Text made only of whitespace does not count, which matches the trim in
                    // validateComment.
                    enableCommentSendIcon();
                } else {
                    disableCommentSendIcon();
                }
            }
        });

        // on tap action, perform the validation and creation of the comment
        mCommentSendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndCreateComment();
            }
        });

        // add the recycler view hacky scroll listener
        if (mRecyclerView != null) {
            // Any scroll state change hides the keyboard, so the list can be read without the
            // keyboard covering it.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && mRecyclerView != null) {
                        imm.hideSoftInputFromWindow(mRecyclerView.getWindowToken(), 0);
                    }
                }
            });
        }

        // setup the broadcast receiver for post updated
        mPostUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The four receivers are registered here and unregistered in onDestroy. Each
                // expects its payload as Gson JSON in the "data" extra.
                Post post = Dalrador.mGson.fromJson(intent.getStringExtra("data"), Post.class);
                handlePostUpdated(post);
            }
        };
        // This activity also receives its own "com.dalrador.post.updated" broadcasts, which are sent
        // by updatePostForCommentCreate and updatePostForCommentDelete.
        LocalBroadcastManager.getInstance(this).registerReceiver(mPostUpdatedReceiver,
                new IntentFilter("com.dalrador.post.updated"));

        // setup the broadcast receiver for post deleted
        mPostDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any post-deleted broadcast closes this screen. The payload is not checked
                // against mPostId.
                handlePostDeleted();
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mPostDeletedReceiver,
                new IntentFilter("com.dalrador.post.deleted"));

        // setup the broadcast receiver for post comment updated
        mPostCommentUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ContentComment comment = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ContentComment.class);
                handleCommentUpdated(comment);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mPostCommentUpdatedReceiver,
                new IntentFilter("com.dalrador.post.comment.updated"));

        // setup the broadcast receiver for post comment deleted
        mPostCommentDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ContentComment comment = Dalrador.mGson.fromJson(intent.getStringExtra("data"), ContentComment.class);
                // Only the id of the deleted comment is used. Matching runs against the comments
                // currently in the list.
                handleCommentDeleted(comment.id);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mPostCommentDeletedReceiver,
                new IntentFilter("com.dalrador.post.comment.deleted"));
    }

    /**
     * load the previous paginated comments, inserting them after the post at the top of the list
     *
     * Steps:
     * 1. request previous comments with id = first comment
     * 2. render results
     */
    public void loadPreviousComments() {
        // set the button to be loading
        ((LoadPreviousButtonModel) mDataset.get(1)).isPerformingContentOptionsAction = true;
        // This cast depends on the layout rule that the previous button sits at index 1 whenever
        // it is shown. The button is the only way this method is triggered.
        mAdapter.notifyItemChanged(1);

        String endpoint;
        // need to split up on group or community based
        if (mGroupId != -1) {
            endpoint = Endpoints.getNextGroupPaginatedComments(mGroupId, mPostId);
        } else {
            endpoint = Endpoints.getNextPaginatedComments(mPostId);
        }

        Map<String, Object> params = getBaseRequestParams();
        // Each page asks for PAGINATION_BUFFER (15) comments.
        params.put("limit", PAGINATION_BUFFER);

        // we should only append the before key if the first comment exists
        if (mFirstComment != null) {
            params.put("before_id", mFirstComment.id);
        }

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                // On success the button row is rebuilt by renderLoadPreviousData rather than reset
                // here.
                ContentCommentResponse ccr = Dalrador.mGson.fromJson(responseBody, ContentCommentResponse.class);
                // render the data appropriately
                renderLoadPreviousData(ccr);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // On failure the user gets a toast, and the error is reported with the server body
                // attached.
                Toast.makeText(PostDetailActivity.this, R.string.get_previous_comments_error, Toast.LENGTH_LONG).show();
                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error loading previous pagination for a post."), data);
            }

            @Override
            protected void onFailureCompletion() {
                // do nothing for now
            }
        });
    }

    /**
     * load the next paginated comments, appending the comments after the last index.
     *
     * Steps:
     * 1. request next comments with id = last comment
     * 2. render results
     */
    private void loadNextComments() {
        // set the button to be loading
        ((LoadNextButtonModel) mDataset.get(mDataset.size() - 1)).isPerformingContentOptionsAction = true;
        // The next button is always the last row when shown, so it is read and refreshed at size -
        // 1.
        mAdapter.notifyItemChanged(mDataset.size() - 1);

        String endpoint;
        // need to split up on group or community based
        if (mGroupId != -1) {
            endpoint = Endpoints.getNextGroupPaginatedComments(mGroupId, mPostId);
        } else {
            endpoint = Endpoints.getNextPaginatedComments(mPostId);
        }

        Map<String, Object> params = getBaseRequestParams();
        params.put("limit", PAGINATION_BUFFER);

        // we should only append the after key if the last comment exists
        if (mLastComment != null) {
            // The newest loaded comment is the cursor. The server returns comments after it, and
            // they are appended at the end.
            params.put("after_id", mLastComment.id);
        }

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                ContentCommentResponse ccr = Dalrador.mGson.fromJson(responseBody, ContentCommentResponse.class);
                // render the data appropriately
                renderLoadNextData(ccr);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                Toast.makeText(PostDetailActivity.this, R.string.get_next_comments_error, Toast.LENGTH_LONG).show();
                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error loading next pagination for a post."), data);
            }

            @Override
            protected void onFailureCompletion() {
                // do nothing for now
            }
        });

        // setup the recycler view hacky scroll listener to monitor when the user begins to scroll.
        // This is a hack to get the keyboard to auto hide when the user scrolls the recycler view
        if (mRecyclerView != null) {
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && mRecyclerView != null) {
                        imm.hideSoftInputFromWindow(mRecyclerView.getWindowToken(), 0);
                    }
                }
            });
        }
    }

    /**
     * validate the comment and create it
     */
    private void validateAndCreateComment() {
        // The POST is sent only when the trimmed text is non-empty. createComment then applies its
        // own guards.
        if (validateComment()) {
            createComment();
        }
    }

    /**
     * validates the comment
     *
     * @return boolean
     */
    @VisibleForTesting
    public boolean validateComment() {
        // Trimmed length is checked, so "   " fails and "a " passes.
        if (mCommentEditText.getText().trim().length() > 0) {
            return true;
        }
        return false;
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    /**
     * perform the initial GET request to retrieve the data for the recycler view
     */
    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();
        // With a focus comment, only PAGINATION_BUFFER_FOR_COMMENT_CENTERING (3) comments are
        // requested around it, passed as "comment_id". Otherwise the first PAGINATION_BUFFER (15)
        // comments come back with the post.
        if (mFocusCommentId != -1) {
            params.put("comment_id", mFocusCommentId);
            params.put("comment_limit", PAGINATION_BUFFER_FOR_COMMENT_CENTERING);
        } else {
            params.put("comment_limit", PAGINATION_BUFFER);
        }

        final String endpoint;
        if (mGroupId != -1) {
            // The group endpoint takes the group id and then the post id. The order matches the
            // format arguments of the string resource.
            endpoint = String.format(getResources().getString(R.string.get_group_post_details), mGroupId, mPostId);
        } else {
            endpoint = String.format(getResources().getString(R.string.get_post_details), mPostId);
        }

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                final Post post = Dalrador.mGson.fromJson(responseBody, Post.class);
                // Ids and the mention group are updated before rendering, so later comment
                // creation targets the fetched post.
                updateVarsForNewData(post);
                renderData(post);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                // Failure handling is left to the parent class, which is given the endpoint and a
                // user-facing message.
                onGetDataFailure(endpoint, statusCode, responseBody, getResources().getString(R.string.get_post_detail_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * remove the previous paginator button
     */
    private void removePreviousPaginatorButton() {
        // The loop stops at the first match. The button is expected at index 1 and is removed
        // there, with the adapter told about that single row.
        int size = mDataset.size() - 1;
        for (int x = 0; x < size; x++) {
            if (mDataset.get(x) instanceof LoadPreviousButtonModel) {
                mDataset.remove(x);
                mAdapter.notifyItemRemoved(x);
                return;
            }
        }
    }

    /**
     * remove the next paginator button
     */
    private void removeNextPaginatorButton() {
        // Unlike the previous-button search, this scans every row, because the next button is
        // last.
        int size = mDataset.size();
        for (int x = 0; x < size; x++) {
            if (mDataset.get(x) instanceof LoadNextButtonModel) {
                mDataset.remove(x);
                mAdapter.notifyItemRemoved(x);
                return;
            }
        }
    }

    /**
     * render the data
     *
     * @param response ContentCommentResponse
     */
    private void renderLoadPreviousData(@Nullable ContentCommentResponse response) {
        // remove the previous paginator button so that it can be bumped to the top
        removePreviousPaginatorButton();

        // try and update the has previous status
        if (response != null && response.paginator != null) {
            // hasPrevious is left unchanged when the response has no paginator.
            mHasPrevious = response.paginator.hasPrevious;
        }

        if (response != null) {
            // place all the data after where the previous button was
            if (response.data != null) {
                // Index 1 is just after the post. For example, with [post, c5, c6] and a page [c2,
                // c3, c4], the result is [post, c2, c3, c4, c5, c6].
                mDataset.addAll(1, response.data);
            }

            // update the first comment
            if (response.data != null && !response.data.isEmpty()) {
                // The first comment of the page is now the oldest loaded comment and becomes the
                // next "before_id".
                mFirstComment = response.data.get(0);
            }

            // update whether there is any more previous pagination.  we only need a button if there more
            // items to pull down
            if (mHasPrevious) {
                // The button goes back to index 1, above the oldest comments, as
                // loadPreviousComments expects.
                mDataset.add(1, new LoadPreviousButtonModel());
            }
        }

        // update the entire list so the newly loaded previous comments are available and the load
        // previous button is hidden
        mAdapter.notifyDataSetChanged();
    }

    /**
     * render the data
     *
     * @param response ContentCommentResponse
     */
    private void renderLoadNextData(ContentCommentResponse response) {
        // remove this and bump it to the last
        removeNextPaginatorButton();

        if (response.data != null && !response.data.isEmpty()) {
            // a comment posted here above the load next button comes again with the later ones
            for (ContentComment comment : response.data) {
                for (int x = mDataset.size() - 1; x > 0; x--) {
                    if (mDataset.get(x) instanceof ContentComment && ((ContentComment) mDataset.get(x)).id == comment.id) {
                        mDataset.remove(x);
                    }
                }
            }
            // place all the data at the end of the list
            mDataset.addAll(response.data);
            // update the last comment
            mLastComment = response.data.get(response.data.size() - 1);
        }

        if (response.paginator != null) {
            // hasNext is left unchanged when the response has no paginator.
            mHasNext = response.paginator.hasNext;
        }

        if (mHasNext) {
            mDataset.add(new LoadNextButtonModel());
        }

        // update the entire list so the newly loaded next comments are available and the load
        // next button is dismissed
        mAdapter.notifyDataSetChanged();
    }

    /**
     * render the data from a get request by adding it to the dataset and updating the recycler adapter
     *
     * @param post Post
     */
    private void renderData(@Nullable Post post) {

        if (post != null) {

            // paginator states
            if (post.comments != null) {
                if (post.comments.paginator != null) {
                    // try and update the has previous status
                    mHasPrevious = post.comments.paginator.hasPrevious;
                    // update the has next status
                    mHasNext = post.comments.paginator.hasNext;
                }

                // Cursors are set only when comments came back. An empty page leaves them null,
                // and paging then requests without a cursor.
                if (post.comments.data != null && post.comments.data.size() > 0) {
                    mFirstComment = post.comments.data.get(0);
                    mLastComment = post.comments.data.get(post.comments.data.size() - 1);
                }

            }

            // add the post object to the first position only if there are no items yet
            if (mDataset.isEmpty()) {
                // The list is empty after refresh or on an id-only launch, so the post is added.
                // When the post was passed in, it is replaced in place so index 0 holds a single
                // post.
                mDataset.add(0, post);
            } else {
                mDataset.set(0, post);
            }

            // iterate through the response and add the comments to add to the visible recycler view
            if (post.comments != null && post.comments.data != null) {
                int size = post.comments.data.size();
                for (int x = 0; x < size; x++) {
                    // Comments are appended after whatever the list already holds. Refresh relies
                    // on the list being cleared first, or the comments would repeat.
                    mDataset.add(post.comments.data.get(x));
                }
            }

            // hide the loader if it is and also let the recycler layout know it's no longer loading
            if (mRecyclerLayout != null) {
                mRecyclerLayout.hideLoader();
            }
            if (mRecyclerLayout != null) {
                mRecyclerLayout.setLoadingData(false);
            }

            // determine whether we need to add the previous button into the list for the user to
            // tap on to pull down more items
            if (mHasPrevious) {
                // The previous button is inserted at index 1 only after the comments are appended,
                // which leaves it between the post and the oldest comment.
                mDataset.add(1, new LoadPreviousButtonModel());
            }

            if (mHasNext) {
                mDataset.add(new LoadNextButtonModel());
            }

            // A single full refresh covers the post, comments and both buttons added in this pass.
            mAdapter.notifyDataSetChanged();
        }

        // scroll to the specific comment that has the same id as the mFocusCommentId
        if (mFocusCommentId != -1) {
            int focusedIndex = -1;
            // search through the dataset for a comment that has the same id as the focused comment id
            for (int x = 0, y = mDataset.size(); x < y; x++) {
                if (mDataset.get(x) instanceof ContentComment) {
                    if (((ContentComment) mDataset.get(x)).id == mFocusCommentId) {
                        focusedIndex = x;
                        break;
                    }
                }

            }
            if (focusedIndex != -1) {
                if (mRecyclerLayout != null && mRecyclerLayout.getRecyclerView() != null) {
                    // scroll directly to the focused comment that has the id of mFocusCommentId
                    mRecyclerLayout.getRecyclerView().scrollToPosition(focusedIndex);
                }
            }
        }
    }

    /**
     * create the comment by post to the create comment endpoint
     */
    private void createComment() {

        // validate the length of the comment and that the post isn't null, and
        // check for an active request in flight
        if (mCommentEditText.getText().length() == 0 || mPost == null || mRequestInFlight) {
            // A pending request blocks a second send. A missing post blocks it too, because the
            // endpoint is built from mPost.
            return;
        }

        // flip the is requesting to load flag through the activity and visibly make necessary changes
        // to the view

        // update the request in flight state
        mRequestInFlight = true;
        // disable the send icon
        disableCommentSendIcon();

        // update the color of the edit text to communicate to the user that the field is disabled/not editable
        mCommentEditText.getEditText().setTextColor(getResources().getColor(R.color.disabled_black));

        String endpoint;
        // check if the post has a group
        if (mPost.group != null) {
            // The group endpoint takes the group id and then the post id. Without a group, only
            // the post id is used.
            endpoint = String.format(getResources().getString(R.string.create_group_comment),
                    mPost.group.id, mPost.id);
        } else {
            endpoint = String.format(getResources().getString(R.string.create_comment), mPost.id);
        }

        // set up the parameters
        HashMap<String, Object> params = new HashMap<>();
        // The text is trimmed before sending, so leading and trailing whitespace never reaches the
        // server.
        params.put("text", mCommentEditText.getText().trim());

        // perform the post to the endpoint
        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                // update the request in flight boolean
                mRequestInFlight = false;
                // disable the send icon because the text field has been cleared
                disableCommentSendIcon();

                // clear out the comment text
                mCommentEditText.setText("");
                // update edit text color to primary_black to communicate to the user that the field
                // is editable again
                mCommentEditText.getEditText().setTextColor(getResources().getColor(R.color.primary_black));

                // hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(mCommentEditText.getWindowToken(), 0);
                }

                // update post with increased comments count post
                updatePostForCommentCreate();

                // remove any empty comments view fields
                removeNoContentView();

                // deserialize and insert the item into the dataset
                // the load next button, when shown, stays the last row
                int insertIndex = (!mDataset.isEmpty() && mDataset.get(mDataset.size() - 1) instanceof LoadNextButtonModel)
                        ? mDataset.size() - 1 : mDataset.size();
                mDataset.add(insertIndex, Dalrador.mGson.fromJson(responseBody, ContentCommentCreateResponse.class).data);
                mAdapter.notifyItemInserted(insertIndex);

                if (mRecyclerView != null) {
                    // smoothly scroll to the new position
                    mRecyclerView.smoothScrollToPosition(insertIndex);
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error creating the comment.");
                DLog.e(responseBody);
                Toast.makeText(PostDetailActivity.this, R.string.error_create_comment, Toast.LENGTH_LONG).show();
                HashMap<String, String> data = new HashMap<>();
                data.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("there was an error creating the comment"), data);
            }

            @Override
            protected void onFailureCompletion() {
                // update the request in flight boolean
                mRequestInFlight = false;
                // enable the send icon
                enableCommentSendIcon();

                // update edit text color to primary_black to communicate to the user that the field
                // is editable again
                mCommentEditText.getEditText().setTextColor(getResources().getColor(R.color.primary_black));
            }
        });
    }

    /**
     * remove the no content view at position 1 if it exists
     */
    private void removeNoContentView() {
        // Index 0 is always the post, so the placeholder can only be at index 1.
        if (mDataset.size() > 1) {
            if (mDataset.get(1) instanceof NoContentModel) {
                mDataset.remove(1);
                mAdapter.notifyItemRemoved(1);
            }
        }
    }

    /**
     * update a instance of a post with an incremented comment count and send out a broadcast
     */
    private void updatePostForCommentCreate() {
        if (mPost != null && mPost.comments != null) {
            Post.Comments comments = mPost.comments;
            // The count is changed on the shared mPost and then broadcast as JSON, so other
            // screens and this one can replace their copy of the post.
            comments.count++;
            Intent postUpdatedIntent = new Intent("com.dalrador.post.updated");
            postUpdatedIntent.putExtra("data", Dalrador.mGson.toJson(mPost));
            LocalBroadcastManager.getInstance(this).sendBroadcast(postUpdatedIntent);
        }
    }

    /**
     * update a instance of a post with a decremented comment count and send out a broadcast
     */
    private void updatePostForCommentDelete() {
        if (mPost != null && mPost.comments != null) {
            Post.Comments comments = mPost.comments;
            // The count goes down once per removed comment row. There is no floor, so it can go
            // below zero if counts disagree.
            comments.count--;
            Intent postUpdatedIntent = new Intent("com.dalrador.post.updated");
            postUpdatedIntent.putExtra("data", Dalrador.mGson.toJson(mPost));
            LocalBroadcastManager.getInstance(this).sendBroadcast(postUpdatedIntent);
        }
    }

    /**
     * disable the comment send icon
     */
    private void disableCommentSendIcon() {
        // send icon disabled
        mCommentSendIconEnabled = false;
        // update the icon to a faded look
        mCommentSendIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);
    }

    /**
     * enable the comment send icon
     */
    private void enableCommentSendIcon() {
        // send icon enabled
        mCommentSendIconEnabled = true;
        // update the icon to be black color
        mCommentSendIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.primary_black, null), PorterDuff.Mode.SRC_IN);
    }

    /**
     * update any global variables after retrieving the post data from the server
     *
     * @param post Post
     */
    private void updateVarsForNewData(Post post) {
        if (post != null) {
            // Cached ids follow the latest post. mGroupId is only ever overwritten, never reset to
            // -1, when a post arrives without a group.
            mPost = post;
            mPostId = post.id;
            if (post.group != null) {
                mGroupId = post.group.id;
                // set the group on the mentioning edit text
                mCommentEditText.setGroup(post.group);
            }
        }
    }

    @VisibleForTesting
    public boolean getCommentSendIconEnabled() {
        return mCommentSendIconEnabled;
    }

    @Override
    public void onNextPage() {
        // keep this empty b/c this isn't used for the post detail
    }

    /**
     * refresh method so we can get the latest data
     */
    @Override
    public void refresh() {
        // clear out the list and notify
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        // request the data
        getData();
    }

    /**
     * unregister the broadcast receivers if they exist
     */
    @Override
    protected void onDestroy() {
        // The receivers are registered in initViewListeners. The null checks cover the case where
        // that never ran.
        super.onDestroy();
        if (mPostUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostUpdatedReceiver);
        }
        if (mPostDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostDeletedReceiver);
        }
        if (mPostCommentUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostCommentUpdatedReceiver);
        }
        if (mPostCommentDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mPostCommentDeletedReceiver);
        }
    }

    /**
     * handle a comment that was updated
     *
     * @param updatedComment ContentComment
     */
    private void handleCommentUpdated(ContentComment updatedComment) {
        int size = mDataset.size();
        for (int x = 0; x < size; x++) {
            // look for the ContentComment that has the same ID
            if (mDataset.get(x) instanceof ContentComment) {
                // Matches by id and swaps in the broadcast copy. Only the first match is replaced.
                if (((ContentComment) mDataset.get(x)).id == updatedComment.id) {
                    mDataset.set(x, updatedComment);
                    mAdapter.notifyItemChanged(x);
                    return;
                }
            }
        }
    }

    /**
     * handle a comment that was deleted
     *
     * @param commentId int
     */
    private void handleCommentDeleted(int commentId) {
        int size = mDataset.size();
        for (int x = 0; x < size; x++) {
            // look for the ContentComment that has the same ID
            if (mDataset.get(x) instanceof ContentComment) {
                if (((ContentComment) mDataset.get(x)).id == commentId) {
                    mDataset.remove(x);
                    mAdapter.notifyItemRemoved(x);

                    // check if there is only 1 item in the list, which is the post.  if this is the
                    // case then add a no content view
                    if (mDataset.size() == 1) {
                        mDataset.add(new NoContentModel());
                        mAdapter.notifyItemInserted(1);
                    }

                    // update post with the decremented comment count
                    updatePostForCommentDelete();

                    return;
                }
            }
        }
    }

    /**
     * handle a post that was deleted
     */
    private void handlePostDeleted() {
        // if the post was deleted, then remove this activity from the activity stack
        finish();
    }

    /**
     * handle a post that was updated
     *
     * @param updatedPost Post
     */
    private void handlePostUpdated(Post updatedPost) {
        // iterate over the list find the one where they match positions
        int size = mDataset.size();
        for (int x = 0; x < size; x++) {
            // look for the post that has the same ID
            if (mDataset.get(x) instanceof Post) {
                // Only a Post row with the same id is replaced. Broadcasts about other posts are
                // ignored.
                if (((Post) mDataset.get(x)).id == updatedPost.id) {
                    mDataset.set(x, updatedPost);
                    mAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }
}
