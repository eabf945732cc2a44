package com.dalrador.androidnative.testing;

import android.support.annotation.Nullable;
import android.support.test.espresso.IdlingResource;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An IdlingResource that is idle or busy as it is told through setIdleState; only to be used for
 * testing.
 */
public class SimpleIdlingResource implements IdlingResource {

    @Nullable
    private volatile ResourceCallback mCallback;

    /**
     * Idle until told otherwise.
     */
    private final AtomicBoolean mIsIdleNow = new AtomicBoolean(true);

    @Override
    public String getName() {
        // The class name, so every instance of this class has the same name.
        return this.getClass().getName();
    }

    @Override
    public boolean isIdleNow() {
        return mIsIdleNow.get();
    }

    @Override
    public void registerIdleTransitionCallback(ResourceCallback callback) {
        // Only the latest callback is kept.
        mCallback = callback;
    }

    /**
     * Sets the new idle state; when it becomes idle, the registered callback is told.
     *
     * @param isIdleNow false if there is work in progress that should keep tests waiting
     */
    public void setIdleState(boolean isIdleNow) {
        // Set before the callback runs, so isIdleNow already reads true when Espresso checks.
        mIsIdleNow.set(isIdleNow);
        ResourceCallback callback = mCallback;

        // Going busy tells no one; Espresso learns of it by polling isIdleNow.
        if (isIdleNow && callback != null) {
            callback.onTransitionToIdle();
        }
    }
}
