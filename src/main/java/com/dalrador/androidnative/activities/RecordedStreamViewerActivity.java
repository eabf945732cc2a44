/*
 * Plays a recorded stream's HLS video full screen under a fading control overlay, beside a
 * full-width right drawer that lists stream markers and seeks playback when one is picked. The
 * stream and an optional marker arrive as Gson JSON extras; onCreate decodes them, builds the
 * views, records an open stat and seeks to the marker's start time. Local broadcasts about updated
 * or deleted markers go to the drawer until onDestroy unregisters them. One runnable toggles the
 * overlay and is posted on the overlay view, so taps and controller touches can cancel or postpone
 * it, while flags stop stale fade callbacks from overriding a newer show or hide.
 */
package com.dalrador.androidnative.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.StatActionTypes;
import com.dalrador.androidnative.enums.StatContentTypes;
import com.dalrador.androidnative.interfaces.OnDrawerCloseIconListener;
import com.dalrador.androidnative.interfaces.OnInteractionListener;
import com.dalrador.androidnative.interfaces.OnStreamMarkerSelectedListener;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.StatUtils;
import com.dalrador.androidnative.views.RecordedStreamMediaController;
import com.dalrador.androidnative.views.RecordedStreamRightDrawer;

public class RecordedStreamViewerActivity extends BaseDalradorActivity {
    /**
     * Both extras carry Gson JSON strings, written by newIntent and read back in onCreate through
     * the same Dalrador.mGson instance.
     */
    private static final String KEY_STREAM = "stream";
    private static final String KEY_STREAM_MARKER = "stream_marker";
    /**
     * Milliseconds the overlay stays at full opacity before the queued toggle hides it; each fade
     * adds SHOW_HIDE_ANIMATION_DURATION milliseconds on top of this.
     */
    private static final int SHOW_MEDIA_CONTROLLER_DURATION = 3000;
    private static final int SHOW_HIDE_ANIMATION_DURATION = 250;

    private AppCompatImageView mBackIcon;
    private AppCompatImageView mStreamMarkersIcon;
    private VideoView mVideoView;
    private RecordedStreamMediaController mMediaController;
    private DrawerLayout mDrawerLayout;
    private RecordedStreamRightDrawer mRightDrawer;
    private Stream mStream;
    @Nullable
    private StreamMarker mStreamMarker;

    /**
     * Each flag is true only while its fade runs and is cleared on cancel, so an end callback sets
     * the final alpha only when its own fade ran to completion; for showing, it also queues the
     * auto-hide.
     */
    private boolean mIsMediaControllerShowing;
    private boolean mIsMediaControllerHiding;
    /**
     * The overlay's target state, flipped when a fade starts rather than when it ends, so
     * mShowHideRunnable always does the opposite of the last request. Because it starts true, the
     * first toggle hides the overlay.
     */
    private boolean mIsControllerShown = true;

    private BroadcastReceiver mStreamMarkerUpdatedReceiver;
    private BroadcastReceiver mStreamMarkerDeletedReceiver;

    /**
     * Set in onPrepared from the MediaPlayer. Both stay 0 until then, a case
     * updateVideoViewPositioning also meets when onResume calls it before preparation.
     */
    private int mVideoHeight;
    private int mVideoWidth;

    private FrameLayout mControllerOverlay;

    /**
     * Posted on mControllerOverlay, so removeCallbacks on that same view can drop a pending
     * toggle.
     */
    private Runnable mShowHideRunnable;


    public static Intent newIntent(Context context, Stream stream) {
        Intent intent = new Intent(context, RecordedStreamViewerActivity.class);
        intent.putExtra(KEY_STREAM, Dalrador.mGson.toJson(stream));
        return intent;
    }

    /**
     * Once the views exist, the marker's startTime becomes the seek position.
     */
    public static Intent newIntent(Context context, Stream stream, StreamMarker marker) {
        Intent intent = new Intent(context, RecordedStreamViewerActivity.class);
        intent.putExtra(KEY_STREAM, Dalrador.mGson.toJson(stream));
        intent.putExtra(KEY_STREAM_MARKER, Dalrador.mGson.toJson(marker));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recorded_stream_viewer);

