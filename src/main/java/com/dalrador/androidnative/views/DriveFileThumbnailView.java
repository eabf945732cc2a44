/*
 * Shows a thumbnail for a drive entry in one of three ways: a fixed folder icon, an icon chosen by
 * the file extension, or a remote small thumbnail loaded through Glide. Thumbnails of video MIME
 * types also get an overlay. setData remembers the last non-null entry. showDownloading swaps in a
 * progress bar, and hideDownloading rebuilds the earlier state by calling setData again with that
 * entry.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.MimeTypeUtils;

public class DriveFileThumbnailView extends FrameLayout {

    private AppCompatImageView mThumbnailImage;
    private FrameLayout mVideoOverlay;
    private ProgressBar mDownloadingProgressBar;

    /**
     * Last non-null entry given to setData; if none was set yet, hideDownloading hides the
     * progress bar but leaves the image hidden.
     */
    @Nullable
    private DriveFile mDriveFile;

    public DriveFileThumbnailView(@NonNull Context context) {
        super(context);
        initView();
    }

    public DriveFileThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DriveFileThumbnailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.drive_file_thumbnail_view,this);

        mThumbnailImage = findViewById(R.id.drive_file_view_thumbnail);
        mVideoOverlay = findViewById(R.id.drive_file_view_thumbnail_video_overlay);
        mDownloadingProgressBar = findViewById(R.id.drive_file_view_downloading_progress_bar);
    }

    /**
     * A null entry is ignored and leaves the view as it is. The "folder" type is checked before
     * any thumbnail data, so folders always show the folder icon.
     */
    public void setData(@Nullable DriveFile driveFile){

        if(driveFile != null){

            mDriveFile = driveFile;

            if(driveFile.type.equals("folder")){
                mVideoOverlay.setVisibility(GONE);
                mThumbnailImage.setVisibility(VISIBLE);
                mThumbnailImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_files_24dp));
            } else if( driveFile.images == null || driveFile.images.thumbnails == null){
                mVideoOverlay.setVisibility(GONE);
                mThumbnailImage.setVisibility(VISIBLE);

                if(driveFile.ext != null){
                    String cleandExtension = driveFile.ext.replace(".","");

                    int drawableId = getResources().getIdentifier(cleandExtension, "drawable", getContext().getPackageName());
                    if(drawableId != 0){
                        mThumbnailImage.setImageDrawable(getResources().getDrawable(drawableId));
                    } else {
                        mThumbnailImage.setImageDrawable(getResources().getDrawable(R.drawable._blank));
                    }
                }
            } else {

                // Visibility is set again here because showDownloading may have hidden the image.
                mThumbnailImage.setVisibility(VISIBLE);
                GlideApp.with(getContext())
                        .load(driveFile.images.thumbnails.small)
                        .into(mThumbnailImage);

                if(MimeTypeUtils.isVideo(driveFile.mimetype)){
                    mVideoOverlay.setVisibility(VISIBLE);
                } else {
                    mVideoOverlay.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Progress bar replaces both image and overlay; hideDownloading reverses this from the stored
     * entry.
     */
    public void showDownloading(){
        mDownloadingProgressBar.setVisibility(VISIBLE);
        mThumbnailImage.setVisibility(GONE);
        mVideoOverlay.setVisibility(GONE);
    }

    public void hideDownloading() {
        mDownloadingProgressBar.setVisibility(GONE);
        setData(mDriveFile);
    }
}
