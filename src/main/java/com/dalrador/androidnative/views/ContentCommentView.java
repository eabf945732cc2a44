package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.LikeListActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.constants.IntentActions;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.enums.DisplayModes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.layout.LinkifiedTextView;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.util.contentoptions.ContentCommentContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.AlbumContentCommentContentOptionsView;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.dalrador.androidnative.views.contentoptions.PostCommentContentOptionsView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Row for one comment, on a post or on an album item. A {@link ContentComment} is bound with
 * setData; the parent (a post, or an album with one of its items) is bound with setParentData and
 * decides which like, like-list and options endpoints the row uses. In HISTORY mode the row shows
 * an earlier version of the comment: author, time and text only, with no like bar or options.
 */
public class ContentCommentView extends LinearLayout {

    @Nullable
    private ContentComment mComment;

    // Parent data: either the post, or the album and its item, is set.
    @Nullable
    private Post mPost;
    @Nullable
    private Album mAlbum;
    @Nullable
    private AlbumContent mAlbumContent;

    private DisplayModes mMode = DisplayModes.NORMAL;

    private RoundedImageView mAvatar;
    private TextView mName;
    private TextView mTimestamp;
    private TextView mEditedText;
    private LinkifiedTextView mText;
    private ContentOptionsCompoundIcon mContentOptions;
    private LinearLayout mActionBar;
    private ImageView mLikeImage;
    private TextView mLikeCountText;

    /**
     * Only one like or unlike request runs at a time for this row.
     */
    private boolean mLikeRequestInFlight = false;

    public ContentCommentView(Context context) {
        super(context);
        initView();
    }

