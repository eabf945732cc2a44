package com.dalrador.androidnative.views.postmodal;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.interfaces.PostModalMediaListener;
import com.dalrador.androidnative.interfaces.PostModalSelectedDataChangedListener;

import java.util.ArrayList;

/**
 * Handles selecting camera & selecting from photos/video selection view
 *
 */

public class GallerySelectionView extends FrameLayout {

    private final static float ALPHA_ENABLED = 1.0f;
    private final static float ALPHA_DISABLED = 0.25f;

    private FrameLayout mSelectMediaView;
    private LinearLayout mSelectedMediaView;
    private ArrayList<MediaAlbumContent> mSelectedMedia;
    private ArrayList<Uri> mSelectedCameraMedia;

    private boolean mSelectionEnabled = true;

    /**
     * Listener to notify the parent activity when all output data is removed
     */
    private PostModalSelectedDataChangedListener mListener;

    public GallerySelectionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public GallerySelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GallerySelectionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initializes the view
     */
    private void initView() {
        inflate(getContext(), R.layout.post_modal_gallery_selection_view, this);

        // Initialize
        mSelectedMedia = new ArrayList<>();
        mSelectedCameraMedia = new ArrayList<>();

        // Open Camera or Gallery based based on activity, and the user's enabled privileges
        mSelectMediaView = (FrameLayout) findViewById(R.id.post_modal_gallery_selection_select_media_view);
        mSelectMediaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Camera or Gallery else Alert that the action is not possible because of user privilege
                if (getContext() instanceof PostModalActivity) {
                    // This opens the media type choice only when selection is enabled; otherwise
                    // it explains why the action is blocked.
                    if (mSelectionEnabled) {
                        ((PostModalActivity) getContext()).openMediaTypeDialog();
                    } else {
                        ((PostModalActivity) getContext()).showMediaNotAllowedAlert();
                    }
                }
            }
        });

        mSelectedMediaView = (LinearLayout) findViewById(R.id.post_modal_gallery_selection_selected_media_view);
    }

    /**
     * Gets selected media
     * @return ArrayList of media from the album
     */
    public ArrayList<MediaAlbumContent> getSelectedMedia() {
        // This returns the live list; changes made through it are not reflected in the thumbnails.
        return mSelectedMedia;
    }

    /**
     * Gets selected media from the camera
     * @return Array of Uris to the selected photos/videos from the camera
     */
    public ArrayList<Uri> getSelectedCameraMedia() {
        return mSelectedCameraMedia;
    }

    /**
     * Adds the selected media to the view
     * @param selectedMediaList Selected Media
     */
    public void addSelectedMedia(ArrayList<MediaAlbumContent> selectedMediaList) {
        int size = selectedMediaList.size();
        for (int i = 0; i < size; i++) {
            // Duplicates are skipped by equals. Each list is checked only against itself, so a
            // camera Uri and an album item are never compared with each other.
            if (!mSelectedMedia.contains(selectedMediaList.get(i))) {
                mSelectedMedia.add(selectedMediaList.get(i));
                final SelectedMediaView newView = new SelectedMediaView(getContext());
                newView.setRemovedListener(new PostModalMediaListener() {
                    @Override
                    public void notifyViewRemoved() {
                        // Album entries are matched by their MediaAlbumContent object, so removal
                        // depends on that type's equals.
                        mSelectedMedia.remove(newView.getData());
                        mSelectedMediaView.removeView(newView);
                        // Album items and camera items share one thumbnail row, so "all removed"
                        // is reported only when both lists are empty.
                        if (mSelectedMedia.size() == 0 && mSelectedCameraMedia.size() == 0 &&
                                mListener != null) {
                            mListener.allDataRemoved();
                        }
                    }
                });
                newView.setData(selectedMediaList.get(i));
                mSelectedMediaView.addView(newView);
            }
        }
    }

    /**
     * Adds the selected data from the camera
     * @param selectedMediaList Selected media from the camera
     */
    public void addSelectedCameraMedia(ArrayList<Uri> selectedMediaList) {
        int size = selectedMediaList.size();
        for (int i = 0; i < size; i++) {
            if (!mSelectedCameraMedia.contains(selectedMediaList.get(i))) {
                mSelectedCameraMedia.add(selectedMediaList.get(i));
                final SelectedMediaView newView = new SelectedMediaView(getContext());
                newView.setRemovedListener(new PostModalMediaListener() {
                    @Override
                    public void notifyViewRemoved() {
                        // Camera entries are found by Uri, which is separate from the album data
                        // stored on the same view type.
                        mSelectedCameraMedia.remove(newView.getUri());
                        mSelectedMediaView.removeView(newView);
                        // Same rule as for album items: emptiness is checked across both lists
                        // before the listener is told.
                        if (mSelectedMedia.size() == 0 && mSelectedCameraMedia.size() == 0 && mListener != null) {
                            mListener.allDataRemoved();
                        }
                    }
                });
                newView.setUri(selectedMediaList.get(i));
                mSelectedMediaView.addView(newView);
            }
        }
    }

    /**
     * Sets data changed listener
     * @param listener Listener
     */
    public void setDataChangedListener(PostModalSelectedDataChangedListener listener) {
        mListener = listener;
    }

    /**
     * Sets selection enabled status
     * @param enable Enable or not
     */
    public void setSelectionEnabled(boolean enable) {
        mSelectionEnabled = enable;
        if (mSelectionEnabled) {
            mSelectMediaView.setAlpha(ALPHA_ENABLED);
        } else {
            mSelectMediaView.setAlpha(ALPHA_DISABLED);
        }
    }

    /**
     * Clears selected media
     */
    public void clearSelectedMedia() {
        // This clears both lists and every thumbnail, but it does not notify the data-changed
        // listener.
        mSelectedCameraMedia.clear();
        mSelectedMedia.clear();
        mSelectedMediaView.removeAllViews();
    }


}
