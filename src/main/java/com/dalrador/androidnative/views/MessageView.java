/*
 * Renders one message as a chat bubble with optional media, text, author name, avatar and relative
 * timestamp. setData does all the work and picks the layout from two facts: whether authorId
 * equals Dalrador.getMembershipId(), and whether the message has a non-null first media item. The
 * user's own messages align to the end with avatar and name hidden, while others align to the
 * start with a start margin on the content. With media the content and inner layout stretch to
 * full width; without it they wrap their content. The options icon listener reads mMessage, which
 * only setData fills.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.Message;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.MessageContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

public class MessageView extends FrameLayout {

    private TextView mParticipantTextView;
    private TextView mMessageTextView;
    private TextView mTimestampTextView;
    private ContentOptionsCompoundIcon mContentOptions;

    private LinearLayout mMediaContainer;
    private RoundedImageView mMessageAvatar;
    private LinearLayout mContentContainer;

    private LinearLayout mInnerMessageLayout;
    private LinearLayout mTextContainer;

    /**
     * Message last given to setData; the options click handler does nothing while this is null.
     */
    private Message mMessage;

    public MessageView(Context context) {
        super(context);
        initView();
    }

    public MessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.message_view, this);

        mParticipantTextView = findViewById(R.id.message_thread_details_member_text);
        mMessageTextView = findViewById(R.id.message_thread_details_preview_text);
        mMessageAvatar = findViewById(R.id.message_thread_details_avatar);
        mMediaContainer = findViewById(R.id.message_media_container);
        mTimestampTextView = findViewById(R.id.latest_message_thread_details_timestamp_text);
        mTextContainer = findViewById(R.id.message_view_linear_layout);
        mInnerMessageLayout = findViewById(R.id.message_view_inner_message_layout);
        mContentContainer = findViewById(R.id.message_content_view);
        mContentOptions = findViewById(R.id.message_view_content_options);
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any setData opens no dialog.
                if (mMessage != null) {
                    HashMap<String, Object> additionalContextParameters = new HashMap<>();
                    // The message reaches the dialog as JSON under the key "content", paired with
                    // the message content type.
                    additionalContextParameters.put("content", Dalrador.mGson.toJson(mMessage));

                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
                    if (activity != null) {
                        FragmentTransaction transaction = activity.getSupportFragmentManager()
                                .beginTransaction();

                        ContentOptionsDialogFragment.newInstance(ContextContentTypes.message,
                                additionalContextParameters).show(transaction, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open MessageView content options dialog"), null);
                    }
                }
            }
        });
    }

    /**
     * Populate the view with message data.
     *
     * @param message
     *         the data to display.
     */
    public void setData(@Nullable Message message) {
        // A null message changes nothing; the view keeps showing whatever it showed before.
        if (message != null) {
            this.mMessage = message;

            if (MessageContentOptionsUtils.getContentOptions(mMessage).size() > 0) {
                mContentOptions.setData(mMessage);
                mContentOptions.setVisibility(View.VISIBLE);
            } else {
                mContentOptions.setVisibility(View.GONE);
            }

            // Earlier media views are removed first, so a second setData call never leaves an old
            // message's media beside the new one.
            mMediaContainer.removeAllViews();

            // Only the first media item is displayed; this same test picks the width mode in both
            // alignment branches below.
            if (!message.hasMedia() || message.getMedia(0) == null) {
                mMediaContainer.setVisibility(GONE);
            } else {
                MediaFactory.create(getContext(), message.getMedia(0), mMediaContainer, -1);
                mMediaContainer.setVisibility(VISIBLE);
            }

            // Own-message branch. Both branches set the same properties (both gravities, avatar
            // and name visibility, content container params, inner width), so the result does not
            // depend on which branch ran on an earlier call.
            if (message.authorId == Dalrador.getMembershipId()) {
                // If the author is this app's user, change alignment of the text container.
                LayoutParams textContainerLayoutParams = (LayoutParams) mTextContainer.getLayoutParams();
                textContainerLayoutParams
                        .gravity = Gravity.END;
                mTextContainer.setLayoutParams(textContainerLayoutParams);

                // Change the alignment of the inner layout (text and media view)
                LinearLayout.LayoutParams innerLayoutParams = (LinearLayout.LayoutParams) mInnerMessageLayout.getLayoutParams();
                // The gravity and the width chosen below are applied together by the single
                // setLayoutParams call after the media check.
                innerLayoutParams
                        .gravity = Gravity.END;
                // Avatar and name are hidden for the user's own messages and shown again in the
                // other branch.
                mMessageAvatar.setVisibility(GONE);
                mParticipantTextView.setVisibility(GONE);

                if (!message.hasMedia() || message.getMedia(0) == null) {
                    // Fresh params replace the content container's old ones, which also drops any
                    // start margin set by the other branch.
                    LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    relativeLayoutParams.gravity = Gravity.END;
                    mContentContainer.setLayoutParams(relativeLayoutParams);

                    // Without media the inner layout wraps the text, so a short message gives a
                    // narrow bubble pushed to the end side.
                    innerLayoutParams.width = LayoutParams.WRAP_CONTENT;
                } else {
                    // With media the content fills the parent width so the media spans the bubble.
                    LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    relativeLayoutParams.gravity = Gravity.END;
                    mContentContainer.setLayoutParams(relativeLayoutParams);

                    innerLayoutParams.width = LayoutParams.MATCH_PARENT;
                }

                mInnerMessageLayout.setLayoutParams(innerLayoutParams);
            } else {
                // If the author is not this app's user, change alignment of the text container.
                LayoutParams textContainerLayoutParams = (LayoutParams) mTextContainer.getLayoutParams();
                textContainerLayoutParams
                        .gravity = Gravity.START;
                mTextContainer.setLayoutParams(textContainerLayoutParams);

                // Change alignment of the text and media view
                LinearLayout.LayoutParams innerLayoutParams = (LinearLayout.LayoutParams) mInnerMessageLayout.getLayoutParams();
                innerLayoutParams
                        .gravity = Gravity.START;

                mMessageAvatar.setVisibility(VISIBLE);
                mParticipantTextView.setVisibility(VISIBLE);

                if (!message.hasMedia() || message.getMedia(0) == null) {
                    LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    // default_view_margin is read in pixels as a float and truncated by the cast,
                    // for example 16.5 becomes 16.
                    relativeLayoutParams
                            .setMarginStart(
                                    (int) getResources().getDimension(R.dimen.default_view_margin));
                    mContentContainer.setLayoutParams(relativeLayoutParams);

                    // As in the own-message branch, wrap width without media and match width with
                    // media.
                    innerLayoutParams.width = LayoutParams.WRAP_CONTENT;
                } else {
                    LinearLayout.LayoutParams relativeLayoutParams = new LinearLayout.LayoutParams(
                            LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    relativeLayoutParams
                            .setMarginStart(
                                    (int) getResources().getDimension(R.dimen.default_view_margin));
                    mContentContainer.setLayoutParams(relativeLayoutParams);

                    innerLayoutParams.width = LayoutParams.MATCH_PARENT;
                }

                mInnerMessageLayout.setLayoutParams(innerLayoutParams);
            }

            // The text view is hidden when there is no text object or its plain string is empty,
            // so a media-only message shows no empty text line.
            if (message.text == null || message.text.plain.isEmpty()) {
                mMessageTextView.setVisibility(GONE);
            } else {
                mMessageTextView.setText(message.text.plain);
                mMessageTextView.setVisibility(VISIBLE);
            }

            // A missing author clears the name label.
            mParticipantTextView.setText(message.author != null ? message.author.displayName : null);

            // Without an avatar URL the image view shows the default avatar.
            if (message.author != null && message.author.avatar != null && message.author.avatar.small != null) {
                GlideApp.with(getContext())
                        .load(message.author.avatar.small)
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mMessageAvatar);
            } else {
                // Clearing cancels any pending Glide load into this view, so an earlier request
                // cannot replace the default avatar set on the next line.
                GlideApp.with(getContext()).clear(mMessageAvatar);
                mMessageAvatar.setImageResource(R.drawable.default_avatar);
            }

            // Same relative-time rule as the thread row: minute granularity, with "now" 100 ms
            // ahead.
            mTimestampTextView.setText(DateUtils.getRelativeTimeSpanString(message.timestamp,
                    System.currentTimeMillis() + 100, DateUtils.MINUTE_IN_MILLIS));
        }
    }
}
