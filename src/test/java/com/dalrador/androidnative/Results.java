package com.dalrador.androidnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

/**
 * Hands an activity's result to the activity that started it for a result, as Android does when
 * the started one finishes.
 */
public final class Results {
    private Results() {
    }

    public static void deliver(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
