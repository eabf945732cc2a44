/*
 * Opens the options of a message thread or a single message, picks an option from the sheet the
 * activity shows, and checks the result. The results checked are the participants screen and its
 * link to a profile, a thread deleted from the inbox, and a message deleted only when it is the
 * member's own. pickOption is used by every test and ends with settle, so the work started by the
 * chosen option has run before the next check.
 */
package com.dalrador.androidnative.views.contentoptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.MessageThreadDetailsActivity;
import com.dalrador.androidnative.activities.MessageThreadParticipantsActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.fragments.MessageThreadsTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The options of a thread (its participants, deleting it) and of a message (deleting it).
 */
public class MessageContentOptionsTest extends AppTest {

    /** Picks the option of the options sheet that the activity shows. */
    private static void pickOption(Activity activity, String option) {
        // The sheet is shown as a fragment tagged dialog and is added after the click, so it is
        // waited for.
        waitFor("the options", () -> ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment sheet = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the option, ignoring case, and
        // the first match is used.
        sheet.getDialog().getWindow().getDecorView().findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // The matched view may be a label without a listener; the loop climbs to the nearest
        // ancestor that has one, which is the row that takes the click.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    @Test
    public void aThreadsParticipantsShowAndItCanBeDeleted() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // The inbox thread list is opened through the helper that MessageThreadsTest provides.
        RecyclerView threads = MessageThreadsTest.openInboxThreads(home);

        // The more button of the first thread opens its options sheet.
        threads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_thread_more_content_options).performClick();
        pickOption(home, "View participants");
        Activity participants = next(MessageThreadParticipantsActivity.class);
        ViewGroup rows = participants.findViewById(R.id.message_thread_participants_container);
        // The container holds one row per participant.
        assertEquals(2, rows.getChildCount());
        assertTrue(visibleTexts(rows).containsAll(Arrays.asList("Bob Rivera", "Carol Chen")));
        rows.getChildAt(1).performClick();
        // Tapping a participant starts ProfileActivity; its intent is read from the application's
        // started-activity queue rather than by running the activity.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The membership travels as JSON text, so a substring check on its id identifies which
        // member was tapped.
        assertTrue(profile.getStringExtra("membership").contains("\"id\":103"));

        threads.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_thread_more_content_options).performClick();
        pickOption(home, "Delete conversation");
        // A toast confirms the deletion, and the list shrinks afterwards.
        waitFor("the deletion", () -> home.getString(R.string.message_thread_deleted_toast).equals(latestToast()));
        waitFor("the list without it", () -> threads.getAdapter().getItemCount() == 1);
        assertFalse(visibleTexts(threads).contains("Me too, 6 pm at the park gate?"));
    }

    @Test
    public void oneCanDeleteOnesOwnMessageButNotAnothers() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // The thread id is passed as a string.
        Activity thread = start(MessageThreadDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), "2"));
        RecyclerView messages = thread.findViewById(R.id.message_thread_details_recycler_view);
        // Waiting for all 3 messages makes sure the adapter positions used below exist.
        waitFor("the thread", () -> messages.getAdapter().getItemCount() == 3);

        // The test treats position 2 as another member's message, so deleting it is refused with
        // an error toast and the count stays at 3.
        messages.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.message_view_content_options).performClick();
        pickOption(thread, "Delete message");
        waitFor("the refusal", () -> thread.getString(R.string.message_deleted_error_toast).equals(latestToast()));
        assertEquals(3, messages.getAdapter().getItemCount());

        // The test treats position 0 as the member's own message, so deleting it succeeds and the
        // list drops to 2.
        messages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.message_view_content_options).performClick();
        pickOption(thread, "Delete message");
        waitFor("the deletion", () -> messages.getAdapter().getItemCount() == 2);
        assertFalse(visibleTexts(messages).contains("Who's up for hill repeats on Wednesday?"));
    }
}
