/*
 * Three no-argument callbacks: open stream options, update default settings, toggle the camera.
 */
package com.dalrador.androidnative.interfaces;

public interface StreamBroadcastDescriptionOverlayCallbacks {
    void launchStreamOptionsActivity();
    void updateDefaultSettings();
    void toggleCamera();
}
