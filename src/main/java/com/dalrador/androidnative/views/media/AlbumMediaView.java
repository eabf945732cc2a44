/*
 * Shows an album as a card with up to three thumbnails, video markers on the first two, an item
 * count, and a "+N" overlay when the album holds more items than are shown. setData stores the
 * AlbumMedia and fills the views; the click listeners read the stored album, so taps before
 * setData do nothing. Taps on the first two thumbnails open that item's image or video viewer
 * through openDetailForContent. The third thumbnail opens the album content detail screen when the
 * paginator reports more than three items, and otherwise opens the third item itself. A tap
 * anywhere else on the card opens the whole album.
 */
package com.dalrador.androidnative.views.media;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.media.AlbumMedia;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.DLog;

/**
 * Album media view that displays thumbnails for media in album.
 */

public class AlbumMediaView extends LinearLayout {
    private ImageView mAlbumImage;
    private ImageView mAlbumImage2;
    private ImageView mAlbumImage3;
    private ImageView mAlbumImageVideoIcon;
    private ImageView mAlbumImage2VideoIcon;
    private TextView mAlbumTitle;
    private TextView mAlbumContentCount;
    private TextView mAlbumRemainingItemsCount;
    private FrameLayout mAlbumRemainingItemsOverlay;
    /**
     * The last non-null album from setData, read by every click listener.
     */
    private AlbumMedia mAlbumMedia;
    /**
     * Passed to AlbumContentDetailActivity only when the album's total differs from its paginator
     * data count; it is -1 until setPostId is called.
     */
    private int mPostId = -1;

    public AlbumMediaView(Context context) {
        super(context);
        initView();
    }

