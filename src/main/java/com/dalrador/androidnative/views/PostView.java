/*
 * A vertical LinearLayout that inflates the post layout and shows a Post as a header, location and
 * roles row, title, body, media, counts and an action bar. Construction looks up the child views
 * and wires their click listeners once. After that, each setData call rebinds every section from
 * the held post, and rebuilds the media only when the post's identity, media presence or poll vote
 * changes. A like tap changes the held post at once, broadcasts it as JSON, sends the request and
 * reverts on failure. The mode, media flag, group-name flag and style methods change later
 * behaviour, and most must be set before setData to take effect.
 */
package com.dalrador.androidnative.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.CheckinDetailActivity;
import com.dalrador.androidnative.activities.GroupDetailActivity;
import com.dalrador.androidnative.activities.LikeListActivity;
import com.dalrador.androidnative.activities.PostDetailActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.activities.SubscriptionSelectActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ContentTypes;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ExpandableTextListener;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.interfaces.PostUpdatedListener;
import com.dalrador.androidnative.layout.NoScrollTextView;
import com.dalrador.androidnative.models.Likes;
import com.dalrador.androidnative.models.Role;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SharedContentActionUtils;
import com.dalrador.androidnative.util.contentoptions.PostContentOptionsUtils;
import com.dalrador.androidnative.util.contentoptions.ScheduledPostContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

public class PostView extends LinearLayout {
    /**
     * The two mode values are compared with equals in click handlers and in setData. Only
     * setDetailModeEnabled changes the mode, and nothing sets it back to normal.
     */
    private static final String MODE_DETAIL = "detail";
    private static final String MODE_NORMAL = "normal";

    /**
     * Stays null until setData receives a non-null post. A later null does not clear it, so every
     * handler checks it at click time and acts on the most recently bound post.
     */
    @Nullable private Post mPost;

    private RoundedImageView mAvatarImageView;
    private RelativeLayout mPostViewHeader;
    private RelativeLayout mCommunityPostViewHeader;
    private TextView mCommunityNameTextView;
    private TextView mAuthorTitleTextView;
    private NoScrollTextView mDisplayNameTextView;
    private TextView mTimestampTextView;
    private FrameLayout mEditedClarifierContainer;
    private LinearLayout mRolesContainer;
    private TextView mRoleTextView;
    private TextView mLocationTextView;

    private LinearLayout mLocationRolesContainer;
    private LinearLayout mLocationView;

    private TextView mPostTitleTextView;
    private ExpandableLinkifiedTextView mBodyTextView;
    private LinearLayout mMediaContainer;

    private LinearLayout mPostActionBar;
    private LinearLayout mCommentView;
    private ImageView mScheduledContentOptions;
    private ImageView mCommunityScheduledPostContentOptionsIcon;
    private ContentOptionsCompoundIcon mContentOptions;

    // LinearLayout wrapper views for the post action bar
    private LinearLayout mLikeView;
    private LinearLayout mShareView;

    private ImageView mLikeImage;
    private ImageView mShareImage;
    private ImageView mCommentImage;

    private TextView mPostLikeCountTextView;
    private TextView mPostCommentCountTextView;
    private TextView mPostShareCountTextView;
    private LinearLayout mPostStatsLayout;
    private View mBodyStatsPaddingView;
    private View mBottomPaddingView;

    private PostUpdatedListener mListener;
    /**
     * Read only by setAuthorTitleText, and kept across later setData(Post) calls until the
     * two-argument overload changes it.
     */
    private boolean mShowGroupName = true;
    /**
     * Blocks overlapping like and unlike requests. It is set before the local change and cleared
     * in onSuccess or onFailureCompletion.
     */
    private boolean mLikeRequestInFlight = false;

    /**
     * When true, the author title line shows the shared-from form instead of the group header or
     * the author's own title.
     */
    private boolean mIsMedia = false;

    private String mMode = MODE_NORMAL;

    /**
     * All three constructors end in initView, so the child fields are assigned whichever way the
     * view is created.
     */
    public PostView(Context context) {
        super(context);
        initView();
    }

