package com.dalrador.androidnative;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Finding and using the views of the feed's screens in tests. */
public final class FeedScreens {
    private FeedScreens() {
    }

    /** The first shown view of the type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = all(root, type);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The shown views of the type under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A hidden view ends the search there: none of its descendants is visited.
        if (!view.isShown()) {
            return;
        }
        // A matching group is added before its children, so results are in pre-order, parents
        // first.
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** The shown text view under root whose text starts with the given text, or null. */
    public static TextView text(View root, String start) {
        for (TextView view : all(root, TextView.class)) {
            // A prefix match, and the first in layout order wins. A text view whose text is null
            // is skipped.
            if (view.getText() != null && view.getText().toString().startsWith(start)) {
                return view;
            }
        }
        return null;
    }

    /** Types the text at the cursor, one character at a time, as a keyboard does. */
    public static void type(EditText editText, String text) {
        // Focused first, as a keyboard types only into the focused field.
        editText.requestFocus();
        for (char c : text.toCharArray()) {
            // Each character is a separate insert at the selection start, so text watchers see one
            // change per character.
            editText.getText().insert(editText.getSelectionStart(), String.valueOf(c));
        }
    }

    /** Chooses an item of the activity's options menu. */
    public static void menu(AppCompatActivity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
    }

    /** Answers the activity's last permission request as the user would, granting or denying all it asked. */
    public static void answerPermissions(android.app.Activity activity, boolean grant) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission of the request gets the same answer; a mix of granted and denied cannot
        // be given.
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The grant is also recorded on the application, so later permission checks see it. A
            // denial leaves that state as it was.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Pulls to refresh: runs the listener the feed set on its android.support.v4.widget.SwipeRefreshLayout. */
    public static void refresh(android.support.v4.widget.SwipeRefreshLayout layout) {
        try {
            // The listener is held in a private field with no getter. If the field is missing or
            // renamed, this fails with the AssertionError below.
            java.lang.reflect.Field listener = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // The spinner is set first, as a user's pull would, so the listener runs with the
            // layout already refreshing.
            layout.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }
}
