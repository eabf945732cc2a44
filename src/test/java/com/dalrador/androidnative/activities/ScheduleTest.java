/*
 * Drives scheduling through the composer's schedule tab and the scheduled-posts list, checking
 * both what the screens show and what the test server stored. The first test picks a time zone,
 * sees a time already past refused, then picks a date one year ahead and creates the post. The
 * second edits and then cancels a post the server already holds under id 1. option chooses an
 * entry by its title from the options sheet that a row's options icon opens, settling before and
 * after so the sheet is showing and its action has run.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.find;
import static com.dalrador.androidnative.FeedScreens.menu;
import static com.dalrador.androidnative.FeedScreens.string;
import static com.dalrador.androidnative.FeedScreens.text;
import static com.dalrador.androidnative.FeedScreens.type;
import static com.dalrador.androidnative.Screens.ancestor;
import static com.dalrador.androidnative.Screens.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ScheduledPostView;
import com.dalrador.androidnative.views.TimezoneView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Scheduling a post from the composer, and the list of scheduled posts with its edit and cancel
 * options.
 */
public class ScheduleTest extends AppTest {
    /**
     * Index of the schedule tab in the composer's tab row, as passed to PostModalTest.tab.
     */
    private static final int SCHEDULE_TAB = 3;

    @Test
    public void aMemberSchedulesAPostInAnotherTimeZone() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        AppCompatActivity modal = PostModalTest.openComposer(home);
        type(PostModalTest.body(modal), "Race day reminder");
        PostModalTest.tab(modal, SCHEDULE_TAB);
        AppCompatActivity schedule = (AppCompatActivity) next(ScheduleCreateActivity.class);
        ((SwitchCompat) schedule.findViewById(R.id.schedule_create_section_schedule_switch)).setChecked(true);

        // Opens the time zone picker; its result reaches the schedule screen through deliver
        // below.
        schedule.findViewById(R.id.schedule_create_section_timezone_row).performClick();
        Activity zones = next(TimezonePickerDialogActivity.class);
        RecyclerView list = zones.findViewById(R.id.timezone_select_view);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // the list is scrolled to the top and the wait holds until row 0 has a holder to click.
        list.scrollToPosition(0);
        waitFor("the time zones", () -> find(list, TimezoneView.class) != null && list.findViewHolderForAdapterPosition(0) != null);
        // Row 0 is the zone whose raw offset is later checked to be 14 hours, that is 14 × 3600000
        // = 50400000 ms.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        deliver(schedule, zones);

        // Now's next hour is already past in the easternmost time zone.
        menu(schedule, R.id.action_update);
        // The save is refused with a toast and the screen stays open.
        assertEquals(string(R.string.post_modal_error_networks_invalid), latestToast());
        assertFalse(schedule.isFinishing());

        schedule.findViewById(R.id.schedule_create_section_date_row).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picked date is today's day and month one year ahead, which lies in the future in
        // every zone; the stored datetime is checked only to start with that year.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        date.updateDate(nextYear.get(Calendar.YEAR), nextYear.get(Calendar.MONTH), nextYear.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        menu(schedule, R.id.action_update);
        // The schedule screen's result returns to the composer, whose create action then opens the
        // scheduled-posts list.
        deliver(modal, schedule);

        menu(modal, R.id.action_create_post);
        Activity scheduled = next(ScheduledPostsActivity.class);
        // The new post is expected under id 2 on the server.
        JsonObject stored = server.find("scheduled_posts", 2);
        assertEquals("Race day reminder", stored.get("text").getAsString());
        assertEquals(14 * 3600000, TimeZone.getTimeZone(stored.get("timezone").getAsString()).getRawOffset());
        assertTrue(stored.get("datetime").getAsString().startsWith(String.valueOf(nextYear.get(Calendar.YEAR))));
        // Both the new post and the one already scheduled must be shown in the list.
        waitFor("the scheduled posts", () -> text(scheduled.getWindow().getDecorView(), "Race day reminder") != null
                && text(scheduled.getWindow().getDecorView(), "Reminder: club photo day") != null);
    }

    @Test
    public void aScheduledPostIsEditedThenCanceled() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // The list is started directly after sign-in rather than reached through the composer.
        Activity scheduled = start(ScheduledPostsActivity.newIntent(RuntimeEnvironment.getApplication()));
        waitFor("the scheduled post", () -> text(scheduled.getWindow().getDecorView(), "Reminder: club photo day") != null);
        // ancestor climbs from the matched text to its ScheduledPostView row, so that row's own
        // options icon is clicked.
        View row = ancestor(text(scheduled.getWindow().getDecorView(), "Reminder: club photo day"), ScheduledPostView.class);

        row.findViewById(R.id.scheduled_post_content_options_icon).performClick();
        option(string(R.string.action_edit_post));
        AppCompatActivity editor = (AppCompatActivity) next(PostModalActivity.class);
        PostModalTest.body(editor).setText("Reminder: club photo day moved to Sunday");
        menu(editor, R.id.action_edit_post);
        waitFor("the edit", editor::isFinishing);
        assertEquals("Reminder: club photo day moved to Sunday", server.find("scheduled_posts", 1).get("text").getAsString());
        // Changing the text leaves the stored datetime as it was.
        assertEquals("2027-01-05 09:00:00", server.find("scheduled_posts", 1).get("datetime").getAsString());
        waitFor("the edited row", () -> text(scheduled.getWindow().getDecorView(), "Reminder: club photo day moved to Sunday") != null);

        // The row is looked up again rather than reusing the earlier view.
        ancestor(text(scheduled.getWindow().getDecorView(), "Reminder: club photo day"), ScheduledPostView.class)
                .findViewById(R.id.scheduled_post_content_options_icon).performClick();
        option(string(R.string.action_cancel_post));
        // Cancelling asks for confirmation; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the row to go", () -> text(scheduled.getWindow().getDecorView(), "Reminder: club photo day") == null);
        // The post is gone from the server, and the list shows its empty-state title, since it
        // held only this post.
        assertNull(server.find("scheduled_posts", 1));
        assertTrue(text(scheduled.getWindow().getDecorView(), string(R.string.scheduled_posts_no_content_title)) != null);
    }

    /** Chooses an option of the options sheet that shows. */
    static void option(String title) {
        // Settling first lets the sheet finish opening before its rows are searched.
        settle();
        // The sheet is taken to be the latest dialog, and the click goes to the ContentOptionView
        // row containing the title.
        ancestor(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title), ContentOptionView.class).performClick();
        // Settling again lets the chosen action run before the caller goes on.
        settle();
    }
}
