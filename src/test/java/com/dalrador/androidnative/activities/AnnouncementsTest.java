/*
 * Works group and community announcements through the app's screens and checks them against the
 * fake server. trailBlazers signs in as the admin account, opens its groups from the drawer and
 * taps the group's row, so both tests begin on that group's page. Creating checks the app's own
 * validation first: a missing title or a blank message draws a toast and no server call is
 * counted. Deleting goes through the row's options sheet and a confirming alert, then the server
 * record and the row are checked in that order.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.views.AnnouncementView;
import com.dalrador.androidnative.views.GroupView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Announcements: a group's, made on its page and listed from its More page, one announcement's
 * page and the community's list.
 */
public class AnnouncementsTest extends AppTest {

    @Test
    public void anAdminAnnouncesOnHerGroupsPageOnceTitleAndMessageAreGiven() {
        Activity detail = trailBlazers();
        // Titles show in upper case on the page; an existing one serves as the load signal.
        waitFor("the page", () -> visibleTexts(detail.getWindow().getDecorView()).contains("TRAIL CLOSURE"));
        detail.findViewById(R.id.group_detail_fab_create_broadcast).performClick();
        Activity create = next(AnnouncementCreateActivity.class);
        // The number of server calls so far, compared later to prove that refused sends never
        // reach the server.
        int calls = server.calls().size();

        // Sending with both fields empty draws the empty-title toast first.
        shadowOf(create).clickMenuItem(R.id.action_send);
        assertEquals(create.getString(R.string.announcement_create_error_title_empty), latestToast());
        ((EditText) create.findViewById(R.id.announcement_create_title_field)).setText("Headlamps required");
        ((EditText) create.findViewById(R.id.announcement_create_message_field)).setText("  ");
        // A message of only two spaces still draws the empty-message toast, so blanks count as no
        // message.
        shadowOf(create).clickMenuItem(R.id.action_send);
        assertEquals(create.getString(R.string.announcement_create_error_message_empty), latestToast());
        // Neither refused send made a call to the server.
        assertEquals(calls, server.calls().size());

        ((EditText) create.findViewById(R.id.announcement_create_message_field)).setText("Every run after dark from now on.");
        shadowOf(create).clickMenuItem(R.id.action_send);
        // The title typed as "Headlamps required" shows in upper case on the group's page once it
        // is saved.
        waitFor("the announcement on the group's page", () -> visibleTexts(detail.getWindow().getDecorView()).contains("HEADLAMPS REQUIRED"));
        // The new record 1004 is tied to group 201.
        assertEquals(201, server.find("announcements", 1004).get("group").getAsInt());
    }

    @Test
    public void aGroupsAnnouncementsListOpensAndItsAdminDeletesOne() {
        Activity detail = trailBlazers();
        // The header's more view may not exist until the page has loaded, so its presence is
        // waited for before clicking it.
        waitFor("the header", () -> detail.findViewById(R.id.group_detail_header_more_view) != null);
        detail.findViewById(R.id.group_detail_header_more_view).performClick();
        Activity more = next(GroupDetailMoreActivity.class);
        more.findViewById(R.id.group_detail_more_announcements_row).performClick();
        Activity list = next(AnnouncementsActivity.class);
        waitFor("the group's announcements", () -> visibleTexts(list.getWindow().getDecorView()).contains("TRAIL CLOSURE"));

        // Taps.row finds the AnnouncementView row that holds the title; its own options button
        // opens the sheet.
        Taps.row(list.getWindow().getDecorView(), "TRAIL CLOSURE", AnnouncementView.class).findViewById(R.id.announcement_content_options).performClick();
        settle();
        // The options sheet is a dialog fragment added under the tag "dialog".
        DialogFragment sheet = (DialogFragment) ((AppCompatActivity) list).getSupportFragmentManager().findFragmentByTag("dialog");
        Screens.tap(sheet.getDialog().getWindow().getDecorView(), list.getString(R.string.action_delete_announcement));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's deletion is waited for first, then the row's removal from the list.
        waitFor("the announcement deleted", Taps.state(server, () -> server.find("announcements", 1003) == null));
        waitFor("the row gone", () -> !visibleTexts(list.getWindow().getDecorView()).contains("TRAIL CLOSURE"));

        // One announcement, as a notification opens it, and the community's list.
        Activity one = start(AnnouncementDetailActivity.newIntent(RuntimeEnvironment.getApplication(), 1002, -1));
        waitFor("the announcement", () -> visibleTexts(one.getWindow().getDecorView()).contains("HOLIDAY SCHEDULE"));
        // Started with no extras, the list shows the community's announcements, including ones the
        // group's list did not show.
        Activity community = start(new Intent(RuntimeEnvironment.getApplication(), AnnouncementsActivity.class));
        waitFor("the community's announcements", () -> visibleTexts(community.getWindow().getDecorView()).contains("CLUB KIT IS HERE"));
        assertTrue(visibleTexts(community.getWindow().getDecorView()).contains("HOLIDAY SCHEDULE"));
    }

    private Activity trailBlazers() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_my_groups_row).performClick();
        Activity mine = next(MemberGroupsActivity.class);
        waitFor("the groups", () -> visibleTexts(mine.getWindow().getDecorView()).contains("Trail Blazers"));
        // Tapping the group's row opens its page, which becomes the starting point of both tests.
        Taps.row(mine.getWindow().getDecorView(), "Trail Blazers", GroupView.class).performClick();
        return next(GroupDetailActivity.class);
    }
}
