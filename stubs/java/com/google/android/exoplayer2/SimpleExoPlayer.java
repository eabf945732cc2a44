/* Stand-in for ExoPlayer 2 (not served here): a player is a device, so this plays nothing; it only lets the app run. */
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the state the app sets. Preparing a source reports it ready, with a 16:9 video size, as a
 * real player does once the first frames are decoded.
 */
public class SimpleExoPlayer implements ExoPlayer {
    public static final int STATE_IDLE = 1;
    public static final int STATE_READY = 3;

    private final List<EventListener> listeners = new ArrayList<>();
    private VideoRendererEventListener videoDebugListener;
    private boolean playWhenReady;
    private MediaSource source;
    private boolean released;

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource) {
        if (released) {
            throw new IllegalStateException("Player is released");
        }
        source = mediaSource;
        // Goes straight to STATE_READY with no STATE_BUFFERING step, unlike ExoPlayer, which
        // buffers first.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (released || source == null) {
                    return;
                }
                for (EventListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerStateChanged(playWhenReady, STATE_READY);
                }
                if (videoDebugListener != null) {
                    videoDebugListener.onVideoSizeChanged(1280, 720, 0, 1f);
                }
            }
        });
    }

    public void stop() {
        source = null;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, STATE_IDLE);
        }
    }

    public void release() {
        released = true;
        source = null;
        listeners.clear();
    }
}
