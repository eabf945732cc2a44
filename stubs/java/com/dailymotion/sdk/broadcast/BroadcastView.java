/* Stand-in for the Dailymotion SDK's BroadcastView (not served here): the broadcast camera and its
 * encoder are a device, so this captures and sends nothing; it keeps the state the app sets and
 * tells its listener when recording stops, so that the app runs. */
package com.dailymotion.sdk.broadcast;

import android.content.Context;
import android.widget.FrameLayout;

public class BroadcastView extends FrameLayout {
    public interface BroadcastViewListener {
        void onError(int errorCode, Exception e);

        void onRecordingStopped();
    }

    private final BroadcastViewListener listener;
    private String publishUrl;
    private int camera;
    private boolean recording;
    private boolean flash;
    private boolean microphone = true;

    public BroadcastView(Context context, BroadcastViewListener listener) {
        super(context);
        this.listener = listener;
    }

    public void startPublishing(String url) {
        publishUrl = url;
        recording = true;
    }

    public void requestCamera(int cameraId) {
        camera = cameraId;
    }

    public void requestOtherCamera() {
        camera = camera == 0 ? 1 : 0;
    }

    public void enableFlash() {
        flash = true;
    }

    public void disableFlash() {
        flash = false;
    }

    public void enableMicrophone() {
        microphone = true;
    }

    public void disableMicrophone() {
        microphone = false;
    }

    public void resumeRecording() {
        recording = publishUrl != null;
    }

    public void stopRecording() {
        if (recording) {
            recording = false;
            if (listener != null) {
                listener.onRecordingStopped();
            }
        }
    }

    public void stopRecordingAndEndStream() {
        stopRecording();
        publishUrl = null;
    }

    public void release() {
        recording = false;
        publishUrl = null;
    }
}
