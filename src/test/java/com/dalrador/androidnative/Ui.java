package com.dalrador.androidnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Taps as a member makes them: a toolbar's menu item, a list's row, a view that shows a text.
 */
public final class Ui {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Ui() {
    }

    /**
     * Maps each activity started by forResult to the intent that started it, so returnTo can hand
     * that request back. An entry stays until returnTo removes it.
     */
    private static final Map<Activity, Intent> REQUESTS = new HashMap<>();

    /** Starts the activity of the given type that the caller started for a result, once it has. */
    public static Activity forResult(Activity caller, Class<? extends Activity> type) {
        // Drops pending for-result starts of other types until one of the wanted type heads the
        // queue. Those dropped starts are lost to later calls.
        AppTest.waitFor(type.getSimpleName() + " to be started for a result", () -> {
            ShadowActivity.IntentForResult next = shadowOf(caller).peekNextStartedActivityForResult();
            while (next != null && !next.intent.getComponent().getClassName().equals(type.getName())) {
                shadowOf(caller).getNextStartedActivityForResult();
                next = shadowOf(caller).peekNextStartedActivityForResult();
            }
            return next != null;
        });
        // The condition above only peeked at the match, so it is still at the head and is consumed
        // here.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity callee = AppTest.start(request);
        REQUESTS.put(callee, request);
        return callee;
    }

    /** Hands the finished callee's result back to the caller that started it. */
    public static void returnTo(Activity caller, Activity callee) {
        // The result code and intent are read only once the callee is finishing, after it has set
        // its result.
        AppTest.waitFor(callee.getClass().getSimpleName() + " to finish", callee::isFinishing);
        shadowOf(caller).receiveResult(REQUESTS.remove(callee), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        AppTest.settle();
    }

    /** Picks the item of the activity's toolbar menu, as a tap on it does. */
    public static void menu(Activity activity, int toolbar, int item) {
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        AppTest.settle();
    }

    /** Taps the list's row at the position once it is laid out. */
    public static void tapRow(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition stays null until the row is bound and laid out, so it
        // is waited for before the click.
        AppTest.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTest.settle();
    }

    /** The shown view under root whose text is the given one (leading and trailing blanks aside), or null. */
    public static TextView withText(View root, String text) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole. The search is depth-first and the first match in child order wins, so " 2
        // likes " matches "2 likes".
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the shown view with the given text, once it shows: the text or the row that holds it. */
    public static void tap(View root, String text) {
        AppTest.waitFor("\"" + text + "\"", () -> withText(root, text) != null);
        View view = withText(root, text);
        // Climbs to the nearest ancestor with a click listener, since a row often holds the
        // listener rather than its text. If none has one, the topmost view is clicked.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppTest.settle();
    }

    /** Taps the option with the given text in the options sheet the activity shows. */
    public static void option(FragmentActivity activity, String text) {
        // The sheet must be added under the fragment tag "dialog".
        AppTest.waitFor("the options sheet", () -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Dialog sheet = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        tap(sheet.getWindow().getDecorView(), text);
    }

    /** Presses the positive (or negative) button of the dialog shown last. */
    public static void answer(boolean positive) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        int which = positive ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        // Both platform and support alert dialogs are handled; any other dialog fails the cast.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(which).performClick();
        }
        AppTest.settle();
    }

    /** Types the text into the first text field of the dialog shown last. */
    public static void typeInDialog(String text) {
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
        AppTest.settle();
    }

    /**
     * Depth-first, first field in child order. Unlike withText, this does not check isShown.
     */
    private static android.widget.EditText editText(View root) {
        if (root instanceof android.widget.EditText) {
            return (android.widget.EditText) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                android.widget.EditText found = editText(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
