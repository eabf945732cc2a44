/*
 * Probes whether the camera can be opened; on failure it shows a prepared alert and notifies the
 * activity if it implements Callbacks.CameraUtils, and success is reported to the activity the
 * same way.
 */
package com.dalrador.androidnative.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;

import com.dalrador.androidnative.interfaces.Callbacks;

public class CameraUtils {

    private AlertDialog mCameraBusyDialog;
    private Activity mActivity;

    public CameraUtils(final Context context, Activity activity) {
        mActivity = activity;
        // The dialog is built once here and shown again on each failed check; its OK button only
        // dismisses it.
        mCameraBusyDialog = new AlertDialog.Builder(context)
                .setTitle("Camera Busy")
                .setMessage("The camera could not be opened. If the problem continues, please restart your phone.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create();
    }

    public void checkCameraStatus() {
        if(isCameraBusy()) {
            mCameraBusyDialog.show();
            if (mActivity instanceof Callbacks.CameraUtils) {
                ((Callbacks.CameraUtils) mActivity).onCheckCameraError();
            }
        } else {
            if (mActivity instanceof Callbacks.CameraUtils) {
                ((Callbacks.CameraUtils) mActivity).onCheckCameraSuccess();
            }
        }
    }

    public boolean isCameraBusy() {
        Camera camera = null;
        try {
            // Camera.open throws a RuntimeException when the camera is in use or unavailable,
            // which counts as busy; the finally block releases a successfully opened camera so the
            // probe itself does not hold it.
            camera = Camera.open();
        } catch (RuntimeException e) {
            return true;
        } finally {
            if (camera != null) camera.release();
        }

        return false;
    }

}
