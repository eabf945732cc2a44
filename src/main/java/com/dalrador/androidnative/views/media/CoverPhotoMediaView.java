/*
 * Shows one cover photo image, which opens in ImageDetailActivity when tapped. setData keeps the
 * CoverPhotoMedia and loads its universal image URL with Glide at high priority. The click
 * listener reads the same stored object, so a tap before any non-null setData does nothing.
 */
package com.dalrador.androidnative.views.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.models.CoverPhotoMedia;
import com.dalrador.androidnative.request.GlideApp;

/**
 * Shows an image for a cover photo
 */
public class CoverPhotoMediaView extends FrameLayout {
    private ImageView mImageView;
    /**
     * Null until setData receives a non-null value; it is never set back to null afterwards.
     */
    private @Nullable CoverPhotoMedia mCoverPhotoMedia;

    public CoverPhotoMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CoverPhotoMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CoverPhotoMediaView(@NonNull Context context,
                               @Nullable AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initiates the view
     */
    private void initView() {
        inflate(getContext(), R.layout.cover_photo_media_view, this);

        mImageView = findViewById(R.id.cover_photo_media_view_image);

        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each link from media to cover photo to image is checked, so a tap on partial
                // data starts nothing.
                if(mCoverPhotoMedia != null
                        && mCoverPhotoMedia.coverPhoto != null
                        && mCoverPhotoMedia.coverPhoto.image != null) {
                    // open the detail view for the cover photo
                    getContext().startActivity(
                            ImageDetailActivity.newIntent(
                                    getContext(),
                                    mCoverPhotoMedia.coverPhoto.image.universal));
                }
            }
        });
    }

    /**
     * Sets the cover photo data
     * @param coverPhotoMedia the cover photo media data
     */
    public void setData(@Nullable CoverPhotoMedia coverPhotoMedia) {
        // A null argument keeps the previously stored media and the image already loaded.
        if (coverPhotoMedia != null) {
            mCoverPhotoMedia = coverPhotoMedia;

            // Load cover image when file URL is available
            if(coverPhotoMedia.coverPhoto != null && coverPhotoMedia.coverPhoto.image != null
                    && coverPhotoMedia.coverPhoto.image.universal != null
                    && !coverPhotoMedia.coverPhoto.image.universal.isEmpty()) {
                // Only runs when the universal URL is non-null and non-empty; otherwise the
                // ImageView is left untouched.
                GlideApp.with(getContext())
                        .load(coverPhotoMedia.coverPhoto.image.universal)
                        .priority(Priority.HIGH)
                        .into(mImageView);
            }
        }
    }
}
