/*
 * Lets the user attach at most one Drive file. A tap target asks the hosting PostModalActivity to
 * open its Drive picker, and when a file is passed to setSelectedDriveFile the target is swapped
 * for a panel showing a header chosen by MIME type, the file name and a remove control. Tapping
 * remove or passing null clears mDriveFile and swaps back. Every swap back goes through
 * showDriveSelector, which also reports allDataRemoved to the listener, even when nothing was
 * attached before. While selection is disabled, taps on the target are ignored with no alert.
 */
package com.dalrador.androidnative.views.postmodal;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.interfaces.PostModalSelectedDataChangedListener;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.util.MimeTypeUtils;

/**
 * Handles selecting files from Google Drive
 *
 */

public class DriveSelectionView extends FrameLayout {

    /**
     * Full opacity when enabled; disabled dims the Drive tap target to a quarter.
     */
    private final static float ALPHA_ENABLED = 1.0f;
    private final static float ALPHA_DISABLED = 0.25f;

    private FrameLayout mSelectDriveView;
    private LinearLayout mSelectedFileView;
    private TextView mSelectedFileNameText;
    private TextView mSelectedFileHeaderText;
    private TextView mSelectedFileRemoveText;

    /**
     * Null means nothing is attached; showSelectedDriveView and showDriveSelector keep the two
     * panels in step with it.
     */
    @Nullable
    private DriveFile mDriveFile;

    private boolean mSelectionEnabled = true;

    /**
     * Listener to notify data changed
     */
    private PostModalSelectedDataChangedListener mListener;

    public DriveSelectionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public DriveSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DriveSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initializes the view by wiring up event listeners and initializing the default setup.
     */
    private void initView() {
        inflate(getContext(), R.layout.post_modal_drive_selection_view, this);

        // Open Google Drive dialog
        mSelectDriveView = (FrameLayout) findViewById(R.id.post_modal_drive_selection_select_view);
        // Does nothing when selection is disabled or the context is not a PostModalActivity.
        mSelectDriveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof PostModalActivity) {
                    if (mSelectionEnabled) {
                        ((PostModalActivity) getContext()).onSelectDriveViewClicked();
                    }
                }
            }
        });

        // Init views for selected drive file
        mSelectedFileView = (LinearLayout) findViewById(R.id.post_modal_drive_selection_selected_view);
        mSelectedFileNameText = (TextView) findViewById(R.id.post_modal_drive_selection_filename_text);
        mSelectedFileHeaderText = (TextView) findViewById(R.id.post_modal_drive_selection_header_text);
        // Its click handler does not check mSelectionEnabled, so an attached file can still be
        // removed while selection is disabled.
        mSelectedFileRemoveText = (TextView) findViewById(R.id.post_modal_drive_selection_remove_text);

        // Clear on remove
        mSelectedFileRemoveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before showDriveSelector so that getSelectedDriveFile already returns
                // null when the listener is notified.
                mDriveFile = null;
                showDriveSelector();
            }
        });

        // Sets the start state: selector visible, file panel hidden. No listener can be set yet
        // during construction, so nothing is notified here.
        showDriveSelector();
    }

    /**
     * Get selected drive file
     * @return DriveFile
     */
    public DriveFile getSelectedDriveFile() {
        return mDriveFile;
    }

    /**
     * Set selected drive file
     * @param file DriveFile
     */
    public void setSelectedDriveFile(@Nullable DriveFile file) {
        mDriveFile = file;

        if (mDriveFile != null) {
            // Image is tested first, then video, and anything else falls back to the generic
            // attached-file header.
            if (MimeTypeUtils.isImage(mDriveFile.mimetype)) {
                mSelectedFileHeaderText.setText(getResources().getString(R.string.drive_attached_photo));
            } else if (MimeTypeUtils.isVideo(mDriveFile.mimetype)) {
                mSelectedFileHeaderText.setText(getResources().getString(R.string.drive_attached_video));
            } else {
                mSelectedFileHeaderText.setText(getResources().getString(R.string.drive_attached_file));
            }

            // file and mDriveFile are the same object here; the name is shown as given.
            mSelectedFileNameText.setText(file.name);
            showSelectedDriveView();
        } else {
            // Passing null clears the panel and notifies the listener, whether or not a file was
            // attached before.
            showDriveSelector();
        }
    }

    /**
     * Set data changed listener
     * @param listener Changed listener
     */
    public void setDataChangedListener(PostModalSelectedDataChangedListener listener) {
        // Set after construction, so the showDriveSelector call in initView never reaches it.
        mListener = listener;
    }

    /**
     * Swaps to selected drive view
     */
    private void showSelectedDriveView() {
        mSelectDriveView.setVisibility(View.GONE);
        mSelectedFileView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows drive selector and hides drive file info
     */
    private void showDriveSelector() {
        // GONE rather than INVISIBLE, so the hidden panel takes no layout space.
        mSelectDriveView.setVisibility(View.VISIBLE);
        mSelectedFileView.setVisibility(View.GONE);

        // Runs on every swap back to the selector, so the listener must tolerate repeated calls.
        if (mListener != null) {
            mListener.allDataRemoved();
        }
    }

    /**
     * Sets selection enabled
     * @param enable Enable or not
     */
    public void setSelectionEnabled(boolean enable) {
        // Only future taps on the target are affected; an attached file is kept.
        mSelectionEnabled = enable;
        if (mSelectionEnabled) {
            mSelectDriveView.setAlpha(ALPHA_ENABLED);
        } else {
            mSelectDriveView.setAlpha(ALPHA_DISABLED);
        }
    }


}
