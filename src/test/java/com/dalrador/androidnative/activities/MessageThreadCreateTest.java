/*
 * Walks the new-thread screen as Alice. pick types a query into the recipient token field, waits
 * for the name in the search popup and taps its row, and the checks read the query parameters the
 * stub server recorded for the search and send calls. The full test also attaches a drive file by
 * handing DriveActivity's result back to the create screen with Screens.deliver, then sends and
 * follows the new thread into its details screen and the inbox list. The other tests cover the
 * refusals made before any send and the key handling of the query field.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.fragments.MessageThreadsTest;
import com.dalrador.androidnative.views.MessageThreadTokenEditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import stubs.api.ApiServer;

/**
 * A new message thread: recipients picked from the member search, a file from one's drive, and the
 * checks before sending.
 */
public class MessageThreadCreateTest extends AppTest {

    @Test
    public void aNewThreadWithMembersFromTheSearchOpensAndTopsTheList() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // The inbox list is kept to check later that the new thread is placed first.
        RecyclerView threads = MessageThreadsTest.openInboxThreads(home);
        home.findViewById(R.id.message_threads_list_fab).performClick();
        Activity create = next(MessageThreadCreateActivity.class);

        MessageThreadTokenEditText recipients = create.findViewById(R.id.message_thread_create_token_edit_text);
        pick(recipients, "car", "Carol Chen");
        pick(recipients, "bo", "Bob Rivera");
        // reduce keeps only the last search call, the one for bo, which excludes 103 (Carol,
        // already picked) and then 101.
        assertEquals("103,101", server.calls().stream().filter(call -> call.path.equals("community/search/"))
                .reduce((first, second) -> second).get().param("exclude_membership_ids"));
        assertEquals(2, recipients.getTokens().size());
        ((EditText) create.findViewById(R.id.message_thread_create_body_edit_text)).setText("Pacing plan for March?");
        create.findViewById(R.id.message_thread_create_drive_attachment_icon).performClick();
        Activity drive = next(DriveActivity.class);
        Taps.waitForText(drive.getWindow().getDecorView(), "Training plan.pdf");
        Screens.tap(drive.getWindow().getDecorView(), "Training plan.pdf");
        // Screens.deliver hands the drive screen's result back to the create screen, attaching
        // Training plan.pdf.
        Screens.deliver(create, drive);
        shadowOf(create).clickMenuItem(R.id.action_send);

        Activity thread = next(MessageThreadDetailsActivity.class);
        waitFor("the first message", () -> visibleTexts(thread.getWindow().getDecorView()).contains("Pacing plan for March?"));
        waitFor("its file", () -> visibleTexts(thread.getWindow().getDecorView()).contains("Training plan.pdf"));
        // The list grows to 3 threads, with the new one at child 0.
        waitFor("the new thread atop the list", () -> threads.getAdapter().getItemCount() == 3
                && visibleTexts(threads.getChildAt(0)).contains("Pacing plan for March?"));
        // recipient_ids holds the members in the order they were picked: Carol 103, then Bob 102.
        assertEquals("103,102", call("messages/threads/messages/create/").param("recipient_ids"));
    }

    @Test
    public void noTextAndNoFileOrNoRecipientIsRefused() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity create = start(MessageThreadCreateActivity.newIntent(RuntimeEnvironment.getApplication()));

        shadowOf(create).clickMenuItem(R.id.action_send);
        // With no text and no file, the message is refused first; only once text is present is the
        // missing recipient reported.
        assertEquals(create.getString(R.string.error_message_thread_create_message_required), latestToast());
        ((EditText) create.findViewById(R.id.message_thread_create_body_edit_text)).setText("Anyone for a run?");
        shadowOf(create).clickMenuItem(R.id.action_send);
        assertEquals(create.getString(R.string.error_message_thread_create_recipients_required), latestToast());
        settle();
        // Neither refused send reaches the server, checked after settle.
        assertTrue(server.calls().stream().noneMatch(call -> call.path.equals("messages/threads/messages/create/")));
    }

    @Test
    public void keysTypeAndDeleteTheQueryAndABackspaceOnAnEmptyQueryRemovesTheLastMember() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Activity create = start(MessageThreadCreateActivity.newIntent(RuntimeEnvironment.getApplication()));
        MessageThreadTokenEditText recipients = create.findViewById(R.id.message_thread_create_token_edit_text);
        pick(recipients, "car", "Carol Chen");
        EditText query = recipients.getEditText();
        // The query is emptied after the pick so the key events below start from an empty field
        // with one token.
        query.setText("");

        // B and O type bo and DEL then removes the o, leaving b with Carol's token kept.
        for (int key : new int[] {KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_DEL}) {
            query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals("b", query.getText().toString());
        assertEquals(1, recipients.getTokens().size());

        // The first DEL removes b; the second, on an empty query, removes the last token, Carol,
        // leaving none.
        for (int i = 0; i < 2; i++) {
            query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            query.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }
        assertEquals("", query.getText().toString());
        assertEquals(0, recipients.getTokens().size());
    }

    /** Types a query into the recipients field and picks the member of that name from the results. */
    private static void pick(MessageThreadTokenEditText recipients, String query, String name) {
        recipients.getEditText().setText(query);
        ArrayList<View> found = new ArrayList<>();
        // found is cleared on every check so a match from an earlier check does not count, and the
        // popup is searched only while it shows.
        waitFor(name + " in the results", () -> {
            found.clear();
            if (popup() != null && popup().isShowing()) {
                popup().getContentView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
            }
            return !found.isEmpty();
        });
        ((View) found.get(0).getParent()).performClick();
    }

    private ApiServer.Call call(String path) {
        // Returns the first recorded call to the path; get throws if there is none.
        return server.calls().stream().filter(call -> call.path.equals(path)).findFirst().get();
    }

    private static PopupWindow popup() {
        // Robolectric's record of the most recent popup window, which holds the member search
        // results.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
