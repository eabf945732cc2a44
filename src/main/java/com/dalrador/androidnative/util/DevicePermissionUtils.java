/*
 * Walks the user through camera and then microphone runtime permissions, starting from
 * checkCameraPermissions. Below Android M it reports camera success at once. Otherwise a granted
 * camera permission leads on to checkMicrophonePermissions, and a missing one shows the rationale
 * dialog or requests the permission directly. Both permissions share one rationale dialog.
 * mPermissionRequest, set just before the dialog is shown, decides which permission its OK button
 * requests. Success is reported only through the activity, and only when it implements
 * Callbacks.DevicePermissionUtils.
 */
package com.dalrador.androidnative.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.Callbacks;

public class DevicePermissionUtils {
    // Permission request codes.
    public static final int CAMERA_PERMISSION_REQUEST = 1;
    /**
     * Request codes passed to requestPermissions so the activity can tell the results apart: 1 for
     * camera, 2 for microphone.
     */
    public static final int MICROPHONE_PERMISSION_REQUEST = 2;

    private Context mContext;
    private Activity mActivity;

    private AlertDialog mRationaleDialog;
    private AlertDialog mPermissionRequiredDialog;

    /**
     * Set when the camera rationale is shown in the current pass, so the microphone rationale is
     * not shown as well.
     */
    private boolean mCameraRationaleShown;
    /**
     * Selects which request the rationale dialog's OK button makes; showRationalePrompt writes it
     * before each show.
     */
    private int mPermissionRequest;

    public DevicePermissionUtils(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;

        // Both dialogs are built once here and reused, so they stay tied to the context given to
        // the constructor.
        mRationaleDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.permission_camera_microphone_title)
                .setMessage(R.string.permission_camera_microphone_rationale)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any value other than CAMERA_PERMISSION_REQUEST requests the microphone
                        // permission.
                        if (mPermissionRequest == CAMERA_PERMISSION_REQUEST) {
                            ActivityCompat.requestPermissions(mActivity,
                                    new String[] { Manifest.permission.CAMERA },
                                    CAMERA_PERMISSION_REQUEST);
                        } else {
                            ActivityCompat.requestPermissions(mActivity,
                                    new String[] { Manifest.permission.RECORD_AUDIO },
                                    MICROPHONE_PERMISSION_REQUEST);
                        }
                    }
                })
                .create();

        mPermissionRequiredDialog = new AlertDialog.Builder(mContext)
                .setTitle(R.string.permission_camera_microphone_title)
                .setMessage(R.string.permission_camera_microphone_required_settings_prompt)
                .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", "com.dalrador.android", null));
                        // Opens the system application-details settings screen, where the user can
                        // grant the permissions by hand.
                        mContext.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }

    public void checkCameraPermissions() {
        // Below M, permissions are granted at install time. Camera success is reported here, and
        // the microphone is not checked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            returnCameraSuccessResponse();
            return;
        }

        // Reset at the start of each pass, so a rationale shown in an earlier pass does not
        // suppress the microphone rationale now.
        mCameraRationaleShown = false;
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // With the camera permission granted on M and above, the chain moves straight to the
            // microphone; returnCameraSuccessResponse is not called on this path.
            checkMicrophonePermissions();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.CAMERA)) {
                mCameraRationaleShown = true;
                showRationalePrompt(CAMERA_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(mActivity,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST);
            }
        }
    }

    public void checkMicrophonePermissions() {
        if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            returnMicrophoneSuccessResponse();
        } else {
            // The microphone rationale is skipped if the camera rationale was already shown in
            // this pass, and the permission is then requested directly. When this method is called
            // on its own, it uses the flag left by the last camera check.
            if (!mCameraRationaleShown && ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.RECORD_AUDIO)) {
                showRationalePrompt(MICROPHONE_PERMISSION_REQUEST);
            } else {
                ActivityCompat.requestPermissions(mActivity,
                        new String[] { Manifest.permission.RECORD_AUDIO },
                        MICROPHONE_PERMISSION_REQUEST);
            }
        }
    }

    private void showRationalePrompt(int request) {
        mPermissionRequest = request;
        mRationaleDialog.show();
    }

    public void showPermissionRequiredPrompt() {
        mPermissionRequiredDialog.show();
    }

    private void returnCameraSuccessResponse() {
        // If the activity does not implement the callback interface, the success result is dropped
        // without notice.
        if (mActivity instanceof Callbacks.DevicePermissionUtils) {
            ((Callbacks.DevicePermissionUtils) mActivity).handleCameraPermissionSuccess();
        }
    }

    private void returnMicrophoneSuccessResponse() {
        if (mActivity instanceof Callbacks.DevicePermissionUtils) {
            ((Callbacks.DevicePermissionUtils) mActivity).handleMicrophonePermissionSuccess();
        }
    }
}
