/*
 * Shows an album as a titled card with two large thumbnails, a video marker on each, and an item
 * count. setData stores the AlbumMedia, and the three click listeners read it later, so taps
 * before the first non-null setData do nothing. A tap on either thumbnail goes through
 * openDetailForContent, which starts an image or video viewer for that item. A tap anywhere else
 * on the card opens the whole album in AlbumDetailActivity. Every constructor calls initView once
 * to inflate the layout and wire the listeners.
 */
package com.dalrador.androidnative.views.media;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.media.AlbumMedia;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.DLog;

/**
 * View that displays two photo's or videos from an album
 */

public class AlbumMediaDoubleView extends LinearLayout {
    /**
     * The left thumbnail, tied to the album's first content item both for the image it loads and
     * for what a tap opens.
     */
    private ImageView mAlbumImage;
    private ImageView mAlbumImageVideoIcon;
    private ImageView mAlbumImage2;
    private ImageView mAlbumImage2VideoIcon;
    private TextView mAlbumTitle;
    private TextView mAlbumContentCount;
    /**
     * Holds the last non-null album passed to setData. It is null until then, which is why every
     * click listener checks it before use.
     */
    private AlbumMedia mAlbumMedia;
    /**
     * Stays -1 until setPostId is called.
     */
    private int mPostId = -1;

    public AlbumMediaDoubleView(Context context) {
        super(context);
        initView();
    }

    public AlbumMediaDoubleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumMediaDoubleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initializes the view elements
     */
    private void initView() {
        // Inflates the layout into this view itself, so the findViewById calls below resolve its
        // own children.
        inflate(getContext(), R.layout.album_media_double_view, this);

        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        setClickable(true);

        // The padding on all four sides is Dalrador.mDensity truncated to an int, so for example
        // 2.75 gives 2 pixels.
        setPadding((int) (Dalrador.mDensity), (int) (Dalrador.mDensity), (int) (Dalrador.mDensity), (int) (Dalrador.mDensity));
            setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));

        mAlbumImage = findViewById(R.id.album_media_thumbnail);
        mAlbumImage2 = findViewById(R.id.album_media_thumbnail_2);
        mAlbumImageVideoIcon = findViewById(R.id.album_double_media_thumbnail_video_icon);
        mAlbumImage2VideoIcon = findViewById(R.id.album_double_media_thumbnail_2_video_icon);

        mAlbumImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the album and its first item must exist; otherwise the tap is ignored.
                if (mAlbumMedia != null && mAlbumMedia.getFirstAlbumContent() != null) {
                    openDetailForContent(mAlbumMedia.getFirstAlbumContent());
                }
            }
        });
        mAlbumImage2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlbumMedia != null && mAlbumMedia.getSecondAlbumContent() != null) {
                    openDetailForContent(mAlbumMedia.getSecondAlbumContent());
                }
            }
        });
        mAlbumTitle = findViewById(R.id.album_media_title);
        mAlbumContentCount = findViewById(R.id.album_media_item_count);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any setData, a tap on the card does nothing.
                if (mAlbumMedia != null) {
                    int groupId = -1;
                    boolean isMyProfile = false;
                    // A group album passes its group id and keeps isMyProfile false, even when
                    // author is null. Only a non-group album with no author counts as the member's
                    // own: group null and author null gives groupId -1 and isMyProfile true.
                    if (mAlbumMedia.group != null) {
                        groupId = mAlbumMedia.group.id;
                    } else if (mAlbumMedia.author == null) {
                        // Album belongs to currently authenticated member
                        isMyProfile = true;
                    }
                    getContext().startActivity(AlbumDetailActivity.newIntent(
                            getContext(), mAlbumMedia.id, groupId, isMyProfile));
                }
            }
        });
    }

    /**
     * Start new detail activity for given album content.
     *
     * @param albumContent media content to open in detail view
     */
    private void openDetailForContent(AlbumContent albumContent) {
        // The photo branch is tested first, so an item flagged as both photo and video opens as a
        // photo. An item with null urls, or with neither flag, opens nothing.
        if (albumContent.isPhoto && albumContent.urls != null) {
            getContext().startActivity(ImageDetailActivity.newIntent(getContext(), albumContent.urls.original));
        } else if (albumContent.isVideo && albumContent.urls != null) {
            // Prefer HLS url to open on device
            String videoUrl = "";
            if (albumContent.urls.hls != null && !albumContent.urls.hls.isEmpty()) {
                videoUrl = albumContent.urls.hls;
            } else if (albumContent.urls.original != null && !albumContent.urls.original.isEmpty()) {
                videoUrl = albumContent.urls.original;
            }

            // When neither the HLS URL nor the original URL is non-empty, no viewer is started.
            if(!videoUrl.isEmpty()) {
                getContext().startActivity(
                        MediaGalleryVideoViewerActivity.newIntent(getContext(), Uri.parse(videoUrl)));
            }
        }
    }

    /**
     * Sets the album data for the view elements
     *
     * @param albumMedia the album data to display
     */
    public void setData(AlbumMedia albumMedia) {
        // A null album leaves the stored data and all views as they were.
        if (albumMedia != null) {
            mAlbumMedia = albumMedia;

            if (albumMedia.getFirstLargeThumbnailImage() != null) {
                // A NullPointerException thrown while building the Glide request is logged and
                // swallowed, so the second thumbnail, the title and the count are still set.
                try {
                    GlideApp.with(getContext())
                            .load(albumMedia.getFirstLargeThumbnailImage())
                            .priority(Priority.HIGH)
                            .placeholder(R.color.placeholder_grey)
                            .into(mAlbumImage);
                } catch (NullPointerException e) {
                    DLog.e("Error retrieving first large thumbnail image.");
                }

                AlbumContent albumContent = albumMedia.getFirstAlbumContent();
                // The video marker is only updated when both the thumbnail and its content item
                // exist; otherwise it keeps the visibility it had before.
                if (albumContent != null) {
                    if (albumContent.isVideo) {
                        mAlbumImageVideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        mAlbumImageVideoIcon.setVisibility(View.GONE);
                    }
                }
            }
            if (albumMedia.getSecondLargeThumbnailImage() != null) {
                try {
                    GlideApp.with(getContext())
                            .load(albumMedia.getSecondLargeThumbnailImage())
                            .priority(Priority.HIGH)
                            .placeholder(R.color.placeholder_grey)
                            .into(mAlbumImage2);
                } catch (NullPointerException e) {
                    DLog.e("Error retrieving second large thumbnail image.");
                }

                AlbumContent albumContent = albumMedia.getSecondAlbumContent();
                if (albumContent != null) {
                    if (albumContent.isVideo) {
                        mAlbumImage2VideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        mAlbumImage2VideoIcon.setVisibility(View.GONE);
                    }
                }
            }

            // The title and count are set on every non-null call. total is passed twice: once to
            // pick the plural form and once to be formatted into it.
            mAlbumTitle.setText(albumMedia.name);
            // Use plurals for album count string
            mAlbumContentCount.setText(getResources().getQuantityString(
                    R.plurals.album_item_count,
                    albumMedia.total,
                    albumMedia.total));
        }
    }

    /**
     * Replaces the -1 default in mPostId.
     */
    public void setPostId(int id) {
        mPostId = id;
    }

}