        // An absent stream extra leaves mStream null; initViews then wires no video or controller,
        // and no open stat is tracked.
        if (getIntent().hasExtra(KEY_STREAM)) {
            mStream = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM), Stream.class);
        }
        if (getIntent().hasExtra(KEY_STREAM_MARKER)) {
            mStreamMarker = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM_MARKER), StreamMarker.class);
        }

        // Must run before the seek and the receivers below, because both depend on
        // mMediaController and mRightDrawer, which initViews assigns.
        initViews();

        // track the opening of the stream
        if (mStream != null) {
            StatUtils.trackStat(RecordedStreamViewerActivity.this, StatContentTypes.STREAM, StatActionTypes.OPEN, mStream.id, mStream.group);
        }

        // If a stream marker is available, jump to the stream marker's time code
        if (mStreamMarker != null) {
            // mMediaController is assigned only when the stream has a recorded URL; without one
            // there is nothing to seek.
            if (mMediaController != null) {
                mMediaController.seekTo(mStreamMarker.startTime);
            }
        }

        // Both receivers decode a StreamMarker from the "data" extra and hand it to the drawer,
        // and the deleted receiver passes on only the marker's id. Both do nothing if the drawer
        // was never found.
        mStreamMarkerUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mRightDrawer != null) {
                    StreamMarker marker = Dalrador.mGson.fromJson(intent.getStringExtra("data"), StreamMarker.class);
                    mRightDrawer.handleStreamMarkerUpdated(marker);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mStreamMarkerUpdatedReceiver,
                new IntentFilter("com.dalrador.stream.marker.updated"));

        mStreamMarkerDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mRightDrawer != null) {
                    StreamMarker marker = Dalrador.mGson.fromJson(intent.getStringExtra("data"), StreamMarker.class);
                    mRightDrawer.handleStreamMarkerDeleted(marker.id);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mStreamMarkerDeletedReceiver,
                new IntentFilter("com.dalrador.stream.marker.deleted"));
    }

    /**
     * Finds each view and attaches its listeners. The drawer receives mStream even when it is
     * null, and marker picks are routed to handleStreamMarkerSelected.
     */
    private void initViews() {
        mBackIcon = (AppCompatImageView) findViewById(R.id.recorded_stream_viewer_back_button);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mStreamMarkersIcon = (AppCompatImageView) findViewById(R.id.recorded_stream_viewer_stream_markers_icon);
        mStreamMarkersIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keeps the overlay up for a full period, so a pending hide cannot fire while the
                // drawer opens.
                prolongOverlayVisibility();
                mDrawerLayout.openDrawer(mRightDrawer);
            }
        });

        mVideoView = (VideoView) findViewById(R.id.recorded_stream_viewer_video_view);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The real frame size is known only after preparation, so fitting the view to the
                // screen happens here.
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();

                updateVideoViewPositioning();
            }
        });

        if (mStream != null && mStream.urls != null && mStream.urls.recorded != null) {
            mVideoView.setVideoPath(mStream.urls.recorded.hls);
            mMediaController = (RecordedStreamMediaController) findViewById(R.id.recorded_stream_viewer_media_controller);
            mVideoView.start();
            mMediaController.setMediaPlayer(mVideoView);
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.recorded_stream_drawer_layout);
        mRightDrawer = (RecordedStreamRightDrawer) findViewById(R.id.recorded_stream_right_drawer);
        mRightDrawer.setDrawerCloseListener(new OnDrawerCloseIconListener() {
            @Override
            public void onClicked() {
                mDrawerLayout.closeDrawer(mRightDrawer);
            }
        });
        mRightDrawer.setData(mStream, new OnStreamMarkerSelectedListener() {
            @Override
            public void onStreamMarkerSelected(int startTime) {
                handleStreamMarkerSelected(startTime);
            }
        });

        // The drawer gets the full screen width and attaches at the end edge, so it covers the
        // video when opened.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;

        DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) mRightDrawer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.gravity = Gravity.END;
        mRightDrawer.setLayoutParams(layoutParams);

        mShowHideRunnable = new Runnable() {
            @Override
            public void run() {
                if (mIsControllerShown) {
                    hideMediaController();
                } else {
                    showMediaController();
                }
            }
        };

        mControllerOverlay = (FrameLayout) findViewById(R.id.recorded_stream_viewer_overlay);
        mControllerOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing first keeps at most one toggle queued, so a tap cancels any pending
                // auto-hide and toggles on the next pass of the main loop.
                mControllerOverlay.removeCallbacks(mShowHideRunnable);
                mControllerOverlay.post(mShowHideRunnable);
            }
        });

        // Skipped when mMediaController was never assigned, which happens when the stream has no
        // recorded URL.
        if (mMediaController != null) {
            // Each controller interaction restarts the visibility countdown through
            // prolongOverlayVisibility.
            mMediaController.setOnInteractionListener(new OnInteractionListener() {
                @Override
                public void onInteraction() {
                    prolongOverlayVisibility();
                }
            });
        }
    }

    /**
     * Decides whether the video fills the width or the height and centers it on the other axis. In
     * portrait, a tall video fills the height only if it is relatively taller than the screen. For
     * example, a 1080x2400 video (ratio about 2.22) on a 1080x1920 screen (about 1.78) gets
     * WRAP_CONTENT width, MATCH_PARENT height and horizontal centering, while a 1080x1800 video
     * (about 1.67) fills the width instead.
     */
    private void updateVideoViewPositioning() {
        // fit the video to the screen by comparing the video and screen aspect ratios
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        FrameLayout.LayoutParams layoutParams;

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (mVideoHeight > mVideoWidth) {
                float videoRatio = (float) mVideoHeight / (float) mVideoWidth;
                float screenRatio = (float) metrics.heightPixels/ (float) metrics.widthPixels;
                if (videoRatio > screenRatio) {
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    mVideoView.setLayoutParams(layoutParams);
                } else {
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    mVideoView.setLayoutParams(layoutParams);
                }
            } else {
                // In portrait, wide or square videos always fill the width. Zero sizes before
                // onPrepared also land here, because 0 > 0 is false.
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                mVideoView.setLayoutParams(layoutParams);
            }
        } else {
            // Landscape mirrors portrait: tall videos always fill the height, and wide ones fill
            // the width only when their width-to-height ratio beats the screen's. With both sizes
            // still 0, the ratio is 0/0, which is NaN, so the comparison is false and the video
            // fills the height.
            if (mVideoHeight > mVideoWidth) {
                layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                mVideoView.setLayoutParams(layoutParams);
            } else {
                float videoRatio = (float) mVideoWidth / (float) mVideoHeight;
                float screenRatio = (float) metrics.widthPixels / (float) metrics.heightPixels;
                if (videoRatio > screenRatio) {
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    mVideoView.setLayoutParams(layoutParams);
                } else {
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    mVideoView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Flips mIsControllerShown at once, so a tap during the fade toggles back, then fades alpha to
     * 0 over 250 ms. On cancel, onAnimationCancel clears the hiding flag before the animator's end
     * callback runs, so the end callback leaves alpha where the newer animation put it.
     */
    private void hideMediaController() {
        mIsMediaControllerHiding = true;
        mIsControllerShown = false;
        // cancel any running animation
        if (mControllerOverlay.getAnimation() != null) {
            mControllerOverlay.getAnimation().cancel();
        }
        mControllerOverlay.animate()
                .alpha(0)
                .setDuration(SHOW_HIDE_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mIsMediaControllerHiding) {
                            mIsMediaControllerHiding = false;
                            mControllerOverlay.setAlpha(0);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        mIsMediaControllerHiding = false;
                    }
                });
    }

    /**
     * Fades the overlay in. Only a fade that ends with mIsMediaControllerShowing still set queues
     * the auto-hide, so the overlay reaches full opacity after 250 ms and the toggle hides it 3000
     * ms later.
     */
    private void showMediaController() {
        mIsMediaControllerShowing = true;
        mIsControllerShown = true;
        if (mControllerOverlay.getAnimation() != null) {
            mControllerOverlay.getAnimation().cancel();
        }
        mControllerOverlay.animate()
                .alpha(1)
                .setDuration(SHOW_HIDE_ANIMATION_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (mIsMediaControllerShowing) {
                            mIsMediaControllerShowing = false;
                            mControllerOverlay.postDelayed(mShowHideRunnable, SHOW_MEDIA_CONTROLLER_DURATION);
                            mControllerOverlay.setAlpha(1);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        mIsMediaControllerShowing = false;
                    }
                });
    }

    /**
     * Drops the pending toggle, queues a new one 3000 ms out and sets alpha to 1 without a fade.
     * It leaves mIsControllerShown unchanged, so the queued toggle hides the overlay when that
     * flag is true and fades it in when it is false.
     */
    private void prolongOverlayVisibility() {
        mControllerOverlay.removeCallbacks(mShowHideRunnable);
        mControllerOverlay.postDelayed(mShowHideRunnable, SHOW_MEDIA_CONTROLLER_DURATION);
        mControllerOverlay.setAlpha(1);
    }

    /**
     * Shows the controls before seeking so the new position is visible, then closes the drawer;
     * without a controller, no seek happens.
     */
    private void handleStreamMarkerSelected(int startTime) {
        showMediaController();
        if (mMediaController != null) {
            mMediaController.seekTo(startTime);
        }
        mDrawerLayout.closeDrawer(mRightDrawer);
    }

    @Override
    public void onPause() {
        mVideoView.pause();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVideoView != null) {
            // Refits the layout to the current screen metrics each time the activity returns to
            // the foreground, then resumes playback paused in onPause.
            updateVideoViewPositioning();
            if (!mVideoView.isPlaying()) {
                mVideoView.resume();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the player and unregisters both receivers registered in onCreate, so marker
        // broadcasts no longer reach this instance's drawer.
        mVideoView.stopPlayback();
        if (mStreamMarkerUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStreamMarkerUpdatedReceiver);
        }
        if (mStreamMarkerDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mStreamMarkerDeletedReceiver);
        }
        super.onDestroy();
    }
}
