/*
 * Dialog-style activity that uploads each URI from its intent as upload-only media, shows
 * progress, and returns the uploaded ids. onCreate reads the URIs, sets up a RequestQueue with an
 * async count of 3 and the views, and starts startUpload 100ms later. startUpload builds one
 * PostRequest per URI, and all of them share one response handler and one progress listener. Those
 * callbacks update the shared counters and mUploadProgress, then call updateProgressDialog to
 * redraw the texts and bar. Once the completed count reaches the total, the activity closes after
 * 500ms. closeActivity returns the collected ids with RESULT_OK, whether it is reached by
 * finishing or by cancelling.
 */
package com.dalrador.androidnative.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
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
import java.util.Objects;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * PostMediaUploadDialogActivity class.
 * Main class for the upload only upload dialog for post media.
 */

public class PostMediaUploadDialogActivity extends AppCompatActivity {
    private Button mProgressDialogCancelButton;
    private TextView mProgressDialogCompletionText;
    private TextView mProgressDialogFailedText;
    private TextView mProgressDialogCompletionPercentageText;
    private ProgressBar mProgressDialogProgress;

    private RequestQueue mRequestQueue;

    /**
     * Equals the number of URIs; the progress bar's maximum is this value times 100.
     */
    private int mTotalUploads = 0;
    /**
     * Counts finished uploads whether they succeeded or failed, so the close check can be reached
     * even with failures.
     */
    private int mCompletedUploads = 0;
    private int mFailedUploads = 0;

    /**
     * Sum of every percentage reported by the progress listener, on the same scale as the bar.
     * updateProgressDialog divides it by mTotalUploads; for example, 2 files with a sum of 150
     * show 75%.
     */
    private float mUploadProgress = 0;

