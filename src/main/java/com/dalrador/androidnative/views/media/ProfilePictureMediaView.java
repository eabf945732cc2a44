/*
 * Shows an avatar's large image with Glide and opens the original-size avatar in
 * ImageDetailActivity when the image is tapped. setData stores the model and either starts the
 * load or hides the image; the tap handler reads the same stored model when the tap happens.
 */
package com.dalrador.androidnative.views.media;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.models.content.media.ProfilePicture;
import com.dalrador.androidnative.request.GlideApp;

public class ProfilePictureMediaView extends FrameLayout {

    private ImageView mImageView;

    /**
     * Replaced on every setData call, including with null, and a null value turns taps into
     * no-ops.
     */
    @Nullable
    private ProfilePicture mData;

    public ProfilePictureMediaView(@NonNull Context context) {
        super(context);
        this.initView();
    }

    public ProfilePictureMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public ProfilePictureMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void openImageDetail() {
        if (mData != null && mData.avatar != null) {
            getContext().startActivity(
                    ImageDetailActivity.newIntent(getContext(), mData.avatar.original)
            );
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.profile_picture_media_view, this);

        this.setClickable(true);

        mImageView = findViewById(R.id.profile_picture_media_view_image);
        // The listener sits on the inner image rather than on this frame, so taps only register
        // while the image is visible.
        mImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfilePictureMediaView.this.openImageDetail();
            }
        });
    }

    public void setData(@Nullable ProfilePicture data) {
        mData = data;

        // mData is overwritten first, so a missing or empty large avatar hides the image even if
        // an earlier call showed one.
        if (mData != null &&
            mData.avatar != null &&
            mData.avatar.large != null &&
            !mData.avatar.large.isEmpty()) {

            GlideApp
                    .with(getContext())
                    .load(mData.avatar.large)
                    .placeholder(R.color.placeholder_grey)
                    .error(R.color.placeholder_grey)
                    .into(mImageView);

            // Made visible after the request starts, so a view hidden by an earlier call reappears
            // showing the placeholder until the image arrives.
            mImageView.setVisibility(VISIBLE);
        }
        else {
            mImageView.setVisibility(GONE);
        }
    }

}