    public PostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The steps run in order: inflate must come before any findViewById, and the listener and
     * permission steps at the end need every field assigned first.
     */
    private void initView() {
        // Setup the layout
        inflate(getContext(), R.layout.post_view, this);
        setOrientation(LinearLayout.VERTICAL);
        // The selector background is replaced by the rounded border in enableMediaStyle.
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        // Setup the post authorship views
        mTimestampTextView = (TextView) findViewById(R.id.post_view_header_timestamp);
        mDisplayNameTextView = (NoScrollTextView) findViewById(R.id.post_view_author_display_name);
        mAuthorTitleTextView = (TextView) findViewById(R.id.post_view_author_title);
        mAvatarImageView = (RoundedImageView) findViewById(R.id.post_view_author_avatar);

        // Setup location & group roles
        mLocationRolesContainer = (LinearLayout) findViewById(R.id.post_view_location_roles_container);
        mLocationView = (LinearLayout) findViewById(R.id.post_view_location_view);
        mRolesContainer = (LinearLayout) findViewById(R.id.post_view_role_container);

        mRoleTextView = (TextView) findViewById(R.id.post_view_role_text_view);
        mLocationTextView = (TextView) findViewById(R.id.post_view_location_text);

        // The listener reads mPost when tapped, not when attached, so it always uses the latest
        // bound post and does nothing if that post has no location.
        mLocationTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPost != null && mPost.location != null) {
                    // -1 when the post has no group
                    int groupId = mPost.group != null ? mPost.group.id : -1;

                    getContext().startActivity(CheckinDetailActivity.newIntent(getContext(), mPost.location.id, groupId));
                }
            }
        });

        // Setup the post body
        mPostTitleTextView = (TextView) findViewById(R.id.post_view_title_text);
        mBodyTextView = (ExpandableLinkifiedTextView) findViewById(R.id.post_view_body);
        // In detail mode a body tap does nothing, because the detail screen is already showing.
        mBodyTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mMode.equals(MODE_DETAIL)) {
                    openPostDetailActivity();
                }
            }
        });
        // enableSearchResultTruncatedBodyStyle lowers this to 2 lines for search results.
        mBodyTextView.setMaxLines(1000); // By default set the max lines to something huge to avoid truncating

        mMediaContainer = (LinearLayout) findViewById(R.id.post_view_media_container);

        // Setup the action bar
        mPostActionBar = (LinearLayout) findViewById(R.id.post_view_action_bar);
        mPostLikeCountTextView = (TextView) findViewById(R.id.post_view_like_count_text);
        mPostCommentCountTextView = (TextView) findViewById(R.id.post_view_comment_count_text);
        mPostShareCountTextView = (TextView) findViewById(R.id.post_view_share_count_text);
        mPostStatsLayout = (LinearLayout) findViewById(R.id.post_view_stats_layout);

        mLikeImage = (ImageView) findViewById(R.id.post_view_action_bar_like_icon);

        mShareImage = (ImageView) findViewById(R.id.post_view_action_bar_share_icon);
        // The share and comment icons get one fixed tint here. The like icon is tinted in setData
        // instead, because its colour depends on the like state.
        mShareImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.secondary_black, null), PorterDuff.Mode.SRC_IN);

        mCommentImage = (ImageView) findViewById(R.id.post_view_action_bar_comment_icon);
        mCommentImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.secondary_black, null), PorterDuff.Mode.SRC_IN);

        mLikeView = (LinearLayout) findViewById(R.id.post_view_action_bar_like_view);
        mCommentView = (LinearLayout) findViewById(R.id.post_view_action_bar_comment_view);

        mShareView = (LinearLayout) findViewById(R.id.post_view_action_bar_share_view);

        // Setup the content options menu
        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.post_view_compound_content_options);
        mScheduledContentOptions = (ImageView) findViewById(R.id.scheduled_post_content_options_icon);
        mCommunityScheduledPostContentOptionsIcon = (ImageView) findViewById(R.id.community_post_scheduled_content_options_icon);

        mEditedClarifierContainer = (FrameLayout) findViewById(R.id.post_view_edited_clarifier_container);

        // Community header
        mPostViewHeader = (RelativeLayout) findViewById(R.id.post_view_header_container);
        mCommunityPostViewHeader = (RelativeLayout) findViewById(R.id.community_post_view_header_container);
        mCommunityNameTextView = (TextView) findViewById(R.id.community_post_name_text_view);

        // Without a movement method, the clickable span that setData puts on the display name
        // would not receive taps.
        mDisplayNameTextView.setMovementMethod(LinkMovementMethod.getInstance());

        // Setup padding views
        mBodyStatsPaddingView = findViewById(R.id.post_view_body_stats_divider_view);
        mBottomPaddingView = findViewById(R.id.post_view_bottom_padding_view);

        initViewListeners();
        // Runs once at build time, so a later comment permission change needs a new view. setData
        // rechecks like and share and hides them for community posts.
        updatePermissions();
    }

    /**
     * Does nothing when there is no post or no author, for example on community posts.
     */
    private void openAuthorProfile() {
        if (mPost != null && mPost.author != null) {
            getContext().startActivity(ProfileActivity.newIntent(getContext(), mPost.author.id));
        }
    }

    /**
     * If the user's membership needs payment, this opens subscription selection. In every other
     * case it opens the group detail screen. It does nothing when there is no post or no group.
     */
    private void openGroupProfile() {
        if (mPost != null && mPost.group != null) {
            if (mPost.group.membership != null && mPost.group.membership.isPaymentRequired) {
                // Open the subscription select activity
                getContext().startActivity(SubscriptionSelectActivity.newIntent(getContext(), mPost.group));
            } else {
                getContext().startActivity(GroupDetailActivity.newIntent(getContext(), mPost.group.id));
            }
        }
    }

    private void initViewListeners() {
        OnClickListener authorClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                openAuthorProfile();
            }
        };

        // The same author action is also reached through the clickable span on the display name,
        // which setData builds.
        mAvatarImageView.setOnClickListener(authorClickListener);

        /**
         * Like icon
         */
        mLikeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Safety check
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_like_post));
                    return;
                }

                if (mPost == null || mPost.likes == null) {
                    // Abort operation
                    return;
                }

                if (mLikeRequestInFlight) {
                    // Abort operation
                    return;
                } else {
                    // Set request in flight flag
                    mLikeRequestInFlight = true;
                }

                // A true membershipLikes means the current user already likes the post, so this
                // branch sends the unlike.
                if (mPost.likes.membershipLikes) {
                    String url;
                    if (mPost.group != null) {
                        // The group form of the endpoint takes the group id and the post id. The
                        // plain form takes the post id only.
                        url = String.format(getResources().getString(R.string.delete_group_post_like), mPost.group.id, mPost.id);
                    } else {
                        url = String.format(getResources().getString(R.string.delete_post_like), mPost.id);
                    }
                    // The change is optimistic. For example, a liked post with 5 likes drops to 4
                    // and becomes unliked before the server answers. onFailureCompletion puts it
                    // back to 5 if the request fails.
                    mPost.likes.count--;
                    mPost.likes.membershipLikes = false;

                    // The broadcast only tells other receivers about the change. This view does
                    // not redraw its icon or counts here; they update when setData runs again.
                    sendPostUpdatedBroadcast();

                    Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String response) {
                            // The local state already matches the server, so success only has to
                            // release the guard.
                            mLikeRequestInFlight = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, String response) {
                            DLog.e("There was an error unliking the post.");
                            DLog.e(response);
                            Toast.makeText(getContext(), getContext().getString(R.string.post_view_unlike_error), Toast.LENGTH_SHORT).show();

                            HashMap<String, String> details = new HashMap<String, String>();
                            details.put("server_error", response);

                            RavenUtils.reportError(new Exception("There was an error unliking the post"), details);
                        }

                        @Override
                        protected void onFailureCompletion() {
                            mPost.likes.count++;
                            mPost.likes.membershipLikes = true;
                            mLikeRequestInFlight = false;

                            sendPostUpdatedBroadcast();
                        }
                    });
                } else {
                    String url;
                    if (mPost.group != null) {
                        // Mirrors the unlike path with the create endpoints. For example, 5
                        // unliked becomes 6 liked at once and goes back to 5 on failure.
                        url = String.format(getResources().getString(R.string.create_group_post_like), mPost.group.id, mPost.id);
                    } else {
                        url = String.format(getResources().getString(R.string.create_post_like), mPost.id);
                    }
                    mPost.likes.count++;
                    mPost.likes.membershipLikes = true;

                    sendPostUpdatedBroadcast();

                    Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String response) {
                            // The count and flag were already updated before the request, so only
                            // the guard is released.
                            mLikeRequestInFlight = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, String response) {
                            DLog.e("There was an error liking the post.");
                            DLog.e(response);
                            Toast.makeText(getContext(), getContext().getString(R.string.post_view_like_error), Toast.LENGTH_SHORT).show();

                            HashMap<String, String> details = new HashMap<String, String>();
                            details.put("server_error", response);

                            RavenUtils.reportError(new Exception("There was an error liking the post"), details);
                        }

                        @Override
                        protected void onFailureCompletion() {
                            // Undoes the optimistic like, clears the guard and rebroadcasts the
                            // restored post.
                            mPost.likes.count--;
                            mPost.likes.membershipLikes = false;
                            mLikeRequestInFlight = false;

                            sendPostUpdatedBroadcast();
                        }
                    });
                }
            }
        });

        /**
         * Like count text
         */
        mPostLikeCountTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no post bound, the URL stays empty and the like list is still opened.
                String url = "";

                if (mPost != null) {
                    // Group posts use the group likes endpoint, which needs both ids. Other posts
                    // use the post likes endpoint.
                    url = mPost.group == null ? Endpoints.getPostLikes(mPost.id) : Endpoints.getGroupPostLikes(mPost.group.id, mPost.id);
                }

                getContext().startActivity(LikeListActivity.newIntent(getContext(), url));
            }
        });

        /**
         * Comment image/text
         */
        mPostCommentCountTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Historic posts and detail mode open nothing. A group post is opened by its ids,
                // and any other post by passing the post object itself.
                if (mPost != null && !mMode.equals(MODE_DETAIL)) {
                    if (mPost.group != null && !mPost.isHistoric) {
                        getContext().startActivity(PostDetailActivity.newIntent(getContext(), mPost.id, mPost.group.id, false));
                    } else if (!mPost.isHistoric) {
                        getContext().startActivity(PostDetailActivity.newIntent(getContext(), mPost, false));
                    }
                }
            }
        });

        /**
         * Content options
         */
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the post is already performing a content-options action.
                if (mPost == null || mPost.isPerformingContentOptionsAction()) {
                    return;
                }

                HashMap<String, Object> payload = new HashMap<String, Object>();
                // The dialog gets the whole post serialized to JSON under the "content" key, not a
                // reference to the object.
                payload.put("content", Dalrador.mGson.toJson(mPost));

                // The view's context is searched for an AppCompatActivity to host the dialog. If
                // none is found, no dialog is shown and an error is reported.
                AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
                // Make sure we have an activity to attach the dialog fragment to
                if (activity != null) {
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    ContentOptionsDialogFragment.newInstance(ContextContentTypes.post, payload).show(transaction, "dialog");
                } else {
                    RavenUtils.reportError(new Exception("An error occurred trying to open PostView content options dialog"), null);
                }
            }
        });

        /**
         * Share icon
         */
        mShareImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Safety check
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_share_post));
                    return;
                }

                if (mPost != null) {
                    // When the media is itself a post, the inner post's shared content is shared
                    // rather than the outer post's. The cast to Activity requires the view's
                    // context to be an Activity.
                    if (mPost.hasMedia() && mPost.getMedia() != null && mPost.getMedia().getMediaType().equals(ContentTypes.post.toString())) {
                        // Share a shared post
                        SharedContentActionUtils.openShareContentActivity(
                                (Activity) getContext(),
                                ((Post) mPost.getMedia()).getSharedContent(),
                                mPost.group,
                                SharedContentTypes.POST,
                                -1,
                                false
                        );
                    } else {
                        // Shared a regular post
                        SharedContentActionUtils.openShareContentActivity(
                                (Activity) getContext(),
                                mPost.getSharedContent(),
                                mPost.group,
                                SharedContentTypes.POST,
                                -1,
                                false
                        );
                    }
                }
            }
        });

        /**
         * Comment icon
         */
        mCommentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Safety check
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_comment_post));
                    return;
                }

                if (mPost != null) {
                    getContext().startActivity(PostDetailActivity.newIntent(getContext(), mPost, true));
                }
            }
        });
    }

    /**
     * Helper method to trigger a broadcast indicating that the post has been updated
     */
    private void sendPostUpdatedBroadcast() {
        // Only receivers registered in this process with LocalBroadcastManager for this action get
        // the update. They read the full post as JSON under "data".
        Intent intent = new Intent("com.dalrador.post.updated");
        intent.putExtra("data", Dalrador.mGson.toJson(mPost));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Helper method to update the PostView according to membership permissions
     */
    private void updatePermissions() {
        // Like
        if (!Dalrador.isUserAnonymous() && !PermissionUtils.canCreatePostLike()) {
            mLikeView.setVisibility(View.GONE);
        } else {
            mLikeView.setVisibility(View.VISIBLE);
        }

        // Comment
        if (!Dalrador.isUserAnonymous() && !PermissionUtils.canCreateComment()) {
            mCommentView.setVisibility(View.GONE);
        } else {
            mCommentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null until a non-null post has been bound.
     */
    public Post getData() {
        return mPost;
    }

    /**
     * Binding runs in this order: decide whether the media needs rebuilding, store the post,
     * notify the listener, then set every section. Each section sets visibility both ways, so a
     * reused view drops the state of an earlier post.
     */
    public void setData(Post post) {
        // Determine if we need to refresh the media attachment or not
        boolean shouldRefreshMedia = true;
        // The media is rebuilt when there was no earlier post, the new post is null, the ids
        // differ, or only one of the two posts has media.
        if (mPost == null || post == null || mPost.id != post.id || mPost.hasMedia() != post.hasMedia()) {
            // There is no previous content or the ID's don't match
            shouldRefreshMedia = true;
        } else {
            // Check for media, if the data types are polls, check to see if the user has voted
            // and refresh the media if necessary
            PostMedia content = post.getMedia();
            // For the same post with a poll, the media is rebuilt only when membershipVoted
            // changes. For example, if post 42 is rebound after the user votes (false to true),
            // the poll view is rebuilt to show the voted state.
            if (content != null && content.getMediaType().equals(ContentTypes.poll.toString())) {
                Poll newPoll = (Poll) content;
                Poll oldPoll = (Poll) mPost.getMedia();

                if (newPoll.membershipVoted != oldPoll.membershipVoted) {
                    // Poll has been voted on, refresh
                    shouldRefreshMedia = true;
                } else {
                    // Vote state is unchanged, don't refresh
                    shouldRefreshMedia = false;
                }
            } else {
                // Same post and media, no refresh needed
                shouldRefreshMedia = false;
            }
        }

        // A null post keeps the earlier binding unchanged. Detail mode only hides the comment
        // view.
        if (post == null) {
            if (mMode.equals(MODE_DETAIL)) {
                mCommentView.setVisibility(View.GONE);
            }
            return;
        }

        // Must be assigned before the lines below, since setAuthorTitleText and every click
        // handler read the field rather than the parameter.
        mPost = post;

        if (post.isEdited) {
            mEditedClarifierContainer.setVisibility(View.VISIBLE);
        } else {
            mEditedClarifierContainer.setVisibility(View.GONE);
        }

        if (mListener != null) {
            // The listener is called before any child view reflects the new post.
            mListener.onPostUpdated(post);
        }

        // Set content options only if there are any
        if (PostContentOptionsUtils.getContentOptions(post).size() > 0) {
            mContentOptions.setData(post);
            mContentOptions.setVisibility(View.VISIBLE);
        } else {
            mContentOptions.setVisibility(View.GONE);
        }

        // The timestamp is in seconds and is multiplied by 1000L to get milliseconds. The long
        // literal keeps the product from overflowing even if timestamp is an int (1,500,000,000 ×
        // 1000 is far past the int range). Minute resolution means no seconds are shown.
        mTimestampTextView.setText(DateUtils.getRelativeTimeSpanString(post.timestamp * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));

        if (post.author != null) {
            // Bold and clickable spans cover the whole display name, so displayName must be
            // non-null whenever the author is present.
            Spannable span = new SpannableString(post.author.displayName);
            span.setSpan(new StyleSpan(Typeface.BOLD), 0, post.author.displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            span.setSpan(new NoUnderlineClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openAuthorProfile();
                }
            }, 0, post.author.displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mDisplayNameTextView.setText(span, TextView.BufferType.SPANNABLE);

            // Show the author header and hide the community header, since a recycled view may
            // have bound a community post before.
            mPostViewHeader.setVisibility(View.VISIBLE);
            mCommunityPostViewHeader.setVisibility(View.GONE);

            // Author posts can be shared, and liked when permitted
            mShareView.setVisibility(View.VISIBLE);
            // Repeats the permission test from updatePermissions, because the community branch
            // below may have hidden the like view on an earlier binding.
            if (!Dalrador.isUserAnonymous() && !PermissionUtils.canCreatePostLike()) {
                mLikeView.setVisibility(View.GONE);
            } else {
                mLikeView.setVisibility(View.VISIBLE);
            }

            // Update author title text
            setAuthorTitleText();
        } else {
            // Show the community header instead of the author header
            mPostViewHeader.setVisibility(View.GONE);
            mCommunityPostViewHeader.setVisibility(View.VISIBLE);

            // Set the community name
            mCommunityNameTextView.setText(Dalrador.getCommunityDisplayName());

            // Community posts can't be shared or liked
            mShareView.setVisibility(View.GONE);
            mLikeView.setVisibility(View.GONE);
        }

        boolean locationExists = false;
        // Every level down to the place name must be present. If any is missing, the location is
        // hidden.
        if (mPost.location != null && mPost.location.google != null && mPost.location.google.place != null
                && mPost.location.google.place.data != null && mPost.location.google.place.data.name != null) {
            locationExists = true;
            mLocationTextView.setText(mPost.location.google.place.data.name);
            mLocationView.setVisibility(View.VISIBLE);
        } else {
            mLocationView.setVisibility(View.GONE);
        }

        // Tagged roles
        boolean rolesExists = false;
        // Reset first, so a reused view does not keep an earlier post's roles.
        mRolesContainer.setVisibility(View.GONE);
        if (mPost.communityRoles != null) {
            // rolesExists depends only on count, while the roles views depend only on data being
            // present.
            rolesExists = mPost.communityRoles.count > 0;

            if (mPost.communityRoles.data != null) {
                mRolesContainer.setVisibility(View.VISIBLE);
                mRoleTextView.setVisibility(View.VISIBLE);

                // With more than one role, the first role's name is shown with a plural "others"
                // phrase. For example, a count of 3 gives the first name plus the phrase for 2
                // others.
                if (mPost.communityRoles.count > 1) {
                    Role role = mPost.communityRoles.data;
                    mRoleTextView.setText(String.format(getResources().getString(R.string.community_roles_count_text),
                            role.name, getResources().getQuantityString(R.plurals.tagged_roles_others_count,
                                    mPost.communityRoles.count - 1, mPost.communityRoles.count - 1)));
                } else {
                    mRoleTextView.setText(mPost.communityRoles.data.name);
                }
            }
        }

        // The combined row is hidden only when there is neither a location nor any roles.
        if (!locationExists && !rolesExists) {
            mLocationRolesContainer.setVisibility(View.GONE);
        } else {
            mLocationRolesContainer.setVisibility(View.VISIBLE);
        }

        if (mPost.title != null && !mPost.title.isEmpty()) {
            mPostTitleTextView.setText(mPost.title);
            mPostTitleTextView.setVisibility(View.VISIBLE);
        } else {
            mPostTitleTextView.setVisibility(View.GONE);
        }

        // A null text, null plain text or empty plain text hides the body.
        if (mPost.text != null && mPost.text.plain != null && !mPost.text.plain.isEmpty()) {
            mBodyTextView.setExpandableText(mPost.text.plain);
            mBodyTextView.setVisibility(View.VISIBLE);
        } else {
            mBodyTextView.setVisibility(View.GONE);
        }

        // The filled icon in the primary colour means the current user likes the post. The outline
        // icon in secondary black means they do not.
        if (mPost.likes != null && mPost.likes.membershipLikes) {
            mLikeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_liked_24dp));
            mLikeImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
        } else {
            mLikeImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_post_like_24dp));
            mLikeImage.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.secondary_black, null), PorterDuff.Mode.SRC_IN);
        }

        // Glide shows the default avatar while loading and if loading fails. With no avatar URL,
        // the image view keeps whatever it showed before.
        if (mPost.author != null && mPost.author.getSmallAvatar() != null) {
            try {
                GlideApp.with(getContext())
                        .load(mPost.author.getSmallAvatar())
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAvatarImageView);
            } catch (NullPointerException e) {
                // Author does not exist, skip the avatar
                DLog.e("Post author did not exist, skipping avatar retrieval");
            }
        }

        if (shouldRefreshMedia) {
            // Old media views are cleared before MediaFactory builds views for the first media
            // item into the container, keyed by the post id.
            mMediaContainer.removeAllViews();

            // Retrieve the media object if it exists and check if works
            if (mPost.hasMedia() && mPost.getMedia(0) != null) {
                MediaFactory.create(getContext(), mPost.getMedia(0), mMediaContainer, mPost.id);
            } else {
                mMediaContainer.setVisibility(View.GONE);
            }
        }

        // Plural resources pick the wording from the count. For example, 1 gives the singular form
        // and 3 gives the plural form with 3 filled in.
        if (mPost.getLikeCount() > 0) {
            mPostLikeCountTextView.setText(getResources().getQuantityString(R.plurals.post_like_count, mPost.getLikeCount(), mPost.getLikeCount()));
            mPostLikeCountTextView.setVisibility(View.VISIBLE);
        } else {
            mPostLikeCountTextView.setVisibility(View.GONE);
        }

        if (mPost.getCommentCount() > 0) {
            mPostCommentCountTextView.setText(getResources().getQuantityString(R.plurals.post_comment_count, mPost.getCommentCount(), mPost.getCommentCount()));
            mPostCommentCountTextView.setVisibility(View.VISIBLE);
        } else {
            mPostCommentCountTextView.setVisibility(View.GONE);
        }

        if (mPost.getShareCount() > 0) {
            mPostShareCountTextView.setText(getResources().getQuantityString(R.plurals.post_share_count, mPost.getShareCount(), mPost.getShareCount()));
            mPostShareCountTextView.setVisibility(View.VISIBLE);
        } else {
            mPostShareCountTextView.setVisibility(View.GONE);
        }

        // The stats row is shown when at least one of the three counts is above zero.
        if (mPost.getLikeCount() > 0 || mPost.getCommentCount() > 0 || mPost.getShareCount() > 0) {
            mPostStatsLayout.setVisibility(View.VISIBLE);
        } else {
            mPostStatsLayout.setVisibility(View.GONE);
        }

        // The divider is dropped only when the stats row and the action bar are both gone. Style
        // methods that hide the action bar must run before setData for this check to see them.
        if (mPostStatsLayout.getVisibility() == View.GONE && mPostActionBar.getVisibility() == View.GONE) {
            // If the stats are both empty, then we can remove the divider padding
            mBodyStatsPaddingView.setVisibility(View.GONE);
        } else {
            // If stats exists show the padding so that the body can be a little bit farther
            // from the stats
            mBodyStatsPaddingView.setVisibility(View.VISIBLE);
        }

        // Runs last, so in detail mode it overrides the comment visibility set by
        // updatePermissions.
        if (mMode.equals(MODE_DETAIL)) {
            mCommentView.setVisibility(View.GONE);
        }
    }

    public void setData(Post post, boolean showGroupName) {
        // Set before binding, because setAuthorTitleText reads it during setData.
        mShowGroupName = showGroupName;
        setData(post);
    }

    /**
     * Helper method to set the author title text
     */
    private void setAuthorTitleText() {
        if (mPost != null) {
            if (mIsMedia) {
                String groupName;

                if (mPost.group != null) {
                    groupName = mPost.group.displayName;
                } else {
                    // Posts without a group fall back to the community label, which is shown
                    // unstyled and cannot be tapped.
                    groupName = getResources().getString(R.string.community);
                }

                String text = String.format(getResources().getString(R.string.post_shared_from_text), groupName);

                // Make the group name clickable and bold
                Spannable span = new SpannableString(text);

                // Only a group name is styled and clickable
                if (mPost.group != null) {
                    // The span starts where the group name first appears in the formatted text.
                    // For example, a 6-character name at index 12 is styled from 12 to 18.
                    int startIndex = text.indexOf(groupName);
                    span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + groupName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    span.setSpan(new NoUnderlineClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openGroupProfile();
                        }
                    }, startIndex, startIndex + groupName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                mAuthorTitleTextView.setText(span);
            } else if (mPost.group != null && mShowGroupName) {
                String text = String.format(getResources().getString(R.string.post_display_name_group_header), mPost.group.displayName);

                Spannable span = new SpannableString(text);
                // The same span logic as the media form, but using the group header wording.
                int startIndex = text.indexOf(mPost.group.displayName);
                span.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + mPost.group.displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                span.setSpan(new NoUnderlineClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        openGroupProfile();
                    }
                }, startIndex, startIndex + mPost.group.displayName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                mAuthorTitleTextView.setText(span);
            } else if (mPost.author != null) {
                // A non-empty author title is used before the community role.
                if (mPost.author.title != null && !mPost.author.title.isEmpty()) {
                    mAuthorTitleTextView.setText(mPost.author.title);
                } else if (mPost.author.communityRole != null) {
                    mAuthorTitleTextView.setText(mPost.author.communityRole);
                }
            }
        }
    }

    /**
     * Loads a new avatar, keeping the current image as placeholder to avoid flicker
     *
     * @param avatarUrl Avatar url to load the image from
     */
    public void updateAvatar(String avatarUrl) {
        // The current drawable becomes the placeholder, so the old avatar stays until the new one
        // loads. No error image is set, unlike the load in setData.
        Drawable drawable = mAvatarImageView.getDrawable();

        GlideApp.with(getContext())
                .load(avatarUrl)
                .priority(Priority.LOW)
                .placeholder(drawable)
                .into(mAvatarImageView);
    }

    /**
     * Helper method to open the PostDetailActivity when the view is clicked
     */
    public void enableClickListener() {
        // Replaces any earlier click listener on the whole view. It opens the detail screen
        // whatever the mode.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openPostDetailActivity();
            }
        });
    }

    private void openPostDetailActivity() {
        // Historic posts never open the detail screen from this path.
        if (mPost != null && !mPost.isHistoric) {
            getContext().startActivity(PostDetailActivity.newIntent(getContext(), mPost, false));
        }
    }

    public void setDetailModeEnabled() {
        // Click handlers see the new mode at once, but the comment view is hidden only on the next
        // setData.
        mMode = MODE_DETAIL;
    }

    /**
     * Sets the listener notified whenever post data is set on this view
     *
     * @param listener {PostUpdatedListener} object
     */
    public void setListener(PostUpdatedListener listener) {
        // Only one listener is kept, and setting a new one replaces the old. It is called from
        // non-null setData calls.
        mListener = listener;
    }

    /**
     * Helper method used to display scheduled posts
     */
    public void showScheduledPostContentOptions() {
        // Hides the action bar and timestamp, which do not apply to scheduled posts.
        mPostActionBar.setVisibility(GONE);
        mTimestampTextView.setVisibility(GONE);

        // Set content options only if there are any
        if (ScheduledPostContentOptionsUtils.getContentOptions().size() > 0) {
            mScheduledContentOptions.setVisibility(VISIBLE);
            mCommunityScheduledPostContentOptionsIcon.setVisibility(VISIBLE);
        } else {
            mScheduledContentOptions.setVisibility(GONE);
            mCommunityScheduledPostContentOptionsIcon.setVisibility(GONE);
        }
    }

    /**
     * Callers use these getters to attach their own click handling to the scheduled-options icons.
     */
    public ImageView getScheduledPostContentOptionsIcon() {
        return mScheduledContentOptions;
    }

    public ImageView getCommunityScheduledPostContentOptionsIcon() {
        return mCommunityScheduledPostContentOptionsIcon;
    }

    public void setIsMedia(boolean isMedia) {
        // Must be set before setData, because the author title line reads it only while binding.
        mIsMedia = isMedia;
    }

    /**
     * Sets up the styling required for the PostView to be drawn when it is embedded in a
     * media payload
     */
    public void enableMediaStyle() {
        // The embedded post has no action bar or stats. It becomes a tappable card whose click
        // opens the post detail.
        mPostActionBar.setVisibility(GONE);
        mPostStatsLayout.setVisibility(GONE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        // The 12 dp side margins are converted to pixels with the shared density. For example, a
        // density of 2.0 gives 24 px on each side.
        layoutParams.setMargins((int) (12 * Dalrador.mDensity), 0, (int) (12 * Dalrador.mDensity), 0);
        setLayoutParams(layoutParams);
        setClickable(true);
        enableClickListener();

        // The 1 dp padding on every side keeps the content inside the rounded border drawn by the
        // new background.
        setPadding((int) (1 * Dalrador.mDensity), (int) (1 * Dalrador.mDensity), (int) (1 * Dalrador.mDensity), (int) (1 * Dalrador.mDensity));
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));

        mTimestampTextView.setVisibility(GONE);
        // Removes the timestamp and the bottom spacing, so the embedded card stays compact.
        mBottomPaddingView.setVisibility(GONE);
    }

    /**
     * Helper method to remove the action bar
     */
    public void enableNoActionsStyle() {
        // setData does not show the action bar again, so it stays hidden across rebinds.
        mPostActionBar.setVisibility(GONE);
    }

    /**
     * Custom style for search results so that it truncates the body if body's are longer than
     * 2 lines.
     */
    public void enableSearchResultTruncatedBodyStyle() {
        // Limits the body to two lines. Expanding opens the post detail screen rather than showing
        // the full text inline, and collapsing does nothing.
        mBodyTextView.setMaxLines(2);
        mBodyTextView.setExpandListener(new ExpandableTextListener() {
            @Override
            public void onTextExpanded() {
                openPostDetailActivity();
            }

            @Override
            public void onTextCollapsed() {

            }
        });
    }
}
