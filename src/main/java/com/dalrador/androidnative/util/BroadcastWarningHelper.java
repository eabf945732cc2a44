/*
 * Slides three banners (orientation warning, poor-connection warning, poor-connection error) in
 * and out over a broadcast overlay, reacting to connection callbacks and orientation changes. Each
 * banner has a shown flag, flipped as soon as a show or hide starts, and an animating flag,
 * cleared only when its animator delivers its end value. Requests that arrive mid-animation are
 * retried after one animation duration through Handler posts, and hides wait a linger timeout and
 * recheck state before running. Every animation step writes the banner's bottom margin and, for
 * the first banner in or the last banner out, the overlay's bottom margin too.
 */
package com.dalrador.androidnative.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.StreamBroadcastActivity;
import com.dalrador.androidnative.interfaces.StreamDeviceConnectionCallbacks;

/**
 * The BroadcastWarningHelper waits for calls and reacts to them accordingly. Everything can be
 * controlled by the callbacks it implements and its public methods.
 */

public class BroadcastWarningHelper implements StreamDeviceConnectionCallbacks {

    /**
     * Direction codes passed to startWarningAnimation; any value other than DIRECTION_IN animates
     * out.
     */
    private static final int DIRECTION_IN = 0;
    private static final int DIRECTION_OUT = 1;

    /**
     * Warning type codes used by the switch statements to pick the banner, its flags and its
     * timeouts; an unknown code matches no case and is ignored.
     */
    private static final int ORIENTATION_WARNING = 1;
    /**
     * Milliseconds an orientation warning stays after the orientation matches again before it is
     * hidden.
     */
    private static final int ORIENTATION_WARNING_LINGER_TIMEOUT = 1500;

    private static final int CONNECTION_WARNING = 2;
    private static final int CONNECTION_ERROR = 3;

    // How long a connection warning or error stays before it is hidden.
    private static final int CONNECTION_WARNING_LINGER_TIMEOUT = 500;
    private static final int CONNECTION_ERROR_LINGER_TIMEOUT = 500;

    private Activity mContext;

    /**
     * Banner height in dips; the animators run between 0 and this value, and dipsToPixels converts
     * each step.
     */
    private static final int WARNING_HEIGHT = 48;
    /**
     * Animation length in milliseconds, also the fixed wait used before retrying a request that
     * arrived mid-animation.
     */
    private static final int WARNING_ANIMATION_DURATION = 250;

    private RelativeLayout mBroadcastOverlayInnerLayout;

    private LinearLayout mOrientationWarningLayout;
    private TextView mOrientationWarningText;

    private LinearLayout mPoorConnectionWarningLayout;

    private LinearLayout mPoorConnectionErrorLayout;

    /**
     * Shown flags describe the target state: they become true or false when an animation starts,
     * not when it finishes.
     */
    private boolean mOrientationWarningShown = false;
    private boolean mPoorConnectionWarningShown = false;
    private boolean mPoorConnectionErrorShown = false;

    // Animating refers to any animation that has not yet finished.
    private boolean mOrientationWarningAnimating;
    private boolean mPoorConnectionWarningAnimating;
    private boolean mPoorConnectionErrorAnimating;

    /**
     * Starts as 0 against a published value of -1, so until setPublishedOrientation is called,
     * onOrientationChange treats the orientation as wrong and shows the warning.
     */
    private int mOrientation = 0;
    private int mPublishedOrientation = -1;

    /**
     * The context must be a StreamBroadcastActivity or the cast throws ClassCastException; views
     * are looked up once here, so the activity's layout must already contain these ids.
     */
    public BroadcastWarningHelper(Context context) {
        mContext = (StreamBroadcastActivity) context;

        mBroadcastOverlayInnerLayout = (RelativeLayout) mContext.findViewById(R.id.broadcast_overlay_inner_layout);

        mOrientationWarningLayout = (LinearLayout) mContext.findViewById(R.id.warning_orientation_layout);
        mOrientationWarningText = (TextView) mContext.findViewById(R.id.warning_orientation_text);

        mPoorConnectionWarningLayout = (LinearLayout) mContext.findViewById(R.id.warning_poor_connection_warning_layout);

        mPoorConnectionErrorLayout = (LinearLayout) mContext.findViewById(R.id.warning_poor_connection_error_layout);
    }

