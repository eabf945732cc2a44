package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaUpload;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.PostRequest;
import com.dalrador.androidnative.request.ProgressRequestBody;
import com.dalrador.androidnative.request.RequestQueue;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * Upload progress dialog: sends each picked or captured file in its own multipart POST, at most
 * three at a time, either into a drive folder (DriveActivity) or into an album
 * (AlbumDetailActivity), and closes with RESULT_OK once every file has finished or the upload was
 * cancelled, so the caller reloads its list.
 */
public class AlbumDetailUploadDialogActivity extends BaseDalradorActivity {
    /**
     * Drive uploads use group, community and folder key. Album uploads use album id, group id and
     * community.
     */
    private static final String KEY_URIS = "uris";
    private static final String KEY_GROUP = "group";
    private static final String KEY_IS_COMMUNITY = "is_community";
    private static final String KEY_FOLDER_KEY = "folder_key";
    private static final String KEY_ALBUM_ID = "album_id";
    private static final String KEY_GROUP_ID = "group_id";

    private Button mProgressDialogCancelButton;
    private TextView mProgressDialogCompletionText;
    private TextView mProgressDialogFailedText;
    private TextView mProgressDialogCompletionPercentageText;
    private ProgressBar mProgressDialogProgress;

    private RequestQueue mRequestQueue;

    /**
     * mCompletedUploads counts failed uploads as well as successful ones. Failures are also
     * counted in mFailedUploads.
     */
    private int mTotalUploads = 0;
    private int mCompletedUploads = 0;
    private int mFailedUploads = 0;

    /**
     * Sum of per-file percentages, from 0 up to 100 per file. With 2 files it ends near 200.
     */
    private float mUploadProgress = 0;

    private ArrayList<Uri> mUris;

    @Nullable
    private Group mGroup;
    private boolean mIsCommunity;
    /**
     * The drive folder to upload into; -1 is the drive's root.
     */
    private int mFolderKey = -1;
    /**
     * The album to upload into; -1 means a drive upload.
     */
    private int mAlbumId = -1;
    /**
     * Used only for album uploads. Drive uploads take the group from mGroup.
     */
    private int mGroupId = -1;

    /**
     * Upload the files into the group's drive, the community's, or the member's own, in the given
     * folder (-1 for the root).
     */
    public static Intent newIntent(Context context, ArrayList<Uri> uris, @Nullable Group group, boolean isCommunity, int folderKey) {
        Intent intent = new Intent(context, AlbumDetailUploadDialogActivity.class);
        intent.putParcelableArrayListExtra(KEY_URIS, uris);
        // No group extra means the community or the member's own drive, decided by the community
        // flag.
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        intent.putExtra(KEY_FOLDER_KEY, folderKey);
        return intent;
    }

