/*
 * A thumbnail tile for one selected photo or video, filled either from a MediaAlbumContent via
 * setData or from a camera Uri via setUri. The owner reads the same value back through getData or
 * getUri to know which entry to drop. Both setters have Glide load the content center-cropped with
 * a grey placeholder and a 200 ms cross-fade, and setData also sets the type icon's visibility by
 * MIME type. Tapping remove only calls the listener from setRemovedListener, so the owner's
 * callback must drop the entry and detach the tile.
 */
package com.dalrador.androidnative.views.postmodal;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.interfaces.PostModalMediaListener;
import com.dalrador.androidnative.util.MimeTypeUtils;

/**
 * View for displaying photos/videos selected by the user
 *
 */

public class SelectedMediaView extends FrameLayout {

    /**
     * Null unless setData was called; tiles filled through setUri leave it null.
     */
    private MediaAlbumContent mMediaAlbumContent;

    private FrameLayout mRemoveLayout;
    private ImageView mThumbnail;
    private ImageView mTypeIcon;

    /**
     * CameraSelectionView's remove callback reads this through getUri to find which list entry to
     * drop.
     */
    private Uri mUri;
    private PostModalMediaListener mListener;

    public SelectedMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SelectedMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SelectedMediaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initializes the view
     */
    private void initView() {
        // Must come before the findViewById calls, which look up ids from this layout.
        inflate(getContext(), R.layout.post_modal_selected_media_view, this);

        mRemoveLayout = (FrameLayout) findViewById(R.id.post_modal_selected_media_remove_view);
        mRemoveLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap on remove does nothing.
                if (mListener != null) {
                    mListener.notifyViewRemoved();
                }
            }
        });

        mThumbnail = (ImageView) findViewById(R.id.post_modal_selected_media_thumbnail);
        mTypeIcon = (ImageView) findViewById(R.id.post_modal_mime_type_icon);
    }

    /**
     * Gets the MediaAlbumContent data associated with the view
     * @return MediaAlbumContent
     */
    public MediaAlbumContent getData() {
        return mMediaAlbumContent;
    }

    /**
     * Set the data for the view
     * @param content MediaAlbumContent
     */
    public void setData(MediaAlbumContent content) {
        mMediaAlbumContent = content;

        // Videos show the type icon, while images and GIFs hide it. A MIME type matching none of
        // the three leaves the icon as the layout or an earlier call left it. content must not be
        // null.
        if (MimeTypeUtils.isVideo(mMediaAlbumContent.mimeType)) {
            mTypeIcon.setVisibility(View.VISIBLE);
        } else if (MimeTypeUtils.isImage(mMediaAlbumContent.mimeType)) {
            mTypeIcon.setVisibility(View.GONE);
        } else if (MimeTypeUtils.isGif(mMediaAlbumContent.mimeType)) {
            mTypeIcon.setVisibility(View.GONE);
        }

        // Without a content Uri, no load starts and the thumbnail is left untouched.
        if (mMediaAlbumContent.getContentUri() != null) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.placeholder_grey)
                    .priority(Priority.HIGH);

            // The load runs asynchronously, and 200 is the cross-fade duration in milliseconds.
            Glide.with(getContext())
                    .load(mMediaAlbumContent.getContentUri())
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(mThumbnail);
        }
    }

    /**
     * Gets the URI to the photo/video from the camera
     * @return URI to the photo/video
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * Sets the URI for the view
     * @param uri URI
     */
    public void setUri(Uri uri) {
        mUri = uri;

        // A null Uri is stored but starts no load, and the type icon is not touched for camera
        // Uris.
        if (mUri != null) {

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.placeholder_grey)
                    .priority(Priority.HIGH);

            Glide.with(getContext())
                    .load(mUri)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(mThumbnail);
        }
    }

    /**
     * Sets the PostModalMediaListener to listen to the view being removed
     * @param listener Listener
     */
    public void setRemovedListener(PostModalMediaListener listener) {
        // Replaces any earlier listener; CameraSelectionView sets it before setUri, so the tile is
        // removable as soon as it is shown.
        mListener = listener;
    }


}