    public AlbumMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initializes all view elements
     */
    private void initView() {
        inflate(getContext(), R.layout.album_media_view, this);

        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        // Each side gets Dalrador.mDensity truncated to an int, for example 3.5 becomes 3 pixels.
        setPadding((int) (Dalrador.mDensity), (int) (Dalrador.mDensity),
                (int) (Dalrador.mDensity), (int) (Dalrador.mDensity));
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_border, null));

        mAlbumImage = findViewById(R.id.album_media_thumbnail);
        mAlbumImage2 = findViewById(R.id.album_media_thumbnail_2);
        mAlbumImage3 = findViewById(R.id.album_media_thumbnail_3);
        mAlbumImageVideoIcon = findViewById(R.id.album_media_thumbnail_video_icon);
        mAlbumImage2VideoIcon = findViewById(R.id.album_media_thumbnail_2_video_icon);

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
        mAlbumImage3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check reads content.paginator.count, while setData decides the overlay from
                // getPaginatorDataCount. If content or paginator is null, the tap falls through to
                // opening the third item.
                if (mAlbumMedia != null) {
                    // Check if there are remaining items to display, if true: Open content in album detail view
                    if (mAlbumMedia.content != null && mAlbumMedia.content.paginator != null && mAlbumMedia.content.paginator.count > 3) {
                        // Unlike the card tap, groupId and isMyProfile are set independently here,
                        // so a group album with no author passes both its group id and isMyProfile
                        // true.
                        int groupId = -1;
                        if (mAlbumMedia.group != null) {
                            groupId = mAlbumMedia.group.id;;
                        }
                        boolean isMyProfile = false;
                        if (mAlbumMedia.author == null) {
                            // Album belongs to currently authenticated member
                            isMyProfile = true;
                        }

                        // Check if we're currently viewing the activity with full content or start a new one
                        if (mAlbumMedia.total == mAlbumMedia.getPaginatorDataCount()) {
                            // Used when total equals the paginator data count. The two newIntent
                            // overloads take their values in different orders, and only this one
                            // leaves out mPostId. The 3 is the same threshold as the count check
                            // above.
                            getContext().startActivity(AlbumContentDetailActivity.newIntent(getContext(),
                                    mAlbumMedia.id,
                                    3,
                                    mAlbumMedia.total,
                                    isMyProfile,
                                    groupId));
                        } else {
                            // When total and the paginator data count differ, mPostId is passed,
                            // and the paginator data count is passed in place of total. For
                            // example, total 40 with a data count of 12 passes 12.
                            getContext().startActivity(AlbumContentDetailActivity.newIntent(getContext(),
                                    mAlbumMedia.id,
                                    mPostId,
                                    3,
                                    mAlbumMedia.getPaginatorDataCount(),
                                    groupId,
                                    isMyProfile));
                        }
                    } else if (mAlbumMedia.getThirdAlbumContent() != null) {
                        // With three or fewer items, or no paginator, the third thumbnail behaves
                        // like the first two.
                        openDetailForContent(mAlbumMedia.getThirdAlbumContent());
                    }
                }
            }
        });

        mAlbumTitle = findViewById(R.id.album_media_title);
        mAlbumContentCount = findViewById(R.id.album_media_item_count);
        mAlbumRemainingItemsCount = findViewById(R.id.album_media_remaining_count);
        mAlbumRemainingItemsOverlay = findViewById(R.id.album_media_remaining_count_overlay);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlbumMedia != null) {
                    int groupId = -1;
                    boolean isMyProfile = false;
                    // A group album passes its group id with isMyProfile false. Only a non-group
                    // album without an author is treated as the member's own.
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
        // The photo branch wins when both flags are set. Null urls, or neither flag, starts
        // nothing.
        if (albumContent.isPhoto && albumContent.urls != null) {
            getContext().startActivity(ImageDetailActivity.newIntent(getContext(), albumContent.urls.original));
        } else if (albumContent.isVideo && albumContent.urls != null) {
            // Prefer HLS url to open on device
            String videoUrl = "";
            if(albumContent.urls.hls != null && !albumContent.urls.hls.isEmpty()) {
                videoUrl = albumContent.urls.hls;
            } else if(albumContent.urls.original != null && !albumContent.urls.original.isEmpty()) {
                videoUrl = albumContent.urls.original;
            }

            // If neither the HLS URL nor the original URL is a non-empty string, no viewer is
            // started.
            if(!videoUrl.isEmpty()) {
                getContext().startActivity(
                        MediaGalleryVideoViewerActivity.newIntent(getContext(), Uri.parse(videoUrl)));
            }
        }
    }

    /**
     * Sets the data for the views from an the given album media
     *
     * @param albumMedia the album to display
     */
    public void setData(AlbumMedia albumMedia) {
        // A null album is ignored, and the previous data and views stay.
        if (albumMedia != null) {
            mAlbumMedia = albumMedia;

            if (albumMedia.getFirstLargeThumbnailImage() != null) {
                // A NullPointerException while building the request is logged, so the remaining
                // thumbnails, title and counts still get set.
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
                // The marker changes only when both the thumbnail and the content item exist;
                // otherwise it keeps its earlier visibility.
                if (albumContent != null) {
                    if (albumContent.isVideo) {
                        mAlbumImageVideoIcon.setVisibility(View.VISIBLE);
                    } else {
                        mAlbumImageVideoIcon.setVisibility(View.GONE);
                    }
                }
            }
            // The second ImageView loads the first mobile thumbnail image, while its video marker
            // follows the second content item.
            if (albumMedia.getFirstMobileThumbnailImage() != null) {
                try {
                    GlideApp.with(getContext())
                            .load(albumMedia.getFirstMobileThumbnailImage())
                            .priority(Priority.HIGH)
                            .placeholder(R.color.placeholder_grey)
                            .into(mAlbumImage2);
                } catch (NullPointerException e) {
                    DLog.e("Error retrieving first mobile thumbnail image.");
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
            // The third ImageView loads the second mobile thumbnail and has no video marker. If
            // that image is null, the view keeps whatever it showed before.
            if (albumMedia.getSecondMobileThumbnailImage() != null) {
                try {
                    GlideApp.with(getContext())
                            .load(albumMedia.getSecondMobileThumbnailImage())
                            .priority(Priority.HIGH)
                            .placeholder(R.color.placeholder_grey)
                            .into(mAlbumImage3);
                } catch (NullPointerException e) {
                    DLog.e("Error retrieving first mobile thumbnail image.");
                }
            }
            // Check if we have more than 3 items, show remaining content overlay if true.
            if (albumMedia.getPaginatorDataCount() > 3) {
                // The overlay and its count text are always shown or hidden together.
                mAlbumRemainingItemsOverlay.setVisibility(View.VISIBLE);
                mAlbumRemainingItemsCount.setVisibility(View.VISIBLE);
            } else {
                mAlbumRemainingItemsOverlay.setVisibility(View.GONE);
                mAlbumRemainingItemsCount.setVisibility(View.GONE);
            }

            mAlbumTitle.setText(albumMedia.name);
            // Use plurals for album count string
            mAlbumContentCount.setText(getResources().getQuantityString(
                    R.plurals.album_item_count,
                    albumMedia.total,
                    albumMedia.total));
            // The text is set even when hidden. A paginator data count of 7 gives "+4"; a count of
            // 3 or less gives "+0" or a negative number, but the text is hidden in that case.
            mAlbumRemainingItemsCount.setText("+" + (albumMedia.getPaginatorDataCount() - 3));
        }
    }

    /**
     * Used only by the third-thumbnail tap when the total and the paginator data count differ.
     */
    public void setPostId(int id) {
        mPostId = id;
    }

}
