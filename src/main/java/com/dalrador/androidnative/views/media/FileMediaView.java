/*
 * Shows a drive file's thumbnail and name, and on tap downloads and opens the file. The tap shows
 * a downloading overlay and registers a one-shot permission delegate on the hosting
 * BaseDalradorActivity. It then requests storage read and write permissions. When a result with
 * the matching request code arrives, FileUtils downloads and opens the stored DriveFile.
 * mIsDownloadingFile blocks further taps from the moment the delegate is registered until the
 * download listener reports completion, which also hides the overlay.
 */
package com.dalrador.androidnative.views.media;

import android.Manifest;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.BaseDalradorActivity;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.interfaces.DriveFileDownloadListener;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.FileUtils;
import com.dalrador.androidnative.views.DriveFileThumbnailView;

/**
 * Shows a drive file that is downloaded and opened on click
 */
public class FileMediaView extends FrameLayout {
    /**
     * Set by setData and read only when the permission result arrives, so a setData call before
     * that result changes which file is downloaded.
     */
    private DriveFile mData;
    private DriveFileThumbnailView mFileThumbnailView;
    private TextView mFileName;
    private FrameLayout mDownloadingLayout;
    /**
     * True from the delegate's registration until onDownloadComplete; while it is true, taps are
     * ignored.
     */
    private boolean mIsDownloadingFile = false;

    public FileMediaView(@NonNull Context context) {
        super(context);
        initView();
    }

    public FileMediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FileMediaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Initiates the view
     */
    private void initView() {
        inflate(getContext(), R.layout.file_media_view, this);

        setBackgroundResource(R.drawable.rounded_border);

        // All four sides get Dalrador.mDensity truncated to an int, for example 2.75 gives 2
        // pixels.
        setPadding((int) (Dalrador.mDensity),(int) (Dalrador.mDensity),(int) (Dalrador.mDensity),(int) (Dalrador.mDensity));
        setClickable(true);

        mFileName = findViewById(R.id.file_media_view_name);
        mFileThumbnailView = findViewById(R.id.file_media_view_thumbnail_view);
        mDownloadingLayout = findViewById(R.id.file_media_view_downloading_view);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps while a download is in progress are ignored.
                if(!mIsDownloadingFile) {
                    // Without a download URL, the tap does nothing and the overlay stays hidden.
                    if(mData != null && mData.urls != null && mData.urls.download != null) {
                        mDownloadingLayout.setVisibility(View.VISIBLE);

                        // The result is tested with instanceof, so a null or other activity type
                        // skips registration and the permission request.
                        AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
                        // Only a BaseDalradorActivity can route permission results here; other hosts
                        // get no download.
                        if(activity instanceof BaseDalradorActivity) {
                            // Set only once the download can start, as onDownloadComplete clears it.
                            mIsDownloadingFile = true;
                            ((BaseDalradorActivity) activity).registerPermissionRequestDelegate(
                                    new ActivityCompat.OnRequestPermissionsResultCallback() {
                                        // The delegate removes itself on the first result of its
                                        // request code, so each tap handles exactly one permission
                                        // response.
                                        @Override
                                        public void onRequestPermissionsResult(int requestCode,
                                                                               @NonNull String[] permissions,
                                                                               @NonNull int[] grantResults) {
                                            // Results for other request codes leave the delegate
                                            // registered, so it can still receive its own.
                                            if (requestCode != RequestCodes.REQUEST_PERMISSIONS.getCode()) {
                                                return;
                                            }
                                            ((BaseDalradorActivity) activity)
                                                    .unregisterPermissionRequestDelegate(this);

                                            // Downloads the DriveFile held in mData at the moment
                                            // the result arrives.
                                            FileUtils.downloadAndOpenDriveFile(getContext(),
                                                    mData,
                                                    new DriveFileDownloadListener() {
                                                        @Override
                                                        public void onDownloadComplete() {
                                                            // Done processing download request
                                                            mIsDownloadingFile = false;

                                                            // post queues the visibility change on the view's UI
                                                            // thread, whichever thread calls onDownloadComplete.
                                                            mDownloadingLayout.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mDownloadingLayout.setVisibility(View.GONE);
                                                                }
                                                            });
                                                        }
                                                    });
                                        }
                                    });

                            // Issued after the delegate is registered, so the delegate is already
                            // in place when the result is routed back through the activity.
                            ActivityCompat.requestPermissions(
                                    activity,
                                    new String[] {
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    RequestCodes.REQUEST_PERMISSIONS.getCode());
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets the data of the view
     * @param data field containing the required data for the view to display content
     */
    public void setData(@Nullable DriveFile data) {
        // A null argument leaves the previous file, thumbnail and name in place.
        if(data != null) {
            mData = data;
            mFileThumbnailView.setData(data);
            mFileName.setText(data.name);
        }
    }
}
