/*
 * Shows the opening reply of a forum discussion: author avatar, name and time, a closed label, the
 * title, the text, the first media item, an options icon and an action bar. Each constructor
 * inflates the layout and wires the listeners once through initView. setData then fills the views
 * from a ForumDiscussion and stores its initial reply, which the options-icon click reads later.
 * Action bar updates go to the InitialReplyUpdatedListener given to setListener, so the host can
 * refresh with the changed discussion.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ForumDiscussionActionBarUpdatedListener;
import com.dalrador.androidnative.interfaces.InitialReplyUpdatedListener;
import com.dalrador.androidnative.layout.LinkifiedTextView;
import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

public class InitialDiscussionReplyView extends LinearLayout {

    /**
     * Reply from the last successful setData. It stays null until a discussion with an initial
     * reply arrives, and while it is null taps on the options icon do nothing.
     */
    private DiscussionReply mInitialReply;

    private RoundedImageView mAvatar;
    private TextView mNameAndTimestamp;
    private LinkifiedTextView mText;
    private LinearLayout mMediaContainer;
    private TextView mTitle;
    private TextView mClosedLabel;
    private ContentOptionsCompoundIcon mContentOptions;
    private ForumDiscussionActionBar mActionBar;
    /**
     * Receives discussions changed through the action bar. While it is null, those updates are
     * dropped.
     */
    private InitialReplyUpdatedListener mListener;

    public InitialDiscussionReplyView(Context context) {
        super(context);
        initView();
    }

    public InitialDiscussionReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InitialDiscussionReplyView(Context context, AttributeSet attrs, Integer defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflation has to come first, because each findViewById below looks up children of the
     * inflated layout.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.initial_discussion_reply_view, this);
        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mAvatar = (RoundedImageView) findViewById(R.id.initial_discussion_reply_avatar);
        mNameAndTimestamp = (TextView) findViewById(R.id.initial_discussion_reply_name_and_timestamp);
        mClosedLabel = (TextView) findViewById(R.id.initial_discussion_reply_closed_label);
        mTitle = (TextView) findViewById(R.id.initial_discussion_title);
        mText = (LinkifiedTextView) findViewById(R.id.initial_discussion_reply_text);
        mMediaContainer = (LinearLayout) findViewById(R.id.initial_discussion_reply_media_container);

        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.initial_discussion_reply_content_options);
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only once a reply and its discussion are set and no options
                // action is already running on that reply. Repeated taps while an action runs do
                // nothing.
                if(mInitialReply != null && mInitialReply.getDiscussion() != null && !mInitialReply.isPerformingContentOptionsAction()) {
                    HashMap<String, Object> extraArguments = new HashMap<>();
                    // The dialog gets the discussion as a JSON string under the "content" key, not
                    // as an object.
                    extraArguments.put("content", Dalrador.mGson.toJson(mInitialReply.getDiscussion()));

                    // The view's context may be a wrapper, so the activity is searched for to
                    // reach its support fragment manager.
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());
                    if(activity != null) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();

                        ContentOptionsDialogFragment.newInstance(ContextContentTypes.discussion, extraArguments)
                                .show(transaction, "dialog");
                    } else {
                        // Without an activity no dialog can be shown, so the failure is reported
                        // instead of thrown.
                        RavenUtils.reportError(new Exception("An error occurred trying to open ForumDiscussionView content options dialog"), null);
                    }
                }
            }
        });

        mActionBar = (ForumDiscussionActionBar) findViewById(R.id.initial_reply_action_bar);
        mActionBar.setListener(new ForumDiscussionActionBarUpdatedListener() {
            @Override
            public void onUpdate(ForumDiscussion updatedDiscussion) {
                // Only non-null discussions are forwarded, and only when a listener has been set.
                if(updatedDiscussion != null && mListener != null)
                    mListener.onInitialReplyUpdated(updatedDiscussion);
            }
        });
    }

    /**
     * If the discussion, its replies or its initial reply is missing, nothing changes and the
     * previous content stays on screen. Otherwise each section below is shown, hidden or refilled
     * from the new data.
     */
    public void setData(@Nullable ForumDiscussion forumDiscussion) {
        if(forumDiscussion != null && forumDiscussion.replies != null && forumDiscussion.replies.initialReply != null) {
            DiscussionReply initialReply = forumDiscussion.replies.initialReply;
            mInitialReply = initialReply;
            mContentOptions.setData(forumDiscussion);

            if(forumDiscussion.isClosed)
                mClosedLabel.setVisibility(VISIBLE);
            else
                mClosedLabel.setVisibility(GONE);

//          Set the author avatar
            if(initialReply.author != null) {
                // Starts empty, so a missing avatar or missing small size skips the load and the
                // view keeps whatever image it held before.
                String authorImageUrl = "";
                if (initialReply.author.avatar != null && initialReply.author.avatar.small != null) {
                    authorImageUrl = initialReply.author.avatar.small;
                }
                if (!authorImageUrl.isEmpty()) {
                    // Loads at low priority, showing the default avatar while loading and if the
                    // load fails.
                    GlideApp
                            .with(getContext())
                            .load(authorImageUrl)
                            .priority(Priority.LOW)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mAvatar);
                }

//              Set the author name and timestamp
                if (initialReply.datetime != null && initialReply.datetime.created != null) {
                    // Name and created time fill the two placeholders of the format string, with
                    // the time built from its UTC form. If the time is missing this is skipped and
                    // the previous text remains.
                    mNameAndTimestamp.setText(
                            String.format(
                                    getResources().getString(R.string.forum_discussion_author_and_timestamp),
                                    initialReply.author.displayName,
                                    TimestampUtils.getMonthDayTimeString(getContext(), initialReply.datetime.created.utcFormatted)
                            )
                    );
                }
            }

//          Set the discussion text
            if (!initialReply.text.isEmpty()) {
                mText.setLinkifiedText(initialReply.text);
                mText.setVisibility(VISIBLE);
            } else {
                mText.setVisibility(GONE);
            }

//          Add any media to the view
            mMediaContainer.removeAllViews();
            // Old media views are cleared just above, so rebinding does not stack them. Only the
            // first media item is rendered, passed along with the reply id.
            if(initialReply.media.length > 0) {
                MediaFactory.create(getContext(), initialReply.media[0], mMediaContainer, initialReply.id);
                mMediaContainer.setVisibility(VISIBLE);
            } else {
                mMediaContainer.setVisibility(GONE);
            }

            if(forumDiscussion != null) {
                mTitle.setVisibility(VISIBLE);
                mTitle.setText(forumDiscussion.title);
                // The action bar receives the whole discussion, and its changes come back through
                // the onUpdate listener set in initView.
                mActionBar.setData(forumDiscussion);
            } else {
                mTitle.setVisibility(GONE);
            }
        }
    }

    /**
     * Can be called before or after setData, because the action bar callback reads this field at
     * the moment of each update.
     */
    public void setListener(InitialReplyUpdatedListener listener) {
        mListener = listener;
    }
}
