/*
 * Two chains of results end here. The cover-photo chain takes two activity results: the gallery
 * pick starts ImageCropperActivity on the first item, and the crop result's Uri goes to the
 * fragment's uploadCoverPhoto. Camera and microphone permission results are turned into success or
 * error callbacks. Those callbacks, like the camera check callbacks, are looked up against the
 * streams tab each time and are dropped while that tab does not exist.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.CommunityProfileFragment;
import com.dalrador.androidnative.fragments.StreamsFragment;
import com.dalrador.androidnative.interfaces.Callbacks;
import com.dalrador.androidnative.util.DevicePermissionUtils;

import java.util.ArrayList;

/**
 * Hosts CommunityProfileFragment. The fragment starts the gallery for a new cover photo through
 * this activity, which crops the pick and hands it back for upload. The streams tab's permission
 * and camera checks also report here and are passed on to that tab.
 */
public class CommunityProfileActivity extends BaseDalradorActivity implements Callbacks.DevicePermissionUtils, Callbacks.CameraUtils {

    /**
     * Found through the layout in onCreate; onActivityResult hands the cropped cover photo to it.
     */
    private CommunityProfileFragment mCommunityProfileFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, CommunityProfileActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_community_profile_activity);
        setSupportActionBar(toolbar);

        mCommunityProfileFragment = (CommunityProfileFragment) getSupportFragmentManager().findFragmentById(R.id.community_profile_fragment);

        // Populate the fragment with data after 100ms
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Called without an isInitialized check, so initialization runs once per onCreate,
                // including after the activity is recreated.
                mCommunityProfileFragment.initialize();
            }
        }, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored at either step, and no message is shown for them.
        if (resultCode == RESULT_OK) {
            RequestCodes requestCodeType = RequestCodes.fromInt(requestCode);
            // Request codes that fromInt cannot map come back null and end handling here.
            if (requestCodeType == null) return;

            switch (requestCodeType) {
                case SELECT_COVER_PHOTO_AND_CROP:
                    // Only the first selected item is cropped; a missing or empty list starts no
                    // cropper.
                    ArrayList<MediaAlbumContent> selectedMedia = data.getParcelableArrayListExtra("data");
                    if (selectedMedia != null && !selectedMedia.isEmpty()) {
                        // Cover photos are cropped at 2.5, width to height, as on member profiles.
                        startActivityForResult(ImageCropperActivity.newIntent(this, selectedMedia.get(0).getContentUri(), 2.5f),
                                RequestCodes.CROP_COVER_PHOTO.getCode());
                    }
                    break;
                case CROP_COVER_PHOTO:
                    // The cropped image comes back as a Uri in the "data" extra; when it is
                    // missing, a short toast reports a cropping error instead.
                    if (data.getParcelableExtra("data") != null) {
                        // The upload is skipped if the fragment was not found in onCreate.
                        if (mCommunityProfileFragment != null)
                            mCommunityProfileFragment.uploadCoverPhoto((Uri) data.getParcelableExtra("data"));
                    } else {
                        Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The profile's tabs are added to this activity's fragment manager, so the streams tab is
     * found there; null until the pager has created it.
     */
    @Nullable
    private StreamsFragment getStreamsFragment() {
        // The first StreamsFragment in the manager's list is the one returned.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StreamsFragment) {
                return (StreamsFragment) fragment;
            }
        }
        return null;
    }

    /**
     * Turns the camera and microphone request results into the callbacks DevicePermissionUtils
     * would give for a permission that was already granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Other request codes are left alone. Only the first grant result is checked, so a request
        // that returns several results counts as granted when the first one is granted.
        switch (requestCode) {
            case DevicePermissionUtils.CAMERA_PERMISSION_REQUEST:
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

    /**
     * This callback and the four after it each look up the streams tab again and do nothing while
     * it has not been created.
     */
    @Override
    public void handleMicrophonePermissionSuccess() {
        StreamsFragment streamsFragment = getStreamsFragment();
        if (streamsFragment != null) {
            streamsFragment.handleMicrophonePermissionSuccess();
        }
    }

    @Override
    public void handleCameraPermissionSuccess() {
        StreamsFragment streamsFragment = getStreamsFragment();
        if (streamsFragment != null) {
            streamsFragment.handleCameraPermissionSuccess();
        }
    }

    @Override
    public void handlePermissionsCheckError() {
        StreamsFragment streamsFragment = getStreamsFragment();
        if (streamsFragment != null) {
            streamsFragment.handlePermissionsCheckError();
        }
    }

    @Override
    public void onCheckCameraSuccess() {
        StreamsFragment streamsFragment = getStreamsFragment();
        if (streamsFragment != null) {
            streamsFragment.onCheckCameraSuccess();
        }
    }

    @Override
    public void onCheckCameraError() {
        StreamsFragment streamsFragment = getStreamsFragment();
        if (streamsFragment != null) {
            streamsFragment.onCheckCameraError();
        }
    }
}
