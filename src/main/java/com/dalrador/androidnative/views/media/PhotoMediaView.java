/*
 * Shows a thumbnail for either a drive file or an album item, and opens the full-size image in
 * ImageDetailActivity when tapped. Each setData overload stores its model and, if there is a
 * usable thumbnail URI, passes it to setThumbnailImage. That method waits for a pre-draw callback
 * so the laid-out width is known, then loads the image with Glide and sizes the image height from
 * the image's aspect ratio. mThumbnailUri is shared between the request and its callback so that
 * stale results are dropped.
 */
package com.dalrador.androidnative.views.media;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.request.GlideApp;

public class PhotoMediaView extends FrameLayout {

    private ImageView mImageView;

    /**
     * Read only by the click handler, where it is checked before mAlbumContent. Once it is set, it
     * takes precedence: a drive file without images makes taps do nothing, even if album content
     * is also set.
     */
    @Nullable
    private DriveFile mDriveFile;
    @Nullable
    private AlbumContent mAlbumContent;
    /**
     * The most recent URI passed to setThumbnailImage. The Glide callback compares its own URI
     * against this value to ignore results from earlier requests.
     */
    @Nullable
    private String mThumbnailUri;

    public PhotoMediaView(@NonNull Context context) {
        super(context);
        this.initView();
    }

    public PhotoMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public PhotoMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.photo_media_view, this);

        this.setClickable(true);
        mImageView = findViewById(R.id.photo_media_view_image);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDriveFile != null) {
                    if (mDriveFile.images != null) {
                        getContext().startActivity(
                                ImageDetailActivity.newIntent(getContext(), mDriveFile.images._original)
                        );
                    }
                }
                else if (mAlbumContent != null && mAlbumContent.urls != null) {
                    getContext().startActivity(
                            ImageDetailActivity.newIntent(getContext(), mAlbumContent.urls.original)
                    );
                }
            }
        });
    }

    /**
     * A null argument leaves the previous state untouched. The file is stored before the thumbnail
     * check, so a file without a non-empty strict thumbnail hides the image but can still open its
     * original on click.
     */
    public void setData(@Nullable DriveFile driveFile) {
        if (driveFile != null) {
            mDriveFile = driveFile;

            if (driveFile.images != null &&
                driveFile.images.thumbnails != null && driveFile.images.thumbnails.strict != null &&
                !driveFile.images.thumbnails.strict.isEmpty()) {

                setThumbnailImage(driveFile.images.thumbnails.strict);
            }
            else {
                mImageView.setVisibility(GONE);
            }
        }
    }

    public void setData(@Nullable AlbumContent albumContent) {
        if (albumContent != null) {
            // Stored before the thumbnail check, so a tap can still open urls.original when there
            // is no large thumbnail.
            mAlbumContent = albumContent;

            // A missing or empty large thumbnail hides the image view.
            if (albumContent.thumbnails != null && albumContent.thumbnails.large != null &&
                    !albumContent.thumbnails.large.isEmpty()) {
                setThumbnailImage(albumContent.thumbnails.large);
            }
            else {
                mImageView.setVisibility(GONE);
            }
        }
    }

    private void setThumbnailImage(String uri) {
        mImageView.setVisibility(VISIBLE);
        final String thumbnail = uri;
        mThumbnailUri = uri;
        // Each call adds a new listener. The listener removes itself only once it sees a non-zero
        // width, so the load starts on the first pre-draw after layout.
        this.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Rect boundingRect = new Rect();
                getHitRect(boundingRect);

                // Wait until the view has been laid out with a non-zero width before loading
                if (boundingRect.width() < 1) {
                    // Returning true lets this frame draw and keeps the listener registered, so
                    // the width check repeats on the next pre-draw.
                    return true;
                }

                if (PhotoMediaView.this.getViewTreeObserver() != null &&
                        PhotoMediaView.this.getViewTreeObserver().isAlive()) {

                    // The listener is removed before the load starts, so the request is issued
                    // only once. Removing it through an observer that is no longer alive throws,
                    // which is why isAlive is checked first.
                    PhotoMediaView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                }

                GlideApp
                        .with(PhotoMediaView.this.getContext())
                        .load(thumbnail)
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .error(R.color.placeholder_grey)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable>
                                    transition) {
                                // Drops a result whose URI is no longer current, for example when
                                // setData ran again with another thumbnail while this load was in
                                // flight.
                                if (!thumbnail.equals(mThumbnailUri)) {
                                    return;
                                }
                                int intrinsicWidth = resource.getIntrinsicWidth();
                                int intrinsicHeight = resource.getIntrinsicHeight();

                                // Change ImageView size based on thumbnail dimensions
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mImageView.getLayoutParams();

                                // Height over width, applied to the hit-rect width captured at
                                // pre-draw time. With a 400 px wide view, a 1000x500 image gives
                                // 0.5, so the height is 200 px. A 100x1000 image gives 10, which
                                // is capped at 1.25, so the height is 500 px. A 1000x100 image
                                // gives 0.1, which is raised to 0.2, so the height is 80 px.
                                float aspectRatio = (float) intrinsicHeight / intrinsicWidth;
                                if (aspectRatio < 0.2) {
                                    layoutParams.height = (int) (boundingRect.width() * 0.2);
                                }
                                else if (aspectRatio > 1.25) {
                                    layoutParams.height = (int) (boundingRect.width() * 1.25);
                                }
                                else {
                                    layoutParams.height = (int) (boundingRect.width() * aspectRatio);
                                }

                                mImageView.setLayoutParams(layoutParams);
                                mImageView.setImageDrawable(resource);
                            }
                        });

                // The load result arrives asynchronously, so this frame proceeds with the
                // placeholder in place.
                return true;

            }
        });
    }
}