    public void setOrientationWarningText(String text) {
        mOrientationWarningText.setText(text);
    }

    /**
     * Each show or hide method does nothing if the banner is already in the requested state, so
     * repeated callbacks start no duplicate animations.
     */
    private void showOrientationWarning() {

        if(!mOrientationWarningShown) {
            mOrientationWarningShown = true;
            mOrientationWarningAnimating = true;

            startWarningAnimation(mOrientationWarningLayout, ORIENTATION_WARNING, DIRECTION_IN);
        }
    }

    private void hideOrientationWarning() {

        if(mOrientationWarningShown) {
            mOrientationWarningShown = false;
            mOrientationWarningAnimating = true;

            startWarningAnimation(mOrientationWarningLayout, ORIENTATION_WARNING, DIRECTION_OUT);
        }
    }

    private void showPoorConnectionWarning() {

        if(!mPoorConnectionWarningShown) {
            mPoorConnectionWarningShown = true;
            mPoorConnectionWarningAnimating = true;

            startWarningAnimation(mPoorConnectionWarningLayout, CONNECTION_WARNING, DIRECTION_IN);
        }

    }

    private void hidePoorConnectionWarning() {

        if(mPoorConnectionWarningShown) {
            mPoorConnectionWarningShown = false;
            mPoorConnectionWarningAnimating = true;

            startWarningAnimation(mPoorConnectionWarningLayout, CONNECTION_WARNING, DIRECTION_OUT);
        }

    }

