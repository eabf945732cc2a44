/*
 * A thumbnail tile with a remove control, filled either from a DriveFile via setData or from a
 * bare Uri via setUri. Each setter stores its value and, when a content Uri is available, has
 * Glide load it center-cropped into the thumbnail with a grey placeholder and a 200 ms cross-fade.
 * The tile never removes itself: tapping remove only calls the listener set with
 * setRemovedListener, and the owner must take the tile out of its parent. It inflates the same
 * layout as SelectedMediaView.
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
import com.dalrador.androidnative.interfaces.PostModalMediaListener;
import com.dalrador.androidnative.models.DriveFile;

/**
 * View for displaying files selected by the user
 *
 */

public class SelectedFileView extends FrameLayout {

    /**
     * Null until setData is called; getData returns it.
     */
    private DriveFile mDriveFile;

    private FrameLayout mRemoveLayout;
    private ImageView mThumbnail;
    private ImageView mTypeIcon;

    /**
     * Independent of mDriveFile; setting one does not clear the other, so a tile can hold both.
     */
    private Uri mUri;
    private PostModalMediaListener mListener;
    /**
     * Kept from the constructor and used to inflate the layout.
     */
    private Context mContext;

    public SelectedFileView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public SelectedFileView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectedFileView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Initializes the view
     * @param context Context
     */
    private void initView(Context context) {
        mContext = context;

        // Must come before the findViewById calls, which look up ids from this layout.
        inflate(mContext, R.layout.post_modal_selected_media_view, this);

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
     * Gets the DriveFile data associated with the view
     * @return DriveFile
     */
    public DriveFile getData() {
        return mDriveFile;
    }

    /**
     * Set the data for the view
     * @param file DriveFile
     */
    public void setData(DriveFile file) {
        mDriveFile = file;

        // file must not be null, since its content Uri is read here; a null content Uri stores the
        // file but leaves the thumbnail as it was.
        if (mDriveFile.getContentUri() != null) {
            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.placeholder_grey)
                    .priority(Priority.HIGH);

            // The load runs asynchronously, and 200 is the cross-fade duration in milliseconds.
            Glide.with(getContext())
                    .load(mDriveFile.getContentUri())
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

        // A null Uri is stored but starts no load, so the thumbnail keeps whatever it showed
        // before.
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
     *
     * @param listener Listener
     */
    public void setRemovedListener(PostModalMediaListener listener) {
        // Replaces any earlier listener; passing null makes the remove control inert.
        mListener = listener;
    }


}
