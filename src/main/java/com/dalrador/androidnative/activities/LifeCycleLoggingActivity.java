/*
 * Base activity that logs every lifecycle callback at debug level under the runtime class's simple
 * name, calling super first in each override.
 */
package com.dalrador.androidnative.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public abstract class LifeCycleLoggingActivity extends AppCompatActivity {
    /**
     * Evaluated per instance, so a subclass instance logs under its own name, e.g. FooActivity
     * rather than LifeCycleLoggingActivity.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the system is restoring an earlier instance, for example after a
        // configuration change, so that case gets its own message.
        if (savedInstanceState != null) {
            Log.d(TAG, "onCreate(): activity re-created");
        } else {
            Log.d(TAG, "LifeCycle: onCreate");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "LifeCycle: onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "LifeCycle: onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "LifeCycle: onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "LifeCycle: onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "LifeCycle: onRestart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "LifeCycle: onDestroy");
    }
}
