/* Stand-in for ExoPlayer 2 (not served here): a player is a device, so this plays nothing; it only lets the app run. */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        // Context and track selector are ignored, unlike ExoPlayer, which builds its renderers
        // with them.
        return new SimpleExoPlayer();
    }
}
