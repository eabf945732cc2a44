package com.dalrador.androidnative;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Taps as a member makes them: a toolbar's menu item, a list's row, a view that shows a text.
 */
public final class Ui {
    private Ui() {
    }

    /** Picks the item of the activity's toolbar menu, as a tap on it does. */
    public static void menu(Activity activity, int toolbar, int item) {
        ((Toolbar) activity.findViewById(toolbar)).getMenu().performIdentifierAction(item, 0);
        AppTest.settle();
    }

    /** Taps the list's row at the position once it is laid out. */
    public static void tapRow(RecyclerView list, int position) {
        AppTest.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AppTest.settle();
    }

    /** The shown view under root whose text is the given one, or null. */
    public static TextView withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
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

    /** Taps the shown view with the given text, once it shows. */
    public static void tap(View root, String text) {
        AppTest.waitFor("\"" + text + "\"", () -> withText(root, text) != null);
        withText(root, text).performClick();
        AppTest.settle();
    }
}
