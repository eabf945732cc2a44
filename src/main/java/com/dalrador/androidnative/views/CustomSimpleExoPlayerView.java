package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalrador.androidnative.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

/**
 * Hosts a stream's player: the video frame, sized by the resize mode, over which the stream
 * controls show for a moment when a player is attached and then fade out.
 */
public class CustomSimpleExoPlayerView extends FrameLayout {

    private AspectRatioFrameLayout mContentFrame;
    private StreamPlaybackControlView mController;

    @Nullable
    private SimpleExoPlayer mPlayer;

    /**
     * This is kept as a field so the same instance can be removed with removeCallbacks.
     */
    private final Runnable mHideControllerRunnable = new Runnable() {
        @Override
        public void run() {
            mController.hide();
        }
    };

    public CustomSimpleExoPlayerView(@NonNull Context context) {
        super(context);
        initView();
    }

    public CustomSimpleExoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomSimpleExoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.custom_simple_exo_player_view, this);

        mContentFrame = findViewById(R.id.custom_simple_exo_player_content_frame);
        mController = findViewById(R.id.custom_simple_exo_player_controller);
    }

    /**
     * Attaches the player whose video this view shows. Null detaches it and hides the controls.
     */
    public void setPlayer(@Nullable SimpleExoPlayer player) {
        mPlayer = player;

        // A pending hide from an earlier setPlayer is dropped, so it can't cut short the new show
        // or fire after a detach.
        removeCallbacks(mHideControllerRunnable);
        if (mPlayer != null) {
            // The controls show for the controller's timeout, then fade out through its hide().
            mController.setVisibility(VISIBLE);
            postDelayed(mHideControllerRunnable, StreamPlaybackControlView.DEFAULT_SHOW_TIMEOUT_MS);
        } else {
            mController.hide();
        }
    }

    /**
     * One of the AspectRatioFrameLayout.RESIZE_MODE_* values, e.g. RESIZE_MODE_FIXED_WIDTH.
     */
    public void setResizeMode(int resizeMode) {
        mContentFrame.setResizeMode(resizeMode);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the pending hide stops it running on a view that has left the window.
        removeCallbacks(mHideControllerRunnable);
        super.onDetachedFromWindow();
    }
}