    public ContentCommentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ContentCommentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.content_comment_view, this);
        setOrientation(HORIZONTAL);
        // The adapters build this row in code, so it spans the list's width itself.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mAvatar = findViewById(R.id.content_comment_view_avatar);
        mName = findViewById(R.id.content_comment_view_name);
        mTimestamp = findViewById(R.id.content_comment_view_timestamp);
        mEditedText = findViewById(R.id.content_comment_view_edited_text);
        mText = findViewById(R.id.content_comment_view_text);
        mContentOptions = findViewById(R.id.content_comment_view_content_options);
        mActionBar = findViewById(R.id.content_comment_view_action_bar);
        mLikeImage = findViewById(R.id.content_comment_view_like_icon);
        mLikeCountText = findViewById(R.id.content_comment_view_like_count_text);

        initViewListeners();
    }

    private void initViewListeners() {
        // The avatar and the name both open the author's profile.
        OnClickListener authorClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A comment without an author opens nothing.
                if (mComment != null && mComment.author != null) {
                    getContext().startActivity(ProfileActivity.newIntent(getContext(), mComment.author.id));
                }
            }
        };
        mAvatar.setOnClickListener(authorClickListener);
        mName.setOnClickListener(authorClickListener);

        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openContentOptions(v);
            }
        });

        mLikeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleLike();
            }
        });

        mLikeCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getLikeListEndpoint();
                if (url != null) {
                    getContext().startActivity(LikeListActivity.newIntent(getContext(), url));
                }
            }
        });
    }

    /* Public methods */

    /**
     * Binds the comment. Null is ignored, so the row keeps what it showed.
     */
    public void setData(@Nullable ContentComment comment) {
        // The previous comment, parent and mode stay in effect.
        if (comment == null) {
            return;
        }

        mComment = comment;

        // Author
        if (mComment.author != null) {
            mName.setText(mComment.author.displayName);
        } else {
            // This clears the name so a recycled row doesn't keep the previous author's name.
            mName.setText("");
        }

        if (mComment.getSmallAuthorAvatar() != null) {
            GlideApp.with(getContext())
                    .load(mComment.getSmallAuthorAvatar())
                    .priority(Priority.LOW)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mAvatar);
        } else {
            // A recycled row must not keep the previous author's picture.
            mAvatar.setImageResource(R.drawable.default_avatar);
        }

        // Timestamp
        if (mComment.datetime != null && mComment.datetime.created != null && mComment.datetime.created.utcFormatted != null) {
            mTimestamp.setText(TimestampUtils.getMonthDayTimeString(getContext(), mComment.datetime.created.utcFormatted));
            mTimestamp.setVisibility(VISIBLE);
        } else {
            mTimestamp.setVisibility(GONE);
        }

        // Body: the plain text keeps the mention syntax that the linkified view turns into links.
        if (mComment.getPlainText() != null) {
            mText.setLinkifiedText(mComment.getPlainText());
            mText.setVisibility(VISIBLE);
        } else {
            mText.setVisibility(GONE);
        }

        // This runs after the bind because the edited label, options and like bar depend on the
        // comment.
        updateModeViews();
    }

    /**
     * The comment belongs to this post; its likes and options use the post (and its group).
     */
    public void setParentData(@Nullable Post post) {
        // The album fields are cleared so the like and options lookups can't mix two parents.
        mPost = post;
        mAlbum = null;
        mAlbumContent = null;
    }

    /**
     * The comment belongs to this album item; its likes and options use the album, which also
     * tells group and community albums apart.
     */
    public void setParentData(@Nullable Album album, @Nullable AlbumContent albumContent) {
        // The post is cleared so the album routes are used, even if the row showed a post comment
        // before.
        mAlbum = album;
        mAlbumContent = albumContent;
        mPost = null;
    }

    public void setMode(DisplayModes mode) {
        // Null falls back to NORMAL.
        mMode = mode != null ? mode : DisplayModes.NORMAL;
        updateModeViews();
    }

    /* Private methods */

    /**
     * Shows the edited label, options and like bar for a live comment, and hides them for a past
     * version shown in HISTORY mode.
     */
    private void updateModeViews() {
        // setMode before setData changes nothing yet. setData calls this again once a comment is
        // bound.
        if (mComment == null) {
            return;
        }

        boolean isNormalMode = mMode == DisplayModes.NORMAL;

        mEditedText.setVisibility(isNormalMode && mComment.isEdited ? VISIBLE : GONE);

        // The options icon shows only when the comment has at least one option; it also swaps to
        // a spinner while an option's request is running.
        if (isNormalMode && ContentCommentContentOptionsUtils.getContentOptions(mComment).size() > 0) {
            mContentOptions.setData(mComment);
            mContentOptions.setVisibility(VISIBLE);
        } else {
            mContentOptions.setVisibility(GONE);
        }

        // Guests see the like bar and get the registration prompt when they use it; members
        // without the like permission don't see it.
        if (isNormalMode && mComment.likes != null
                && (Dalrador.isUserAnonymous() || PermissionUtils.canCreateCommentLike())) {
            mActionBar.setVisibility(VISIBLE);
            renderLikes();
        } else {
            mActionBar.setVisibility(GONE);
        }
    }

    private void renderLikes() {
        if (mComment == null || mComment.likes == null) {
            return;
        }

        // membershipLikes is the current user's own like, not whether the comment has any likes.
        if (mComment.likes.membershipLikes) {
            mLikeImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_post_liked_24dp, null));
            mLikeImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
        } else {
            mLikeImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_post_like_24dp, null));
            mLikeImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.secondary_black, null), PorterDuff.Mode.SRC_IN);
        }

        // With zero likes the count text is hidden, so the like list can't be opened.
        if (mComment.likes.count > 0) {
            // The count is passed twice: first to pick the plural form, then as the format
            // argument. For example, 1 gives the singular.
            mLikeCountText.setText(getResources().getQuantityString(R.plurals.content_comment_like_count, mComment.likes.count, mComment.likes.count));
            mLikeCountText.setVisibility(VISIBLE);
        } else {
            mLikeCountText.setVisibility(GONE);
        }
    }

    /**
     * Opens the options sheet for a post comment or an album item comment, with the parent and
     * comment as JSON under the keys the options view reads. A row without parent data (such as a
     * tag result) has nothing to act on, so the tap is only reported.
     */
    private void openContentOptions(View v) {
        // No second sheet opens while an option's request for this comment is still running.
        if (mComment == null || mComment.isPerformingContentOptionsAction()) {
            return;
        }

        HashMap<String, Object> params = new HashMap<>();
        ContextContentTypes contextContentType;

        // The setParentData overloads clear the other parent's fields, so at most one of these
        // branches applies.
        if (mPost != null) {
            contextContentType = ContextContentTypes.post_comment;
            params.put(PostCommentContentOptionsView.KEY_POST, Dalrador.mGson.toJson(mPost));
            params.put(PostCommentContentOptionsView.KEY_COMMENT, Dalrador.mGson.toJson(mComment));
            if (mPost.group != null) {
                params.put(PostCommentContentOptionsView.KEY_GROUP, Dalrador.mGson.toJson(mPost.group));
            }
        } else if (mAlbum != null && mAlbumContent != null) {
            contextContentType = ContextContentTypes.album_content_comment;
            params.put(AlbumContentCommentContentOptionsView.KEY_ALBUM, Dalrador.mGson.toJson(mAlbum));
            params.put(AlbumContentCommentContentOptionsView.KEY_ALBUM_CONTENT, Dalrador.mGson.toJson(mAlbumContent));
            params.put(AlbumContentCommentContentOptionsView.KEY_COMMENT, Dalrador.mGson.toJson(mComment));
            if (mAlbum.group != null) {
                params.put(AlbumContentCommentContentOptionsView.KEY_GROUP, Dalrador.mGson.toJson(mAlbum.group));
            }
        } else {
            // The error is reported and the tap does nothing.
            RavenUtils.reportError(new Exception("ContentCommentView content options opened without parent data"), null);
            return;
        }

        // The row's context may be a wrapper, so the activity is looked up rather than cast.
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
        if (activity != null) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ContentOptionsDialogFragment.newInstance(contextContentType, params).show(ft, "dialog");
        } else {
            RavenUtils.reportError(new Exception("An error occurred trying to open ContentCommentView content options dialog"), null);
        }
    }

    /**
     * Optimistic like toggle, as PostView does for posts: the count and flag change and the
     * updated comment is broadcast before the request is sent, and a failed request puts both back.
     */
    private void toggleLike() {
        // Guests get the registration prompt before any other check, even if the comment has no
        // likes data.
        if (Dalrador.isUserAnonymous()) {
            LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_like_comment));
            return;
        }

        // This blocks a second tap while a request runs, so a like and an unlike can't race.
        if (mComment == null || mComment.likes == null || mLikeRequestInFlight) {
            return;
        }

        // The action is the opposite of the current user's like state.
        final boolean like = !mComment.likes.membershipLikes;
        String url = getLikeEndpoint(like);
        // No request starts and no flag is set, so the row stays usable.
        if (url == null) {
            // No parent data, so there is no endpoint to send the like to.
            return;
        }

        mLikeRequestInFlight = true;

        // The callbacks work on this comment even if the row is bound to another one meanwhile.
        final ContentComment comment = mComment;
        // The change is applied and broadcast before the request is sent, so the icon and count
        // react at once; the failure path below puts them back.
        applyLike(comment, like);

        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // On success the optimistic state is already correct, so only the in-flight flag
                // is cleared.
                mLikeRequestInFlight = false;
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e(like ? "There was an error liking the comment." : "There was an error unliking the comment.");
                DLog.e(response);
                Toast.makeText(getContext(), like ? R.string.content_comment_view_like_error : R.string.content_comment_view_unlike_error, Toast.LENGTH_SHORT).show();

                HashMap<String, String> details = new HashMap<>();
                details.put("server_error", response);
                RavenUtils.reportError(new Exception(like ? "There was an error liking the comment" : "There was an error unliking the comment"), details);
            }

            @Override
            protected void onFailureCompletion() {
                // This runs only after a failure. It reverts the same comment that was captured
                // above, re-renders it only if this row still shows it, and broadcasts it again so
                // other screens revert too.
                applyLike(comment, !like);
                // The flag clears only after the revert, so a new tap can't start from the
                // optimistic state of the failed request.
                mLikeRequestInFlight = false;
            }
        });
    }

    private void applyLike(ContentComment comment, boolean like) {
        if (comment.likes == null) {
            return;
        }

        // Applying the state the comment already has leaves the count alone. For example, count 3
        // liked twice stays 4, not 5.
        if (comment.likes.membershipLikes != like) {
            comment.likes.membershipLikes = like;
            comment.likes.count += like ? 1 : -1;
        }

        // After recycling, this row may show another comment. That comment's likes must not be
        // redrawn with this one's state.
        if (comment == mComment) {
            renderLikes();
        }

        // Screens listing the comment replace their copy with this one.
        Intent intent = new Intent(IntentActions.POST_COMMENT_UPDATED);
        intent.putExtra(IntentActions.KEY_DATA, Dalrador.mGson.toJson(comment));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * The like or unlike endpoint for the comment: group, community or member album routes for an
     * album item's comment (an album with no author is the community's), group or plain post
     * routes for a post comment.
     */
    @Nullable
    private String getLikeEndpoint(boolean like) {
        if (mComment == null) {
            return null;
        }

        if (mPost != null) {
            if (mPost.group != null) {
                // The resource string takes the group id, post id and comment id, in that order.
                return String.format(getResources().getString(like ? R.string.create_group_post_comment_like : R.string.delete_group_post_comment_like),
                        mPost.group.id, mPost.id, mComment.id);
            }
            return String.format(getResources().getString(like ? R.string.create_post_comment_like : R.string.delete_post_comment_like),
                    mPost.id, mComment.id);
        }

        if (mAlbum != null && mAlbumContent != null) {
            if (mAlbum.group != null) {
                return like
                        ? Endpoints.createGroupAlbumContentCommentLike(mAlbum.group.id, mAlbum.id, mAlbumContent.id, mComment.id)
                        : Endpoints.deleteGroupAlbumContentCommentLike(mAlbum.group.id, mAlbum.id, mAlbumContent.id, mComment.id);
            } else if (mAlbum.author == null) {
                return like
                        ? Endpoints.createCommunityAlbumContentCommentLike(mAlbum.id, mAlbumContent.id, mComment.id)
                        : Endpoints.deleteCommunityAlbumContentCommentLike(mAlbum.id, mAlbumContent.id, mComment.id);
            }
            return like
                    ? Endpoints.createAlbumContentCommentLike(mAlbum.id, mAlbumContent.id, mComment.id)
                    : Endpoints.deleteAlbumContentCommentLike(mAlbum.id, mAlbumContent.id, mComment.id);
        }

        // Null means no parent data; both callers then do nothing.
        return null;
    }

    @Nullable
    private String getLikeListEndpoint() {
        if (mComment == null) {
            return null;
        }

        if (mPost != null) {
            return mPost.group != null
                    ? Endpoints.getGroupCommentLikes(mPost.group.id, mPost.id, mComment.id)
                    : Endpoints.getCommentLikes(mPost.id, mComment.id);
        }

        if (mAlbum != null && mAlbumContent != null) {
            // The branch order matches getLikeEndpoint, so likes and the like list always use the
            // same kind of route.
            if (mAlbum.group != null) {
                return Endpoints.getGroupAlbumContentCommentLikes(mAlbum.group.id, mAlbum.id, mAlbumContent.id, mComment.id);
            } else if (mAlbum.author == null) {
                return Endpoints.getCommunityAlbumContentCommentLikes(mAlbum.id, mAlbumContent.id, mComment.id);
            }
            return Endpoints.getAlbumContentCommentLikes(mAlbum.id, mAlbumContent.id, mComment.id);
        }

        return null;
    }
}
