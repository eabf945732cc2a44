/*
 * Shows a tap target that asks the hosting PostModalActivity to start its camera flow, or to show
 * a not-allowed alert when selection is disabled, plus a row of thumbnails for the Uris passed to
 * addSelectedMedia. mSelectedMedia and the thumbnail row are kept in step: each new Uri gets one
 * SelectedMediaView, and that view's remove callback drops both the Uri and the view. When a
 * removal empties the list, the data-changed listener is told. setSelectionEnabled changes only
 * the flag and the target's opacity and leaves existing thumbnails alone.
 */
package com.dalrador.androidnative.views.postmodal;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.AttrRes;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.interfaces.PostModalMediaListener;
import com.dalrador.androidnative.interfaces.PostModalSelectedDataChangedListener;

import java.util.ArrayList;

/**
 * Handles selecting camera & selecting from photos/video selection view
 *
 */

public class CameraSelectionView extends FrameLayout {

    /**
     * Full opacity while selection is enabled; disabled dims the tap target to a quarter.
     */
    private final static float ALPHA_ENABLED = 1.0f;
    private final static float ALPHA_DISABLED = 0.25f;

    private FrameLayout mSelectMediaView;
    private LinearLayout mSelectedMediaView;
    /**
     * Uris in the order they were added, never duplicated; getSelectedMedia hands out this same
     * list, so callers see later adds and removals.
     */
    private ArrayList<Uri> mSelectedMedia;

    /**
     * Starts true, so a tap starts the camera flow until setSelectionEnabled(false) is called.
     */
    private boolean mSelectionEnabled = true;

    /**
     * Listener to notify the parent activity when all output data is removed
     */
    private PostModalSelectedDataChangedListener mListener;

    public CameraSelectionView(Context context) {
        super(context);
        initView(context);
    }

    public CameraSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CameraSelectionView(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Initializes the view
     */
    private void initView(Context context) {
        // Must run before the findViewById calls below, since the ids they look up come from this
        // layout.
        inflate(getContext(), R.layout.post_modal_camera_selection_view, this);

        // Initialize
        mSelectedMedia = new ArrayList<>();

        // Open Camera based on activity, and the user's enabled privileges
        mSelectMediaView = (FrameLayout) findViewById(R.id.post_modal_camera_selection_select_media_view);
        mSelectMediaView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open Camera or Alert if not allowed
                if (getContext() instanceof PostModalActivity) {
                    // Taps are ignored when the context is not a PostModalActivity.
                    if (mSelectionEnabled) {
                        ((PostModalActivity) getContext()).checkPermissionsForCamera();
                    } else {
                        ((PostModalActivity) getContext()).showMediaNotAllowedAlert();
                    }
                }
            }
        });

        // Receives one SelectedMediaView per Uri held in mSelectedMedia.
        mSelectedMediaView = (LinearLayout) findViewById(R.id.post_modal_camera_selection_selected_media_view);
    }

    /**
     * Get selected media
     * @return URI array of media
     */
    public ArrayList<Uri> getSelectedMedia() {
        return mSelectedMedia;
    }

    /**
     * Add selected media to the view
     * @param selectedMediaList Selected media
     */
    public void addSelectedMedia(ArrayList<Uri> selectedMediaList) {
        // Uris already present are skipped by contains, which compares with equals, so adding [a,
        // b] and then [b, c] leaves three thumbnails: a, b, c. A null list throws
        // NullPointerException here.
        int size = selectedMediaList.size();
        for (int i = 0; i < size; i++) {
            if (!mSelectedMedia.contains(selectedMediaList.get(i))) {
                mSelectedMedia.add(selectedMediaList.get(i));
                // Declared final so the listener below can look up its own Uri and remove its own
                // view.
                final SelectedMediaView newView = new SelectedMediaView(getContext());
                newView.setRemovedListener(new PostModalMediaListener() {
                    @Override
                    public void notifyViewRemoved() {
                        // Removes the first equal Uri; since duplicates are never added, that is
                        // this view's only entry.
                        mSelectedMedia.remove(newView.getUri());
                        mSelectedMediaView.removeView(newView);
                        // Fires only when a removal empties the list; adding an empty list never
                        // notifies.
                        if (mSelectedMedia.size() == 0 && mListener != null) {
                            mListener.allDataRemoved();
                        }
                    }
                });
                // setUri stores the Uri that the callback above reads back, and starts the
                // thumbnail load.
                newView.setUri(selectedMediaList.get(i));
                mSelectedMediaView.addView(newView);
            }
        }
    }

    /**
     * Set data changed listener
     * @param listener Listener to set
     */
    public void setDataChangedListener(PostModalSelectedDataChangedListener listener) {
        // May stay null; the remove callback checks for null before notifying.
        mListener = listener;
    }

    /**
     * Sets selection enable status
     * @param enable Enable or not
     */
    public void setSelectionEnabled(boolean enable) {
        // Only future taps are affected; already selected media stay in the list.
        mSelectionEnabled = enable;
        if (mSelectionEnabled) {
            mSelectMediaView.setAlpha(ALPHA_ENABLED);
        } else {
            mSelectMediaView.setAlpha(ALPHA_DISABLED);
        }
    }


}
