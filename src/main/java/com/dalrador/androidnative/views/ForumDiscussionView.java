/*
 * Draws one forum discussion as a clickable list row with the title, author and creation time, a
 * linkified preview of the first reply, an icon, a closed marker, the vote action bar and an
 * optional content-options button. setData stores the discussion, fills each child view and then
 * hands the same object to the nested ForumDiscussionActionBar. The two click listeners read the
 * stored discussion when tapped. Tapping the row opens the replies screen for that discussion, and
 * tapping the options button opens a dialog fragment that receives the discussion as JSON.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DiscussionRepliesActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.enums.Media;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.layout.LinkifiedTextView;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.util.contentoptions.DiscussionsContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

public class ForumDiscussionView extends LinearLayout {

    private TextView mName;
    private TextView mAuthorAndTimestamp;
    private LinkifiedTextView mPreview;
    private RoundedImageView mDiscussionIcon;
    private RoundedImageView mDiscussionIconBackground;
    private FrameLayout mClosedView;
    private ForumDiscussionActionBar mActionBar;
    private ContentOptionsCompoundIcon mContentOptions;

    /**
     * Current discussion read by both click handlers; it is null until setData and becomes null
     * again on setData(null), which turns both clicks into no-ops.
     */
    private ForumDiscussion mForumDiscussion;

    public ForumDiscussionView(Context context) {
        super(context);
        initView();
    }

    public ForumDiscussionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ForumDiscussionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates the layout into this view first, because every findViewById below looks up children
     * of that layout.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.forum_discussion_view, this);

        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mForumDiscussion != null) {
                    getContext().startActivity(DiscussionRepliesActivity.newIntent(getContext(), mForumDiscussion));
                }
            }
        });

        mName = (TextView) findViewById(R.id.forum_discussion_name);
        mAuthorAndTimestamp = (TextView) findViewById(R.id.forum_discussion_author_and_timestamp);
        mPreview = (LinkifiedTextView) findViewById(R.id.forum_discussion_preview);
        mDiscussionIcon = (RoundedImageView) findViewById(R.id.forum_discussion_icon);
        mDiscussionIconBackground = (RoundedImageView) findViewById(R.id.forum_discussion_icon_background);
        mClosedView = (FrameLayout) findViewById(R.id.forum_discussion_closed_view);
        mActionBar = (ForumDiscussionActionBar) findViewById(R.id.forum_discussion_action_bar);
        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.discussion_view_content_options);

        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing while the discussion reports an options action in progress, so no
                // dialog opens while an earlier action is still running.
                if (mForumDiscussion != null && !mForumDiscussion.isPerformingContentOptionsAction()) {
                    HashMap<String, Object> params = new HashMap<>();
                    // The dialog receives the discussion serialized to JSON with the shared Gson
                    // instance.
                    params.put("content", Dalrador.mGson.toJson(mForumDiscussion));
                    // The view's context may wrap the activity, so it is resolved to an
                    // AppCompatActivity first; if none is found, no dialog is shown and the case
                    // is reported.
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());
                    if (activity != null) {
                        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment.newInstance(ContextContentTypes.discussion, params).show(fragmentTransaction, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open ForumDiscussionView content options dialog"), null);
                    }
                }
            }
        });
    }

    /**
     * Stores the discussion before the null check, so passing null disables the click handlers but
     * leaves the views showing the last discussion.
     */
    public void setData(@Nullable ForumDiscussion discussion) {
        mForumDiscussion = discussion;
        if (discussion != null) {
            mName.setText(discussion.title);

            // The options button shows only when at least one content option applies to this
            // discussion.
            if (DiscussionsContentOptionsUtils.getContentOptions(discussion).size() > 0) {
                mContentOptions.setData(discussion);
                mContentOptions.setVisibility(VISIBLE);
            } else {
                mContentOptions.setVisibility(GONE);
            }

            // The icon comes from the first source that works, in this order: the first media item
            // of the initial reply, the author's small avatar, then a default drawable. Only the
            // default shows the colored background view behind it.
            boolean discussionIconSet = false;
            // Pick the icon from the initial reply's first attachment, if any
            if (discussion.replies != null && discussion.replies.initialReply != null
                    && discussion.replies.initialReply.media != null && discussion.replies.initialReply.media.length > 0) {
                try {
                    // valueOf needs the media type string to match a Media constant name exactly;
                    // an unknown or null type throws, is caught below, and leaves the avatar path
                    // to run.
                    Media media = Media.valueOf(discussion.replies.initialReply.media[0].getMediaType());
                    if (media == Media.web) {
                        GlideApp.with(getContext())
                                .load(getResources().getDrawable(R.drawable.discussion_link_attached))
                                .into(mDiscussionIcon);
                        discussionIconSet = true;
                    } else if (media == Media.photo) {
                        // Try to convert it to DriveFile and set discussionIconSet to true if no errors occur below
                        try {
                            // Any failure in this block, such as a media item that is not a
                            // DriveFile or a null small thumbnail, is swallowed and leaves
                            // discussionIconSet false.
                            DriveFile file = (DriveFile) discussion.replies.initialReply.media[0];
                            if (file != null && file.images != null && file.images.thumbnails != null && !file.images.thumbnails.small.isEmpty()) {
                                String thumbnailUrl = file.images.thumbnails.small;
                                GlideApp.with(getContext())
                                        .load(thumbnailUrl)
                                        .into(mDiscussionIcon);
                                discussionIconSet = true;
                            }
                        } catch (Exception e) {
                        }

                    } else if (media == Media.file) {
                        GlideApp.with(getContext())
                                .load(getResources().getDrawable(R.drawable.discussion_file_attached))
                                .into(mDiscussionIcon);
                        discussionIconSet = true;
                    }
                } catch (Exception e) {
                    DLog.w("Couldn't cast media type as Media value, checking for avatar.");
                }
            }
            // Reached when there is no media, when the media type is not web, photo or file, or
            // when loading it failed.
            if (!discussionIconSet && discussion.author != null && discussion.author.getSmallAvatar() != null) {
                // Extract the avatar url
                discussionIconSet = true;
                String thumbnailUrl = discussion.author.getSmallAvatar();
                GlideApp.with(getContext())
                        .load(thumbnailUrl)
                        .into(mDiscussionIcon);
            }
            if (!discussionIconSet) {
                GlideApp.with(getContext())
                        .load(getResources().getDrawable(R.drawable.discussion_default))
                        .into(mDiscussionIcon);
                mDiscussionIconBackground.setVisibility(VISIBLE);
            } else {
                mDiscussionIconBackground.setVisibility(GONE);
            }

            // Written only when the author and the creation time are both present; otherwise the
            // text keeps whatever it held before.
            if (discussion.author != null && discussion.datetime != null && discussion.datetime.created != null) {
                mAuthorAndTimestamp.setText(String.format(getResources().getString(R.string.forum_discussion_author_and_timestamp),
                        discussion.author.displayName, TimestampUtils.getMonthDayTimeString(getContext(), discussion.datetime.created.utcFormatted)));
            }

            if (discussion.replies != null && discussion.replies.initialReply != null) {
                mPreview.setLinkifiedText(discussion.replies.initialReply.text);
            }

            if (discussion.isClosed) {
                mClosedView.setVisibility(VISIBLE);
            } else {
                mClosedView.setVisibility(GONE);
            }

            // The action bar gets the same instance, so its vote toggles change this row's model
            // too.
            mActionBar.setData(discussion);
        }
    }

    /**
     * Fills the background behind the default icon with a color. Color.parseColor accepts forms
     * such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException for a string it cannot
     * parse.
     */
    public void setAvatarBackgroundColor(String color) {
        GlideApp.with(getContext())
                .load(new ColorDrawable(Color.parseColor(color)))
                .into(mDiscussionIconBackground);
    }
}
