package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.StreamViewerInfoBottomSheetEventListener;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

/**
 * Bottom sheet of the stream viewer with the stream's title, streamer and description, the live
 * viewer count (a tap opens the viewer list) and a button for the chat log. The host drives it
 * with BottomSheetBehavior and hears taps through its event listeners.
 */
public class StreamViewerInfoBottomSheet extends LinearLayout {

    private RoundedImageView mAvatarView;
    private TextView mTitleText;
    private TextView mAuthorText;
    private TextView mDescriptionText;
    private TextView mViewerCountText;
    private TextView mChatLogButton;

    /**
     * Listeners are never removed; each tap goes to all of them in the order they were added.
     */
    private ArrayList<StreamViewerInfoBottomSheetEventListener> mEventListeners;

    public StreamViewerInfoBottomSheet(@NonNull Context context) {
        super(context);
        initView();
    }

    public StreamViewerInfoBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamViewerInfoBottomSheet(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(VERTICAL);
        inflate(getContext(), R.layout.stream_viewer_info_bottom_sheet, this);

        mEventListeners = new ArrayList<>();

        mAvatarView = (RoundedImageView) findViewById(R.id.stream_viewer_info_avatar);
        mTitleText = (TextView) findViewById(R.id.stream_viewer_info_title_text);
        mAuthorText = (TextView) findViewById(R.id.stream_viewer_info_author_text);
        mDescriptionText = (TextView) findViewById(R.id.stream_viewer_info_description_text);
        mViewerCountText = (TextView) findViewById(R.id.stream_viewer_info_viewer_count_text);
        mChatLogButton = (TextView) findViewById(R.id.stream_viewer_info_chat_log_button);

        mViewerCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (StreamViewerInfoBottomSheetEventListener listener : mEventListeners) {
                    listener.onViewerCountClicked();
                }
            }
        });

        mChatLogButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                for (StreamViewerInfoBottomSheetEventListener listener : mEventListeners) {
                    listener.onChatLogButtonClicked();
                }
            }
        });

        // The count shows zero from the start, before any stream or update arrives.
        updateViewerCount(0);
    }

    /**
     * A null stream leaves the sheet unchanged. The count starts from the stream's own and then
     * follows updateViewerCount.
     */
    public void setData(@Nullable Stream stream) {
        if (stream != null) {
            mTitleText.setText(stream.title);
            mAuthorText.setText(stream.getAuthorDisplayName());

            if (stream.description != null && !stream.description.isEmpty()) {
                mDescriptionText.setText(stream.description);
                mDescriptionText.setVisibility(VISIBLE);
            } else {
                mDescriptionText.setVisibility(GONE);
            }

            // Without an avatar URL, the avatar view keeps the image it already has.
            if (stream.getSmallAuthorAvatar() != null) {
                GlideApp.with(getContext())
                        .load(stream.getSmallAuthorAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .into(mAvatarView);
            }

            // A stream without viewer data counts as zero viewers.
            updateViewerCount(stream.viewers != null ? stream.viewers.count : 0);
        }
    }

    public void addEventListener(StreamViewerInfoBottomSheetEventListener listener) {
        // Null and repeated listeners are ignored, so a listener added twice still hears each tap
        // once.
        if (listener != null && !mEventListeners.contains(listener)) {
            mEventListeners.add(listener);
        }
    }

    /**
     * A recorded stream has no live viewers and no chat, so both controls go.
     */
    public void updateViewForRecordedStream() {
        // Nothing in this class shows either control again once hidden.
        mViewerCountText.setVisibility(GONE);
        mChatLogButton.setVisibility(GONE);
    }

    /**
     * Used when the chat shows as a full list under the video, where a separate log adds nothing.
     */
    public void hideChatLogButton() {
        mChatLogButton.setVisibility(GONE);
    }

    public void updateViewerCount(int count) {
        // The count picks the plural form and also fills the number into the text, for example "1"
        // taking the singular form.
        mViewerCountText.setText(getResources().getQuantityString(R.plurals.stream_viewer_count, count, count));
    }
}
