/*
 * Exercises the event screens reached from Explore's Events tab, checking results both on screen
 * and in the test server's event records 401 and 402. Most tests go through `exploreEvents`, which
 * switches to Explore, picks its Events tab and waits until the list shows "Riverside 10K". One
 * test instead removes event 401 from the server and starts `EventDetailsActivity` directly with
 * an intent. Menu actions are fired with `shadowOf(...).clickMenuItem`, confirmation dialogs are
 * answered through `ShadowAlertDialog`'s latest dialog, and server changes are awaited with
 * `Taps.state`.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.fragments.EventsFragment;
import com.dalrador.androidnative.fragments.ExploreFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Events from the Explore tab: an event's page, attending, its attendees, sharing, reporting and
 * deleting; a member's events.
 */
public class EventsTest extends AppTest {

    @Test
    public void aMemberAttendsAnEventSeesItsAttendeesSharesAndReportsIt() {
        View events = exploreEvents(signIn(BOB, BOB_PASSWORD, HomeActivity.class));
        // The check runs right after the list shows "Riverside 10K", so a group event leaking into
        // Bob's list would already be visible.
        assertFalse("a group's event shows to its members only", visibleTexts(events).contains("Trail clean-up day"));
        Screens.tap(events, "Riverside 10K");
        Activity event = next(EventDetailsActivity.class);
        // "2 attending" confirms the event loaded along with its attendee count before the toggle
        // is used.
        waitFor("the event", () -> visibleTexts(event.getWindow().getDecorView()).contains("2 attending"));

        // The first tap must add 102 to event 401's attendees on the server and switch the button
        // label to the unattend string.
        event.findViewById(R.id.event_details_attend_toggle_button).performClick();
        waitFor("bob attending", Taps.state(server, () -> server.find("events", 401).get("attendees").toString().contains("102")));
        // Waiting for the label between taps keeps the second tap from reaching the button before
        // it shows the attending state.
        Taps.waitForText(event.findViewById(R.id.event_details_attend_toggle_button), event.getString(R.string.event_view_unattend_button));
        event.findViewById(R.id.event_details_attend_toggle_button).performClick();
        waitFor("bob not attending", Taps.state(server, () -> !server.find("events", 401).get("attendees").toString().contains("102")));

        // The attending container opens the attendee list, which must name both Carol Chen and
        // Alice Walker.
        event.findViewById(R.id.event_details_attending_container).performClick();
        Activity attendees = next(MembershipListActivity.class);
        waitFor("the attendees", () -> visibleTexts(attendees.getWindow().getDecorView()).contains("Carol Chen"));
        assertTrue(visibleTexts(attendees.getWindow().getDecorView()).contains("Alice Walker"));

        shadowOf(event).clickMenuItem(R.id.action_event_report);
        // Reporting succeeds only when the report toast text becomes the latest toast.
        waitFor("the report", () -> event.getString(R.string.content_options_event_reported_toast).equals(latestToast()));

        // Bob is not the event's host; after he confirms the delete, the server refuses and a
        // dialog with the forbidden title appears.
        shadowOf(event).clickMenuItem(R.id.action_event_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The null check comes first, because no dialog may exist until the refusal arrives.
        waitFor("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains(event.getString(R.string.error_request_forbidden_title)));
        // The refused delete must leave the details screen open.
        assertFalse(event.isFinishing());

        // Sharing opens `ShareContentActivity`; its share action must add a post whose JSON
        // contains the event's name to the server state.
        shadowOf(event).clickMenuItem(R.id.action_event_share);
        Activity share = next(ShareContentActivity.class);
        shadowOf(share).clickMenuItem(R.id.action_share);
        waitFor("the shared event in the feed", Taps.state(server, () -> server.state().getAsJsonArray("posts").toString().contains("Riverside 10K")));
    }

    @Test
    public void itsHostDeletesAnEventAndTheGroupsOwnerAnEventOfTheGroup() {
        View events = exploreEvents(signIn(ALICE, ALICE_PASSWORD, HomeActivity.class));
        Screens.tap(events, "Riverside 10K");
        Activity event = next(EventDetailsActivity.class);
        waitFor("the event", () -> visibleTexts(event.getWindow().getDecorView()).contains("Riverside 10K"));
        // For the host, the attend toggle is not shown at all.
        assertFalse("the host doesn't attend her own event", event.findViewById(R.id.event_details_attend_toggle_button).isShown());

        shadowOf(event).clickMenuItem(R.id.action_event_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // A successful delete closes the screen, shows the deleted toast and removes 401 from the
        // server.
        waitFor("the event deleted", () -> event.isFinishing());
        assertEquals(event.getString(R.string.event_deleted_toast), latestToast());
        assertNull(server.find("events", 401));

        // Carol's event in Trail Blazers, which alice owns.
        Screens.tap(events, "Trail clean-up day");
        // The same events list from before the delete is reused to open the group's event.
        Activity groupEvent = next(EventDetailsActivity.class);
        waitFor("the group's event", () -> visibleTexts(groupEvent.getWindow().getDecorView()).contains("Trail clean-up day"));
        shadowOf(groupEvent).clickMenuItem(R.id.action_event_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the group's event deleted", () -> groupEvent.isFinishing());
        // Removing 402 shows that the owner of the event's group may delete an event she does not
        // host.
        assertNull(server.find("events", 402));
    }

    @Test
    public void anEventDeletedSinceItsNotificationTakesAReportTap() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // 401 is removed after sign-in, so the details request made next fails.
        server.list("events").remove(server.find("events", 401));
        // Starts the details screen directly for 401, as opening it from a notification would.
        Activity event = start(EventDetailsActivity.newIntent(org.robolectric.RuntimeEnvironment.getApplication(), 401, -1, false));
        waitFor("the failure", () -> event.getString(R.string.event_details_onfailure_message).equals(latestToast()));
        // After the failed load, the report action must not report: once pending work settles, the
        // latest toast is still the failure message.
        shadowOf(event).clickMenuItem(R.id.action_event_report);
        settle();
        assertEquals(event.getString(R.string.event_details_onfailure_message), latestToast());
    }

    @Test
    public void aMembersEventsAreTheOnesTheyHostOrAttend() {
        Activity home = signIn("carol@riverside.example", "blue-lagoon", HomeActivity.class);
        // The "Events" row on the profile's More page opens the member's own events.
        Screens.tap(Taps.profileMore(home), "Events");
        Activity mine = next(MembershipEventsActivity.class);
        Taps.waitForText(mine.getWindow().getDecorView(), "Trail clean-up day");
        assertTrue(visibleTexts(mine.getWindow().getDecorView()).contains("Riverside 10K"));
        // "Committee meeting" must be absent, since Carol neither hosts nor attends it.
        assertFalse(visibleTexts(mine.getWindow().getDecorView()).contains("Committee meeting"));
    }

    /** Opens Explore's events and waits for the list. */
    private static View exploreEvents(Activity home) {
        Taps.tab(home, "Explore");
        // The tab layout lives in `ExploreFragment`'s view, so the fragment is looked up after
        // switching to the Explore tab.
        Screens.tap(Taps.fragment((HomeActivity) home, ExploreFragment.class).getView().findViewById(R.id.explore_tab_layout), "Events");
        View events = Taps.fragment((HomeActivity) home, EventsFragment.class).getView();
        waitFor("the events", () -> visibleTexts(events).contains("Riverside 10K"));
        return events;
    }
}
