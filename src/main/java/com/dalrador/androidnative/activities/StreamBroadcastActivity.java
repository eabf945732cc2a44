/*
 * Runs a live video broadcast screen. Before publishing it shows a camera preview under a
 * description overlay. Once the user confirms, it posts the stream settings to the server, hands
 * the camera to a BroadcastView and publishes to a URL taken from the membership, community or
 * group. After that a start countdown runs, a one-second timer thread ticks, and the created
 * Stream record is polled for, beginning 15 seconds later. Once the record is found, a socket.io
 * chat connection feeds chat rows and viewer counts into the overlay and the right drawer. Ending
 * goes through endStream and stopPublishing, which stop recording, end the stream and restart the
 * activity fresh; many boolean fields are shared between lifecycle callbacks, delayed handlers and
 * dialog buttons, so the order in which they are set matters.
 */
package com.dalrador.androidnative.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dailymotion.sdk.broadcast.BroadcastView;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.SocketMessageTypes;
import com.dalrador.androidnative.interfaces.StreamBroadcastDescriptionOverlayCallbacks;
import com.dalrador.androidnative.interfaces.StreamDeviceConnectionCallbacks;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.responses.StreamSearchResponse;
import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.models.sockets.SocketChatMessageResponse;
import com.dalrador.androidnative.models.sockets.SocketStreamError;
import com.dalrador.androidnative.models.sockets.SocketViewersChangedMessage;
import com.dalrador.androidnative.models.sockets.StreamSocketPostConnectData;
import com.dalrador.androidnative.models.streams.StreamOptions;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.BroadcastWarningHelper;
import com.dalrador.androidnative.util.CameraUtils;
import com.dalrador.androidnative.util.ChatColors;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.DeviceConnectionManager;
import com.dalrador.androidnative.util.DevicePermissionUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.StreamTargetUtils;
import com.dalrador.androidnative.views.StreamBroadcastDescriptionOverlay;
import com.dalrador.androidnative.views.StreamBroadcastRightDrawer;
import com.dalrador.androidnative.views.StreamChatRow;
import com.dalrador.androidnative.views.StreamEndCountdown;
import com.dalrador.androidnative.views.StreamStartCountdown;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamBroadcastActivity extends BaseDalradorActivity implements StreamBroadcastDescriptionOverlayCallbacks, StreamDeviceConnectionCallbacks {

    // Constants
    private static final float DRAWER_WIDTH_LANDSCAPE = 0.65f;
    private static final float DRAWER_WIDTH_PORTRAIT = 0.80f;
    /**
     * Caps the Camera.open attempts counted in mCurrentCameraRetries; once the count reaches it
     * after a failed open, setupCameraAndConfigureCamera shows the camera access alert instead of
     * scheduling another attempt 100 ms later.
     */
    private static final int OPEN_CAMERA_MAX_RETRIES = 10;
    /**
     * Request code for StreamOptionsActivity, passed to startActivityForResult in
     * launchStreamOptionsActivity and matched in onActivityResult.
     */
    private static final int REQUEST_STREAM_OPTIONS = 0;
    private static final int SHOW_HIDE_ANIMATION_DURATION = 250;
    private static final int SHOW_MEDIA_CONTROLLER_DURATION = 3000;
    /**
     * With a limit of 10, the first nine "stream error" events each schedule one reconnect attempt
     * SOCKET_CONNECT_RETRY_INTERVAL ms (5 s) later; the tenth raises mSocketConnectRetryCount to
     * 10 and schedules nothing.
     */
    private static final int SOCKET_CONNECT_MAX_RETRIES = 10;
    private static final int SOCKET_CONNECT_RETRY_INTERVAL = 5000;

    // Data
    @Nullable
    private Socket mSocket;
    /**
     * The preview camera opened by setupCamera or toggleCamera; it serves only the preview and is
     * released in cleanupStartStreamingUi before the BroadcastView takes over broadcasting.
     */
    @Nullable
    private Camera mCamera;
    @Nullable
    private CameraUtils mCameraUtils;
    @Nullable
    private Display mDisplay;
    @Nullable
    private OrientationEventListener mOrientationEventListener;
    @Nullable
    private BroadcastWarningHelper mBroadcastWarningHelper;
    @Nullable
    private DalradorMembership mCurrentMembership;
    @Nullable
    private ChatColors mChatColors;
    @Nullable
    private DevicePermissionUtils mDevicePermissionUtils;
    @Nullable
    private DeviceConnectionManager mDeviceConnectionManager;
    @Nullable
    private StreamTargetUtils mStreamTargetUtils;
    @Nullable
    private StreamOptions mStreamOptions;
    @Nullable
    private Stream mStream;
    /**
     * Thread started by startStreamTimer that advances mElapsedStreamTime once a second;
     * interrupting it ends its loop, and stopPublishing also clears this reference.
     */
    @Nullable
    private Thread mTimerThread;

    // State
    private boolean mRecordingPaused = false;
    /**
     * Set in startPublishing and cleared only by the stream-limit path in updateStreamTimer; it
     * switches back-press, pause, resume, configuration and rotation handling from preview
     * behaviour to broadcast behaviour, and gates the delayed stream lookups.
     */
    private boolean mStreamPublished = false;
    /**
     * Set by stopPublishing and cleared by startPublishing and resumePublishing; while it is true,
     * a BroadcastView error shows no connection-lost dialog. mRecordingPaused, by contrast, only
     * tracks whether the recorder has been stopped.
     */
    private boolean mPaused = false;
    /**
     * Set in initVars when the display is wider than tall at rotation 0 or 180, i.e. the device's
     * natural orientation is landscape.
     */
    private boolean mIsDisplayLandscape = false;
    private boolean mFlashActivated = false;
    /**
     * Set in handlePostStreamCreateSetup for limited member streams; it makes updateStreamTimer
     * compare mElapsedStreamTime against mStreamLimitSecondsRemaining on every tick.
     */
    private boolean mMonitorStreamLimit;
    private boolean mIsRearFacingCamera = true;
    private int mStreamLimitSecondsRemaining;
    /**
     * Whole seconds of broadcast, written on the timer thread and read on the UI thread in
     * updateStreamTimer; resumePublishing does not reset it, so a resumed timer continues from the
     * earlier count.
     */
    private int mElapsedStreamTime = 0;
    /**
     * Cleared in onStop and set again in onResume; the BroadcastView error handler shows the
     * connection-lost dialog only while it is true.
     */
    private boolean mActivityRunning = true;
    /**
     * Set by endStream before stopPublishing, so stopPublishing ends the stream rather than
     * pausing it, and onRecordingStopped then schedules the activity restart.
     */
    private boolean mStreamingFinished = false;
    /**
     * These two flags are true while the start or end countdown is on screen; showStreamEndingUi
     * refuses to start an end countdown while either is set.
     */
    private boolean mStreamStartCountdownLayoutShown = false;
    private boolean mStreamEndCountdownLayoutShown = false;
    /**
     * Holds a Surface.ROTATION_* value, seeded from the display in initVars and then updated by
     * the orientation listener in onResume.
     */
    private int mOrientation = Surface.ROTATION_0;
    private int mPublishedOrientation = -1;
    /**
     * Shared guard for the two delayed restarts, 1.5 s in pauseRecordingAndEndStream and 3 s in
     * onRecordingStopped; whichever runs first sets it, so restartActivity runs only once.
     */
    private boolean mRestartingActivity = false;
    private boolean mIsFlashAvailable = true;
    private boolean mMicMuted = false;
    /**
     * mIsStreamOverlayShown changes only when a fade animation ends, while the Showing and Hiding
     * flags are true during a fade; while either of those is set, hideStreamOverlay and
     * showStreamOverlay return without starting a new animation.
     */
    private boolean mIsStreamOverlayShown = true;
    private boolean mIsStreamOverlayShowing = false;
    private boolean mIsStreamOverlayHiding = false;
    /**
     * Cleared when StreamOptionsActivity is launched and set again in onActivityResult, so
     * repeated taps cannot launch the options screen twice.
     */
    private boolean mIsStreamOptionsButtonEnabled = true;
    private int mSocketConnectRetryCount = 0;
    /**
     * Set when the preview camera starts and cleared by releaseCamera; onPause releases the camera
     * only while it is true.
     */
    private boolean inPreview = true;
    /**
     * Set at the end of configureCamera and cleared in toggleCamera; startPreview starts the
     * camera directly only when this is true and a camera is open, and otherwise re-runs
     * initPreview.
     */
    private boolean mCameraConfigured = false;
    /**
     * The preview size chosen in configureCamera, kept as floats so the global layout listener can
     * compute an aspect ratio; both stay 0 until a size has been picked.
     */
    private float mBestWidth = 0;
    private float mBestHeight = 0;
    /**
     * Last surface size reported by surfaceChanged; while the width is still 0, startPreview has
     * no size to configure with and does nothing.
     */
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    /**
     * Camera index for Camera.open; toggleCamera changes it, and startPublishing passes it to the
     * BroadcastView when it is not 0.
     */
    private int mCurrentCamera = 0;
    /**
     * Debounce for the switch-camera icon: cleared on a tap and set again 2 s later by a delayed
     * runnable.
     */
    private boolean mCanSwitchCamera = true;
    /**
     * CameraInfo.facing of the open preview camera, recorded in configureCamera and toggleCamera;
     * startPublishing uses it to set the flash icon and mIsRearFacingCamera.
     */
    private int mCurrentCameraFacing;
    /**
     * Incremented before every Camera.open in setupCamera, successful or not, and compared with
     * OPEN_CAMERA_MAX_RETRIES.
     */
    private int mCurrentCameraRetries = 0;

    // Views
    private View mView;
    private LinearLayout mChatView;
    private ScrollView mChatContainer;
    private SurfaceView mPreview;
    private RelativeLayout mFlashIconContainer;
    private ImageView mFlashActivateIcon;
    private ImageView mFlashDeactivateIcon;
    private LinearLayout mBroadcastViewContainer;
    private RelativeLayout mLoaderView;
    private ProgressBar mLoader;
    private RelativeLayout mBroadcastOverlayLayout;
    private RelativeLayout mBroadcastOverlayInnerLayout;
    private FrameLayout mBroadcastOverlayContainer;
    private FrameLayout mBroadcastOverlayContainerInnerLayout;
    private RelativeLayout mFinishedLoaderView;
    private LinearLayout mEndStreamLayout;
    private ImageView mRecordingIcon;
    private TextView mViewersCountText;
    private RelativeLayout mMuteIconContainer;
    private AppCompatImageView mMuteActivateIcon;
    private AppCompatImageView mMuteDeactivateIcon;
    private StreamStartCountdown mStreamStartCountdownLayout;
    private StreamEndCountdown mStreamEndCountdownLayout;

    // Right Drawer
    private DrawerLayout mDrawerLayout;
    private StreamBroadcastRightDrawer mRightDrawerLayout;

    private StreamBroadcastDescriptionOverlay mDescriptionOverlayView;
    private TextView mStreamTimer;
    private BroadcastView mBroadcastView;

    /**
     * Holder of the preview SurfaceView; finishViewInit attaches mSurfaceCallback to it, and
     * configureCamera passes it to setPreviewDisplay.
     */
    private SurfaceHolder mPreviewHolder;

    /**
     * Added to the frame's view tree in onResume and onConfigurationChanged before publishing, and
     * removed in onPause; on each layout pass it pads the overlay button and sizes the preview
     * surface.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mViewTreeObserverCallback;
    private SurfaceHolder.Callback mSurfaceCallback;
    private Runnable mShowHideRunnable;
    /**
     * The three dialogs are built once in initAlertDialogs and only shown later, from onResume,
     * the BroadcastView error handler and the stream-limit check.
     */
    private AlertDialog mResumePublishingDialog;
    private AlertDialog mConnectionLostDialog;
    private AlertDialog mStreamLimitDialog;


    /**
     * Created in initVars and handed to every BroadcastView built in setupPublishingUi.
     */
    private BroadcastView.BroadcastViewListener mBroadcastViewListener;


    /**
     * Builds an intent with no "group" extra, so setViewData picks the stream target from the
     * user's permissions alone.
     */
    public static Intent newIntent(Context from) {
        Log.d(StreamBroadcastActivity.class.getCanonicalName(), "newIntent: ");
        return new Intent(from, StreamBroadcastActivity.class);
    }




    //########################################################
    //                      Lifecycle
    //########################################################




    /**
     * Initializes vars, views, etc.
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DLog.v("StreamBroadcastActivity: onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_broadcast);
        // Keeps the display on while this window is visible, so a broadcast isn't interrupted by
        // the screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters: initVars creates mChatColors and mSurfaceCallback, which initViews and
        // finishViewInit use; the view lookups in initViews must precede the listeners and drawer
        // setup; and setViewData may set the stream target that getDefaultSettings uses to choose
        // its endpoint.
        initVars();
        initViews();
        initViewClickListeners();
        initDrawerLayout();
        initAlertDialogs();
        finishViewInit();
        setViewData();
        getDefaultSettings();

        // Two seconds after creation, any orientation requested for the activity is replaced by
        // UNSPECIFIED, leaving the orientation to the system from then on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }, 2000);

        // Starts the permission chain: camera permission, then microphone permission, then
        // mCameraUtils.checkCameraStatus; each step is triggered from the result of the one
        // before.
        if (mDevicePermissionUtils != null) {
            mDevicePermissionUtils.checkCameraPermissions();
        }
    }



    /**
     * Called when the user hits the back button.
     *
     * While the stream is published, closes the right drawer if it is open, otherwise shows the
     * stream ending countdown unless the stream has already finished. If the stream has not been
     * published, the activity is finished.
     */
    @Override
    public void onBackPressed() {
        DLog.v("StreamBroadcastActivity: onBackPressed: ");

        // While published, back never finishes the activity directly; leaving goes through the end
        // countdown, endStream and restartActivity.
        if (mStreamPublished) {
            if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                mDrawerLayout.closeDrawer(Gravity.END);
            } else if (!mStreamingFinished) {
                showStreamEndingUi();
            }
        } else {
            finish();
        }
    }




    /**
     * Called before the activity is destroyed. Releases the broadcast view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.v("StreamBroadcastActivity: onDestroy: ");

        // mBroadcastView stays null until setupPublishingUi, so nothing needs releasing when the
        // screen is left during the preview.
        if (mBroadcastView != null) {
            mBroadcastView.release();
        }
    }




    /**
     * Called when the user navigates away from the activity. Publishing is stopped if the stream
     * is published, otherwise the camera preview is released. The socket is disconnected.
     */
    @Override
    public void onPause() {
        super.onPause();
        DLog.v("StreamBroadcastActivity: onPause: ");

        // mDeviceConnectionManager exists only after startPublishing has created it.
        if (mDeviceConnectionManager != null) {
            mDeviceConnectionManager.onPause();
        }

        // A published stream is paused (or ended if already finished) through stopPublishing;
        // otherwise the preview camera, the orientation listener and the layout listener are all
        // let go, and onResume restores them.
        if (mStreamPublished) {
            stopPublishing();
        } else {
            if (inPreview) {
                releaseCamera();
            }
            if (mOrientationEventListener != null) {
                mOrientationEventListener.disable();
            }
            // Removing the layout listener stops layout passes during the pause from resizing the
            // preview surface; onResume adds it back.
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(mViewTreeObserverCallback);
        }

        // The chat socket is disconnected in both cases; onResume reconnects it for a published
        // stream with chat enabled.
        if (mSocket != null) {
            mSocket.disconnect();
        }
    }




    /**
     * Called when the user resumes the activity. Orientation tracking is enabled. If the stream is
     * published, the user is asked whether to resume publishing and the chat socket is reconnected,
     * otherwise the camera preview is restarted.
     */
    @Override
    public void onResume() {
        super.onResume();
        DLog.v("StreamBroadcastActivity: onResume: ");

        mActivityRunning = true;

        // The listener is built once and reused: it is enabled here and disabled in onPause or
        // stopPublishing.
        if (mOrientationEventListener == null) {
            mOrientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int deg) {
                    int prevOrientation = mOrientation;

                    // Maps sensor degrees to a Surface rotation in 90-degree sectors centred on
                    // each axis, so 20 gives ROTATION_0, 100 gives ROTATION_90 and 200 gives
                    // ROTATION_180.
                    if (deg >= 315 || deg < 45) {
                        mOrientation = Surface.ROTATION_0;
                    } else if (deg > 45 && deg < 135) {
                        mOrientation = Surface.ROTATION_90;
                    } else if (deg >= 135 && deg < 225) {
                        mOrientation = Surface.ROTATION_180;
                    } else if (deg >= 225 && deg < 315) {
                        mOrientation = Surface.ROTATION_270;
                    }

                    if (mBroadcastWarningHelper != null) {
                        mBroadcastWarningHelper.setOrientation(mOrientation);
                    }

                    // changeRotation runs only when the sector actually changes, not on every
                    // sensor reading.
                    if (prevOrientation != mOrientation) {
                        changeRotation();
                    }
                }
            };
        }
        // Devices without an orientation sensor keep the rotation read from the display in
        // initVars.
        if(mOrientationEventListener.canDetectOrientation()) {
            mOrientationEventListener.enable();
        }

        // For a published stream, the non-cancelable dialog lets the user choose startPublishing
        // or endStream; the preview camera is not restarted here.
        if (mStreamPublished) {
            mResumePublishingDialog.show();

            // setupSocket runs both when no socket exists and when the existing one already
            // reports connected; in the second case mSocket is replaced by a new socket.
            if (mStream != null && mStream.isChatEnabled) {
                if (mSocket != null && !mSocket.connected()) {
                    mSocket.connect();
                } else {
                    setupSocket();
                }
            }

        } else {
            // Preview state: the layout listener is re-attached, and startPreview either starts
            // the configured camera or reopens it using the last known surface size.
            ViewTreeObserver vto = mView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(mViewTreeObserverCallback);
            }
            startPreview();
        }
    }




    /**
     * Handles configuration changes like screen rotations.
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DLog.v("StreamBroadcastActivity: onConfigurationChanged: ");

        // After publishing, the BroadcastView owns the camera, so a configuration change only
        // refreshes the preview while the preview is still in use.
        if (!mStreamPublished) {
            ViewTreeObserver vto = mView.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(mViewTreeObserverCallback);
            }
            startPreview();
        }
    }




    private void changeRotation() {
        DLog.v("StreamBroadcastActivity: changeRotation: ");

        // Rotation changes only reach the warning helper while the stream is published; before
        // that, only the orientation value is updated.
        if (mStreamPublished) {
            if (mBroadcastWarningHelper != null) {
                mBroadcastWarningHelper.onOrientationChange();
            }
        }
    }




    /**
     * Called when the activity is no longer visible.
     */
    @Override
    public void onStop() {
        DLog.v("StreamBroadcastActivity: onStop: ");
        super.onStop();
        // This flag stops the connection-lost dialog from being shown for errors that arrive while
        // the activity is not visible.
        mActivityRunning = false;
    }




    //########################################################
    //                      Camera
    //########################################################




    /**
     * Requests that BroadcastView use the other camera for broadcast.
     */
    private void requestOtherCamera() {
        DLog.v("StreamBroadcastActivity: requestOtherCamera: ");

        // mIsRearFacingCamera is flipped rather than read from the camera, starting from whatever
        // startPublishing left; the flash icon follows it and is shown only for the rear camera on
        // devices with a flash.
        mBroadcastView.requestOtherCamera();

        if (mIsRearFacingCamera) {
            mIsRearFacingCamera = false;
            mFlashIconContainer.setVisibility(View.GONE);
        } else {
            mIsRearFacingCamera = true;
            if (mIsFlashAvailable) {
                mFlashIconContainer.setVisibility(View.VISIBLE);
            }
        }
    }




    //########################################################
    //                      Recording
    //########################################################




    /**
     * Pause the current recording.
     */
    private void pauseRecording() {
        DLog.v("StreamBroadcastActivity: pauseRecording: ");

        // Safe to call repeatedly: the recorder is stopped only on the first call until
        // resumeRecording clears the flag.
        if (!mRecordingPaused) {
            mRecordingPaused = true;
            mBroadcastView.stopRecording();
        }
    }




    /**
     * Pauses the recording and ends the active stream. Restarts the activity after a short delay.
     */
    private void pauseRecordingAndEndStream() {
        DLog.v("StreamBroadcastActivity: pauseRecordingAndEndStream: " +
                "mRecordingPaused: " + mRecordingPaused +
                " mRestartingActivity: " + mRestartingActivity);
        // pauseRecording comes first so the recorder is stopped before the stream is ended; after
        // that the BroadcastView is released, and this instance does no further broadcasting.
        pauseRecording();

        // Display the finishing loader view and hide the other loader view
        mFinishedLoaderView.setVisibility(View.VISIBLE);
        mLoaderView.setVisibility(View.GONE);

        // Reached through stopPublishing when mStreamingFinished is set, which endStream arranges.
        mBroadcastView.stopRecordingAndEndStream();
        mBroadcastView.release();

        // Restart the activity after a slight delay
        DLog.v("StreamBroadcastActivity: pauseRecordingAndEndStream: + mRestartingActivity: " + mRestartingActivity);
        // If onRecordingStopped's 3 s restart has already run, the flag is set and no second
        // restart is scheduled; otherwise this 1.5 s restart runs first and blocks the other one.
        if (!mRestartingActivity) {
            mRestartingActivity = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DLog.v("StreamBroadcastActivity: android.os.Handler().postDelayed: run: restartActivity() after 1500ms");
                    restartActivity();
                }
            }, 1500);
        }
    }




    /**
     * Resume the current recording.
     */
    private void resumeRecording() {
        DLog.v("StreamBroadcastActivity: resumeRecording: ");

        // Does nothing unless pauseRecording or the error handler stopped the recorder first.
        if (mRecordingPaused) {
            mBroadcastView.resumeRecording();
            mRecordingPaused = false;
        }
    }




    //########################################################
    //                      Chat
    //########################################################




    /**
     * Render chat messages from a chat message response.
     * @param messageResponse The SocketChatMessageResponse containing chat messages to be rendered
     */
    private void renderChatMessages(@Nullable SocketChatMessageResponse messageResponse) {
        DLog.v("StreamBroadcastActivity: renderChatMessages: ");

        // A response without data renders nothing and cannot end the stream.
        if (messageResponse == null || messageResponse.data == null) {
            return;
        }

        // The drawer's chat log receives the whole batch at once, while the overlay gets one
        // StreamChatRow per message appended to mChatView.
        mRightDrawerLayout.renderChatLogMessages(messageResponse.data);

        for (SocketChatMessage message : messageResponse.data) {
            final StreamChatRow row = new StreamChatRow(this);
            row.setData(message);

            // The name colour comes from mChatColors by author id; initViews gives the same
            // ChatColors instance to the right drawer, so both views use one lookup.
            if (message != null &&
                    message.message != null &&
                    message.message.author != null &&
                    mChatColors != null) {
                String displayNameColor = mChatColors.getColor(message.message.author.id);
                row.setDisplayNameColor(displayNameColor);
            }

            // Tapping an overlay row opens the drawer at the chat log, scrolled to the newest
            // message.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mRightDrawerLayout.openChatLog();
                    mRightDrawerLayout.scrollChatLogToBottom();
                    mDrawerLayout.openDrawer(Gravity.END);
                }
            });

            mChatView.addView(row);
        }

        // End the stream if a terminate message was received
        for (SocketChatMessage message : messageResponse.data) {
            // The terminate scan runs after all rows are rendered; the first message whose type
            // equals TERMINATE shows the alert and ends the stream, and any later messages are not
            // checked.
            if ((message.message != null) && message.message.type.equals(SocketMessageTypes.TERMINATE.toString())) {
                showStreamTerminatedAlert();
                endStream();
                return;
            }
        }
    }




    /**
     * Show a dialog indicating that the stream has been terminated.
     */
    private void showStreamTerminatedAlert() {
        DLog.v("StreamBroadcastActivity: showStreamTerminatedAlert: ");

        // The OK button only dismisses the dialog; the stream has already been ended by endStream.
        new AlertDialog.Builder(this)
                .setTitle(R.string.stream_broadcaster_terminated_alert_title)
                .setMessage(R.string.stream_broadcaster_terminated_alert_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }




    //########################################################
    //                           UI
    //########################################################




    /**
     * Releases the preview camera before the broadcast view takes over.
     */
    private void cleanupStartStreamingUi() {
        DLog.v("StreamBroadcastActivity: cleanupStartStreamingUi: ");

        // Same steps as releaseCamera, except that inPreview is left unchanged; clearing the
        // preview callback before release stops further frame callbacks for the released camera.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }




    /**
     * Show the views for the 'publishing stream' state. Show loading UI and remove the description
     * overlay.
     */
    private void showPublishingStreamUi() {
        DLog.v("StreamBroadcastActivity: showPublishingStreamUi: ");

        // Hide the preview and description overlay and show the 'Publishing your stream' loading ui
        mLoaderView.setVisibility(View.VISIBLE);
        mLoader.setVisibility(View.VISIBLE);
        mDescriptionOverlayView.setVisibility(View.GONE);
        mPreview.setVisibility(View.GONE);

        // Closes any soft keyboard attached to the overlay's window, now that the overlay is
        // hidden.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mDescriptionOverlayView.getWindowToken(), 0);
        }
    }




    /**
     * Shows the stream start countdown layout. Does not modify the presence of the
     * StreamPreview relative layout.
     */
    private void showStreamStartingUi() {
        DLog.v("StreamBroadcastActivity: showStreamStartingUi: ");
        // While this flag is set, showStreamEndingUi does nothing, so the stream cannot be ended
        // during the start countdown; the countdown's onComplete clears it.
        mStreamStartCountdownLayoutShown = true;
        mStreamStartCountdownLayout.setVisibility(View.VISIBLE);
        mStreamStartCountdownLayout.start();
    }




    /**
     * Shows the stream end countdown layout. Does not modify the presence of the
     * StreamPreview relative layout.
     */
    private void showStreamEndingUi() {
        DLog.v("StreamBroadcastActivity: showStreamEndingUi: ");

        // Only one countdown runs at a time: an end countdown cannot start during the start
        // countdown or while another end countdown is showing.
        if (mStreamStartCountdownLayoutShown || mStreamEndCountdownLayoutShown) {
            return;
        }

        // For streams with keepRecording, the footer text is swapped for the recorded-stream text;
        // otherwise the layout keeps its own default.
        if (mStream != null && mStream.keepRecording) {
            mStreamEndCountdownLayout.setFooterText(getResources().getString(R.string.broadcast_end_countdown_footer_text_recorded));
        }
        mStreamEndCountdownLayoutShown = true;
        mStreamEndCountdownLayout.setVisibility(View.VISIBLE);
        mStreamEndCountdownLayout.start();
    }




    /**
     * Hides the publishing loader views.
     */
    private void hidePublishingStreamUi() {
        DLog.v("StreamBroadcastActivity: hidePublishingStreamUi: ");
        // Also called from the failure path of updateDefaultSettings, which brings back the
        // overlay and the preview.
        mLoaderView.setVisibility(View.GONE);
        mLoader.setVisibility(View.GONE);
    }




    /**
     * Hands the camera from the preview to a new BroadcastView in its container and starts the
     * countdown; startPublishing() follows.
     */
    private void setupPublishingUi() {
        DLog.v("StreamBroadcastActivity: setupPublishingUi: ");
        // The preview camera is released first so the device camera is free before the new
        // BroadcastView is created.
        cleanupStartStreamingUi();
        // A new BroadcastView is built for each publish, with the listener created in initVars,
        // and fills its container.
        mBroadcastView = new BroadcastView(this, mBroadcastViewListener);
        mBroadcastViewContainer.addView(mBroadcastView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The countdown runs on screen while startPublishing, called next by
        // updateDefaultSettings, starts the actual broadcast.
        showStreamStartingUi();
    }




    /**
     * Fades the stream overlay's controls out; a tap on the overlay brings them back.
     */
    private void hideStreamOverlay() {
        // A call made during a running fade is dropped rather than queued; the user taps again
        // once the fade has finished.
        if (mIsStreamOverlayHiding || mIsStreamOverlayShowing) {
            return;
        }
        mIsStreamOverlayHiding = true;
        mBroadcastOverlayContainerInnerLayout.animate().alpha(0).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE is set only after the fade ends, and the shown flag changes at the same
                // moment, so mShowHideRunnable chooses the opposite direction on the next tap.
                mBroadcastOverlayContainerInnerLayout.setVisibility(View.GONE);
                mIsStreamOverlayHiding = false;
                mIsStreamOverlayShown = false;
            }
        });
    }




    /**
     * Fades the stream overlay's controls back in.
     */
    private void showStreamOverlay() {
        if (mIsStreamOverlayHiding || mIsStreamOverlayShowing) {
            return;
        }
        mIsStreamOverlayShowing = true;
        // The layout is made visible before the fade so the alpha animation from 0 to 1 can be
        // seen.
        mBroadcastOverlayContainerInnerLayout.setVisibility(View.VISIBLE);
        mBroadcastOverlayContainerInnerLayout.animate().alpha(1).setDuration(150).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mIsStreamOverlayShowing = false;
                mIsStreamOverlayShown = true;
            }
        });
    }




    /**
     * Show the streaming overlay layout.
     */
    private void showStreamingUi() {
        DLog.v("StreamBroadcastActivity: showStreamingUi: ");
        // Called when the start countdown completes: the controls overlay appears and the drawer,
        // locked closed since initDrawerLayout, can now be opened.
        mBroadcastOverlayLayout.setVisibility(View.VISIBLE);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        mDrawerLayout.invalidate();
    }



    //########################################################
    //                          Preview
    //########################################################

    /**
     * Finds the largest preview size that won't be larger than the specified dimensions.
     * @param width the desired width of the preview
     * @param height the desired height of the preview
     * @param parameters the parameters object for the camera
     * @return a camera Size object that would work as a preview size
     */
    @Nullable
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {

        DLog.v("StreamBroadcastActivity: getBestPreviewSize: ");
        Camera.Size result = null;

        // Example: sizes 1920x1080, 1280x720, 640x480 with bounds 1280x720. The first size seeds
        // result and is skipped as too large. 1280x720 fits and replaces it because the current
        // result is oversized. 640x480 fits but has a smaller area, so 1280x720 is returned.
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {

            // Init the result var, if null
            if (result == null) {
                // Seeding with the first listed size means that size is returned when none fit;
                // null is returned only for an empty list.
                result = size;
            }

            // Do nothing if the resolution is too high
            if (size.width > width || size.height > height) {
                continue;
            }

            // Check if the size we're currently checking is larger than the result
            int resultArea = result.width * result.height;
            int newArea = size.width * size.height;

            // A fitting size replaces the result when it has a larger area, or when the current
            // result is still the oversized seed.
            if (newArea > resultArea || result.width > width || result.height > height) {
                result = size;
            }
        }

        return result;
    }




    /**
     * Configure the camera. If the camera isn't already configured, or it is null, it will be initialized
     * before being configured. If the camera can't be accessed, an alert is shown that exits the activity.
     * @param width the desired width of the camera preview
     * @param height the desired height of the camera preview
     */
    private void initPreview(final int width, final int height) {
        DLog.v("StreamBroadcastActivity: initPreview: ");

        // If the camera has already been set up, and the preview is configured, re-configure it
        if (mCamera != null && mPreviewHolder.getSurface() != null) {
            // With a camera already open and a surface present, only the parameters are reapplied;
            // otherwise the camera is opened (or reopened) first.
            configureCamera(width, height);
        } else {
            setupCameraAndConfigureCamera(width, height);
        }
    }




    /**
     * Set up the camera and configure it. If the camera cannot be opened, wait briefly and
     * retry until we've exceeded the maximum retry amount. If after the maximum number of
     * retries we cannot access the camera, exit the activity.
     * @param width the desired width of the camera preview
     * @param height the desired height of the camera preview
     */
    private void setupCameraAndConfigureCamera(final int width, final int height) {
        DLog.v("StreamBroadcastActivity: setupCameraAndConfigureCamera: ");

        // Setup the camera
        if (mCamera == null) {
            // Both branches end in setupCamera, which opens mCurrentCamera; the releaseCamera in
            // the else branch also clears inPreview.
            setupCamera();
        } else {
            // Re-initialize the camera if it is already open
            releaseCamera();
            setupCamera();
        }

        // If the camera is null, wait for a brief moment, and try to set up the camera again
        if (mCamera == null) {
            // Trace: each failed open counts one retry; with a limit of 10, attempts continue at
            // 100 ms intervals until the counter reaches 10 after a failure, then the alert shows
            // and the activity finishes when OK is tapped.
            if (mCurrentCameraRetries < OPEN_CAMERA_MAX_RETRIES) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The retry captures the same width and height, so a delayed open
                        // configures for the surface size that was current when the first attempt
                        // began.
                        setupCameraAndConfigureCamera(width, height);
                    }
                }, 100);
            } else {
                showMaxCameraRetriesExceededAlert();
            }
        } else {
            // Configure the camera
            configureCamera(width, height);
        }
    }




    /**
     * Opens the camera, releasing it first if it is already open. Each attempt counts towards
     * the retry limit; if the camera could not be opened, mCamera stays null.
     */
    private void setupCamera() {
        DLog.v("StreamBroadcastActivity: setupCamera: ");

        // If the camera is open, release it
        if (mCamera != null) {
            releaseCamera();
        }

        // Open the camera
        try {
            // The counter is raised before Camera.open, so an attempt that throws still counts; it
            // is never lowered in this method.
            mCurrentCameraRetries++;
            // releaseCamera has already cleared mCamera, so if open throws, mCamera stays null,
            // which the caller treats as a reason to retry.
            mCamera = Camera.open(mCurrentCamera);
        } catch (Exception e) {
            DLog.d("Camera could not be opened, retry.");
        }
    }




    /**
     * Configures the camera. This includes adjusting properties such as focus mode, optimal
     * preview sizes, and more.
     * @param width the desired width of the camera preview
     * @param height the desired height of the camera preview
     */
    private void configureCamera(int width, int height) {
        DLog.v("StreamBroadcastActivity: configureCamera: ");

        // Null checks
        if (mCamera == null) {
            return;
        }

        // Set the preview display
        try {
            // A failed setPreviewDisplay is logged and shown as a toast, but configuration
            // continues with the parameters below.
            mCamera.setPreviewDisplay(mPreviewHolder);
        } catch (Throwable throwable) {
            Log.e("PreviewDemo-surfaceCall", "Exception in setPreviewDisplay()", throwable);
            Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        // Set camera specific parameters
        Camera.Parameters parameters = mCamera.getParameters();

        // Set the focus mode
        List<String> FocusModes = parameters.getSupportedFocusModes();
        if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if(FocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }

        // Check to see if the camera is front facing or not
        Camera.CameraInfo info = new Camera.CameraInfo();
        // The facing is recorded so that startPublishing and toggleCamera know whether the preview
        // runs on a front or rear camera.
        Camera.getCameraInfo(mCurrentCamera, info);
        mCurrentCameraFacing = info.facing;

        // Set the correct camera orientation, and flip horizontal if necessary
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            int result;

            // Differentiate between front facing and rear facing camera. flip the preview when
            // front facing.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                int degrees = 0;
                if (display.getRotation() ==  1 || display.getRotation() ==  3) {
                    degrees = 180;
                }
                result = (info.orientation + getRotationOffset() + degrees + 180) % 360;
            } else {
                // Rear-camera trace: sensor orientation 90 at display rotation 0 gives (90 - 0 +
                // 360) % 360 = 90, and at rotation 90 gives 0; adding 360 keeps the value
                // non-negative before the modulo.
                result = (info.orientation - getRotationOffset() + 360) % 360;
            }
            // If setDisplayOrientation throws, only the stack trace is printed; the preview keeps
            // its earlier orientation.
            try {
                mCamera.setDisplayOrientation(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Set the optimal resolution of the camera preview
        Camera.Size size;
        // The larger side is always passed as width, so a portrait 1080x1920 surface is matched as
        // 1920x1080 against the camera's sizes.
        if (width < height) {
            size = getBestPreviewSize(height, width, parameters);
        } else {
            size = getBestPreviewSize(width, height, parameters);
        }

        // If no size was found, mBestWidth and mBestHeight keep their earlier values and the
        // camera keeps its current preview size.
        if (size != null){
            mBestHeight = size.height;
            mBestWidth = size.width;
            parameters.setPreviewSize(Math.round(mBestWidth), Math.round(mBestHeight));
        }

        // mCameraConfigured is set before startPreview, so that call starts the camera directly
        // instead of going back through initPreview.
        mCamera.setParameters(parameters);
        mCameraConfigured = true;

        startPreview();
    }




    /**
     * Displays an alert dialog stating that the camera cannot be accessed, and that the activity
     * will not continue.
     */
    private void showMaxCameraRetriesExceededAlert() {
        DLog.v("StreamBroadcastActivity: showMaxCameraRetriesExceededAlert: ");

        // Not cancelable, so the only way out is OK, which finishes the activity.
        new AlertDialog.Builder(this)
                .setTitle(R.string.broadcast_camera_access_error_title)
                .setMessage(R.string.broadcast_camera_access_error_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }




    /**
     * Returns the amount of rotation that needs to be applied to the camera, in degrees, based
     * on the rotation of the screen.
     */
    private int getRotationOffset() {
        DLog.v("StreamBroadcastActivity: getRotationOffset: ");

        int rotation = 0;
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);

        if (windowManager != null ) {
            // Turns the Surface.ROTATION_* constant into degrees; if no WindowManager is
            // available, 0 is returned.
            switch(windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    rotation = 0;
                    break;
                case Surface.ROTATION_90:
                    rotation = 90;
                    break;
                case Surface.ROTATION_180:
                    rotation = 180;
                    break;
                case Surface.ROTATION_270:
                    rotation = 270;
                    break;
            }
        }

        return rotation;
    }




    /**
     * Tells the camera to start streaming the preview. If the camera isn't configured yet, the
     * preview is initialized using the last known surface size.
     */
    private void startPreview() {
        DLog.v("StreamBroadcastActivity: startPreview: ");

        // The first branch starts the configured camera. The second opens and configures one from
        // the stored surface size. With no surface size yet, nothing happens until surfaceChanged
        // supplies one.
        if (mCameraConfigured && mCamera != null) {
            mCamera.startPreview();
            inPreview = true;
        } else if (mSurfaceWidth != 0){
            initPreview(mSurfaceWidth, mSurfaceHeight);
        }
    }




    /**
     * Releases the active camera.
     */
    private void releaseCamera() {
        DLog.v("StreamBroadcastActivity: releaseCamera: ");

        // inPreview is cleared even when no camera was open, so a repeated call is harmless.
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        inPreview = false;
    }




    //########################################################
    //                  Controls and Icons
    //########################################################




    /**
     * Toggles the torch on/off.
     */
    private void toggleFlash() {
        DLog.v("StreamBroadcastActivity: toggleFlash: ");

        // The flash state lives only in mFlashActivated: the activate icon shows while the flash
        // is off and the deactivate icon while it is on, and the BroadcastView is told of each
        // change.
        if (mFlashActivated) {
            mFlashActivated = false;
            mFlashActivateIcon.setVisibility(View.VISIBLE);
            mFlashDeactivateIcon.setVisibility(View.GONE);
            mBroadcastView.disableFlash();
        } else {
            mFlashActivated = true;
            mFlashActivateIcon.setVisibility(View.GONE);
            mFlashDeactivateIcon.setVisibility(View.VISIBLE);
            mBroadcastView.enableFlash();
        }
    }




    /**
     * Toggles the microphone on/off.
     */
    private void toggleMute() {
        DLog.v("StreamBroadcastActivity: toggleMute: ");

        // The mute state lives only in mMicMuted; while muted, the container shows the error
        // background and a toast confirms each change.
        if (mMicMuted) {
            mMicMuted = false;
            mMuteActivateIcon.setVisibility(View.VISIBLE);
            mMuteDeactivateIcon.setVisibility(View.GONE);
            mMuteIconContainer.setBackground(getResources().getDrawable(R.drawable.broadcast_icon_background));
            mBroadcastView.enableMicrophone();
            Toast.makeText(this, R.string.stream_mic_unmuted, Toast.LENGTH_SHORT).show();
        } else {
            mMicMuted = true;
            mMuteActivateIcon.setVisibility(View.GONE);
            mMuteDeactivateIcon.setVisibility(View.VISIBLE);
            mMuteIconContainer.setBackground(getResources().getDrawable(R.drawable.broadcast_icon_background_error));
            mBroadcastView.disableMicrophone();
            Toast.makeText(this, R.string.stream_mic_muted, Toast.LENGTH_SHORT).show();
        }
    }




    /**
     * Ends the active stream, if any.
     */
    private void endStream() {
        DLog.v("StreamBroadcastActivity: endStream: ");

        // Order matters: the timer is stopped, and mStreamingFinished is set before
        // stopPublishing, so stopPublishing takes the end-the-stream path through
        // pauseRecordingAndEndStream.
        if (mTimerThread != null) {
            mTimerThread.interrupt();
        }

        // Display the finishing process loader view
        mFinishedLoaderView.setVisibility(View.VISIBLE);

        mStreamingFinished = true;
        stopPublishing();
    }




    //########################################################
    //                          Init
    //########################################################




    /**
     * Initializes the activity's views. This includes getting references to the views, and
     * initializing other views that have a UI component.
     */
    private void initViews() {
        DLog.v("StreamBroadcastActivity: initViews: ");

        // Runs after initVars, since setChatColors below needs mChatColors, which initVars
        // creates.
        mBroadcastViewContainer = (LinearLayout)findViewById(R.id.broadcast_broadcast_view_container);
        mDescriptionOverlayView = (StreamBroadcastDescriptionOverlay)findViewById(R.id.broadcast_description_overlay);
        mDescriptionOverlayView.setListener(this);
        mPreview = (SurfaceView)findViewById(R.id.stream_broadcast_preview);
        mView = findViewById(R.id.broadcast_frame);
        mViewersCountText = (TextView)findViewById(R.id.viewers_count_text);
        mFlashIconContainer = (RelativeLayout)findViewById(R.id.flash_icon_container);
        mFlashActivateIcon = (ImageView)findViewById(R.id.flash_activate_icon);
        mFlashDeactivateIcon = (ImageView)findViewById(R.id.flash_deactivate_icon);
        mMuteIconContainer = (RelativeLayout)findViewById(R.id.mute_icon_container);
        mMuteActivateIcon = (AppCompatImageView)findViewById(R.id.mute_activate_icon);
        mMuteDeactivateIcon = (AppCompatImageView)findViewById(R.id.mute_deactivate_icon);
        mRecordingIcon = (ImageView)findViewById(R.id.broadcast_recording_light_icon);
        mEndStreamLayout = (LinearLayout)findViewById(R.id.broadcast_end_stream_layout);
        mStreamStartCountdownLayout = (StreamStartCountdown)findViewById(R.id.stream_start_countdown);
        mStreamEndCountdownLayout = (StreamEndCountdown)findViewById(R.id.stream_end_countdown);
        mBroadcastOverlayLayout = (RelativeLayout)findViewById(R.id.broadcast_overlay_layout);
        mBroadcastOverlayInnerLayout = (RelativeLayout)findViewById(R.id.broadcast_overlay_inner_layout);
        mChatContainer = (ScrollView)findViewById(R.id.broadcast_overlay_chat_scroll_view);
        mChatView = (LinearLayout)findViewById(R.id.broadcast_overlay_chat_layout);
        mLoaderView = (RelativeLayout)findViewById(R.id.broadcast_loader_view);
        mLoader = (ProgressBar)findViewById(R.id.broadcast_loader);
        mFinishedLoaderView = (RelativeLayout)findViewById(R.id.broadcast_finished_loader_view);
        mStreamTimer = (TextView)findViewById(R.id.broadcast_overlay_timer_text);
        mDrawerLayout = (DrawerLayout)findViewById(R.id.broadcast_right_drawer_layout);
        mRightDrawerLayout = (StreamBroadcastRightDrawer)findViewById(R.id.broadcast_right_drawer);
        mRightDrawerLayout.setChatColors(mChatColors);

        // Show/hide views if the device has no flash
        PackageManager pm = getPackageManager();
        // Without a camera flash feature, mIsFlashAvailable stays false, so requestOtherCamera and
        // startPublishing never show the flash icon again.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            mIsFlashAvailable = false;
            mFlashIconContainer.setVisibility(View.GONE);
        }

        // Init the show/hide runnable
        mShowHideRunnable = new Runnable() {
            @Override
            public void run() {
                // The direction is read when the runnable runs, not when the tap happens, so a tap
                // made during a fade is ignored by the show and hide guards.
                if (mIsStreamOverlayShown) {
                    hideStreamOverlay();
                } else {
                    showStreamOverlay();
                }
            }
        };

        // Init the stream overlay container
        mBroadcastOverlayContainer = (FrameLayout)findViewById(R.id.broadcast_overlay_visibility_container);
        mBroadcastOverlayContainerInnerLayout = (FrameLayout)findViewById(R.id.broadcast_overlay_visibility_container_inner_layout);

        // Handle hiding and showing of the stream overlay
        mBroadcastOverlayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DLog.v("onCLick for OverlayLayout");
                // Removing the pending runnable before posting means several taps queued before it
                // runs cause only one toggle.
                mBroadcastOverlayContainer.removeCallbacks(mShowHideRunnable);
                mBroadcastOverlayContainer.post(mShowHideRunnable);
            }
        });
    }




    /**
     * Initializes onClick etc. listeners for views.
     */
    private void initViewClickListeners() {
        DLog.v("StreamBroadcastActivity: initViewClickListeners: ");

        RelativeLayout switchCameraIconContainer = (RelativeLayout)findViewById(R.id.switch_camera_icon_container);
        switchCameraIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag blocks further switches for 2 s after each one, so rapid taps cannot
                // send several camera requests to the BroadcastView.
                if (mCanSwitchCamera) {
                    mCanSwitchCamera = false;
                    requestOtherCamera();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mCanSwitchCamera = true;
                        }
                    }, 2000);
                }
            }
        });

        LinearLayout viewersIconContainer = (LinearLayout)findViewById(R.id.viewers_icon_container);
        viewersIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This icon and the chat-log icon open the same drawer, first choosing which panel
                // the drawer shows.
                mRightDrawerLayout.openViewersList();
                mDrawerLayout.openDrawer(Gravity.END);
            }
        });

        LinearLayout chatLogIconContainer = (LinearLayout)findViewById(R.id.chat_log_icon_container);
        chatLogIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRightDrawerLayout.openChatLog();
                mDrawerLayout.openDrawer(Gravity.END);
            }
        });

        mFlashIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        mMuteIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute();
            }
        });

        // Ending from the overlay is not immediate: it starts the end countdown, which the user
        // can cancel.
        mEndStreamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStreamEndingUi();
            }
        });

        mStreamStartCountdownLayout.setEventListener(new StreamStartCountdown.CountdownEventListener() {
            @Override
            public void onComplete() {
                // When the start countdown ends, its flag is cleared, which lets
                // showStreamEndingUi work again.
                mStreamStartCountdownLayout.setVisibility(View.GONE);
                mStreamStartCountdownLayoutShown = false;
                showStreamingUi();
            }
        });

        mStreamEndCountdownLayout.setEventListener(new StreamEndCountdown.CountdownEventListener() {
            @Override
            public void onComplete() {
                DLog.v("StreamBroadcastActivity: mStreamEndCountdownLayout.setEventListener: onComplete: ");
                mStreamEndCountdownLayout.setVisibility(View.GONE);
                mStreamEndCountdownLayoutShown = false;
                // Only a completed end countdown ends the stream; onCancel just hides the layout
                // and clears the flag.
                endStream();
            }

            @Override
            public void onCancel() {
                DLog.v("StreamBroadcastActivity: mStreamEndCountdownLayout.setEventListener: onCancel: ");
                mStreamEndCountdownLayout.setVisibility(View.GONE);
                mStreamEndCountdownLayoutShown = false;
            }
        });
    }




    /**
     * Initialize the alert dialogs used during the activity.
     */
    private void initAlertDialogs() {
        // Shown by updateStreamTimer once the limit is reached; OK ends the stream and leads to
        // the restart.
        mStreamLimitDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.broadcast_stream_limit_reached_title)
                .setMessage(R.string.broadcast_stream_limit_reached_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endStream();
                    }
                })
                .setCancelable(false)
                .create();

        // Shown by onResume for a published stream. Resume calls startPublishing again on the
        // existing BroadcastView, so a new timer and connection manager are created; End calls
        // endStream.
        mResumePublishingDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.broadcast_republish_stream_title)
                .setMessage(R.string.broadcast_republish_stream_message)
                .setPositiveButton(R.string.resume_stream, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPublishing();
                    }
                })
                .setNegativeButton(R.string.end_stream, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endStream();
                    }
                })
                .setCancelable(false)
                .create();

        // Shown by the BroadcastView error handler. Resume goes to resumePublishing, which
        // restarts the recorder and timer without calling startPublishing; End calls endStream.
        mConnectionLostDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.broadcast_connection_lost_title)
                .setMessage(R.string.broadcast_connection_lost_message)
                .setPositiveButton(R.string.resume_stream, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumePublishing();
                    }
                })
                .setNegativeButton(R.string.end_stream, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        endStream();
                    }
                })
                .setCancelable(false)
                .create();
    }




    /**
     * Init the Drawer layout with listeners and lock the drawer layout until streaming has started.
     */
    private void initDrawerLayout() {
        DLog.v("StreamBroadcastActivity: initDrawerLayout: ");

        // Lock the drawer until the stream has started
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The listener only logs and redraws the drawer layout while the drawer slides or opens.
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                DLog.v("StreamBroadcastActivity: onDrawerSlide: ");
                // Redraws are requested only once the drawer is more than 10% open.
                if(slideOffset > .1) {
                    mDrawerLayout.invalidate();
                }
            }

            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                DLog.v("StreamBroadcastActivity: onDrawerOpened: ");
                mDrawerLayout.invalidate();
            }

            @Override
            public void onDrawerClosed(@NonNull View drawerView) {
                DLog.v("StreamBroadcastActivity: onDrawerClosed: ");
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                DLog.v("StreamBroadcastActivity: onDrawerStateChanged: ");
            }
        });
    }




    /**
     * Updates views after the view hierarchy has been initialized. This includes setting size
     * constraints for the views, the overlay height, etc.
     */
    private void finishViewInit() {
        DLog.v("StreamBroadcastActivity: finishViewInit: ");

        // surfaceChanged on this holder is what first drives initPreview, using the size the
        // surface reports.
        mPreviewHolder = mPreview.getHolder();
        mPreviewHolder.addCallback(mSurfaceCallback);

        // Get the status bar height
        int result = 0;
        // The status bar height is looked up through the system's "status_bar_height" dimension;
        // if that resource is not found the margin stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }

        // Adjust top margin and recalculate layout
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBroadcastOverlayInnerLayout.getLayoutParams();
        // The top margin pushes the overlay's inner layout below the status bar.
        params.setMargins(0, result, 0, 0);
        mBroadcastOverlayInnerLayout.setLayoutParams(params);
    }




    /**
     * Sets view data.
     */
    private void setViewData() {
        DLog.v("StreamBroadcastActivity: setViewData: ");


        // Picks the name shown on the overlay and may change the stream target; the values
        // getDefaultSettings, updateDefaultSettings and startPublishing later read come from here
        // unless the options screen changes them.
        if (mStreamTargetUtils != null) {

            // A group was passed in.
            if (mStreamTargetUtils.getGroup() != null) {

                // The user can create streams in this group.
                if (PermissionUtils.canCreateAdminStream(mStreamTargetUtils.getGroup())) {
                    // A group where the user can create admin streams makes the stream a group
                    // stream (target 2) under the group's name.
                    mDescriptionOverlayView.setDisplayName(mStreamTargetUtils.getGroup().displayName);
                    mStreamTargetUtils.setStreamTarget(2);

                // The user cannot create streams in this group
                } else if (mCurrentMembership != null) {
                    // Without admin rights in the group, the target is left unchanged and the
                    // membership's own display name is shown.
                    mDescriptionOverlayView.setDisplayName(mCurrentMembership.getMembershipDisplayName());
                }

                // The user is not creating a group stream
            } else {

                // The user is allowed to create a member stream.
                if (PermissionUtils.canCreateMemberStream(null)) {
                    if (mCurrentMembership != null) {
                        mDescriptionOverlayView.setDisplayName(mCurrentMembership.getMembershipDisplayName());
                    }

                // The user is not allowed to create a member stream; stream to the community
                } else {
                    if (mCurrentMembership != null) {
                        mDescriptionOverlayView.setDisplayName(mCurrentMembership.getCommunityDisplayName());
                    }
                    // A user who may not create member streams and has no group is switched to a
                    // community stream (target 1) under the community's name.
                    mStreamTargetUtils.setStreamTarget(1);
                }
            }
        }

        // Set the stream target views
        mDescriptionOverlayView.updateStreamTargetViews(mStreamTargetUtils);
    }




    /**
     * Initializes vars used within the activity.
     */
    private void initVars() {
        DLog.v("StreamBroadcastActivity: initVars: ");

        // A snapshot used for permissions and display names; startPublishing reads the membership
        // again, fresh, when it picks the publish URL.
        mCurrentMembership = Dalrador.getMembership();

        mBroadcastWarningHelper = new BroadcastWarningHelper(this);

        // StreamOptions
        mStreamOptions = new StreamOptions();

        // Init the StreamTarget object
        mStreamTargetUtils = new StreamTargetUtils();
        mStreamTargetUtils.setMembership(mCurrentMembership);

        // Handle a group that was passed in via the activity intent. If the group is not null,
        // the stream will be posted to this group.
        Intent intent = getIntent();
        // The "group" extra is Gson JSON, written by restartActivity or by the launching screen,
        // and fixes the stream to that group.
        if (intent.hasExtra("group")) {
            mStreamTargetUtils.setGroup(Dalrador.mGson.fromJson(intent.getStringExtra("group"), Group.class));
        }

        // Init display data
        WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            mDisplay = windowManager.getDefaultDisplay();
            int orientation = mDisplay.getRotation();

            // Orientation is a constant in the 0-3 range (0, 1, 2 or 3). Save the orientation for
            // use when we publish.
            mOrientation = mDisplay.getRotation();
            mBroadcastWarningHelper.setOrientation(mOrientation);

            // Determine if the display is naturally 'landscape' or 'portrait'. To do this,
            // compare the device rotation to the width and height. If the rotation is 0 or 2
            // (portrait), and the width is wider than the height, set the landscape flag.
            DisplayMetrics metrics = new DisplayMetrics();
            mDisplay.getMetrics(metrics);
            // Example: a 1280x800 display at rotation 0 sets the landscape flag, while a 1080x1920
            // phone at rotation 0 leaves it false.
            if (metrics.widthPixels > metrics.heightPixels && (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)) {
                mIsDisplayLandscape = true;
            }
        }
        mCameraUtils = new CameraUtils(this, this);
        mDevicePermissionUtils = new DevicePermissionUtils(this, this);
        mChatColors = new ChatColors();


        // ViewTreeObserver Callback
        mViewTreeObserverCallback = new ViewTreeObserver.OnGlobalLayoutListener(){
            // On each layout pass, pads the overlay button to clear anything covering the bottom
            // of the window and sizes the preview surface to the frame.
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                DLog.v("StreamBroadcastActivity: ViewTreeObserver.OnGlobalLayoutListener: onGlobalLayout: ");

                WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
                if (windowManager != null) {

                Display display = windowManager.getDefaultDisplay();

                // Pad the overlay button by the part of the view below the visible display frame
                View rootView = getWindow().getDecorView();
                Rect rectangle= new Rect();
                rootView.getWindowVisibleDisplayFrame(rectangle);
                // Example: a frame 1920 px high whose visible area ends at 1100 px gets 820 px of
                // bottom padding, lifting the button above whatever covers that part of the
                // window.
                mDescriptionOverlayView.setButtonPadding(0, 0, 0, mView.getHeight() - rectangle.bottom);

                // Set a fixed size of the preview
                final int width = mView.getWidth();
                final int height = mView.getHeight();
                float aspectRatio;

                // When rotated, derive the height from the preview size's aspect ratio
                if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface.ROTATION_270) {
                    // Example: a chosen preview size of 1280x720 and a frame 1920 px wide give a
                    // height of 720 / 1280 * 1920 = 1080, keeping the preview's aspect ratio.
                    aspectRatio = mBestHeight / mBestWidth * width;
                    mPreviewHolder.setFixedSize(width, Math.round(aspectRatio));
                } else {
                    // At rotation 0 or 180 the surface simply fills the frame.
                    mPreviewHolder.setFixedSize(width, height);
                }
                }
            }
        };

        mSurfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                DLog.v("StreamBroadcastActivity: SurfaceHolder.Callback: surfaceCreated: ");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                DLog.v("StreamBroadcastActivity: SurfaceHolder.Callback: surfaceChanged: ");

                // Stored so that startPreview can reconfigure later, for example from onResume,
                // without waiting for a new surface event.
                mSurfaceWidth = width;
                mSurfaceHeight = height;
                initPreview(mSurfaceWidth, mSurfaceHeight);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                DLog.v("StreamBroadcastActivity: SurfaceHolder.Callback: surfaceDestroyed: ");
            }
        };

        mBroadcastViewListener = new BroadcastView.BroadcastViewListener() {
            @Override
            public void onError(int errorCode, Exception e) {
                DLog.e("onError received in BroadcastActivity with errorCode: " + errorCode);
                // The recorder is stopped and marked paused at once, whatever the state; only the
                // dialog depends on whether the activity is visible and the stream was not ended
                // on purpose.
                mRecordingPaused = true;
                mBroadcastView.stopRecording();

                // Make sure the activity is running so the dialog can be viewed, and that the
                // stream has not just been stopped intentionally
                if (mActivityRunning && !mStreamingFinished) {
                    // The dialog is shown through runOnUiThread, and mPaused is checked when the
                    // runnable runs, so a pause that happens in between suppresses the dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DLog.v("StreamBroadcastActivity: run: ");
                            if (!mPaused) {
                                mConnectionLostDialog.show();
                            }
                        }
                    });
                }
            }

            @Override
            public void onRecordingStopped() {
                DLog.v("StreamBroadcastActivity: BroadcastView.BroadcastViewListener: onRecordingStopped: ");
                // Only a recording stop that follows endStream leads to a restart; the 3 s restart
                // is skipped if pauseRecordingAndEndStream's restart has already run.
                if (mStreamingFinished) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mRestartingActivity) {
                                mRestartingActivity = true;
                                restartActivity();
                            }
                        }
                    }, 3000);
                }
            }
        };
    }




    //########################################################
    //                      Stream Get & Set
    //########################################################




    /**
     * Get default settings.
     */
    private void getDefaultSettings() {
        DLog.v("StreamBroadcastActivity: getDefaultSettings: ");

        // The endpoint follows the stream target: community for 1, the group's settings for 2 with
        // a group, and the member settings otherwise.
        String endpoint = "";

        if (mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getStreamTarget() == 1) {
                endpoint = Endpoints.getCommunityStreamSettings;
            } else if (mStreamTargetUtils.getStreamTarget() == 2 && mStreamTargetUtils.getGroup() != null) {
                endpoint = Endpoints.getGroupStreamSettings(mStreamTargetUtils.getGroup().id);
            } else {
                endpoint = Endpoints.getStreamSettings;
            }
        }

        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int responseCode, Headers headers, String body) {
                DLog.v("StreamBroadcastActivity: Request.get: onSuccess: ");
                DLog.logLongResponse("Settings: " + body);
                // On success the server's defaults replace mStreamOptions entirely, and only the
                // title is copied into the overlay.
                mStreamOptions = Dalrador.mGson.fromJson(body, StreamOptions.class);
                updateStreamSettingsFields();
            }

            @Override
            protected void onFailure(int responseCode, Headers responseHeaders, String responseBody) {
                // On failure, mStreamOptions keeps the empty StreamOptions created in initVars.
                DLog.v("StreamBroadcastActivity: Request.get: onFailure: ");
                DLog.logLongResponse("onFailure getting stream settings: " + responseBody);
            }

            @Override
            protected void onFailureCompletion() {
                DLog.v("StreamBroadcastActivity: Request.get: onFailureCompletion: ");

            }
        });
    }




    /**
     * Called after the published stream has been found via getStreamAfterPublish(). The chat
     * socket and the stream limit monitoring are set up.
     */
    private void handlePostStreamCreateSetup() {
        DLog.v("StreamBroadcastActivity: handlePostStreamCreateSetup: ");

        // Only called after getStreamAfterPublish has set mStream from a search result.
        if (mStream == null) {
            DLog.e("Stream was still null in PostStreamCreateSetup");
            return;
        }

        mRightDrawerLayout.setStream(mStream);
        // The chat socket is opened only for chat-enabled streams; otherwise the overlay chat is
        // hidden and the drawer's chat log is disabled.
        if (mStream.isChatEnabled) {
            setupSocket();
        }

        // Hide the chat if it is disabled
        if (!mStream.isChatEnabled) {
            mChatView.setVisibility(View.GONE);
            mRightDrawerLayout.disableChatLog();
        }

        // Set up stream limiter
        if (mStreamTargetUtils != null && mCurrentMembership != null
                && mCurrentMembership.permissions != null) {

            // Only target 0 streams by a member with writeStreamsLimited are time-limited;
            // community and group streams are not monitored.
            if (mCurrentMembership.permissions.writeStreamsLimited &&
                    (mStreamTargetUtils.getStreamTarget() == 0)) {
                mMonitorStreamLimit = true;
            }
        }
    }




    //########################################################
    //                      Socket
    //########################################################




    /**
     * Sets up the chat socket, registers its event listeners and connects to it.
     */
    private void setupSocket() {
        DLog.v("StreamBroadcastActivity: setupSocket: ");

        try {

            // Restricting the transports to WebSocket makes the client connect over WebSocket
            // without starting with long polling.
            IO.Options opts = new IO.Options();
            opts.transports = new String[]{WebSocket.NAME};
            // IO.socket throws URISyntaxException for a malformed endpoint; that is caught at the
            // end, leaving mSocket unchanged and nothing connected.
            mSocket = IO.socket(Endpoints.getStreamChat, opts);

            // Connect event
            Emitter.Listener onConnect = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Each (re)connection sends the post-connect message with the session id and
                    // stream key again.
                    emitSocketPostConnect();
                }
            };

            // Post connect acknowledgement
            Emitter.Listener onPostConnect = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                }
            };

            // New message received
            Emitter.Listener onNewMessage = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if(args != null && args.length > 0) {
                        try {
                            final SocketChatMessageResponse message = Dalrador.mGson.fromJson(args[0].toString(), SocketChatMessageResponse.class);

                            // Only the first entry of the batch is checked; a batch whose first
                            // entry has no message is dropped entirely, terminate messages
                            // included.
                            if (message == null || message.data == null || message.data.length <= 0 || message.data[0].message == null) {
                                return;
                            }

                            // Socket.io callbacks run on the socket's own thread, so rendering is
                            // posted to the UI thread through a view.
                            mChatView.post(new Runnable() {
                                @Override
                                public void run() {
                                    renderChatMessages(message);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            DLog.e("There was an error parsing the message");
                            HashMap<String, String> appendedData = new HashMap<>();
                            appendedData.put("message_string", args[0].toString());
                            // Any parse or handling error is reported with the raw payload
                            // attached; the message is not rendered.
                            RavenUtils.reportError(new Exception("An error occurred parsing a socket message"), appendedData);
                        }
                    }
                }
            };

            // Viewer count changed
            Emitter.Listener onUpdateViewers = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    if (args != null && args.length > 0) {
                        try {
                            final SocketViewersChangedMessage message = Dalrador.mGson.fromJson(args[0].toString(), SocketViewersChangedMessage.class);

                            // A payload without a current viewer count leaves the displayed count
                            // unchanged.
                            if (message.viewers == null || message.viewers.current == null) {
                                return;
                            }

                            mRightDrawerLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The count is passed both as the plural quantity and as the
                                    // format argument, so 1 selects the singular form and 5 the
                                    // plural form, each showing the number.
                                    mViewersCountText.setText(getResources().getQuantityString(R.plurals.stream_viewer_count,
                                            message.viewers.current.count,
                                            message.viewers.current.count));
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                            HashMap<String, String> appendedData = new HashMap<>();
                            appendedData.put("message_string", args[0].toString());
                            RavenUtils.reportError(new Exception("An error occurred parsing a socket viewer changed message"), appendedData);
                        }
                    }
                }
            };

            // Error from the server
            Emitter.Listener onStreamError = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DLog.e("STREAM_ERROR event.");
                    if (args != null && args.length > 0) {
                        try {
                            SocketStreamError error = Dalrador.mGson.fromJson(args[0].toString(), SocketStreamError.class);

                            if (error != null && error.error != null) {
                                DLog.e("Received stream error with code: " + error.error.code);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Trace: each stream error raises the count; errors one to nine each schedule
                    // a retry 5 s later, and from the tenth on no more retries are scheduled.
                    mSocketConnectRetryCount++;

                    if (mSocketConnectRetryCount < SOCKET_CONNECT_MAX_RETRIES) {
                        // The Handler is bound to the main looper explicitly, because this
                        // callback runs on the socket's thread rather than the UI thread.
                        new Handler(getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // A disconnected socket is reconnected, and onConnect then
                                // re-sends post-connect; a socket that is still connected just
                                // sends post-connect again.
                                if (mSocket != null) {
                                    if (!mSocket.connected()) {
                                        mSocket.connect();
                                    } else {
                                        emitSocketPostConnect();
                                    }
                                }
                            }
                        }, SOCKET_CONNECT_RETRY_INTERVAL);
                    }
                }
            };

            // When disconnects happen
            Emitter.Listener onDisconnect = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Disconnects and connect errors are only logged, including the engine status
                    // code when one is present; they do not trigger a retry here.
                    DLog.e("Event Disconnect");
                    for (Object object : args) {
                        DLog.e(object.toString());
                        if(object instanceof EngineIOException) {
                            DLog.e("Status code: " + ((EngineIOException) object).code);
                        }
                    }
                }
            };

            // When connect errors happen
            Emitter.Listener onConnectError = new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    DLog.e("socket event connect error");
                    for (Object object : args) {
                        DLog.e(object.toString());
                        if(object instanceof EngineIOException) {
                            DLog.e("Status code: " + ((EngineIOException) object).code);
                        }
                    }
                }
            };

            if (mSocket != null) {
                // All listeners are registered before connect, so the connect event, and the
                // post-connect message it sends, are not missed.
                mSocket.on(Socket.EVENT_CONNECT, onConnect)
                        .on("post connect", onPostConnect)
                        .on("new message", onNewMessage)
                        .on("update viewers", onUpdateViewers)
                        .on("stream error", onStreamError)
                        .on(Socket.EVENT_DISCONNECT, onDisconnect)
                        .on(Socket.EVENT_CONNECT_ERROR, onConnectError);
                mSocket.connect();
            }

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }




    /**
     * Attempts to emit the Socket_Post_Connect message.
     */
    private void emitSocketPostConnect() {
        DLog.v("StreamBroadcastActivity: emitSocketPostConnect: ");

        if (mStream != null) {
            // Without mStream there is no stream key, so nothing is sent.
            StreamSocketPostConnectData postConnectData = new StreamSocketPostConnectData(
                    Dalrador.getSessionId(), mStream.key);
            try {
                if (mSocket != null) {
                    mSocket.emit("post connect", new JSONObject(Dalrador.mGson.toJson(postConnectData)));
                }
            } catch (JSONException e) {
                DLog.e("Exception trying to emit POST_CONNECT");
            }
        }
    }




    /**
     * Updates the default stream settings for the specified stream target.
     *
     * The request is made, then when the request is a success publishing starts.
     */
    @Override
    public void updateDefaultSettings() {
        DLog.v("StreamBroadcastActivity: updateDefaultSettings: ");

        // A member stream (target 0, no group) by a user without member-stream permission is
        // refused with a toast before any UI change or request is made.
        if (mStreamTargetUtils != null &&
                mStreamTargetUtils.getStreamTarget() == 0 &&
                mStreamTargetUtils.getGroup() == null &&
                !PermissionUtils.canCreateMemberStream(null)) {
            Toast.makeText(StreamBroadcastActivity.this, R.string.error_broadcast_permission_required, Toast.LENGTH_LONG).show();
            return;
        }

        // Show the 'Publishing your stream' ui, and remove the description overlay from the view hierarchy
        showPublishingStreamUi();

        String endpoint = "";

        String memberUrl = "";

        // The endpoint follows the target: community for 1, the group for 2 with a group, the
        // personal group endpoint for any other target with a group, and the member settings
        // otherwise.
        if (mStreamTargetUtils.getStreamTarget() == 1) {
            memberUrl = Endpoints.updateCommunityStreamSettings;
        } else if (mStreamTargetUtils.getStreamTarget() == 2 && mStreamTargetUtils.getGroup() != null) {
            memberUrl = Endpoints.updateGroupStreamSettings(mStreamTargetUtils.getGroup().id);
        } else if (mStreamTargetUtils.getGroup() != null) {
            memberUrl = Endpoints.updatePersonalGroupStreamSettings(mStreamTargetUtils.getGroup().id);
        } else {
            memberUrl = Endpoints.updateStreamSettings;
        }

        endpoint = memberUrl;

        // The title typed on the overlay overrides the one loaded from the server or returned by
        // the options screen.
        if (mStreamOptions != null) {
            mStreamOptions.title = mDescriptionOverlayView.getTitle();
        }

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("title", mStreamOptions.title);
        parameters.put("description", mStreamOptions.description);

        // Boolean options are sent as "on" when true and left out entirely when false.
        if (mStreamOptions.isChatEnabled) {
            parameters.put("is_chat_enabled", "on");
        }
        if (mStreamOptions.keepRecording) {
            parameters.put("keep_recording", "on");
        }
        if (mStreamOptions.postToFeed) {
            parameters.put("post_to_feed", "on");
        }
        if (mStreamOptions.category != null) {
            // The category is sent as its id, and only when one is set.
            parameters.put("category", mStreamOptions.category.id);
        }

        final String finalEndpoint = endpoint;

        // On success, setupPublishingUi runs before startPublishing, because startPublishing calls
        // into the BroadcastView that setupPublishingUi creates.
        Request.post(this, endpoint, parameters, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int responseCode, Headers headers, String responseBody) {
                DLog.v("StreamBroadcastActivity: Request.post: onSuccess: ");
                setupPublishingUi();
                startPublishing();
            }

            @Override
            protected void onFailure(int responseCode, Headers responseHeaders, String responseBody) {
                DLog.v("StreamBroadcastActivity: Request.post: onFailure: ");
                // The server's response body and the endpoint used are attached to the error
                // report.
                HashMap<String, String> appendedData = new HashMap<>();
                appendedData.put("server_error", responseBody);
                appendedData.put("endpoint", finalEndpoint);
                RavenUtils.reportError(new Exception("There was an error updating the stream settings."), appendedData);
            }

            @Override
            protected void onFailureCompletion() {
                DLog.v("StreamBroadcastActivity: Request.post: onFailureCompletion: ");
                // Runs after every failure, also those handled before onFailure (a 403), so the
                // user is back on the description overlay to try again.
                hidePublishingStreamUi();
                mDescriptionOverlayView.setVisibility(View.VISIBLE);
                mPreview.setVisibility(View.VISIBLE);
            }
        });
    }




    /**
     * Get the stream object created as a result of starting the publisher. This is called again
     * after a delay until the stream is available, as long as the stream is still published.
     */
    private void getStreamAfterPublish() {
        DLog.v("StreamBroadcastActivity: getStreamAfterPublish: ");

        // Make search call for live streams
        HashMap<String, Object> params = new HashMap<>();
        // "live" is the default filter; community and group targets overwrite it, while member
        // streams keep it and add the membership id.
        params.put("filters", "live");

        // Modify the search parameters if the user is starting a community or group stream
        if (mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getStreamTarget() == 1) {
                params.put("filters", "community");
            } else if (mStreamTargetUtils.getStreamTarget() == 2 && mStreamTargetUtils.getGroup() != null) {
                params.put("filters", "group");
                params.put("group_id", mStreamTargetUtils.getGroup().id);
            } else {
                params.put("membership_id", Dalrador.getMembershipId());
                if (mStreamTargetUtils.getGroup() != null) {
                    params.put("group_id", mStreamTargetUtils.getGroup().id);
                }
            }
        }

        Request.get(this, Endpoints.streamSearch, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int responseCode, Headers headers, String response) {
                DLog.v("StreamBroadcastActivity: Request.get: onSuccess: ");
                StreamSearchResponse searchResponse = Dalrador.mGson.fromJson(response, StreamSearchResponse.class);

                // An empty result is retried every 5 s for as long as the stream is published;
                // once it is no longer published, polling stops.
                if (searchResponse.data == null || searchResponse.data.size() == 0) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mStreamPublished) {
                                getStreamAfterPublish();
                            }
                        }
                    }, 5000);
                } else {
                    // The first search result is taken as this broadcast's stream.
                    mStream = searchResponse.data.get(0);
                    handlePostStreamCreateSetup();
                }
            }

            @Override
            protected void onFailure(int responseCode, Headers responseHeaders, String responseBody) {
                // A failed search is only logged; no further lookup is scheduled, so chat and
                // limit monitoring are not set up.
                DLog.v("StreamBroadcastActivity: Request.get: onFailure: ");
                DLog.e("There was an error searching for the associated stream that was just published.");
            }

            @Override
            protected void onFailureCompletion() {
                DLog.v("StreamBroadcastActivity: Request.get: onFailureCompletion: ");

            }
        });
    }




    //########################################################
    //                     Stream Timer
    //########################################################




    /**
     * initializes the stream timer.
     */
    private void startStreamTimer() {
        DLog.v("StreamBroadcastActivity: startStreamTimer: ");
        // Each call creates a new thread; callers interrupt the previous one first, as
        // resumePublishing does, so only one ticks.
        mTimerThread = new Thread() {
            public void run() {
                try {
                    while (!isInterrupted()) {
                        DLog.v("StreamBroadcastActivity: run: pre-sleep");
                        // An interrupt during sleep throws, which ends the loop; between sleeps,
                        // isInterrupted ends it.
                        Thread.sleep(1000);
                        DLog.v("StreamBroadcastActivity: run: post-sleep");
                        // The counter is raised on this thread, and only the display and limit
                        // check are posted to the UI thread.
                        mElapsedStreamTime++;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateStreamTimer();
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    // Restores the interrupt status that the caught exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        };
        mTimerThread.start();
    }




    /**
     * Update the stream timer.
     */
    private void updateStreamTimer() {
        DLog.v("StreamBroadcastActivity: updateStreamTimer: ");
        // Example: 125 seconds gives "02:05"; 754 gives "12:34"; 6000 gives "100:00", since
        // minutes are not capped.
        int secondsPassed = mElapsedStreamTime;
        int seconds = secondsPassed % 60;
        secondsPassed /= 60;
        int minutes = secondsPassed;

        String duration = "";

        if (minutes < 10) {
            duration += "0" + "";
        }
        duration += minutes + ":";

        if (seconds < 10) {
            duration += "0";
        }
        duration += seconds;

        mStreamTimer.setText(duration);

        // Monitor the stream timer to see if the stream has reached the maximum length
        if (mMonitorStreamLimit) {
            // When the limit is reached, publishing stops; half a second later the BroadcastView
            // is released and the stream is marked unpublished, while the dialog's OK leads to
            // endStream.
            if (mElapsedStreamTime >= mStreamLimitSecondsRemaining) {
                stopPublishing();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBroadcastView.release();
                        mStreamPublished = false;
                    }
                }, 500);

                mStreamLimitDialog.show();
            }
        }
    }




    //########################################################
    //                      Other Publishing Methods
    //########################################################




    /**
     * Starts streaming.
     */
    private void startPublishing() {
        DLog.v("StreamBroadcastActivity: startPublishing: ");
        String streamUrl = "";

        DalradorMembership pubStreamMembership = Dalrador.getMembership();

        if (pubStreamMembership != null && mStreamTargetUtils != null) {
            // The URL source follows the target: the community stream for 1, the group's stream
            // for 2, the user's group membership stream for any other target with a group, and the
            // member's own stream otherwise.
            if (mStreamTargetUtils.getStreamTarget() == 1) {
                if (pubStreamMembership.community != null &&
                        pubStreamMembership.community.stream != null &&
                        pubStreamMembership.membership != null &&
                        pubStreamMembership.membership.stream != null) {
                    streamUrl = pubStreamMembership.community.stream.url;
                }
            } else if (mStreamTargetUtils.getStreamTarget() == 2) {
                if (mStreamTargetUtils.getGroup() != null &&
                        mStreamTargetUtils.getGroup().stream != null) {
                    streamUrl = mStreamTargetUtils.getGroup().stream.url;
                }
            } else if (mStreamTargetUtils.getGroup() != null) {
                Group.GroupMembership groupMembership = mStreamTargetUtils.getGroup().membership;
                if (groupMembership != null && groupMembership.stream != null) {
                    streamUrl = groupMembership.stream.url;
                }
            } else {
                if (pubStreamMembership.membership != null && pubStreamMembership.membership.stream != null) {
                    streamUrl = pubStreamMembership.membership.stream.url;
                }
            }
        }
        // The URL is passed to the BroadcastView with a "/%s" suffix appended.
        mBroadcastView.startPublishing(streamUrl + "/%s");
        // These flags are reset because this method also resumes after the resume-publishing
        // dialog.
        mPaused = false;
        mRecordingPaused = false;
        mStreamPublished = true;

        // A camera other than the first one was selected in the preview, request that camera from
        // the broadcast view
        if (mCurrentCamera != 0) {
            // The BroadcastView is asked for the camera index used in the preview, and the flash
            // icon is set for that camera's facing.
            mBroadcastView.requestCamera(mCurrentCamera);

            if (mCurrentCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mIsRearFacingCamera = false;
                mFlashIconContainer.setVisibility(View.GONE);
            } else {
                mIsRearFacingCamera = true;
                if (mIsFlashAvailable) {
                    mFlashIconContainer.setVisibility(View.VISIBLE);
                }
            }
        }

        // The timer thread and connection manager are both created anew each time this runs.
        startStreamTimer();

        startStreamLimitMonitoring();

        hidePublishingStreamUi();
        // A fresh connection manager reports quality changes back through the handlePoorConnection
        // and handleGoodConnection callbacks.
        mDeviceConnectionManager = new DeviceConnectionManager(this);
        mDeviceConnectionManager.setListener(this);
        mDeviceConnectionManager.onResume();

        // Look up the published stream after a delay, since the API may not have registered it yet
        if (mStream == null) {
            // The first lookup waits 15 s and runs only if the stream is still published; if
            // mStream is already known, as after a resume, no lookup is made.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mStreamPublished) {
                        getStreamAfterPublish();
                    }
                }
            }, 15000);
        }
    }




    /**
     * Does nothing; the stream limit is checked in updateStreamTimer().
     */
    private void startStreamLimitMonitoring() {
    }




    /**
     * Temporarily stops publishing the stream.
     */
    private void stopPublishing() {
        DLog.v("StreamBroadcastActivity: stopPublishing: ");
        // Setting mPaused here keeps BroadcastView errors from showing the connection-lost dialog
        // while publishing is stopped on purpose.
        mPaused = true;

        // Only after endStream is the stream actually ended; otherwise the recorder is just
        // stopped and can be resumed.
        if (mStreamingFinished) {
            pauseRecordingAndEndStream();
        } else {
            pauseRecording();
        }

        // The orientation listener is turned off and the timer stopped and dropped; onResume
        // enables the listener again and startPublishing or resumePublishing start a new timer.
        if (mOrientationEventListener != null) {
            mOrientationEventListener.disable();
        }

        if (mTimerThread != null) {
            mTimerThread.interrupt();
            mTimerThread = null;
        }
    }




    /**
     * Resumes publishing.
     */
    private void resumePublishing() {
        DLog.v("StreamBroadcastActivity: resumePublishing: ");
        // Called from the connection-lost dialog: the recorder and a new timer restart, continuing
        // from the elapsed time already counted.
        mPaused = false;

        resumeRecording();
        // Any running timer is interrupted first so two threads never tick at once.
        if (mTimerThread != null) {
            mTimerThread.interrupt();
        }
        startStreamTimer();

        if (mDeviceConnectionManager != null) {
            mDeviceConnectionManager.onResume();
        }
    }




    /**
     * Set Stream details.
     */
    private void updateStreamSettingsFields() {
        DLog.v("StreamBroadcastActivity: updateStreamSettingsFields: ");

        // Only the title is copied to the overlay; the other options stay in mStreamOptions until
        // updateDefaultSettings sends them.
        if (mStreamOptions != null) {
            mDescriptionOverlayView.setTitle(mStreamOptions.title);
        }
    }




    //########################################################
    //                      Activities
    //########################################################



    /**
     * Called when an activity has finished.
     *
     * @param requestCode The integer request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode The integer result code returned by the child activity through its
     *                   setResult().
     * @param data An Intent, which can return result data to the caller.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.v("StreamBroadcastActivity: onActivityResult: ");
        // The button is enabled again for every result, including a cancel, so the options screen
        // can be opened again.
        mIsStreamOptionsButtonEnabled = true;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                //########### REQUEST_STREAM_OPTIONS ###########
                case REQUEST_STREAM_OPTIONS:
                    // Results are applied only for RESULT_OK: options replace mStreamOptions, the
                    // target becomes the returned value (-1 if the extra has another type), and
                    // the group is replaced or cleared.
                    if (data.hasExtra("stream_options")) {
                        mStreamOptions = Dalrador.mGson.fromJson(data.getStringExtra("stream_options"), StreamOptions.class);
                        updateStreamSettingsFields();
                    }
                    if (data.hasExtra("stream_target") && mStreamTargetUtils != null) {
                        mStreamTargetUtils.setStreamTarget(data.getIntExtra("stream_target", -1));
                    }
                    if (data.hasExtra("group")) {
                        mStreamTargetUtils.setGroup(Dalrador.mGson.fromJson(data.getStringExtra("group"), Group.class));
                    } else {
                        mStreamTargetUtils.setGroup(null);
                    }
                    mDescriptionOverlayView.updateStreamTargetViews(mStreamTargetUtils);
                    break;
                default:
                    break;
            }
        }
    }




    //########################################################
    //                      Interface
    //########################################################




    /**
     * Called when the user clicks the toggle camera icon.
     */
    @Override
    public void toggleCamera() {
        DLog.v("StreamBroadcastActivity: toggleCamera: ");
        // The camera is released and marked unconfigured, so the startPreview call below
        // reconfigures whichever camera ends up open.
        releaseCamera();
        mCameraConfigured = false;

        // Request the other camera (the one that isn't currently active)
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();

        // Initially set the cameraFacing value to use, the next facing value (one facing has not
        // been checked)
        int cameraFacingToUse = mCurrentCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        boolean foundValidCamera = false;

        // Trace with only a rear camera while on the rear camera: the loop looks for a front
        // camera, finds none, and since that facing differs from the current one it exits with
        // mCamera null. startPreview then reopens mCurrentCamera, which is unchanged, so the
        // preview returns to the same camera.
        while (!foundValidCamera) {
            // Find a camera with the specified cameraFacing
            for (int i = 0; i < numCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == cameraFacingToUse) {
                    // The first camera with the wanted facing is opened, and its index and facing
                    // become the current ones.
                    mCamera = Camera.open(i);
                    mCurrentCamera = i;
                    mCurrentCameraFacing = cameraFacingToUse;
                    break;
                }
            }

            // Make sure a camera was found for the cameraFacing value, if not find a new value
            // (or break out of the loop if all options have been checked)
            if (mCamera == null) {
                // This branch flips the wanted facing only when it equals the current facing; in
                // every other case the loop ends.
                if (cameraFacingToUse == mCurrentCameraFacing) {
                    if (mCurrentCameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        cameraFacingToUse = Camera.CameraInfo.CAMERA_FACING_FRONT;
                    } else {
                        cameraFacingToUse = Camera.CameraInfo.CAMERA_FACING_BACK;
                    }
                } else {
                    foundValidCamera = true;
                }
            } else {
                foundValidCamera = true;
            }
        }

        // Start the camera preview
        startPreview();
    }




    /**
     * Launch the StreamOptionsActivity as a result.
     */
    @Override
    public void launchStreamOptionsActivity() {
        DLog.v("StreamBroadcastActivity: launchStreamOptionsActivity: ");
        // Ignores taps while the options screen is already open; onActivityResult enables the
        // button again.
        if (!mIsStreamOptionsButtonEnabled) {
            return;
        }

        if (mStreamOptions != null) {
            // The current title is saved into the options so it makes the round trip through the
            // options screen.
            mStreamOptions.title = mDescriptionOverlayView.getTitle();
        }

        Intent streamOptionsIntent = new Intent(this, StreamOptionsActivity.class);
        streamOptionsIntent.putExtra("stream_options", Dalrador.mGson.toJson(mStreamOptions));
        if (mStreamTargetUtils != null) {
            if (mStreamTargetUtils.getGroup() != null) {
                streamOptionsIntent.putExtra("group", Dalrador.mGson.toJson(mStreamTargetUtils.getGroup()));
            }
            streamOptionsIntent.putExtra("stream_target", mStreamTargetUtils.getStreamTarget());
        }
        // The button is disabled just before launching, so a second tap before the options screen
        // appears returns early.
        mIsStreamOptionsButtonEnabled = false;
        startActivityForResult(streamOptionsIntent, REQUEST_STREAM_OPTIONS);
    }




    //########################################################
    //                     Activities
    //########################################################




    /**
     * Finish the current activity and start up a new one.
     */
    private void restartActivity() {
        DLog.v("StreamBroadcastActivity: restartActivity: ");
        // A fresh instance starts back in the preview state, keeping the group through the "group"
        // extra.
        Intent broadcastActivityIntent = new Intent(this, StreamBroadcastActivity.class);

        // If the originating stream was a group stream, start up a new group stream
        if (mStreamTargetUtils != null && mStreamTargetUtils.getGroup() != null) {
            broadcastActivityIntent.putExtra("group", Dalrador.mGson.toJson(mStreamTargetUtils.getGroup()));
        }

        // CLEAR_TOP with NEW_TASK clears any copy of this activity above in the task before this
        // one finishes.
        broadcastActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(broadcastActivityIntent);
        finish();
    }








    //########################################################
    //                     Permissions
    //########################################################


    public void onPermissionsCheckSuccess() {
        // The last step of the permission chain: the camera's status is checked, and the result
        // arrives at onCheckCameraSuccess or onCheckCameraError.
        DLog.v("StreamBroadcastActivity: onPermissionsCheckSuccess: ");
        if (mCameraUtils != null) {
            mCameraUtils.checkCameraStatus();
        }
    }




    public void onCheckCameraSuccess() {
        DLog.v("StreamBroadcastActivity: onCheckCameraSuccess: ");
    }


    /**
     * A failed camera check closes the screen.
     */
    public void onCheckCameraError() {
        DLog.v("StreamBroadcastActivity: onCheckCameraError: ");
        finish();
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        DLog.v("StreamBroadcastActivity: onRequestPermissionsResult: ");
        // Request code 1 is treated as the camera request and 2 as the microphone request; a
        // denial, or an empty result, shows the required-permission prompt and finishes the
        // activity.
        switch (requestCode) {
            // Camera Permissions
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCameraPermissionSuccess();
                } else {
                    // Handle permission denied
                    if (mDevicePermissionUtils != null) {
                        mDevicePermissionUtils.showPermissionRequiredPrompt();
                    }
                    finish();
                }
                break;

            // Microphone Permissions
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleMicrophonePermissionSuccess();
                } else {
                    // Handle permission denied
                    if (mDevicePermissionUtils != null) {
                        mDevicePermissionUtils.showPermissionRequiredPrompt();
                    }
                    finish();
                }
                break;
        }
    }

    /**
     * The three connection callbacks only pass on to the warning helper, which also gets
     * orientation updates from the listener and changeRotation.
     */
    @Override
    public void handlePoorConnectionWarning() {
        DLog.v("StreamBroadcastActivity: handlePoorConnectionWarning: ");
        if (mBroadcastWarningHelper != null) {
            mBroadcastWarningHelper.handlePoorConnectionWarning();
        }
    }

    @Override
    public void handlePoorConnectionError() {
        DLog.v("StreamBroadcastActivity: handlePoorConnectionError: ");
        if (mBroadcastWarningHelper != null) {
            mBroadcastWarningHelper.handlePoorConnectionError();
        }
    }

    @Override
    public void handleGoodConnectionUpdate() {
        DLog.v("StreamBroadcastActivity: handleGoodConnectionUpdate: ");
        if (mBroadcastWarningHelper != null) {
            mBroadcastWarningHelper.handleGoodConnectionUpdate();
        }
    }

    /**
     * A granted camera permission leads to the microphone check; its result comes back through
     * onRequestPermissionsResult with code 2.
     */
    public void handleCameraPermissionSuccess() {
        DLog.v("StreamBroadcastActivity: handleCameraPermissionSuccess: ");
        // Camera permission granted, check the microphone permission next
        if (mDevicePermissionUtils != null) {
            mDevicePermissionUtils.checkMicrophonePermissions();
        }
    }

    /**
     * Both permissions are granted at this point, so the chain goes on to the camera status check.
     */
    public void handleMicrophonePermissionSuccess() {
        DLog.v("StreamBroadcastActivity: handleMicrophonePermissionSuccess: ");
        // Camera and microphone permissions granted, check the camera status
        onPermissionsCheckSuccess();
    }
}
