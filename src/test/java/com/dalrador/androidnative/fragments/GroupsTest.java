/*
 * Drives the groups screens through the full app against the stub server and checks both what the
 * rows show and what the server's stored groups record. Each test signs in, reaches a group list
 * by tapping, taps a row's icon or a dialog button, then waits for the stored state or the screen
 * to change. The `exploreGroups` method opens the Explore tab's Groups page and waits for its
 * list. The `icon`, `group` and `isMember` helpers find a row's icon by group name and read a
 * group's members, requests and invitations by id.
 */
package com.dalrador.androidnative.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.activities.DirectoryActivity;
import com.dalrador.androidnative.activities.GroupsActivity;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.MemberGroupsActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.GroupView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The group lists and a member's standing in each group, from the Explore tab, More and the
 * drawer.
 */
public class GroupsTest extends AppTest {

    @Test
    public void aMemberJoinsAsksToJoinAndAcceptsAnInvitationFromExplore() {
        // Bob starts out free to join Trail Blazers, able only to ask to join Marathon Training,
        // and invited to Coaches Corner, as the three icons tapped below show.
        View groups = exploreGroups(signIn(BOB, BOB_PASSWORD, HomeActivity.class));

        icon(groups, "Trail Blazers", R.id.group_row_join_icon).performClick();
        // Group 201 is Trail Blazers and member 102 is bob; the wait passes once the stored
        // members list holds his id.
        waitFor("bob in Trail Blazers", Taps.state(server, () -> isMember(201, 102)));

        icon(groups, "Marathon Training", R.id.group_row_request_membership_icon).performClick();
        // Asking to join needs a yes in a dialog before anything is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the pending request", () -> icon(groups, "Marathon Training", R.id.group_row_request_pending_icon).isShown());
        // The serialized requests array of Marathon Training (202) must mention bob's id.
        assertTrue(group(202).getAsJsonArray("requests").toString().contains("102"));
        icon(groups, "Marathon Training", R.id.group_row_request_pending_icon).performClick();
        // Tapping the pending icon only opens a dialog titled with the pending-request string.
        assertTrue(visibleTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
                .contains(RuntimeEnvironment.getApplication().getString(R.string.group_request_pending_dialog_title)));

        icon(groups, "Coaches Corner", R.id.group_row_view_invitation_options_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("bob in Coaches Corner", Taps.state(server, () -> isMember(203, 102)));
        // After accepting, the row no longer offers the invitation options.
        assertFalse(icon(groups, "Coaches Corner", R.id.group_row_view_invitation_options_icon).isShown());
    }

    @Test
    public void declineIsConfirmedBeforeItIsSent() {
        // Carol (member 103) holds an invitation to Sunrise Club (205).
        View groups = exploreGroups(signIn("carol@riverside.example", "blue-lagoon", HomeActivity.class));

        icon(groups, "Sunrise Club", R.id.group_row_view_invitation_options_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets queued main-thread work run so that a wrongly sent decline would show in the stored
        // invitations before the count is checked.
        settle();
        assertEquals(1, group(205).getAsJsonArray("invitations").size());

        // The negative button opened a second dialog, and the latest dialog's positive button now
        // confirms the decline.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the invitation declined", Taps.state(server, () -> group(205).getAsJsonArray("invitations").size() == 0));
        // Declining removes the invitation without adding carol as a member.
        assertFalse(isMember(205, 103));
        assertFalse(icon(groups, "Sunrise Club", R.id.group_row_view_invitation_options_icon).isShown());
    }

    @Test
    public void moreTheDrawerAndAProfileListTheGroupsOfEach() {
        HomeActivity home = (HomeActivity) signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Taps.tab(home, "More");
        Screens.tap(Taps.fragment(home, MoreFragment.class).getView(), "Groups");
        Activity more = next(GroupsActivity.class);
        waitFor("alice's groups", () -> visibleTexts(more.getWindow().getDecorView()).contains("Trail Blazers"));
        assertTrue(visibleTexts(more.getWindow().getDecorView()).contains("My groups"));
        // Alice's list from More leaves out Coaches Corner.
        assertFalse(visibleTexts(more.getWindow().getDecorView()).contains("Coaches Corner"));

        // The drawer is reached through the same home activity, which is still alive behind the
        // groups screen.
        home.findViewById(R.id.left_nav_drawer_my_groups_row).performClick();
        Activity mine = next(MemberGroupsActivity.class);
        waitFor("my groups", () -> visibleTexts(mine.getWindow().getDecorView()).contains("Sunrise Club"));

        // Carol's groups as alice sees them, from the Info tab of carol's profile: carol's private
        // group without alice stays hidden.
        home.findViewById(R.id.more_directory_row).performClick();
        Activity directory = next(DirectoryActivity.class);
        Taps.waitForText(directory.getWindow().getDecorView(), "Carol Chen");
        Screens.tap(directory.getWindow().getDecorView(), "Carol Chen");
        Activity profile = next(ProfileActivity.class);
        ((TabLayout) profile.findViewById(R.id.profile_tab_layout)).getTabAt(2).select();
        waitFor("carol's groups on her profile", () -> profile.findViewById(R.id.profile_info_groups_see_list_view).isShown());
        profile.findViewById(R.id.profile_info_groups_see_list_view).performClick();
        Activity carols = next(MemberGroupsActivity.class);
        waitFor("carol's groups", () -> visibleTexts(carols.getWindow().getDecorView()).contains("Marathon Training"));
        assertTrue(visibleTexts(carols.getWindow().getDecorView()).contains("Trail Blazers"));
        assertFalse(visibleTexts(carols.getWindow().getDecorView()).contains("Coaches Corner"));
    }

    @Test
    public void aListThatFailsAfterTheMemberLeftIsDroppedQuietly() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // Without its groups the server answers the list with an error, once the screen is gone.
        server.state().remove("groups");
        synchronized (server) {
            ActivityController<GroupsActivity> groups = Robolectric.buildActivity(GroupsActivity.class,
                    GroupsActivity.newIntent(RuntimeEnvironment.getApplication())).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            groups.pause().stop().destroy();
        }
        // Waits until the HTTP client has no call left running, so the error answer has come back
        // after the screen was destroyed.
        waitFor("the answer", () -> Request.client.dispatcher().runningCallsCount() == 0);
        // Runs what the late answer posted to the main thread; the test passes if nothing throws.
        settle();
    }

    /** The Groups page of the Explore tab, once its list has loaded. */
    public static View exploreGroups(Activity home) {
        Taps.tab(home, "Explore");
        ExploreFragment explore = Taps.fragment((HomeActivity) home, ExploreFragment.class);
        Screens.tap(explore.getView().findViewById(R.id.explore_tab_layout), "Groups");
        View groups = Taps.fragment((HomeActivity) home, GroupsFragment.class).getView();
        // Trail Blazers is in every test account's list, so its text marks the list as loaded.
        waitFor("the groups", () -> visibleTexts(groups).contains("Trail Blazers"));
        return groups;
    }

    private static View icon(View list, String group, int icon) {
        // Finds the `GroupView` row whose text matches the group name, then the icon inside that
        // row by its view id.
        return Taps.row(list, group, GroupView.class).findViewById(icon);
    }

    private JsonObject group(int id) {
        // Reads the group with this id from the stub server's current data, so the result shows
        // what taps have changed so far.
        return server.find("groups", id);
    }

    private boolean isMember(int group, int member) {
        // Walks the group's members and compares each entry's integer `id` with the member. It
        // returns true on the first match and false when none match, including when the list is
        // empty.
        for (JsonElement entry : group(group).getAsJsonArray("members")) {
            if (entry.getAsJsonObject().get("id").getAsInt() == member) {
                return true;
            }
        }
        return false;
    }
}
