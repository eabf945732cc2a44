/*
 * Fills one media slot of a community post from one of three data types, using an inflated layout
 * with a primary container (rounded image plus caption text) and a secondary container (a single
 * icon). An Event shows a calendar drawable, and an AlbumMedia shows its first item's square
 * thumbnail with a caption when the album has more items. A DriveFile is shown as a full-size
 * image preview, a video thumbnail that plays on tap, or a plain attachment icon. Each setData
 * overload sets visibility and click listeners for its case, so a view reused for another item is
 * set up again by the next call. The child views are public fields found once in initView.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.media.AlbumMedia;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.makeramen.roundedimageview.RoundedImageView;

public class CommunityPostMediaView extends LinearLayout {
    public CommunityPostMediaView(Context context) {
        super(context);
        initView();
    }

    public CommunityPostMediaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityPostMediaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public RoundedImageView mImageView;
    public TextView mTextView;
    public AppCompatImageView mSecondaryImageView;

    public FrameLayout mImageContainer;
    public FrameLayout mSecondaryContainer;

    /**
     * Inflates into this view and looks up the children once, so every constructor must call this
     * before any setData.
     */
    private void initView() {
        inflate(getContext(), R.layout.community_post_media_view, this);

        mImageView = findViewById(R.id.community_post_media_image_view);
        mTextView = findViewById(R.id.community_post_media_image_text_view);
        mSecondaryImageView = findViewById(R.id.community_post_secondary_image_view);
        mImageContainer = findViewById(R.id.community_post_media_image_container);
        mSecondaryContainer = findViewById(R.id.community_post_media_secondary_container);
    }


    public void setData(Event data) {
        // Only the drawable changes here, so container visibility, caption and click listener stay
        // as the layout or an earlier call left them.
        mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_calendar_24dp));
    }

    public void setData(final AlbumMedia albumMedia) {
        mSecondaryContainer.setVisibility(GONE);
        mImageContainer.setVisibility(VISIBLE);

        // Every link down to the first album item is checked, so a null or empty album leaves the
        // image, caption and listener as they were while still showing the image container.
        if (albumMedia != null && albumMedia.content != null &&
                albumMedia.content.data != null && albumMedia.content.data.length > 0 &&
                albumMedia.content.data[0] != null
        ) {

            if (albumMedia.content.data[0].thumbnails != null) {
                // Glide loads the first item's largeSq thumbnail asynchronously into the rounded
                // image.
                GlideApp.with(getContext())
                        .load(albumMedia.content.data[0].thumbnails.largeSq)
                        .into(mImageView);

                // The caption appears only for multi-item albums, for example 3 items show it and
                // 1 item hides it.
                if (albumMedia.content.data.length > 1) {
                    mTextView.setText(R.string.community_post_media_album_text);
                    mTextView.setVisibility(VISIBLE);
                } else {
                    mTextView.setVisibility(GONE);
                }

                // The listener sits on the image itself, not the whole view, and the captured
                // album is read at tap time to open the first item's xlarge thumbnail.
                mImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getContext().startActivity(ImageDetailActivity.newIntent(getContext(), albumMedia.content.data[0].thumbnails.xlarge));
                    }
                });
            }


        }

    }

    public void setData(final DriveFile mediaFile, boolean imagePreview) {

        // imagePreview picks the full-image layout before any MIME check, so a video with
        // imagePreview true is shown as a still image.
        if (imagePreview) {
            mImageContainer.setVisibility(VISIBLE);
            mSecondaryContainer.setVisibility(GONE);

            GlideApp.with(getContext())
                    .load(mediaFile.images._original)
                    .into(mImageView);
            // Stretches the image to fill its FrameLayout parent in both directions.
            mImageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            // Attached to the whole view; the tap opens the large thumbnail only when images and
            // thumbnails are present, otherwise it does nothing.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mediaFile.images != null && mediaFile.images.thumbnails != null) {
                        getContext().startActivity(ImageDetailActivity.newIntent(getContext(), mediaFile.images.thumbnails.large));
                    }
                }
            });
        } else {
            if (MimeTypeUtils.isVideo(mediaFile.mimetype)) {
                mImageContainer.setVisibility(VISIBLE);
                mSecondaryContainer.setVisibility(GONE);

                // The small thumbnail loads only when the whole chain is non-null; otherwise the
                // image view keeps its current content.
                if (mediaFile.images != null && mediaFile.images.thumbnails != null && mediaFile.images.thumbnails.small != null) {
                    GlideApp.with(getContext())
                            .load(mediaFile.images.thumbnails.small)
                            .into(mImageView);
                }
                mSecondaryImageView.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_play_48dp));

                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mediaFile.urls != null) {
                            String url = "";

                            // HLS is preferred over the original URL. For example hls "" and a
                            // non-empty original play the original, while both null or empty leave
                            // url empty and no activity starts.
                            if (mediaFile.urls.hls != null && !mediaFile.urls.hls.isEmpty()) {
                                url = mediaFile.urls.hls;
                            } else if (mediaFile.urls.original != null && !mediaFile.urls.original.isEmpty()) {
                                url = mediaFile.urls.original;
                            }

                            if (!url.isEmpty()) {
                                getContext().startActivity(MediaGalleryVideoViewerActivity.newIntent(getContext(), Uri.parse(url)));
                            }
                        }
                    }
                });

            } else {
                // Non-video files without preview get only an attachment icon in the secondary
                // container and no new click listener.
                mImageContainer.setVisibility(GONE);
                mSecondaryContainer.setVisibility(VISIBLE);

                mSecondaryImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_attachment_24dp));
            }
        }

    }
}
