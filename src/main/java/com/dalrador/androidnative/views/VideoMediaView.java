/*
 * Shows a video's thumbnail sized from the view's width, and opens MediaGalleryVideoViewerActivity
 * with the video's URL when tapped. Data comes from either a DriveFile or an AlbumContent; setData
 * stores whichever is given and either loads its thumbnail or hides the image. Loading waits for a
 * pre-draw pass in which the view has a non-zero width. It then sets the overlay to a 16:9 height
 * and loads the image through Glide into a target that resizes the image view to the picture's own
 * proportions, capped at 16:9. The click handler prefers the HLS URL over the original one.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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
import com.dalrador.androidnative.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.request.GlideApp;

/**
 * Custom media view
 * Shows a video thumbnail and opens the video viewer on click
 */
public class VideoMediaView extends FrameLayout {
    /**
     * Both models can be set on one view; the click handler checks mDriveFile first, so a
     * DriveFile wins whenever one has been set.
     */
    @Nullable
    private AlbumContent mAlbumContent;
    @Nullable
    private DriveFile mDriveFile;

    private FrameLayout mVideoOverlay;
    private ImageView mThumbnailImage;
    /**
     * Glide target of the most recent load; it is cleared before each new load so only the newest
     * thumbnail is applied.
     */
    @Nullable
    private SimpleTarget<Drawable> mThumbnailTarget;

    public VideoMediaView(@NonNull Context context)
    {
        super(context);
        initView();
    }

    public VideoMediaView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public VideoMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }


    private void initView()
    {
        inflate(getContext(), R.layout.video_media_view, this);

        mThumbnailImage = findViewById(R.id.video_media_view_image);
        mVideoOverlay = findViewById(R.id.video_media_video_overlay);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The AlbumContent branch runs only when no DriveFile has been set.
                if (mDriveFile != null) {
                    if (mDriveFile.urls != null) {
                        // An empty string means no playable URL. Example: with hls empty and
                        // original set, original is used; with both null or empty, url stays empty
                        // and nothing opens.
                        String url = "";
                        if (mDriveFile.urls.hls != null && !mDriveFile.urls.hls.isEmpty()) {
                            url = mDriveFile.urls.hls;
                        }
                        else if (mDriveFile.urls.original != null && !mDriveFile.urls.original.isEmpty()) {
                            url = mDriveFile.urls.original;
                        }
                        if (!url.isEmpty()) {
                            getContext().startActivity(
                                    MediaGalleryVideoViewerActivity.newIntent(
                                            getContext(),
                                            Uri.parse(url)
                                    )

                            );
                        }
                    }
                }
                else if (mAlbumContent != null && mAlbumContent.urls != null) {
                    // Same HLS-then-original choice as above, reading the album content's urls.
                    String url = "";
                    if (mAlbumContent.urls.hls != null && !mAlbumContent.urls.hls.isEmpty()) {
                        url = mAlbumContent.urls.hls;
                    }
                    else if (mAlbumContent.urls.original != null && !mAlbumContent.urls.original.isEmpty()) {
                        url = mAlbumContent.urls.original;
                    }
                    if (!url.isEmpty()) {
                        getContext().startActivity(
                                MediaGalleryVideoViewerActivity.newIntent(
                                        getContext(),
                                        Uri.parse(url)
                                )

                        );
                    }
                }
            }
        });
    }

    public void setData(@Nullable DriveFile data)
    {
        // A null argument keeps any previously stored model but hides the thumbnail.
        if (data != null) {
            mDriveFile = data;
            // Uses the strict thumbnail; a missing or empty value at any level hides the image
            // instead.
            if (data.images != null && data.images.thumbnails != null && data.images.thumbnails.strict != null &&
                    !data.images.thumbnails.strict.isEmpty()) {
                setThumbnailImage(data.images.thumbnails.strict);
            }
            else {
                hideThumbnailImage();
            }
        }
        else {
            hideThumbnailImage();
        }
    }

    public void setData(@Nullable AlbumContent data)
    {
        if (data != null) {
            mAlbumContent = data;
            // Album content uses its large thumbnail, with the same hide-on-missing rule.
            if (data.thumbnails != null && data.thumbnails.large != null && !data.thumbnails.large.isEmpty()) {
                setThumbnailImage(data.thumbnails.large);
            }
            else {
                hideThumbnailImage();
            }
        }
        else {
            hideThumbnailImage();
        }
    }

    /**
     * Each call registers a new pre-draw listener, which removes itself once it has run with a
     * usable width.
     */
    private void setThumbnailImage(final String data)
    {
        mThumbnailImage.setVisibility(VISIBLE);
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw()
            {
                final Rect boundsRect = new Rect();
                getHitRect(boundsRect);
                // Before layout the width is 0; returning true lets the frame draw and keeps the
                // listener for the next pass.
                if (boundsRect.width() < 1) {
                    return true;
                }

                // Removing the listener before loading means the load below runs once per
                // setThumbnailImage call, not on every frame.
                if (getViewTreeObserver() != null && getViewTreeObserver().isAlive())
                    getViewTreeObserver().removeOnPreDrawListener(this);

                // 0.5625 is the 16:9 height-to-width ratio
                FrameLayout.LayoutParams overlayLayoutParams =
                        (FrameLayout.LayoutParams) mVideoOverlay.getLayoutParams();
                // Example: a 360 px wide view gives an overlay 202 px high (360 * 0.5625 = 202.5,
                // truncated).
                overlayLayoutParams.height = (int) (boundsRect.width()
                        * 0.5625);
                mVideoOverlay.setLayoutParams(overlayLayoutParams);
                // Cancels the load started by an earlier call, so a slower old request cannot
                // overwrite a newer thumbnail.
                GlideApp.with(getContext()).clear(mThumbnailTarget);
                mThumbnailTarget = GlideApp.with(getContext())
                        .load(data)
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .error(R.color.placeholder_grey)
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable
                                    Transition<? super Drawable> transition)
                            {
                                int resourceWidth = resource.getIntrinsicWidth();
                                int resourceHeight = resource.getIntrinsicHeight();
                                FrameLayout.LayoutParams layoutParams =
                                        (FrameLayout.LayoutParams) mThumbnailImage.getLayoutParams();
                                // Height-to-width ratio of the loaded picture; for example 640x480
                                // gives 0.75.
                                float cutoff = (float) resourceHeight / resourceWidth;
                                // Pictures taller than 16:9 are capped: in a 360 px view a ratio
                                // of 0.75 gives 202 px, while a wide picture with ratio 0.4 gives
                                // 144 px.
                                if (cutoff > 0.5625) {
                                    layoutParams.height = (int) (boundsRect.width() * 0.5625);
                                }
                                else {
                                    layoutParams.height = (int) (boundsRect.width() * cutoff);
                                }

                                mThumbnailImage.setLayoutParams(layoutParams);
                                // A SimpleTarget does not place the image in a view by itself, so
                                // the drawable is set here after resizing.
                                mThumbnailImage.setImageDrawable(resource);
                            }
                        });
                // True lets this draw pass continue.
                return true;
            }
        });
    }

    private void hideThumbnailImage()
    {
        // Without a thumbnail, only the overlay stays visible.
        mThumbnailImage.setVisibility(GONE);
        mVideoOverlay.setVisibility(VISIBLE);
    }
}
