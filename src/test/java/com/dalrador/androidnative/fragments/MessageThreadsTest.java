/*
 * Checks the message-thread list, reached from the Inbox tab's Messages page and from the profile
 * tab's menu, and its empty state. openTab and openInboxThreads are public and static, and
 * NotificationsTest uses openTab too. rows() flattens each laid-out row's visible texts with " |
 * ", so the order and content of rows can be asserted as strings. The empty-state test marks every
 * seeded thread deleted by the member before signing in.
 */
package com.dalrador.androidnative.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.MessageThreadCreateActivity;
import com.dalrador.androidnative.activities.MessageThreadsActivity;
import com.dalrador.androidnative.views.BottomNavigationItemView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The message threads list: the Inbox tab's Messages page, and from one's own profile.
 */
public class MessageThreadsTest extends AppTest {

    /** Opens a tab of the home screen's bottom navigation by its name. */
    public static void openTab(Activity home, String name) {
        // Searching by content description finds the bottom navigation item with that name.
        ArrayList<View> found = new ArrayList<>();
        home.getWindow().getDecorView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Only BottomNavigationItemView matches are clicked, so other views described by the same
        // word are left alone, and every such item found is clicked.
        for (View view : found) {
            if (view instanceof BottomNavigationItemView) {
                view.performClick();
            }
        }
        settle();
    }

    /** Opens the Inbox tab's Messages page and returns its list, once the seeded threads show. */
    public static RecyclerView openInboxThreads(Activity home) {
        openTab(home, "Inbox");
        ((TabLayout) home.findViewById(R.id.inbox_tab_layout)).getTabAt(1).select();
        RecyclerView threads = home.findViewById(R.id.message_threads_recycler_layout).findViewById(R.id.recycler_layout_recycler_view);
        // Waits for both seeded threads before the list is read.
        waitFor("the threads", () -> threads.getAdapter().getItemCount() == 2);
        settle();
        return threads;
    }

    /** The texts of the list's rows, one string a row. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so a row off screen is missing and the index follows
        // the layout, not the adapter position.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(String.join(" | ", visibleTexts(list.getChildAt(i))));
        }
        return rows;
    }

    @Test
    public void theInboxListsTheMembersThreadsNewestFirst() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        List<String> rows = rows(openInboxThreads(home));
        // The newest thread comes first. Each row starts with its participants and ends with its
        // last message; the part in between is not checked.
        assertTrue(rows.get(0), rows.get(0).startsWith("Bob Rivera, Carol Chen | ") && rows.get(0).endsWith(" | Me too, 6 pm at the park gate?"));
        assertTrue(rows.get(1), rows.get(1).startsWith("Bob Rivera | ") && rows.get(1).endsWith(" | See you at the bridge at 6:45!"));
    }

    @Test
    public void onesOwnProfileOpensTheThreads() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        openTab(home, "Profile");
        // The profile tab's menu item opens MessageThreadsActivity.
        shadowOf(home).clickMenuItem(R.id.action_view_messages);
        Activity list = next(MessageThreadsActivity.class);
        RecyclerView threads = list.findViewById(R.id.recycler_layout_recycler_view);
        waitFor("the threads", () -> threads.getAdapter().getItemCount() == 2);
    }

    @Test
    public void withNoThreadsTheEmptyViewOffersANewOne() {
        // Adding member 101 to each thread's deleted_by hides every thread from the signed-in
        // member, so the empty view shows.
        for (JsonElement thread : server.list("message_threads")) {
            thread.getAsJsonObject().getAsJsonArray("deleted_by").add(101);
        }
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity list = start(MessageThreadsActivity.newIntent(RuntimeEnvironment.getApplication()));
        View empty = list.findViewById(R.id.no_content_action_button);
        waitFor("the empty view", empty::isShown);

        // The empty view's action starts MessageThreadCreateActivity.
        empty.performClick();
        assertEquals(MessageThreadCreateActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
