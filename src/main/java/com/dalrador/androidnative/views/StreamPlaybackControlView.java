/*
 * Extends ExoPlayer's PlaybackControlView so that hiding the controls fades them out over 150 ms
 * instead of removing them at once. The constructors otherwise defer to the base class.
 */
package com.dalrador.androidnative.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ui.PlaybackControlView;

public class StreamPlaybackControlView extends PlaybackControlView {

    /**
     * Constants
     */
    public static final int DEFAULT_SHOW_TIMEOUT_MS = 2000;


    /**
     * Constructors
     */

    public StreamPlaybackControlView(Context context) {
        super(context);
        initCustomSettings();
    }

    public StreamPlaybackControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomSettings();
    }

    public StreamPlaybackControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomSettings();
    }

    /**
     * Custom View Initialization
     */
    private void initCustomSettings() {
    }


    /**
     * Animations
     */

    @Override
    public void hide() {
        // Returns early when already hidden, so no fade starts on a view that is not shown.
        if (!isVisible()) {
            return;
        }

        animate().setDuration(150).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // After the fade the view is set GONE and its alpha is restored to 1, so the next
                // time it becomes visible it is fully opaque rather than transparent at alpha 0.
                setVisibility(GONE);
                setAlpha(1);
            }
        });
    }

}
