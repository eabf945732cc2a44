/*
 * Renders one forum discussion reply: author avatar and name, timestamp, an optional quoted text,
 * the reply text, its first media item, and a DiscussionReplyActionBar for votes and quoting.
 * initView inflates the layout into this LinearLayout, looks up the children and attaches click
 * handlers once. setData then fills those children for each bound reply and passes the reply on to
 * the action bar. Every click handler reads mReply at click time, so it acts on whichever reply
 * was bound last.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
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
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.layout.LinkifiedTextView;
import com.dalrador.androidnative.models.content.DiscussionReply;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.util.contentoptions.RepliesContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

/**
 * View for a single discussion reply.
 * A {@link DiscussionReply} object can be passed in via the setData method to populate the view
 */

public class DiscussionReplyView extends LinearLayout {

    /**
     * Null until the first setData and again after setData(null); the click handlers check it and
     * do nothing while it is null.
     */
    @Nullable
    private DiscussionReply mReply;
    private TextView mName;
    private TextView mTimestamp;
    private RoundedImageView mAvatar;
    private LinkifiedTextView mQuoteText;
    private LinearLayout mQuoteView;
    private LinkifiedTextView mText;
    private LinearLayout mMediaContainer;
    private DiscussionReplyActionBar mActionBar;

    private ContentOptionsCompoundIcon mContentOptions;

    public DiscussionReplyView(Context context) {
        super(context);
        initView();
    }
    public DiscussionReplyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public DiscussionReplyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView() {
        // The layout is inflated with this view as parent, so its children become children of this
        // view and the findViewById calls below can find them.
        View.inflate(getContext(), R.layout.discussion_reply_view,this);
        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(),R.drawable.list_view_white_row_background_selector,null));
        mAvatar = findViewById(R.id.discussion_reply_avatar);
        mName = findViewById(R.id.discussion_reply_name);
        mTimestamp = findViewById(R.id.discussion_reply_timestamp);
        mQuoteText = findViewById(R.id.discussion_reply_quote);
        mQuoteView = findViewById(R.id.discussion_reply_quote_view);
        mText = findViewById(R.id.discussion_reply_text);
        mMediaContainer = findViewById(R.id.discussion_reply_media_container);
        mActionBar = findViewById(R.id.discussion_reply_action_bar);
        mContentOptions = findViewById(R.id.reply_view_content_options);
        // The options dialog receives the reply and its discussion as JSON strings under content
        // and parent_data, together with the reply content type.
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mReply != null) {
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("content", Dalrador.mGson.toJson(mReply));
                    data.put("parent_data",Dalrador.mGson.toJson(mReply.getDiscussion()));
                    // The activity is found from the clicked view's context through ContextUtils.
                    // If none is found, no dialog is shown and an error is reported instead.
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());
                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment contentOptionsFragment = ContentOptionsDialogFragment.newInstance(ContextContentTypes.reply, data);
                        contentOptionsFragment.show(ft,"dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open PollView content options dialog"), null);
                    }
                }
            }
        });
        initViewListeners();
    }

    private void initViewListeners(){
        // One listener serves both the avatar and the name and opens the author's profile by id;
        // it does nothing when no author is bound.
        View.OnClickListener onAuthorClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mReply != null &&
                        mReply.author != null) {
                    getContext().startActivity(ProfileActivity.newIntent(getContext(), mReply.author.id));
                }
            }
        };

        mAvatar.setOnClickListener(onAuthorClickListener);
        mName.setOnClickListener(onAuthorClickListener);
    }


    /**
     * Sets the data on this view from the {@link DiscussionReply} object provided
     *
     * @param reply - the data to display in the view and use for our click events and data requests
     */
    public void setData(@Nullable DiscussionReply reply){
        // Stored before the null check, so setData(null) turns off the click handlers while the
        // last displayed content stays on screen.
        mReply = reply;

        if (mReply != null) {

            // The options icon shows only when the options helper returns at least one option for
            // this reply.
            if (RepliesContentOptionsUtils.getContentOptions(reply).size() > 0) {
                mContentOptions.setData(mReply);
                mContentOptions.setVisibility(VISIBLE);
            } else {
                mContentOptions.setVisibility(GONE);
            }

            // Empty strings stand for "no avatar" and "no quote". A null replyTo.text would fail
            // the isEmpty check below.
            String avatarUrl = "";
            String quoteText = "";
            if (mReply.author != null &&
                    mReply.author.avatar != null && mReply.author.avatar.small != null) {
                avatarUrl = mReply.author.avatar.small;
            }
            if (mReply.replyTo != null) {
                quoteText = mReply.replyTo.text;
            }


            // With no url the default avatar replaces the image of a previously bound reply.
            if (!avatarUrl.isEmpty()) {
                // Loaded at low priority, with the default avatar shown while loading and on
                // failure.
                GlideApp.with(getContext())
                        .load(avatarUrl)
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAvatar);
            } else {
                // Clearing first cancels any pending Glide load into this image view, so a slow
                // request for an earlier reply cannot overwrite the default avatar.
                GlideApp.with(getContext()).clear(mAvatar);
                mAvatar.setImageResource(R.drawable.default_avatar);
            }
            if (mReply.author != null) {
                mName.setText(mReply.author.displayName);
            }
            if (mReply.datetime != null && mReply.datetime.created != null) {
                // Formatted from the UTC-formatted string of the created time; with no created
                // time the text is not changed.
                mTimestamp.setText(TimestampUtils.getMonthDayTimeString(getContext(),mReply.datetime.created.utcFormatted));
            }
            if (!quoteText.isEmpty()){
                mQuoteText.setLinkifiedText(quoteText);
                mQuoteText.setVisibility(VISIBLE);
                // Both the quote text and its container are made visible, because the else branch
                // hides only the container.
                mQuoteView.setVisibility(VISIBLE);
            } else {
                mQuoteView.setVisibility(GONE);
            }

            // Expects the reply text to be non-null; an empty string hides the text view.
            if (!mReply.text.isEmpty()) {
                mText.setLinkifiedText(mReply.text);
                mText.setVisibility(VISIBLE);
            } else {
                mText.setVisibility(GONE);
            }


            // clean up our media container to avoid duplicating views
            mMediaContainer.removeAllViews();
            // Expects media to be a non-null array. With 3 items, only media[0] is added, tagged
            // with the reply id; the others are not displayed.
            if (mReply.media.length > 0) {
                // always show the first media item
                MediaFactory.create(getContext(), mReply.media[0],mMediaContainer,mReply.id);
                mMediaContainer.setVisibility(VISIBLE);
            } else {
                mMediaContainer.setVisibility(GONE);
            }

            // The action bar is bound last and redraws its own counts, vote colors and quote
            // visibility from the same reply object.
            mActionBar.setData(mReply);
        }
    }
}
