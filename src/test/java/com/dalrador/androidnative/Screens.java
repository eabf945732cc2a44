package com.dalrador.androidnative;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.activities.LoginActivity;

import java.time.Duration;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Finds what shows on a screen by its text and taps it as a member would; submits the login form,
 * and hands a finished activity's result to the activity that started it, as Android does.
 */
public final class Screens {
    private Screens() {
    }

    /** The shown text view with exactly this text, or null. */
    public static TextView withText(View root, String text) {
        // A hidden view ends the search there, so text inside a hidden group is never found.
        if (!root.isShown()) {
            return null;
        }
        // The whole text must match. contentEquals compares characters, so styled text matches its
        // plain string.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The nearest ancestor (or the view itself) of the given type. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T ancestor(View view, Class<T> type) {
        View current = view;
        // The walk ends at the window's root, whose parent is not a View. If no view of the type
        // was met, current becomes null and the assertion fails.
        while (current != null && !type.isInstance(current)) {
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        assertNotNull("No " + type.getSimpleName() + " around the view", current);
        return (T) current;
    }

    /** Taps the shown text, or the nearest clickable view around it. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        assertNotNull("\"" + text + "\" is not shown", view);
        // Climbs to the nearest clickable ancestor. If none is clickable, the topmost view is
        // clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Taps the view as a member's finger does, once it is scrolled into sight: a touch at its place
     * on the window, which whatever covers that place (a loading overlay) catches first, so that
     * the view is never pressed.
     */
    public static void touch(View view) {
        assertTrue("The view is not laid out on screen", view.isShown() && view.getWidth() > 0);
        // Scrolled into sight before its place is read, so the touch lands where the view is after
        // scrolling.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Touched at its centre in window coordinates and dispatched from the root, so the
            // window decides who catches it. E.g. a 100x40 view at (20, 300) is touched at (70,
            // 320).
            MotionEvent event = MotionEvent.obtain(now, now, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // Idles for the tap timeout, because a view in a scrolling container shows as pressed
            // only once that timeout has passed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout()));
            if (action == MotionEvent.ACTION_DOWN) {
                // Checked only after DOWN, since UP clears the pressed state.
                assertTrue("The touch did not reach the view: something covers it", view.isPressed());
            }
        }
    }

    /** The root view of the bottom sheet or dialog fragment shown last in the activity. */
    public static View sheet(FragmentActivity activity) {
        DialogFragment shown = null;
        // The last DialogFragment in the manager's list is taken as the one shown last.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                shown = (DialogFragment) fragment;
            }
        }
        assertNotNull("No sheet is shown", shown);
        Dialog dialog = shown.getDialog();
        return dialog.getWindow().getDecorView();
    }

    /** The title of the alert shown last, if it still shows, or null. */
    public static String alertTitle() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert counts only while it is showing; once dismissed, this gives null.
        return alert != null && alert.isShowing() ? String.valueOf(Shadows.shadowOf(alert).getTitle()) : null;
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the alert shown last. */
    public static void alertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
    }

    /** Draws a frame of the window, as the screen does, so that views that animate while they draw (a drawer sliding in) move on. */
    public static boolean drawn(View root) {
        // createBitmap throws on a zero size, as before layout, hence at least 1x1. The result is
        // always true, so the call can stand in a boolean condition purely for what it draws.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Launches the app and submits the login form; returns the login screen, which runs the gates. */
    public static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = (LoginActivity) AppTest.launch();
        AppTest.waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_form_password_edit_text)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** Hands the result the finished activity set back to the activity that started it for a result. */
    public static void deliver(Activity caller, Activity finished) {
        // Only an activity that is finishing has a final result to hand back.
        if (!finished.isFinishing()) {
            throw new AssertionError(finished.getClass().getSimpleName() + " did not finish");
        }
        // The finished activity's intent identifies the request, and Robolectric matches it to the
        // request code the caller used.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