    private void showPoorConnectionError() {

        if(!mPoorConnectionErrorShown) {
            mPoorConnectionErrorShown = true;
            mPoorConnectionErrorAnimating = true;

            startWarningAnimation(mPoorConnectionErrorLayout, CONNECTION_ERROR, DIRECTION_IN);
        }

    }
    private void hidePoorConnectionError() {

        if(mPoorConnectionErrorShown) {
            mPoorConnectionErrorShown = false;
            mPoorConnectionErrorAnimating = true;

            startWarningAnimation(mPoorConnectionErrorLayout, CONNECTION_ERROR, DIRECTION_OUT);
        }

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, e.g. 48 dips at density 1.5 is
     * 72 + 0.5 = 72.5, truncated to 72.
     */
    private int dipsToPixels(int dips) {
        final float scale = mContext.getResources().getDisplayMetrics().density;
        return (int) (dips * scale + 0.5f);
    }

    /****************** CODE FOR KNOWING WHEN TO HIDE THE WARNING ****************************/

    // Wait for the running animation to finish before showing the warning.
    private void showWarningAfterAnimation(final int warningType) {
        // Waits a fixed WARNING_ANIMATION_DURATION rather than watching the animator, then shows
        // the banner only if nothing has shown it meanwhile; a request arriving 100 ms into a 250
        // ms animation therefore shows about 250 ms later, after the animation has ended.
        switch (warningType) {
            case ORIENTATION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mOrientationWarningShown) {
                            showOrientationWarning();
                        }
                    }
                }, WARNING_ANIMATION_DURATION);
                break;
            case CONNECTION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mPoorConnectionWarningShown) {
                            showPoorConnectionWarning();
                        }
                    }
                }, WARNING_ANIMATION_DURATION);

                break;
            case CONNECTION_ERROR:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mPoorConnectionErrorShown) {
                            showPoorConnectionError();
                        }
                    }
                }, WARNING_ANIMATION_DURATION);

                break;
        }
    }

    /**
     * Puts the animation wait in front of the linger delay, so a connection hide requested
     * mid-animation fires about 250 + 500 = 750 ms later and an orientation hide about 250 + 1500
     * = 1750 ms later.
     */
    private void hideWarningAfterAnimation(final int warningType) {
        switch (warningType) {
            case ORIENTATION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideWarningAfterDelay(ORIENTATION_WARNING);
                    }
                }, WARNING_ANIMATION_DURATION);
                break;
            case CONNECTION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideWarningAfterDelay(CONNECTION_WARNING);
                    }
                }, WARNING_ANIMATION_DURATION);

                break;
            case CONNECTION_ERROR:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideWarningAfterDelay(CONNECTION_ERROR);
                    }
                }, WARNING_ANIMATION_DURATION);

                break;
        }
    }

    /**
     * Schedules the hide after the type's linger timeout; each runnable rechecks the shown flag
     * when it runs, so a banner already hidden in between is not animated out again.
     */
    private void hideWarningAfterDelay(final int warningType) {

        switch (warningType) {
            case ORIENTATION_WARNING:
                // Only hide the warning if the orientation matches, unlike connection, which shouldn't
                // have the instance where the warning will show up if it's wrong.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both conditions are read when the timer fires, e.g. if the orientation
                        // turned wrong again during the 1500 ms linger, the warning stays.
                        if(mOrientationWarningShown && mPublishedOrientation == mOrientation) {
                            hideOrientationWarning();
                        }
                    }
                }, ORIENTATION_WARNING_LINGER_TIMEOUT);
                break;
            case CONNECTION_WARNING:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mPoorConnectionWarningShown) {
                            hidePoorConnectionWarning();
                        }
                    }
                }, CONNECTION_WARNING_LINGER_TIMEOUT);
                break;
            case CONNECTION_ERROR:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(mPoorConnectionErrorShown) {
                            hidePoorConnectionError();
                        }
                    }
                }, CONNECTION_ERROR_LINGER_TIMEOUT);
                break;
        }

    }

    /****************** INTERFACE URL CONNECTION CALLBACKS **********************************/
    @Override
    public void handlePoorConnectionError() {

        // If all animations have finished:
        if(!mPoorConnectionErrorAnimating && !mPoorConnectionWarningAnimating) {
            showPoorConnectionError();
        } else {
            showWarningAfterAnimation(CONNECTION_ERROR);
        }

    }

    @Override
    public void handlePoorConnectionWarning() {
        // The warning and the error share this check: either one animating defers the other, while
        // the orientation banner's animation is not considered.
        if(!mPoorConnectionWarningAnimating && !mPoorConnectionErrorAnimating) {
            showPoorConnectionWarning();
        } else {
            showWarningAfterAnimation(CONNECTION_WARNING);
        }
    }

    @Override
    public void handleGoodConnectionUpdate() {

        // Both connection banners are scheduled to hide whichever is shown; the runnables skip any
        // banner that is not shown when they fire.
        if(!mPoorConnectionWarningAnimating && !mPoorConnectionErrorAnimating) {

            hideWarningAfterDelay(CONNECTION_WARNING);
            hideWarningAfterDelay(CONNECTION_ERROR);

        } else {

            hideWarningAfterAnimation(CONNECTION_WARNING);
            hideWarningAfterAnimation(CONNECTION_ERROR);

        }

    }

    /****************** WARNING ANIMATIONS **********************************/

    private void startWarningAnimation(final View view, final int type, int direction) {

        // Animating in grows the margin to the warning height, animating out shrinks it to zero.
        int endValue;
        // Each call creates and starts its own eased animator lasting WARNING_ANIMATION_DURATION;
        // the direction only picks the start and end values.
        ValueAnimator valueAnimator;
        if(direction == DIRECTION_IN) {
            valueAnimator = ValueAnimator.ofInt(0,WARNING_HEIGHT);
            endValue = WARNING_HEIGHT;
        } else {
            valueAnimator = ValueAnimator.ofInt(WARNING_HEIGHT,0);
            endValue = 0;
        }

        final int finalEndValue = endValue;

        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        valueAnimator.addUpdateListener(makeAnimatorUpdateListener(view, type, finalEndValue));

        valueAnimator.setDuration(WARNING_ANIMATION_DURATION);
        valueAnimator.start();

    }

    /**
     * True when exactly one of the three shown flags is set; because show methods set the flag
     * before animating, this means the banner now animating in is the first one on screen.
     */
    private boolean isSingleWarningAnimatingIn() {
        if(mOrientationWarningShown && !mPoorConnectionWarningShown && !mPoorConnectionErrorShown) {
            return true;
        } else if(!mOrientationWarningShown && mPoorConnectionWarningShown && !mPoorConnectionErrorShown) {
            return true;
        } else if(!mOrientationWarningShown && !mPoorConnectionWarningShown && mPoorConnectionErrorShown) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs on every animation frame: sets the banner's bottom margin to the current value in
     * pixels and requests layout, and moves the overlay with it only in the first-in or last-out
     * cases.
     */
    private ValueAnimator.AnimatorUpdateListener makeAnimatorUpdateListener(final View view, final int type, final int endValue) {

        return new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                View warningView = view;
                // The value is an Integer because the animator was built with ValueAnimator.ofInt.
                int dips = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.MarginLayoutParams warningParams = (ViewGroup.MarginLayoutParams) warningView.getLayoutParams();

                warningParams.bottomMargin = dipsToPixels(dips);

                warningView.requestLayout();

                // If no warnings are shown, then the opposite animation must be hiding the shown warning.
                // If there is only one opposite warning animating, set the value to the set height. This
                // can be animated because the animation is on one warning only.
                if(endValue == 0 &&  !mOrientationWarningShown && !mPoorConnectionWarningShown && !mPoorConnectionErrorShown) {

                    // The overlay margin follows the last banner down, e.g. at a value of 24 dips
                    // it sits halfway to zero.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBroadcastOverlayInnerLayout.getLayoutParams();
                    layoutParams.bottomMargin = dipsToPixels(dips);

                    mBroadcastOverlayInnerLayout.requestLayout();

                } else if(endValue == WARNING_HEIGHT && isSingleWarningAnimatingIn()) {

                    // Only the first banner in lifts the overlay; if another banner is already
                    // shown, this branch is skipped and the overlay keeps its margin.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBroadcastOverlayInnerLayout.getLayoutParams();
                    layoutParams.bottomMargin = dipsToPixels(dips);

                    mBroadcastOverlayInnerLayout.requestLayout();

                }

                // The animating flag clears on the frame that reaches the end value (48 for in, 0
                // for out), which lets later callbacks act immediately instead of deferring.
                if(dips == endValue) {
                    switch (type) {
                        case ORIENTATION_WARNING:
                            mOrientationWarningAnimating = false;
                            break;
                        case CONNECTION_WARNING:
                            mPoorConnectionWarningAnimating = false;
                            break;
                        case CONNECTION_ERROR:
                            mPoorConnectionErrorAnimating = false;
                            break;
                    }
                }

            }
        };
    }

    /****************** INTERFACE ORIENTATION CALLBACKS **********************************/
    // If an animation is in progress, wait for the inevitable reversal.
    public void onOrientationChange() {

        // A mismatch shows the warning, deferred by one animation duration if it is still moving;
        // a match hides a shown warning after the linger timeout, plus the animation wait if
        // needed.
        if(mPublishedOrientation != mOrientation) {

            if(mOrientationWarningAnimating) {
                showWarningAfterAnimation(ORIENTATION_WARNING);
            } else {
                showOrientationWarning();
            }
        } else if(mOrientationWarningShown) {
            if (mOrientationWarningAnimating) {
                hideWarningAfterAnimation(ORIENTATION_WARNING);
            } else {
                hideWarningAfterDelay(ORIENTATION_WARNING);
            }
        }

    }

    /**
     * Only stores the value; the warning changes on the next onOrientationChange call.
     */
    public void setPublishedOrientation(int publishedOrientation) {
        mPublishedOrientation = publishedOrientation;
    }

    /**
     * Compared against the published value in onOrientationChange and again when a delayed
     * orientation hide fires.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }
}
