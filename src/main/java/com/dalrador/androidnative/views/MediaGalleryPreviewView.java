/*
 * Shows one album item as either a zoomable photo or a video thumbnail with a play button. setData
 * rebuilds the child views from the item's MIME type, and getUri and isImage read the same stored
 * item afterwards. setData must therefore be called before either getter.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.github.chrisbanes.photoview.PhotoView;

public class MediaGalleryPreviewView extends FrameLayout {
    /**
     * The item last passed to setData. It stays null until then, so isImage and getUri cannot be
     * used before it is set.
     */
    private MediaAlbumContent mContent;

    public MediaGalleryPreviewView(@NonNull Context context) {
        super(context);
    }

    public MediaGalleryPreviewView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaGalleryPreviewView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setData(final MediaAlbumContent content) {
        mContent = content;

        // Clears the previous item's views so that a reused view shows only the new content.
        removeAllViews();
        if (isImage()) {
            final PhotoView photoView = new PhotoView(getContext());
            // Glide is capped at a 1000-pixel size and loads into a custom target. The PhotoView
            // is added right away and only gets its drawable once loading finishes.
            GlideApp.with(getContext())
                    .asDrawable()
                    .override(1000)
                    .load(content.getContentUri())
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            photoView.setImageDrawable(resource);
                        }
                    });

            addView(photoView);
        }
        else {
            // Inflated with no parent, so the layout is attached only by the addView call at the
            // end of this branch.
            FrameLayout view = (FrameLayout) inflate(getContext(), R.layout.media_gallery_preview_video, null);
            ImageView videoThumbnailImageView = (ImageView) view.findViewById(R.id.media_gallery_preview_video_thumbnail);

            // With no content URI the thumbnail keeps whatever the layout shows and no load
            // starts.
            if (content.getContentUri() != null) {
                GlideApp.with(getContext())
                        .load(content.getContentUri())
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(videoThumbnailImageView);
            }
            // The whole video container is the tap target, and it opens the video viewer for the
            // item captured here.
            FrameLayout playButton = (FrameLayout) view.findViewById(R.id.media_gallery_preview_video_container);
            playButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(MediaGalleryVideoViewerActivity.newIntent(getContext(), content));
                }
            });

            addView(view);
        }
    }

    /**
     * Images are served from the content URI. Any other MIME type is treated as video and uses the
     * separate video URI.
     */
    public Uri getUri() {
        if (isImage()) {
            return mContent.getContentUri();
        }

        return mContent.getVideoUri();
    }

    /**
     * Every item that is not an image falls into the video branch of setData and getUri.
     */
    public boolean isImage() {
        return MimeTypeUtils.isImage(mContent.mimeType);
    }
}
