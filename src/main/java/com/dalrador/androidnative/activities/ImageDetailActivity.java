/*
 * Shows one image, whose URL arrives as an intent extra, in a zoomable PhotoView with a progress
 * bar shown until Glide finishes. Callers build the launch intent with newIntent, and onCreate
 * reads the URL back under the same key. initViews then starts an asynchronous load whose target
 * callbacks replace the progress bar with either the image or an error toast.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.github.chrisbanes.photoview.PhotoView;

public class ImageDetailActivity extends BaseDalradorActivity {
    /**
     * Extra key shared by newIntent and onCreate; both go through this constant so the URL that is
     * written is the one that is read.
     */
    private static final String KEY_IMAGE = "image";

    private PhotoView mPhotoView;
    private ProgressBar mProgressBar;

    private String mUrl;

    public static Intent newIntent(Context context, @NonNull String url) {
        Intent intent = new Intent(context, ImageDetailActivity.class);
        intent.putExtra(KEY_IMAGE, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        // Without the extra, the error is logged, reported through RavenUtils with no extra data,
        // and finish() is requested.
        if (getIntent().hasExtra(KEY_IMAGE)) {
            mUrl = getIntent().getStringExtra(KEY_IMAGE);
        } else {
            DLog.e("An image URL was not provided for the ImageDetailActivity. Closing Activity.");
            RavenUtils.reportError(new Exception("Attempted to open ImageDetailActivity without image URL"), null);
            finish();
        }

        initViews();
    }

    private void initViews() {
        mPhotoView = (PhotoView) findViewById(R.id.image_detail_photo_view);
        mProgressBar = (ProgressBar) findViewById(R.id.image_detail_progress_bar);

        // Glide loads the URL as a Drawable into an anonymous SimpleTarget rather than straight
        // into the view, so that each outcome can hide the progress bar itself.
        GlideApp.with(this)
                .asDrawable()
                .load(mUrl)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable drawable, Transition<? super Drawable> transition) {
                        // The progress bar is hidden on success here, and on failure below.
                        mPhotoView.setImageDrawable(drawable);
                        mProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The base class is called before the spinner is hidden and the user gets
                        // a short toast; the PhotoView keeps whatever it showed before.
                        super.onLoadFailed(errorDrawable);
                        mProgressBar.setVisibility(View.GONE);
                        DLog.e("Failed to load image in ImageDetailActivity.");
                        Toast.makeText(ImageDetailActivity.this, "Unable to load image", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
