package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.StreamsFragment;
import com.dalrador.androidnative.interfaces.Callbacks;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.util.DevicePermissionUtils;

/**
 * Lists one group's streams in a StreamsFragment. The permission and camera utilities that the
 * fragment starts report to this activity, which hands every result on to the fragment.
 */
public class StreamsActivity extends BaseDalradorActivity implements Callbacks.DevicePermissionUtils, Callbacks.CameraUtils {
    /**
     * The group travels as its Gson JSON string under this key and is parsed back in onCreate.
     */
    private static final String KEY_GROUP = "group";
    private static final String TAG_STREAMS_FRAGMENT = "streams_fragment";

    @Nullable
    private Group mGroup;
    private StreamsFragment mStreamsFragment;
    /**
     * Guards initialize() so it runs on the first onStart that finds the fragment's view, and not
     * again on later starts.
     */
    private boolean mIsFragmentInitialized = false;

    /**
     * A null group is serialised by Gson as the string "null", which parses back to null, so the
     * activity then runs with no group.
     */
    public static Intent newIntent(Context context, @Nullable Group group) {
        Intent intent = new Intent(context, StreamsActivity.class);
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streams);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_streams_activity);
        toolbar.setTitle(R.string.title_activity_streams);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        // The fragment decides on its create button when its view is created, so the group must
        // be set before that, which is why the fragment is added here rather than from the layout.
        mStreamsFragment = (StreamsFragment) getSupportFragmentManager().findFragmentByTag(TAG_STREAMS_FRAGMENT);
        if (mStreamsFragment == null) {
            mStreamsFragment = StreamsFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.streams_fragment_container, mStreamsFragment, TAG_STREAMS_FRAGMENT)
                    .commit();
        }
        // Runs whether the fragment was just added or found by tag after recreation, so a found
        // fragment is given the group again.
        mStreamsFragment.setGroup(mGroup);
    }

    /**
     * The fragment's view exists once super.onStart has run the pending transaction, so the first
     * page is loaded here, once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // If the view is not there yet, the flag stays false and the next onStart tries again.
        if (!mIsFragmentInitialized && mStreamsFragment.getView() != null) {
            mIsFragmentInitialized = true;
            mStreamsFragment.initialize();
        }
    }

    /**
     * Turns the camera and microphone request results into the callbacks DevicePermissionUtils
     * would give for a permission that was already granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera and microphone request codes are handled; any other code gets only the
        // super call.
        switch (requestCode) {
            case DevicePermissionUtils.CAMERA_PERMISSION_REQUEST:
                // An empty result array, as when the request is interrupted, counts as denied and
                // goes to the error callback.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCameraPermissionSuccess();
                } else {
                    handlePermissionsCheckError();
                }
                break;

            case DevicePermissionUtils.MICROPHONE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleMicrophonePermissionSuccess();
                } else {
                    handlePermissionsCheckError();
                }
                break;
        }
    }

    @Override
    public void handleMicrophonePermissionSuccess() {
        if (mStreamsFragment != null) {
            mStreamsFragment.handleMicrophonePermissionSuccess();
        }
    }

    @Override
    public void handleCameraPermissionSuccess() {
        if (mStreamsFragment != null) {
            mStreamsFragment.handleCameraPermissionSuccess();
        }
    }

    @Override
    public void handlePermissionsCheckError() {
        if (mStreamsFragment != null) {
            mStreamsFragment.handlePermissionsCheckError();
        }
    }

    @Override
    public void onCheckCameraSuccess() {
        if (mStreamsFragment != null) {
            mStreamsFragment.onCheckCameraSuccess();
        }
    }

    @Override
    public void onCheckCameraError() {
        if (mStreamsFragment != null) {
            mStreamsFragment.onCheckCameraError();
        }
    }
}