    /**
     * Upload the files into the album of the group (groupId other than -1), of the community, or of
     * the member.
     */
    public static Intent newIntent(Context context, ArrayList<Uri> uris, int albumId, int groupId, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumDetailUploadDialogActivity.class);
        intent.putParcelableArrayListExtra(KEY_URIS, uris);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail_upload_dialog);
        // Touching outside must not dismiss the dialog while requests are running.
        setFinishOnTouchOutside(false);

        mUris = getIntent().getParcelableArrayListExtra(KEY_URIS);
        // A missing list becomes empty, and the dialog then closes at once with RESULT_OK.
        if (mUris == null) {
            mUris = new ArrayList<>();
        }
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }
        mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);
        mFolderKey = getIntent().getIntExtra(KEY_FOLDER_KEY, -1);
        mAlbumId = getIntent().getIntExtra(KEY_ALBUM_ID, -1);
        mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);

        mTotalUploads = mUris.size();
        // At most three uploads run at once; the rest wait in the queue.
        mRequestQueue = (new RequestQueue(this)).setAsyncCount(3);

        initViews();

        // Nothing to send: closes right away. initViews has already run, and Math.max keeps its
        // bar maximum above zero.
        if (mTotalUploads == 0) {
            closeActivity();
            return;
        }

        // Start the upload after 100ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpload();
            }
        }, 100);
    }

    private void initViews() {
        mProgressDialogCompletionPercentageText = (TextView) findViewById(R.id.album_detail_upload_dialog_completion_percentage_text);
        mProgressDialogCompletionPercentageText.setText(getResources().getString(R.string.post_media_upload_dialog_preparing_files));

        mProgressDialogCompletionText = (TextView) findViewById(R.id.album_detail_upload_dialog_completion_text);
        mProgressDialogCompletionText.setText(String.format(getResources().getString(R.string.post_media_upload_dialog_completion_message),
                mCompletedUploads, mTotalUploads));

        mProgressDialogFailedText = (TextView) findViewById(R.id.album_detail_upload_dialog_failed_text);
        mProgressDialogFailedText.setVisibility(View.GONE);

        mProgressDialogProgress = (ProgressBar) findViewById(R.id.album_detail_upload_dialog_progress_bar);
        // Each file counts 100 steps; with 3 files the bar runs from 0 to 300.
        mProgressDialogProgress.setMax(Math.max(mTotalUploads, 1) * 100);

        mProgressDialogCancelButton = (Button) findViewById(R.id.album_detail_upload_dialog_cancel_button);
        mProgressDialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Queued requests are dropped; the ones already sent finish on their own.
                mRequestQueue.clear();
                closeActivity();
            }
        });
    }

    /**
     * The album upload routes, or the drive upload routes with group first, then community, then
     * the member's own drive, as DriveActivity lists them.
     */
    private String getUploadUrl() {
        // A set album id means an album upload, and the drive extras are ignored.
        if (mAlbumId != -1) {
            if (mGroupId != -1) {
                return Endpoints.uploadGroupAlbumContents(mGroupId, mAlbumId);
            } else if (mIsCommunity) {
                return Endpoints.uploadCommunityAlbumContents(mAlbumId);
            }
            return Endpoints.uploadMemberAlbumContents(mAlbumId);
        }

        if (mGroup != null) {
            return Endpoints.uploadGroupDriveFile(mGroup.id);
        } else if (mIsCommunity) {
            return Endpoints.uploadCommunityDriveFile();
        }
        return Endpoints.uploadDriveFile();
    }

    private void startUpload() {
        final String url = getUploadUrl();

        // One handler serves every file, so the counters add up across all requests.
        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                mCompletedUploads++;
                updateProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error uploading the file.");
                DLog.e(response);
                Toast.makeText(AlbumDetailUploadDialogActivity.this, getString(R.string.post_media_upload_error), Toast.LENGTH_SHORT).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error uploading the file"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                // Failed uploads count as finished too, so the dialog still closes when every file
                // has finished one way or the other.
                mCompletedUploads++;
                mFailedUploads++;
                updateProgressDialog();
            }
        };

        ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                // num is the size of the chunk just written; its share of the file, in percent,
                // is added up. The callback runs off the main thread.
                float progress = (float) ((double) num / (double) total) * 100;
                mUploadProgress += progress;
                new Handler(getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        updateProgressDialog();
                    }
                });
            }
        };

        // Each file gets its own body and request. They share the progress listener, so all files
        // feed one sum.
        for (Uri uri : mUris) {
            MediaUpload mediaUpload = new MediaUpload(this, uri);
            mediaUpload.setProgressListener(progressListener);

            HashMap<String, Object> params = new HashMap<>();
            // The file goes in the "files" part of the multipart body.
            params.put("files", mediaUpload);
            // Drive uploads go into the folder being browsed; the root takes no key.
            if (mAlbumId == -1 && mFolderKey != -1) {
                params.put("folder_key", mFolderKey);
            }

            mRequestQueue.enqueue(new PostRequest(url, params, responseHandler));
        }

        // Nothing is sent until every file is queued. The queue then runs up to three at a time.
        mRequestQueue.executeRequests();
    }

    private void updateProgressDialog() {
        // The average per file: with 3 files and a sum of 150, this shows 50.
        int percentage = (int) (mUploadProgress / Math.max(mTotalUploads, 1));
        if (percentage > 100) {
            percentage = 100;
        }
        mProgressDialogCompletionPercentageText.setText(String.format(getResources().getString(R.string.post_media_upload_dialog_completion_percentage),
                percentage));

        mProgressDialogCompletionText.setText(String.format(getResources().getString(R.string.post_media_upload_dialog_completion_message),
                mCompletedUploads, mTotalUploads));

        if (mFailedUploads > 0) {
            mProgressDialogFailedText.setText(String.format(getResources().getString(R.string.post_media_upload_dialog_failed_message),
                    mFailedUploads));
            mProgressDialogFailedText.setVisibility(View.VISIBLE);
        } else {
            mProgressDialogFailedText.setVisibility(View.GONE);
        }

        // The bar's maximum is 100 per file, so it takes the raw sum. With 3 files, 150 of 300
        // fills half the bar.
        mProgressDialogProgress.setProgress((int) mUploadProgress);

        // Once every upload has finished, the dialog closes after 500ms.
        if (mCompletedUploads == mTotalUploads) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeActivity();
                }
            }, 500);
        }
    }

    private void closeActivity() {
        // Cancel, the completion timer and repeated posts can all reach this, but only the first
        // one sets the result and finishes.
        if (isFinishing()) {
            return;
        }
        // RESULT_OK even after failures or a cancel, so the caller always reloads.
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
