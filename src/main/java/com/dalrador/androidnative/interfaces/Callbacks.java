package com.dalrador.androidnative.interfaces;

/**
 * Callback interfaces for the app's utils
 */
public class Callbacks {

    /**
     * Respond to responses from having checked permissions
     */
    public interface DevicePermissionUtils {
        /**
         * Results of a device permission check, one call per outcome.
         */
        void handleMicrophonePermissionSuccess();
        void handleCameraPermissionSuccess();
        void handlePermissionsCheckError();
    }

    /**
     * Respond to responses from having called checkCamera
     */
    public interface CameraUtils {
        /**
         * Success or failure of a camera availability check.
         */
        void onCheckCameraSuccess();
        void onCheckCameraError();
    }
}