    /**
     * Filled in the order successful responses arrive, not in URI order.
     */
    private ArrayList<Integer> mUploadIds;
    private ArrayList<Uri> mUris;
    private String mAlbumType;

    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_media_upload_progress_dialog);
        // Touching outside does not dismiss the dialog; it ends only through cancel or completion.
        setFinishOnTouchOutside(false);

        // The intent must carry extras with a "uris" list, whose size becomes mTotalUploads.
        mUris = Objects.requireNonNull(getIntent().getExtras()).getParcelableArrayList("uris");
        mAlbumType = getIntent().getExtras().getString("album_type");
        mTotalUploads = mUris.size();
        mUploadIds = new ArrayList<>();
        mRequestQueue = (new RequestQueue(this)).setAsyncCount(3);

        initViews();

        // Start the upload after 100ms
        Handler handler = new Handler();
        // startUpload runs on the main thread 100ms after onCreate, after initViews has set up the
        // views it updates.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startUpload();
            }
        }, 100);
    }

    private void initViews() {
        // Set initial completion percentage text
        mProgressDialogCompletionPercentageText = (TextView)
                findViewById(R.id.post_media_upload_progress_dialog_completion_percentage_text);
        // Shows the preparing text until the first updateProgressDialog call replaces it with a
        // percentage.
        mProgressDialogCompletionPercentageText.setText(
                getResources().getString(R.string.post_media_upload_dialog_preparing_files));

        // Set initial completion text
        mProgressDialogCompletionText = (TextView) findViewById(R.id.post_media_upload_progress_dialog_completion_text);
        mProgressDialogCompletionText.setText(String.format(getResources().getString
                (R.string.post_media_upload_dialog_completion_message), mCompletedUploads, mTotalUploads));

        // Initially hide the failed text
        mProgressDialogFailedText = (TextView) findViewById(R.id.post_media_upload_progress_dialog_failed_text);
        mProgressDialogFailedText.setVisibility(View.GONE);

        // Set initial progress
        mProgressDialogProgress = (ProgressBar) findViewById(R.id.post_media_upload_progress_bar);
        // Each file counts for up to 100 units. For example, 4 files give a maximum of 400, and
        // setProgress uses mUploadProgress on the same scale.
        mProgressDialogProgress.setMax(mTotalUploads  * 100); // Max will be number of files * 100

        // Cancel all remaining upload requests
        mProgressDialogCancelButton = (Button) findViewById(R.id.post_media_upload_progress_dialog_cancel_button);
        mProgressDialogCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending requests are dropped, then closeActivity returns RESULT_OK with whatever
                // ids were collected so far.
                mRequestQueue.clear();
                closeActivity();
            }
        });
    }

    private void startUpload() {
        final String mUrl;

        // Determine the URL to upload to depending on the context (community, group, personal)
        if(Dalrador.isUsingAsCommunity()) {
            mUrl = Endpoints.createCommunityAlbumContentUploadOnly;
        } else if(mGroup != null) {
            mUrl = String.format(getResources().getString(R.string.upload_group_album_contents_upload_only),
                    mGroup.id);
        } else {
            mUrl = getResources().getString(R.string.upload_member_album_contents_upload_only);
        }

        CustomHttpResponseHandler responseHandler = new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                try {
                    JSONArray idsArray = new JSONArray(response);
                    // The first element of the JSON array is taken as the new id. When parsing
                    // throws JSONException, no id is added, but the upload is still counted as
                    // completed below.
                    mUploadIds.add(Integer.parseInt(idsArray.getString(0)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Counting before the update lets updateProgressDialog see the final total and
                // schedule the close.
                mCompletedUploads++;
                updateProgressDialog();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error uploading the post media content.");
                DLog.e(response);
                Toast.makeText(PostMediaUploadDialogActivity.this,
                        getString(R.string.post_media_upload_error), Toast.LENGTH_SHORT).show();

                // Report the error
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                Exception e = new Exception("There was an error uploading the post media content");
                RavenUtils.reportError(e, extra);
            }

            @Override
            protected void onFailureCompletion() {
                // A failed upload is counted as both completed and failed, so completed can still
                // reach the total and the failed text appears.
                mCompletedUploads++;
                mFailedUploads++;
                updateProgressDialog();
            }

        };

        ProgressRequestBody.ProgressListener progressListener = new ProgressRequestBody.ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                // Percent of this file sent in this call; for example, num 512 of total 1024 gives
                // 50.
                float progress = (float) ((double)num / (double) total) * 100;
                mUploadProgress += progress;
                // The view update is posted to the main thread's looper rather than made inside
                // the callback.
                Handler mainHandler = new Handler(getMainLooper());

                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateProgressDialog();
                    }
                };
                mainHandler.post(runnable);
            }
        };

        // One request per URI, each sending the MediaUpload under "files" with the upload-only
        // flag.
        int count = mUris.size();
        for(int i = 0; i < count; i++) {
            Uri uri = mUris.get(i);

            MediaUpload mediaUpload = new MediaUpload(this, uri);
            mediaUpload.setProgressListener(progressListener);

            HashMap<String, Object> params = new HashMap<>();
            params.put("files", mediaUpload);
            params.put("is_upload_only", "ON");

            PostRequest request = new PostRequest(mUrl, params, responseHandler);
            mRequestQueue.enqueue(request);
        }

        // Requests start only after every URI has been queued.
        mRequestQueue.executeRequests();
    }

    private void updateProgressDialog() {
        // Update the completion percentage texts
        int percentage = (int) (mUploadProgress / mTotalUploads);
        if(percentage > 100) {
            percentage = 100; // Cap the value at 100
        }
        String percentageText = String.format(getResources().
                getString(R.string.post_media_upload_dialog_completion_percentage),
                percentage);
        mProgressDialogCompletionPercentageText.setText(percentageText);

        // Update completion ratio text
        String ratioText = String.format(getResources().
                getString(R.string.post_media_upload_dialog_completion_message),
                mCompletedUploads,
                mTotalUploads);
        mProgressDialogCompletionText.setText(ratioText);

        // Update failed upload count text if we have some failed uploads
        if(mFailedUploads > 0) {
            String failedText = String.format(getResources().
                    getString(R.string.post_media_upload_dialog_failed_message),
                    mFailedUploads);
            mProgressDialogFailedText.setText(failedText);
            // If the text was hidden, show it
            if(!(mProgressDialogFailedText.getVisibility() == View.VISIBLE))
                mProgressDialogFailedText.setVisibility(View.VISIBLE);
        } else {
            mProgressDialogFailedText.setVisibility(View.GONE);
        }

        // Set progress
        mProgressDialogProgress.setProgress((int) mUploadProgress);

        // If all uploads are completed, finish the activity (after a delay of 500ms)
        if(mCompletedUploads == mTotalUploads) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    closeActivity();
                }
            }, 500);
        }
    }

    private void closeActivity() {
        // Set the upload ids as the result
        Intent output = new Intent();
        // The ArrayList of Integer is stored as a Serializable extra under "ids".
        output.putExtra("ids", mUploadIds);
        setResult(RESULT_OK, output);

        finish();
    }
}
