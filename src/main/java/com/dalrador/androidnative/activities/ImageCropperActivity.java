package com.dalrador.androidnative.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.ImageUtils;

import java.io.FileNotFoundException;

/**
 * Crops an image to a width-to-height ratio (see constants/AspectRatios). The image is shown whole
 * with a frame of that ratio over it, as large as fits; the frame is dragged to the part to keep.
 * The crop is written to a temporary file and returned as RESULT_OK with its Uri under "data".
 * When the image can't be read or the crop can't be saved, RESULT_OK comes back without "data",
 * which the callers report with error_cropping_image.
 */
public class ImageCropperActivity extends BaseDalradorActivity {
    private static final String KEY_IMAGE_URI = "image_uri";
    private static final String KEY_ASPECT_RATIO = "aspect_ratio";
    /**
     * Passed to ImageUtils.decodeBitmap: the image is decoded at a reduced sample size while both
     * edges stay at or above this many pixels.
     */
    private static final int MAX_IMAGE_SIZE = 1024;

    private float mAspectRatio;
    @Nullable
    private Bitmap mBitmap;

    private FrameLayout mImageContainer;
    private ImageView mImageView;
    private View mCropFrame;

    // Where the bitmap is drawn inside the image view (fitCenter), in view pixels.
    private float mImageLeft;
    private float mImageTop;
    private float mImageWidth;
    private float mImageHeight;
    private float mImageScale;

    // Where a drag started: the touch and the frame position at that moment.
    private float mDragStartRawX;
    private float mDragStartRawY;
    private float mDragStartFrameX;
    private float mDragStartFrameY;

