/*
 * Reaches check-ins the way a member does, from the home screen's More tab, and checks both who
 * may see them and what the options sheet offers. checkinsFromMore switches tabs, taps the
 * Check-ins entry inside the More fragment and waits for a known place name. options finds a
 * check-in row by its author, clicks its options button and taps a named choice in the sheet
 * tagged "dialog". Deletions and reports are confirmed with the latest alert's positive button,
 * then checked on the server and on screen.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.fragments.MoreFragment;
import com.dalrador.androidnative.views.CheckinView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Check-ins from More: the list, a check-in's page, deleting one's own and reporting; a member's
 * check-ins from the profile.
 */
public class CheckinsTest extends AppTest {

    @Test
    public void aMemberOpensACheckinAndDeletesTheirOwn() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        Activity checkins = checkinsFromMore(home);
        assertFalse("a group's check-in shows to its members only", visibleTexts(checkins.getWindow().getDecorView()).contains("Carol Chen"));
        assertFalse("no options on others' check-ins for a member",
                Taps.row(checkins.getWindow().getDecorView(), "Alice Walker", CheckinView.class)
                        .findViewById(R.id.checkin_content_options_image_view).isShown());

        // Tapping the author's name opens that check-in's page, which must show its text and
        // address.
        Screens.tap(checkins.getWindow().getDecorView(), "Bob Rivera");
        Activity detail = next(CheckinDetailActivity.class);
        waitFor("the check-in", () -> visibleTexts(detail.getWindow().getDecorView()).contains("At the boathouse for the long run."));
        assertTrue(visibleTexts(detail.getWindow().getDecorView()).contains("1 River Road, Riverside"));

        // The options are opened on the list activity, which still holds its rows while the detail
        // page was opened.
        options(checkins, "Bob Rivera", "Delete check-in");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's deletion of check-in 501 is waited for first, then the row's removal from
        // the list.
        waitFor("the check-in deleted", Taps.state(server, () -> server.find("checkins", 501) == null));
        waitFor("the row gone", () -> !visibleTexts(checkins.getWindow().getDecorView()).contains("Bob Rivera"));
    }

    @Test
    public void anAdminReportsACheckinAndSeesHerOwnOnHerProfile() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity checkins = checkinsFromMore(home);
        // The admin account may report a member's check-in; the stored flag records the type
        // posts.
        options(checkins, "Bob Rivera", "Report check-in");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the report", () -> checkins.getString(R.string.content_options_checkin_reported_toast).equals(latestToast()));
        assertEquals("posts", server.state().getAsJsonArray("flags").get(0).getAsJsonObject().get("type").getAsString());

        // The member's own check-ins open from the profile's More view rather than from the home
        // More tab.
        Screens.tap(Taps.profileMore(home), "Check-ins");
        Activity mine = next(MembershipCheckinsActivity.class);
        // Only this account's check-ins are listed there, so the other member's name must be
        // absent.
        Taps.waitForText(mine.getWindow().getDecorView(), "Quarry Trailhead");
        assertFalse(visibleTexts(mine.getWindow().getDecorView()).contains("Bob Rivera"));
    }

    private static Activity checkinsFromMore(Activity home) {
        // The More tab must be selected before its fragment's view holds the Check-ins entry.
        Taps.tab(home, "More");
        Screens.tap(Taps.fragment((HomeActivity) home, MoreFragment.class).getView(), "Check-ins");
        Activity checkins = next(CheckinsActivity.class);
        waitFor("the check-ins", () -> visibleTexts(checkins.getWindow().getDecorView()).contains("Riverside Boathouse"));
        return checkins;
    }

    /** Opens the check-in's options and taps one. */
    private static void options(Activity list, String author, String option) {
        // Finds the CheckinView row holding the author's name and clicks the options button inside
        // it.
        Taps.row(list.getWindow().getDecorView(), author, CheckinView.class).findViewById(R.id.checkin_content_options_image_view).performClick();
        // settle lets the sheet fragment attach before it is looked up by its tag.
        settle();
        DialogFragment sheet = (DialogFragment) ((AppCompatActivity) list).getSupportFragmentManager().findFragmentByTag("dialog");
        View options = sheet.getDialog().getWindow().getDecorView();
        Screens.tap(options, option);
    }
}
