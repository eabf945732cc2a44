/*
 * Shows one notification entry: avatar, HTML title, preview text, relative timestamp and the raw
 * type string, on a background colored by read state. setData binds the model, and a click marks
 * it read, recolors the row and starts the model's intent if it has one. The click handler works
 * only after setData has stored a model.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.StringUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.makeramen.roundedimageview.RoundedImageView;

/**
 * Used for showing notification entries, and navigating the user to the notification's Intent
 * upon click
 */
public class NotificationView extends LinearLayout {

    // Avatar view
    private RoundedImageView mImageView;

    // Text to set
    private TextView mNotificationLabel;
    private TextView mPreviewLabel;
    private TextView mTimestampText;

    // Notification model
    private Notification mNotification;

    /**
     * Shows the notification's raw type string as given by the model.
     */
    private TextView mTempTypeText;

    public NotificationView(Context context) {
        super(context);

        initView();
    }

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    /**
     * Creates the necessary views, and binds the click-listener for moving to the
     * {@link android.content.Intent} provided by the attached {@link Notification}
     */
    private void initView() {
        inflate(getContext(), R.layout.notification_view, this);

        // Set after inflating so the inflated content is stacked vertically.
        setOrientation(VERTICAL);

        // Marks the model read and recolors before navigating, so the row already looks read when
        // the user returns. The intent is requested twice, once for the null check and once to
        // start it.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mNotification != null) {
                    mNotification.isRead = true;
                    setBackgroundColor();
                    if (mNotification.getIntent(getContext()) != null) {
                        getContext().startActivity(mNotification.getIntent(getContext()));
                    }
                }
            }
        });

        mImageView = (RoundedImageView) findViewById(R.id.notification_avatar);
        mNotificationLabel = (TextView) findViewById(R.id.notification_text);
        mPreviewLabel = (TextView) findViewById(R.id.preview_text);
        mTimestampText = (TextView) findViewById(R.id.notification_timestamp_text);
        mTempTypeText = (TextView) findViewById(R.id.notification_temp_type_view);
    }

    /**
     * Reads the stored model, so it may only be called after setData or the click handler has a
     * non-null mNotification.
     */
    private void setBackgroundColor() {
        setBackgroundColor(mNotification.isRead ? ResourcesCompat.getColor(getResources(), R.color.read_background_color, null) : ResourcesCompat.getColor(getResources(), R.color.unread_background_color, null));
    }

    /**
     * Binds the model holding the information to the {@link NotificationView}
     *
     * @param data to bind to the view
     */
    public void setData(Notification data) {
        // A null model leaves the previous binding on screen; the log then names the previously
        // bound type, or an empty string if nothing was bound.
        if (data != null) {
            mNotification = data;

            mTempTypeText.setText(mNotification.type);

            String avatar = mNotification.getAvatar();
            String previewLabelText = mNotification.getMessage(getContext());
            String notificationLabelText = mNotification.getTitle(getContext());

            setBackgroundColor();

            // With no avatar URL the image is hidden. With one, Glide loads it at low priority and
            // uses the default avatar while loading and on error. A NullPointerException is only
            // logged, and the image stays visible.
            if (avatar != null) {
                try {
                    mImageView.setVisibility(VISIBLE);
                    GlideApp.with(getContext()).load(avatar)
                            .priority(Priority.LOW)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mImageView);
                } catch (NullPointerException e) {
                    DLog.e("Notification author did not exist, skipping avatar retrieval");
                }
            } else {
                mImageView.setVisibility(GONE);
            }

            // The title is parsed as HTML, while the preview only has mention syntax removed; each
            // view is hidden when its text is null.
            if (notificationLabelText != null) {
                mNotificationLabel.setText(StringUtils.fromHtml(notificationLabelText));
                mNotificationLabel.setVisibility(VISIBLE);
            } else {
                mNotificationLabel.setVisibility(GONE);
            }

            if(previewLabelText != null) {
                mPreviewLabel.setText(StringUtils.removeMentionSyntax(previewLabelText));
                mPreviewLabel.setVisibility(VISIBLE);
            } else {
                mPreviewLabel.setVisibility(GONE);
            }

            // Set on every bind, with no null check, unlike the other fields.
            mTimestampText.setText(TimestampUtils.getRelativeTimestamp(mNotification.timestamp));
        } else {
            DLog.e("Notification ContentData was null with type: " + (mNotification != null ? mNotification.type : ""));
        }
    }
}
