/*
 * Three callbacks for a poor-connection warning, a poor-connection error and a good-connection
 * update.
 */
package com.dalrador.androidnative.interfaces;

public interface StreamDeviceConnectionCallbacks {
    void handlePoorConnectionWarning();
    void handlePoorConnectionError();
    void handleGoodConnectionUpdate();
}
