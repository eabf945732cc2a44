/*
 * Shows one chat message overlaid on the broadcast and removes itself on a timer. Construction
 * inflates the message layout, caches its views and at once schedules removal. The countdown
 * therefore starts when the row is created, not when data is set or the row is shown. setData
 * fills the name, text and avatar from a socket message, and the color setters style the name and
 * tint the avatar.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.request.GlideApp;

public class StreamChatRow extends LinearLayout
{
    private View view;
    private StreamChatRow mContext;
    /**
     * Length of the fade-out, and also the wait between starting the fade and removing the row.
     */
    private int fadeDuration = 5000;
    /**
     * Time the row stays fully visible before the fade starts.
     */
    private int messageDuration = 3500;
    private ImageView mAvatarView;
    private TextView mDisplayNameText;
    private TextView mMessageText;
    private SocketChatMessage mMessage;

    public StreamChatRow(Context context) {
        super(context);
        initView();
    }

    public StreamChatRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamChatRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        mContext = this;
        mContext.setGravity(Gravity.RIGHT);
        // Inflated without a root and then added, so the XML layout parameters of the inflated
        // root are not applied. The fade in setupRemoval targets this inner view.
        view = inflate(getContext(), R.layout.broadcast_chat_widget, null);
        this.addView(view);

        mDisplayNameText = findViewById(R.id.chat_message_display_name);
        mMessageText = findViewById(R.id.chat_message_text);
        mAvatarView = findViewById(R.id.chat_message_avatar);

        setupRemoval();
    }

    public void setData(SocketChatMessage messageData) {
        mMessage = messageData;

        // With no inner message nothing is filled in; with no author, the name keeps its previous
        // text.
        if(mMessage.message != null){
            if(mMessage.message.author != null) {
                mDisplayNameText.setText(mMessage.message.author.displayName);
            }

            mMessageText.setText(mMessage.message.text);

            if (messageData.getSmallAuthorAvatar() != null) {
                GlideApp.with(getContext()).load(messageData.getSmallAuthorAvatar()).placeholder(R.drawable.default_avatar).into(mAvatarView);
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
     * Same conversion as in the chat log row: "#00FF00" becomes "#7300FF00". The input must start
     * with a single '#'.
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

    private void setupRemoval()
    {
        // The Handler binds to the Looper of the constructing thread, so the row must be created
        // on a thread that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Timeline from construction: fully visible for 3500 ms, fading over the next 5000
                // ms, removed at 8500 ms. fillAfter keeps the inner view transparent until the row
                // is removed.
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(fadeDuration);
                alpha.setFillAfter(true);
                view.startAnimation(alpha);

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The parent is cast to LinearLayout, so the row must sit in one; a row
                        // that is already detached is skipped.
                        LinearLayout parent = (LinearLayout) mContext.getParent();
                        if (parent != null) {
                            parent.removeView(mContext);
                        }
                    }
                }, fadeDuration);
            }
        }, messageDuration);
    }
}
