/*
 * Shows a square thumbnail tile for one album content item, with a video badge, and opens the
 * album detail screen at a given page when tapped. setAlbum and setPage supply what the click
 * needs. setData loads the medium thumbnail through Glide and sizes the frame by the orientation
 * mode, so setOrientationMode has to be called before setData for that sizing to take effect.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.request.GlideApp;

public class AlbumContentListView extends LinearLayout {
    private ImageView mAlbumContentThumbnail;
    private ImageView mVideoIcon;
    private AlbumContent mAlbumContent;
    private SquareFrameLayout mAlbumContentFrameContainer;
    public static final int ORIENTATION_VERTICAL = 1;
    public static final int ORIENTATION_HORIZONTAL = 0;
    /**
     * Static, so every instance shares one mode; the last call to setOrientationMode decides the
     * sizing for all tiles on their next setData.
     */
    private static int mOrientationMode = 0;
    private Album mAlbum;

    /**
     * Page handed to the detail screen. Taps do nothing when no album is set or the page is
     * negative.
     */
    private int mPage = 0;

    public AlbumContentListView(Context context) {
        super(context);
        initView();
    }

    public AlbumContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumContentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.album_content_list_view, this);
        this.setOrientation(VERTICAL);
        this.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAlbum == null) {
                    return;
                }

                if (mPage > -1) {
                    getContext().startActivity(AlbumContentDetailActivity.newIntent(getContext(), mAlbum, mPage));
                }
            }
        });

        mAlbumContentThumbnail = findViewById(R.id.album_content_thumbnail);
        mAlbumContentFrameContainer = findViewById(R.id.album_content_frame_container);
        mVideoIcon = findViewById(R.id.album_content_list_view_video_icon);
    }

    public void setData(AlbumContent albumContent) {
        if (albumContent == null) {
            return;
        }

        mAlbumContent = albumContent;

        // Without a medium thumbnail no load is started, and the image view is left as it was.
        if (albumContent.thumbnails != null && albumContent.thumbnails.medium != null) {
            GlideApp.with(getContext()).load(albumContent.thumbnails.medium)
                    .priority(Priority.HIGH)
                    .placeholder(R.color.album_detail_default_content_background)
                    .into(mAlbumContentThumbnail);
        }


        // Vertical mode fills the parent both ways. Any other value wraps the width and matches
        // the parent's height.
        if (mOrientationMode == ORIENTATION_VERTICAL) {
            mAlbumContentThumbnail.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAlbumContentFrameContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mAlbumContentThumbnail.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mAlbumContentFrameContainer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // The video badge shows only for video items.
        if (albumContent.isVideo) {
            mVideoIcon.setVisibility(VISIBLE);
        } else {
            mVideoIcon.setVisibility(GONE);
        }
    }

    public void setOrientationMode(int orientationMode) {
        mOrientationMode = orientationMode;
    }

    public void setPage(int page) {
        mPage = page;
    }

    public void setAlbum(Album album) {
        mAlbum = album;
    }
}
