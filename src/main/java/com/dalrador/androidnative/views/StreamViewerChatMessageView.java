/*
 * Builds one horizontal chat row, setting its orientation, gravity and padding in code before
 * inflating the child views into it. setUseLightText switches both text views between the overlay
 * style and the list style, and setData fills the name, text and avatar from a socket chat
 * message. The two calls touch different properties, so a host may make them in either order and
 * repeat them when it reuses the row.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * One chat message in the stream viewer: avatar, author name and text. Light text with a shadow
 * is for the overlay on the video; dark text for the chat list on a white background.
 */
public class StreamViewerChatMessageView extends LinearLayout {

    private RoundedImageView mAvatarView;
    private TextView mDisplayNameText;
    private TextView mMessageText;

    public StreamViewerChatMessageView(Context context) {
        super(context);
        initView();
    }

    public StreamViewerChatMessageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamViewerChatMessageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Top gravity keeps the avatar level with the first line when a long message wraps over
        // several lines.
        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);
        // Padding is 8dp converted to whole pixels: at density 2.0 that is 16, giving 32 px left
        // and right and 8 px top and bottom; at 1.5 the int cast gives 12, so 24 and 6.
        int padding = (int) (getResources().getDisplayMetrics().density * 8);
        setPadding(padding * 2, padding / 2, padding * 2, padding / 2);

        inflate(getContext(), R.layout.stream_viewer_chat_message_view, this);

        mAvatarView = (RoundedImageView) findViewById(R.id.stream_viewer_chat_message_avatar);
        mDisplayNameText = (TextView) findViewById(R.id.stream_viewer_chat_message_display_name);
        mMessageText = (TextView) findViewById(R.id.stream_viewer_chat_message_text);
    }

    public void setUseLightText(boolean useLightText) {
        // A null theme takes the colour as the resource defines it.
        int textColor = ResourcesCompat.getColor(getResources(),
                useLightText ? R.color.primary_white : R.color.primary_black, null);
        mDisplayNameText.setTextColor(textColor);
        mMessageText.setTextColor(textColor);

        // The shadow keeps light text readable over bright video.
        float shadowRadius = useLightText ? 2f : 0f;
        // A radius of 0 removes the shadow layer, so switching back to dark text leaves no shadow
        // behind; the 1 px downward offset shows only while the radius is positive.
        mDisplayNameText.setShadowLayer(shadowRadius, 0f, 1f, Color.BLACK);
        mMessageText.setShadowLayer(shadowRadius, 0f, 1f, Color.BLACK);
    }

    /**
     * A message without its inner message part leaves the row unchanged.
     */
    public void setData(@Nullable SocketChatMessage chatMessage) {
        if (chatMessage != null && chatMessage.message != null) {
            if (chatMessage.message.author != null) {
                mDisplayNameText.setText(chatMessage.message.author.displayName);
                mDisplayNameText.setVisibility(VISIBLE);
            } else {
                // Hiding the name keeps a reused row from showing the previous message's author.
                mDisplayNameText.setVisibility(GONE);
            }

            // Set even when null, which a TextView shows as empty, so no earlier message text
            // lingers.
            mMessageText.setText(chatMessage.message.text);

            if (chatMessage.getSmallAuthorAvatar() != null) {
                GlideApp.with(getContext())
                        .load(chatMessage.getSmallAuthorAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .into(mAvatarView);
            } else {
                // Clearing cancels a load still running for an earlier message, which could
                // otherwise replace the default avatar once it finished.
                GlideApp.with(getContext()).clear(mAvatarView);
                mAvatarView.setImageResource(R.drawable.default_avatar);
            }
        }
    }
}
