/*
 * A list row for a drive entry, showing a thumbnail, the name, a privacy and size line, and an
 * options icon. setData stores the entry and fills the child views. The two click listeners set up
 * in initView read that stored entry when tapped, so taps before setData do nothing. Tapping the
 * options icon sends the entry as JSON to an options dialog. Tapping the row opens a folder,
 * returns the file in select mode, or shows an image or video. Any other file asks for storage
 * permissions, then downloads and opens while the thumbnail shows a progress state.
 */
package com.dalrador.androidnative.views;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.BaseDalradorActivity;
import com.dalrador.androidnative.activities.DriveActivity;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.activities.MediaGalleryVideoViewerActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.DriveFileDownloadListener;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.FileUtils;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.DriveContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

public class DriveFileView extends RelativeLayout {

    private DriveFileThumbnailView mThumbnailView;
    private ContentOptionsCompoundIcon mContentOptions;
    private TextView mPrimaryTextView;
    private LinearLayout mSecondaryLayout;
    private TextView mPrivacyTextView;
    private TextView mSizeTextView;

    @Nullable
    private DriveFile mDriveFile;

    public DriveFileView(@NonNull Context context) {
        super(context);
        initView();
    }

    public DriveFileView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DriveFileView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.drive_file_view, this);

        mThumbnailView = findViewById(R.id.drive_file_view_thumbnail_view);
        mContentOptions = findViewById(R.id.drive_file_view_content_options);
        mPrimaryTextView = findViewById(R.id.drive_file_view_primary_text);
        mSecondaryLayout = findViewById(R.id.drive_file_view_secondary_text_container);
        mPrivacyTextView = findViewById(R.id.drive_file_view_privacy_text);
        mSizeTextView = findViewById(R.id.drive_file_view_size_text);

        // The entry goes to the dialog as a Gson JSON string under the key "content". If no
        // AppCompatActivity can be found from the view's context, an error is reported and no
        // dialog opens.
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDriveFile != null){
                    HashMap<String, Object> optionsParams = new HashMap<>();
                    optionsParams.put("content", Dalrador.mGson.toJson(mDriveFile));

                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
                    if (activity != null) {
                        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment.newInstance(ContextContentTypes.file,optionsParams).show(transaction, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open file content options dialog"), null);
                    }
                }
            }
        });

        // Checks run in order: folder first, then select mode, then the MIME type of entries that
        // have urls.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mDriveFile != null){

                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
                    if (activity != null) {
                        // Folders are handled only inside DriveActivity; in any other activity
                        // tapping a folder does nothing.
                        if(mDriveFile.type.equals("folder")){

                            if(activity instanceof DriveActivity){
                                ((DriveActivity) activity).onFolderSelected(mDriveFile);
                            }
                        } else {

                            // Select mode comes before opening, so even images and videos are
                            // handed back instead of shown. If urls is null outside select mode,
                            // the tap does nothing.
                            if(activity instanceof DriveActivity && ((DriveActivity) activity).isDriveSelectMode()){
                                ((DriveActivity) activity).finishWithDriveFile(mDriveFile);
                            } else if(mDriveFile.urls != null){

                                // check if image or video
                                if(MimeTypeUtils.isImage(mDriveFile.mimetype)){
                                    // Images and videos both open from urls.original, the video as
                                    // a parsed Uri.
                                    getContext().startActivity(ImageDetailActivity.newIntent(getContext(), mDriveFile.urls.original));
                                } else if(MimeTypeUtils.isVideo(mDriveFile.mimetype)){
                                    getContext().startActivity(MediaGalleryVideoViewerActivity.newIntent(getContext(), Uri.parse(mDriveFile.urls.original)));
                                } else {

                                    // Other file types download only from a BaseDalradorActivity; in
                                    // other activities the tap does nothing.
                                    if(activity instanceof BaseDalradorActivity){

                                        ((BaseDalradorActivity) activity).registerPermissionRequestDelegate(new ActivityCompat.OnRequestPermissionsResultCallback() {
                                            @Override
                                            public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                                                // The delegate can receive results for other request
                                                // codes; it ignores them and stays registered until
                                                // the matching code arrives.
                                                if (requestCode != RequestCodes.REQUEST_PERMISSIONS.getCode()) {
                                                    return;
                                                }
                                                // unregister listener
                                                ((BaseDalradorActivity) activity).unregisterPermissionRequestDelegate(this);

                                                // The grant results are not checked: the manifest
                                                // declares no storage permission, so they always come
                                                // back denied; a file that can't be written is
                                                // reported by FileUtils.
                                                FileUtils.downloadAndOpenDriveFile(getContext(),mDriveFile, new DriveFileDownloadListener() {
                                                    @Override
                                                    public void onDownloadComplete() {

                                                        // post runs hideDownloading on the UI thread,
                                                        // whichever thread the download listener is called
                                                        // from.
                                                        mThumbnailView.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mThumbnailView.hideDownloading();
                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        });

                                        // The delegate is registered before the request is made so
                                        // the result cannot arrive unheard; the progress state
                                        // shows at once, before the user answers.
                                        mThumbnailView.showDownloading();

                                        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                        // The request code is what ties this result back to the
                                        // delegate registered above.
                                        ActivityCompat.requestPermissions(activity, perms, RequestCodes.REQUEST_PERMISSIONS.getCode());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A null entry is ignored. The options icon is visible only when DriveContentOptionsUtils
     * yields at least one option for this entry.
     */
    public void setData(DriveFile driveFile, boolean isSelected){

        if(driveFile != null){
            mDriveFile = driveFile;
            mThumbnailView.setData(driveFile);

            if (DriveContentOptionsUtils.getContentOptions(driveFile).size() > 0) {
                mContentOptions.setVisibility(View.VISIBLE);
            } else {
                mContentOptions.setVisibility(View.GONE);
            }

            mPrimaryTextView.setText(driveFile.name);



            // Only entries whose type is exactly "file" get the secondary line; folders and any
            // other type hide it.
            if(driveFile.type.equals("file")){
                mPrivacyTextView.setVisibility(View.VISIBLE);
                mSecondaryLayout.setVisibility(View.VISIBLE);

                // Both privacy branches treat size the same way, showing its human form when
                // present and hiding it otherwise; only the label differs.
                if(driveFile.isPublic){
                    mPrivacyTextView.setText(getResources().getString(R.string.privacy_public));

                    if(driveFile.size != null){
                        mSizeTextView.setText(driveFile.size.human);
                        mSizeTextView.setVisibility(View.VISIBLE);
                    } else {
                        mSizeTextView.setVisibility(View.GONE);
                    }
                } else {
                    mPrivacyTextView.setText(getResources().getString(R.string.privacy_private));

                    if(driveFile.size != null){
                        mSizeTextView.setText(driveFile.size.human);
                        mSizeTextView.setVisibility(View.VISIBLE);
                    } else {
                        mSizeTextView.setVisibility(View.GONE);
                    }
                }
            } else {
                mPrivacyTextView.setVisibility(View.GONE);
                mSecondaryLayout.setVisibility(View.GONE);
            }
        }
    }
}
