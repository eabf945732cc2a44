/*
 * Delays a message by DELAY_MILLIS (3000 ms) before handing it to a callback, while driving an
 * optional idling resource so a test framework waits for it. The message "Starting" marks the
 * resource busy, any other message schedules it idle after the delay, and the delayed callback
 * marks it idle again after onDone.
 */
package com.dalrador.androidnative.testing;

import android.os.Handler;
import android.support.annotation.Nullable;

/**
 * MessageDelayer is only to be used for testing. It lets us delay before/after an action so
 * that espresso can see an 'idle' app properly.
 */

public class MessageDelayer {
    private static final int DELAY_MILLIS = 3000;
    public interface DelayerCallback {
        void onDone(String message);
    }
    public static void processMessage(String message, DelayerCallback callback, @Nullable final SimpleIdlingResource idlingResource) {
        if(idlingResource != null) {
            // message must be non-null whenever an idling resource is passed, since equals is
            // called on it.
            if(message.equals("Starting")) {
                idlingResource.setIdleState(false);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        idlingResource.setIdleState(true);
                    }
                }, DELAY_MILLIS);
            }
        }
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one; with no callback, this runnable leaves the idle state alone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(callback != null) {
                    callback.onDone(message);
                    if (idlingResource != null) {
                        idlingResource.setIdleState(true);
                    }
                }
            }
        },DELAY_MILLIS);
    }
}
