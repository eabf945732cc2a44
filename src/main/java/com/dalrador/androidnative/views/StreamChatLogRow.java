/*
 * Renders one chat log entry: an avatar, a display name and the message text. Setup inflates the
 * row layout into itself and makes the row clickable. On API 21 and up it also moves the ripple
 * hotspot of the inner background to the touch point. setData fills the views from a message, and
 * the color setters style the name and tint the avatar.
 */
package com.dalrador.androidnative.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.request.GlideApp;

@TargetApi(21)
public class StreamChatLogRow extends LinearLayout {
    private ImageView mAvatarView;
    private TextView mDisplayNameText;
    private TextView mMessageText;
    private SocketChatMessage.Message mMessage;

    public StreamChatLogRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public StreamChatLogRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamChatLogRow(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        this.setGravity(Gravity.START);
        inflate(getContext(), R.layout.broadcast_chat_log_widget, this);

        // The row takes the full width and wraps its content in height.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mDisplayNameText = findViewById(R.id.broadcast_chat_log_display_name);
        mMessageText = findViewById(R.id.broadcast_chat_log_message);
        mAvatarView = findViewById(R.id.broadcast_chat_log_avatar);

        // An empty listener still marks the row clickable, so it receives press states and shows
        // its ripple.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        if (Build.VERSION.SDK_INT >= 21) {
            this.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The inner view with id broadcast_chat_log_widget must have a background,
                    // since its hotspot is moved to the touch point.
                    View child = v.findViewById(R.id.broadcast_chat_log_widget);

                    Drawable background = child.getBackground();
                    background.setHotspot(event.getX(), event.getY());
                    // Returning false leaves the event to the normal click handling.
                    return false;
                }
            });
        }
    }

    public void setData(SocketChatMessage.Message messageData) {
        mMessage = messageData;

        // Without an author, the name view keeps whatever text it already had.
        if(mMessage.author != null) {
            mDisplayNameText.setText(mMessage.author.displayName);
        }

        mMessageText.setText(mMessage.text);

        if (messageData.author != null && messageData.author.avatar != null) {
            // The avatar loads only for a non-empty small URL and shows the default placeholder
            // while loading; otherwise the image view is left unchanged.
            if (messageData.author.avatar.small != null && !messageData.author.avatar.small.isEmpty()) {
                GlideApp.with(getContext()).load(messageData.author.avatar.small).placeholder(R.drawable.default_avatar).into(mAvatarView);
            }
        }
    }

    public void setDisplayNameColor(String hexColor){
        mDisplayNameText.setTextColor(Color.parseColor(hexColor));
    }

    public void setAvatarTintColor(String hexColor){
        String colorWithAlpha = addAlphaToColor(hexColor);

        mAvatarView.setColorFilter(Color.parseColor(colorWithAlpha));
    }

    /**
     * The input must start with a single '#'. Splitting "#FF0000" gives an empty first part and
     * "FF0000", so the result is "#73FF0000", the ARGB form that Color.parseColor accepts.
     */
    private String addAlphaToColor(String hexColor)
    {
        String[] hexes = hexColor.split("#");

        //Add 45% alpha (#73) to the color.
        final String alpha = "73";
        String newColor = "#" + hexes[0] + alpha + hexes[1];

        Log.i("ColorTesting", "New Color: " + newColor);

        return newColor;
    }
}
