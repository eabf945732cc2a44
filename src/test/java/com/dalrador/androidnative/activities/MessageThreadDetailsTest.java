/*
 * Exercises MessageThreadDetailsActivity as Alice, entering from the inbox list that
 * MessageThreadsTest.openInboxThreads opens, and checks both the screen and the requests the
 * ApiServer recorded. The history loads in pages. Sending goes to the create endpoint with body,
 * file_key and thread_id parameters, and a message pushed through MessagesApi.send shows up
 * without a reload. Inbox position 1 is thread 1 and position 0 is thread 2, as the request paths
 * and the sent thread_id show.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.fragments.MessageThreadsTest;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

import stubs.api.ApiServer;
import stubs.api.MessagesApi;

/**
 * A message thread: its history page by page, sending a text and a drive file, and messages from
 * others arriving through the messaging socket.
 */
public class MessageThreadDetailsTest extends AppTest {

    /**
     * Returns the recorded calls whose path equals the given one exactly, keeping the order in
     * which the server recorded them.
     */
    private List<ApiServer.Call> calls(String path) {
        return server.calls().stream().filter(call -> call.path.equals(path)).collect(Collectors.toList());
    }

    @Test
    public void aThreadOpensFromTheInboxReadsBackAndSendsAndReceives() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        RecyclerView threads = MessageThreadsTest.openInboxThreads(home);
        threads.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity thread = next(MessageThreadDetailsActivity.class);
        RecyclerView messages = thread.findViewById(R.id.message_thread_details_recycler_view);

        // The newest 20 first; the page before them ends the history with its 5 messages.
        waitFor("both pages", () -> messages.getAdapter().getItemCount() == 25);
        // Lets pending work finish, so that a third page request, if one were made, would be
        // counted below.
        settle();
        List<ApiServer.Call> pages = calls("messages/threads/1/");
        assertEquals(2, pages.size());
        // The second request asks for messages before the timestamp of entry 5 in the server's
        // message list.
        assertEquals(server.list("messages").get(5).getAsJsonObject().get("timestamp").getAsString(), pages.get(1).param("before"));

        ((EditText) thread.findViewById(R.id.message_thread_details_comment_edit_text)).setText(" On my way ");
        // The text was entered with spaces around it, and both the shown message and the sent body
        // are expected trimmed to On my way.
        thread.findViewById(R.id.message_thread_details_comment_send_icon).performClick();
        waitFor("the sent message", () -> visibleTexts(messages).contains("On my way"));
        assertEquals("On my way", calls("messages/threads/messages/create/").get(0).param("body"));

        MessagesApi.send(server, 102, "1", "Running late");
        waitFor("bob's message", () -> visibleTexts(messages).contains("Running late"));
        // The 25 loaded messages, plus the one sent and the one received, make 27.
        assertEquals(27, messages.getAdapter().getItemCount());
        // The inbox list from Home is still alive and updates its preview line from the same
        // incoming message.
        waitFor("the list's preview", () -> visibleTexts(threads).contains("Running late"));
    }

    @Test
    public void aThreadWithNoMessagesLeftOpensUncovered() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        RecyclerView threads = MessageThreadsTest.openInboxThreads(home);
        // Its messages were deleted since the inbox loaded.
        synchronized (server) {
            // Uses the iterator's own remove to drop thread 2's messages from the list in place,
            // which avoids a ConcurrentModificationException. The loop runs while holding the lock
            // on the server object.
            java.util.Iterator<com.google.gson.JsonElement> messages = server.list("messages").iterator();
            while (messages.hasNext()) {
                if (messages.next().getAsJsonObject().get("thread").getAsString().equals("2")) {
                    messages.remove();
                }
            }
        }
        threads.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity thread = next(MessageThreadDetailsActivity.class);
        waitFor("the history", () -> calls("messages/threads/2/").size() == 1);
        settle();
        // An empty history must still leave the overlay loader hidden.
        assertFalse(thread.findViewById(R.id.message_thread_details_overlay_loader).isShown());
    }

    @Test
    public void aBlankMessageIsNotSentButAFileAloneIs() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        MessageThreadsTest.openInboxThreads(home).findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity thread = next(MessageThreadDetailsActivity.class);
        RecyclerView messages = thread.findViewById(R.id.message_thread_details_recycler_view);
        waitFor("the thread", () -> messages.getAdapter().getItemCount() == 3);

        ((EditText) thread.findViewById(R.id.message_thread_details_comment_edit_text)).setText("   ");
        thread.findViewById(R.id.message_thread_details_comment_send_icon).performClick();
        settle();
        // Three spaces count as blank, so no create request is made.
        assertTrue(calls("messages/threads/messages/create/").isEmpty());

        // One's own file, picked in one's drive.
        thread.findViewById(R.id.message_thread_details_comment_camera_icon).performClick();
        Activity drive = next(DriveActivity.class);
        Taps.waitForText(drive.getWindow().getDecorView(), "Training plan.pdf");
        Screens.tap(drive.getWindow().getDecorView(), "Training plan.pdf");
        // Hands the drive's result back to the thread screen, which then shows the picked file's
        // name before anything is sent.
        Screens.deliver(thread, drive);
        assertTrue(visibleTexts(thread.getWindow().getDecorView()).contains("Training plan.pdf"));
        thread.findViewById(R.id.message_thread_details_comment_send_icon).performClick();

        waitFor("the file message", () -> messages.getAdapter().getItemCount() == 4);
        ApiServer.Call sent = calls("messages/threads/messages/create/").get(0);
        // A file alone is sent with an empty body, the signed key of file 401 and thread 2's id.
        assertEquals("", sent.param("body"));
        assertEquals(server.find("files", 401).get("file_key_signed").getAsString(), sent.param("file_key"));
        assertEquals("2", sent.param("thread_id"));
        // The member scrolls down to the newest message.
        messages.scrollToPosition(3);
        // Scrolling to position 3 binds the fourth row, the file message, so its file name can be
        // found among the visible texts.
        waitFor("the file in the message", () -> visibleTexts(messages).contains("Training plan.pdf"));
    }
}
