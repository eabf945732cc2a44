/*
 * Shows one album content item at full size. setData loads the extra-large thumbnail through
 * Glide, shows a video overlay when it arrives for video items, and hides the progress bar one
 * second later. Tapping the image opens the image detail screen for photos, or the video viewer
 * for videos, where a non-empty HLS URL is used before the original file URL.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.request.GlideApp;

public class AlbumContentView extends FrameLayout {
    private ImageView mAlbumContentImage;
    private FrameLayout mVideoOverlay;
    private ProgressBar mAlbumContentProgressBar;
    /**
     * Last item passed to setData, read by the click handler and by getData.
     */
    private AlbumContent mData;

    public AlbumContentView(Context context) {
        super(context);
        initView();
    }

    public AlbumContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.album_content_view, this);

        mAlbumContentImage = findViewById(R.id.album_content_image);
        mAlbumContentImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before setData, with no urls, or on items that are neither photo nor video
                // do nothing.
                if (mData != null && mData.urls != null) {
                    if (mData.isPhoto) {
                        getContext().startActivity(ImageDetailActivity.newIntent(getContext(), mData.urls.original));
                    } else if (mData.isVideo) {
                        if (mData.urls.hls != null && !mData.urls.hls.isEmpty()) {
                            getContext().startActivity(MediaGalleryVideoViewerActivity.newIntent(getContext(), Uri.parse(mData.urls.hls)));
                        } else {
                            getContext().startActivity(MediaGalleryVideoViewerActivity.newIntent(getContext(), Uri.parse(mData.urls.original)));
                        }
                    }
                }
            }
        });
        mAlbumContentProgressBar = findViewById(R.id.album_content_progress_bar);
        mVideoOverlay = findViewById(R.id.album_content_video_overlay);
    }

    public AlbumContent getData() {
        return mData;
    }

    public void setData(AlbumContent albumContent) {
        if (albumContent == null) {
            return;
        }

        mData = albumContent;

        // Without an extra-large thumbnail nothing loads, and the progress bar stays visible.
        if (albumContent.getXlargeThumbnail() != null) {
            GlideApp.with(getContext()).asDrawable().load(albumContent.getXlargeThumbnail())
                    .priority(Priority.HIGH)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mAlbumContentImage.setImageDrawable(resource);
                            if (mData.isVideo) {
                                mVideoOverlay.setVisibility(VISIBLE);
                            } else {
                                mVideoOverlay.setVisibility(GONE);
                            }
                        }
                    });
            // The bar is hidden on a fixed 1000 ms timer posted to the calling thread's looper,
            // not when the image finishes loading.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAlbumContentProgressBar.setVisibility(GONE);
                }
            }, 1000);
        }
    }
}
