/* Stand-in for ExoPlayer 2 (not served here): a player is a device, so this plays nothing; it only lets the app run. */
package com.google.android.exoplayer2;

public class Timeline {
}