    public static Intent newIntent(Context context, Uri imageUri, float aspectRatio) {
        Intent intent = new Intent(context, ImageCropperActivity.class);
        intent.putExtra(KEY_IMAGE_URI, imageUri);
        intent.putExtra(KEY_ASPECT_RATIO, aspectRatio);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropper);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_image_cropper_activity));

        Uri imageUri = getIntent().getParcelableExtra(KEY_IMAGE_URI);
        // A missing extra gives a square crop.
        mAspectRatio = getIntent().getFloatExtra(KEY_ASPECT_RATIO, 1.0f);
        // A ratio that isn't positive can't shape a frame, so it falls back to square.
        if (mAspectRatio <= 0) {
            mAspectRatio = 1.0f;
        }

        initViews();

        if (imageUri != null) {
            try {
                // Only a missing file is caught here. A null result also ends without a crop.
                mBitmap = ImageUtils.decodeBitmap(this, imageUri, MAX_IMAGE_SIZE);
            } catch (FileNotFoundException e) {
                DLog.e("The image to crop could not be found: " + imageUri);
            }
        }

        // With no image to show, the caller receives RESULT_OK without "data".
        if (mBitmap == null) {
            finishWithoutCrop();
            return;
        }

        mImageView.setImageBitmap(mBitmap);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        mImageContainer = (FrameLayout) findViewById(R.id.image_cropper_image_container);
        mImageView = (ImageView) findViewById(R.id.image_cropper_image);
        mCropFrame = findViewById(R.id.image_cropper_crop_frame);

        // The frame is placed once the container has its size, and again whenever it changes.
        mImageContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, final int left, final int top, final int right, final int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a size change re-places the frame, which recentres it and drops any drag.
                if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                    // Posted, as the frame's size can't change within the layout pass that reports
                    // the container's.
                    mImageContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            placeCropFrame(right - left, bottom - top);
                        }
                    });
                }
            }
        });

        mCropFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDragStartRawX = event.getRawX();
                        mDragStartRawY = event.getRawY();
                        mDragStartFrameX = mCropFrame.getX();
                        mDragStartFrameY = mCropFrame.getY();
                        // Returning true on the down event is what makes the later move events
                        // arrive.
                        return true;

                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are used because the frame moves under the
                        // finger; coordinates relative to the frame would shift with each move.
                        moveCropFrame(mDragStartFrameX + event.getRawX() - mDragStartRawX,
                                mDragStartFrameY + event.getRawY() - mDragStartRawY);
                        return true;

                    default:
                        return true;
                }
            }
        });
    }

    /**
     * Works out where the bitmap is drawn in a container of the given size (the image view fills
     * it and centres the bitmap), then centres the largest frame of the ratio that fits on it.
     */
    private void placeCropFrame(int containerWidth, int containerHeight) {
        if (mBitmap == null || containerWidth <= 0 || containerHeight <= 0) {
            return;
        }

        // For example, a 1080 by 1500 container and a 2000 by 1000 bitmap give a scale of
        // min(0.54, 1.5) = 0.54. The image is then 1080 by 540 at left 0 and top 480.
        mImageScale = Math.min((float) containerWidth / mBitmap.getWidth(), (float) containerHeight / mBitmap.getHeight());
        mImageWidth = mBitmap.getWidth() * mImageScale;
        mImageHeight = mBitmap.getHeight() * mImageScale;
        mImageLeft = (containerWidth - mImageWidth) / 2;
        mImageTop = (containerHeight - mImageHeight) / 2;

        float frameWidth;
        float frameHeight;
        // An image wider than the ratio gives a full-height frame, otherwise a full-width one. At
        // ratio 2.5 the 1080 by 540 image is 2.0, so the frame is 1080 by 432.
        if (mImageWidth / mImageHeight > mAspectRatio) {
            frameHeight = mImageHeight;
            frameWidth = frameHeight * mAspectRatio;
        } else {
            frameWidth = mImageWidth;
            frameHeight = frameWidth / mAspectRatio;
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mCropFrame.getLayoutParams();
        params.width = Math.round(frameWidth);
        params.height = Math.round(frameHeight);
        mCropFrame.setLayoutParams(params);

        // The rounded size is used, so the frame is centred on what is drawn. In the example, y =
        // 480 + (540 - 432) / 2 = 534.
        mCropFrame.setX(mImageLeft + (mImageWidth - params.width) / 2);
        mCropFrame.setY(mImageTop + (mImageHeight - params.height) / 2);
        mCropFrame.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the frame, keeping it on the image.
     */
    private void moveCropFrame(float x, float y) {
        // The frame fits on the image, so each maximum is never below its minimum.
        float maxX = mImageLeft + mImageWidth - mCropFrame.getLayoutParams().width;
        float maxY = mImageTop + mImageHeight - mCropFrame.getLayoutParams().height;

        mCropFrame.setX(Math.max(mImageLeft, Math.min(x, maxX)));
        mCropFrame.setY(Math.max(mImageTop, Math.min(y, maxY)));
    }

    /**
     * Cuts the part of the bitmap under the frame, saves it and returns its Uri.
     */
    private void crop() {
        // The scale stays 0 until the frame is first placed, so a crop before layout does nothing.
        if (mBitmap == null || mImageScale <= 0) {
            return;
        }

        // View pixels go back to bitmap pixels. At scale 0.54 a frame 1080 wide at x 0 becomes
        // 2000 bitmap pixels from x 0.
        int x = Math.round((mCropFrame.getX() - mImageLeft) / mImageScale);
        int y = Math.round((mCropFrame.getY() - mImageTop) / mImageScale);
        int width = Math.round(mCropFrame.getLayoutParams().width / mImageScale);
        int height = Math.round(mCropFrame.getLayoutParams().height / mImageScale);

        // Rounding may reach a pixel past the bitmap's edges.
        x = Math.max(0, Math.min(x, mBitmap.getWidth() - 1));
        y = Math.max(0, Math.min(y, mBitmap.getHeight() - 1));
        // Width and height stay at least 1 and end inside the bitmap, as createBitmap requires.
        width = Math.max(1, Math.min(width, mBitmap.getWidth() - x));
        height = Math.max(1, Math.min(height, mBitmap.getHeight() - y));

        Bitmap croppedBitmap = Bitmap.createBitmap(mBitmap, x, y, width, height);
        // A null Uri means the crop could not be saved.
        Uri croppedUri = ImageUtils.saveBitmapAsTempFile(this, croppedBitmap);

        if (croppedUri == null) {
            finishWithoutCrop();
            return;
        }

        Intent data = new Intent();
        data.putExtra("data", croppedUri);
        setResult(RESULT_OK, data);
        finish();
    }

    private void finishWithoutCrop() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_cropper, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null && item.getItemId() == R.id.action_crop) {
            crop();
        }

        // After a crop, finish has already been called, so the super call only finishes handling
        // the menu item.
        return super.onOptionsItemSelected(item);
    }
}
