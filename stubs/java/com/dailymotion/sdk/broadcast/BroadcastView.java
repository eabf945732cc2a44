/* Stand-in for the Dailymotion SDK's BroadcastView (not served here): the broadcast camera and its
 * encoder are a device, so this captures nothing. It publishes to the URL the app gives it over a
 * plain connection to that URL's host and port (not RTMP): the URL as its first line, kept open
 * while recording and closed when recording stops. It keeps the state the app sets and tells its
 * listener when recording stops, or of an error when the connection can't be made. */
package com.dailymotion.sdk.broadcast;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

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
    private Socket connection;

    public BroadcastView(Context context, BroadcastViewListener listener) {
        super(context);
        this.listener = listener;
    }

    public void startPublishing(String url) {
        publishUrl = url;
        publish();
    }

    /** Connects to the ingest URL's host and port (RTMP's 1935 if it names none) off the main thread. */
    private void publish() {
        final String url = publishUrl;
        final Socket socket = new Socket();
        connection = socket;
        recording = true;
        new Thread(() -> {
            try {
                Uri uri = Uri.parse(url);
                socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() == -1 ? 1935 : uri.getPort()));
                socket.getOutputStream().write((url + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException e) {
                if (!socket.isClosed() && listener != null) {
                    listener.onError(0, e);
                }
            }
        }, "broadcast").start();
    }

    private void disconnect() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (IOException e) {
            // Closed already.
        }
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
        if (publishUrl != null && !recording) {
            publish();
        }
    }

    public void stopRecording() {
        if (recording) {
            recording = false;
            disconnect();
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
        disconnect();
        publishUrl = null;
    }
}
