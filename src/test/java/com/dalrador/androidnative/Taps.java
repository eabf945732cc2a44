package com.dalrador.androidnative;

import static org.junit.Assert.assertNotNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.util.ArrayList;

/**
 * Reaches the screens a member goes through: fragments, tabs, rows by their text, started intents.
 */
public final class Taps {
    private Taps() {
    }

    /** The activity's fragment of the given type (the home tabs and their pages are all the activity's). */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Only the activity's own fragment manager is searched, not any fragment's child manager.
        // The first match in its list wins.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No " + type.getSimpleName());
    }

    /** The intent of the latest activity of the type that the app asked to start, without starting it. */
    public static android.content.Intent started(Class<? extends Activity> type) {
        android.content.Intent found = null;
        android.content.Intent intent;
        // Drains the whole queue of started activities: intents of other types are consumed too,
        // and the latest match wins.
        while ((intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                found = intent;
            }
        }
        if (found == null) {
            throw new AssertionError("No " + type.getSimpleName() + " started");
        }
        return found;
    }

    /** The More page of the member's own profile, from the home screen's Profile tab. */
    public static View profileMore(Activity home) {
        tab(home, "Profile");
        View profile = fragment((FragmentActivity) home, com.dalrador.androidnative.fragments.ProfileFragment.class).getView();
        ((android.support.design.widget.TabLayout) profile.findViewById(R.id.profile_tab_layout)).getTabAt(3).select();
        // Settled so the More page's fragment is attached before it is looked up.
        AppTest.settle();
        return fragment((FragmentActivity) home, com.dalrador.androidnative.fragments.ProfileMoreFragment.class).getView();
    }

    /** Waits until the text shows under root; on a timeout, says what shows instead. */
    public static void waitForText(View root, String text) {
        try {
            AppTest.waitFor(text, () -> AppTest.visibleTexts(root).contains(text));
        } catch (AssertionError e) {
            // The texts are read again at the moment of failure, so the message shows what was
            // visible then.
            throw new AssertionError("Timed out waiting for " + text + " among " + AppTest.visibleTexts(root));
        }
    }

    /** A check of the stand-in's state, made while no request is changing it. */
    public static java.util.concurrent.Callable<Boolean> state(Object server, java.util.concurrent.Callable<Boolean> check) {
        return () -> {
            // Holds the server's monitor while checking. This keeps requests out only if the
            // server's request handling locks the same object.
            synchronized (server) {
                return check.call();
            }
        };
    }

    /** Selects the home screen's bottom tab with the given title. */
    public static void tab(Activity home, String title) {
        ArrayList<View> found = new ArrayList<>();
        // Matches content descriptions, not shown text, containing the title regardless of case.
        // The first view found is tapped.
        home.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        if (found.isEmpty()) {
            throw new AssertionError("No tab " + title);
        }
        found.get(0).performClick();
        AppTest.settle();
    }

    /** The nearest ancestor of the shown text of the given type, e.g. a list row. */
    public static <T extends View> T row(View root, String text, Class<T> type) {
        View view = Screens.withText(root, text);
        assertNotNull("Nothing shows " + text, view);
        // If no ancestor is of the type, the topmost view is reached and the cast throws
        // ClassCastException.
        while (!type.isInstance(view) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return type.cast(view);
    }
}
