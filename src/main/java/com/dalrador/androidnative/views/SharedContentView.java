/*
 * Renders a preview of shared content. It shows a thumbnail image or, for an event without one, a
 * date block, followed by an optional title and description. initView inflates the layout and
 * caches four child views, and setData sets the visibility of each of them on every non-null call,
 * so recycled rows do not show stale parts. When the content has media but no description text,
 * the description falls back to a fixed attached-media message. A null argument leaves the view
 * unchanged.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.layout.LinkifiedTextView;
import com.dalrador.androidnative.models.SharedContent;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class SharedContentView extends FrameLayout {

    private RoundedImageView mImageView;

    private TextView mTitleTextView;

    private LinkifiedTextView mDescriptionTextView;

    private EventDateView mEventDateView;

    public SharedContentView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SharedContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SharedContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        inflate(getContext(), R.layout.shared_content_view, this);

        mImageView = (RoundedImageView) findViewById(R.id.shared_content_image_view);
        mTitleTextView = (TextView) findViewById(R.id.shared_content_title_text);
        mDescriptionTextView = (LinkifiedTextView) findViewById(R.id.shared_content_description_text);
        mEventDateView = (EventDateView) findViewById(R.id.shared_content_event_date_view);

    }

    public void setData(SharedContent data) {
        if (data != null) {
            // The event date view is hidden when there is a thumbnail, so a reused view does not
            // keep whatever the previous item left.
            if (data.getSharedContentThumbnail() != null) {
                // Glide loads the thumbnail into the rounded image asynchronously, while the image
                // view is made visible at once.
                GlideApp.with(getContext()).load(data.getSharedContentThumbnail()).into(mImageView);
                mImageView.setVisibility(VISIBLE);
                mEventDateView.setVisibility(GONE);
            } else {
                // With no thumbnail the image slot is hidden, and only event content gets the date
                // view in its place.
                mImageView.setVisibility(GONE);

                if (data.getContentType() == SharedContentTypes.EVENT) {
                    // The date view is filled before it is shown, so it never appears with the
                    // previous item's date.
                    mEventDateView.setData(data.getSharedContentDatetime());
                    mEventDateView.setVisibility(VISIBLE);
                } else {
                    mEventDateView.setVisibility(GONE);
                }
            }

            // With no display name the title is hidden rather than emptied, so it takes no space.
            if (data.getSharedContentDisplayName() != null) {
                mTitleTextView.setVisibility(VISIBLE);
                mTitleTextView.setText(data.getSharedContentDisplayName());
            } else {
                mTitleTextView.setVisibility(GONE);
            }

            // Description text wins over the media message. The text goes through
            // setLinkifiedText, while the fallback message uses plain setText.
            if (data.getSharedContentDescription() != null) {
                mDescriptionTextView.setVisibility(VISIBLE);
                mDescriptionTextView.setLinkifiedText(data.getSharedContentDescription());
            } else if (data.hasAttachedMedia()) {
                mDescriptionTextView.setVisibility(VISIBLE);
                mDescriptionTextView.setText(getResources().getString(R.string.shared_content_attached_media));
            } else {
                mDescriptionTextView.setVisibility(GONE);
            }
        }
    }
}
