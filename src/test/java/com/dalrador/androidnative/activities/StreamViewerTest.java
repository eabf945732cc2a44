/*
 * Runs the stream viewer as Carol against the stub server, where Alice already watches stream 1,
 * so the count reads "2 viewers" once Carol joins. Tests reach the viewer from the home pager's
 * streams page or start it directly, and treat that count as the sign that the chat has joined.
 * They then check sending a trimmed message, ignoring a blank one, the disabled input without chat
 * permission, the alert when Alice terminates the stream through OtherMember, and the viewer
 * closing on a stream that won't load or play.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.Screens.alertTitle;
import static com.dalrador.androidnative.Screens.tap;
import static com.dalrador.androidnative.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.OtherMember;
import com.dalrador.androidnative.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Watching a live stream: the player, the chat, the viewers and the end of the stream.
 */
public class StreamViewerTest extends AppTest {
    /**
     * Carol watches here because Alice is the viewer already counted and the member who terminates
     * stream 1.
     */
    private static final String CAROL = "carol@riverside.example";
    private static final String CAROL_PASSWORD = "blue-lagoon";

    @Test
    public void aViewerWatchesChatsAndSeesWhoIsWatching() {
        HomeActivity home = (HomeActivity) signIn(CAROL, CAROL_PASSWORD, HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        // Page 1 of the home pager holds the streams list.
        waitFor("the streams", () -> withText(home.getWindow().getDecorView(), "Morning tempo run") != null);
        tap(home.getWindow().getDecorView(), "Morning tempo run");

        Activity viewer = next(StreamViewerActivity.class);
        View screen = viewer.getWindow().getDecorView();
        TextView count = (TextView) viewer.findViewById(R.id.stream_viewer_info_viewer_count_text);
        // The count reaching 2 shows Carol was added beside Alice.
        waitFor("Carol to be counted with Alice", () -> "2 viewers".contentEquals(count.getText()));
        assertTrue(viewer.findViewById(R.id.stream_viewer_simple_exo_player_view).isShown());

        ((EditText) viewer.findViewById(R.id.stream_viewer_chat_edit_text)).setText("  Great pace, Bob!  ");
        // The text has spaces on both ends; the chat must show it trimmed, and the box must be
        // emptied once it is sent.
        viewer.findViewById(R.id.stream_viewer_chat_send_icon).performClick();
        waitFor("the message in the chat", () -> withText(screen, "Great pace, Bob!") != null);
        assertEquals("", ((EditText) viewer.findViewById(R.id.stream_viewer_chat_edit_text)).getText().toString());

        // Tapping the count opens the viewers' bottom sheet, which must list both members.
        count.performClick();
        waitFor("the viewers", () -> withText(viewer.findViewById(R.id.stream_viewer_viewer_list_bottom_sheet), "Alice Walker") != null);
        assertTrue(visibleTexts(viewer.findViewById(R.id.stream_viewer_viewer_list_bottom_sheet)).contains("Carol Chen"));
    }

    @Test
    public void aBlankMessageIsNotSent() {
        signIn(CAROL, CAROL_PASSWORD, HomeActivity.class);
        Activity viewer = start(StreamViewerActivity.newIntent(RuntimeEnvironment.getApplication(), 1, -1, false));
        TextView count = (TextView) viewer.findViewById(R.id.stream_viewer_info_viewer_count_text);
        waitFor("the chat to join", () -> "2 viewers".contentEquals(count.getText()));

        EditText input = (EditText) viewer.findViewById(R.id.stream_viewer_chat_edit_text);
        input.setText("   ");
        // A message of only spaces is neither sent nor cleared: the box keeps it and stream 1's
        // chat on the server stays empty.
        viewer.findViewById(R.id.stream_viewer_chat_send_icon).performClick();
        settle();

        assertEquals("   ", input.getText().toString());
        assertEquals(0, server.find("streams", 1).getAsJsonArray("chat").size());
    }

    @Test
    public void aViewerWithoutChatPermissionCannotTypeBesideALandscapeVideo() {
        // Changed before sign-in, so every later read of the member permissions sees chat writing
        // off.
        server.state().getAsJsonObject("permissions").getAsJsonObject("member").addProperty("write_streams_chat", false);
        signIn(CAROL, CAROL_PASSWORD, HomeActivity.class);
        Activity viewer = start(StreamViewerActivity.newIntent(RuntimeEnvironment.getApplication(), 1, -1, false));
        TextView count = (TextView) viewer.findViewById(R.id.stream_viewer_info_viewer_count_text);
        waitFor("the chat to join", () -> "2 viewers".contentEquals(count.getText()));

        EditText input = (EditText) viewer.findViewById(R.id.stream_viewer_chat_edit_text);
        assertFalse(input.isEnabled());
        // Instead of taking text, the input shows a hint about the missing permission.
        assertEquals(viewer.getString(R.string.hint_stream_chat_no_permission), input.getHint().toString());
    }

    @Test
    public void aTerminatedStreamEndsWithItsMessage() {
        signIn(CAROL, CAROL_PASSWORD, HomeActivity.class);
        Activity viewer = start(StreamViewerActivity.newIntent(RuntimeEnvironment.getApplication(), 1, -1, false));
        TextView count = (TextView) viewer.findViewById(R.id.stream_viewer_info_viewer_count_text);
        waitFor("the chat to join", () -> "2 viewers".contentEquals(count.getText()));

        // Acts as Alice on the same server; 200 is the status the terminate post must return.
        assertEquals(200, OtherMember.signIn(ALICE, ALICE_PASSWORD).post("streams/1/terminate/"));

        String title = RuntimeEnvironment.getApplication().getString(R.string.stream_terminated_alert_title);
        waitFor("the end message", () -> title.equals(alertTitle()));
        // The player view must be hidden once the end alert shows.
        assertFalse("the player stops", viewer.findViewById(R.id.stream_viewer_simple_exo_player_view).isShown());
    }

    @Test
    public void aStreamThatCannotBeLoadedOrPlayedCloses() {
        signIn(CAROL, CAROL_PASSWORD, HomeActivity.class);
        // Stream 99 doesn't exist on the server, so loading fails with the get-stream toast and
        // the viewer finishes.
        Activity missing = start(StreamViewerActivity.newIntent(RuntimeEnvironment.getApplication(), 99, -1, false));
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_get_stream);
        waitFor("the load error", () -> error.equals(latestToast()));
        assertTrue(missing.isFinishing());

        // A new home screen is started to reach the streams list again.
        HomeActivity home = (HomeActivity) start(new android.content.Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        ((ViewPager) home.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        waitFor("the streams", () -> withText(home.getWindow().getDecorView(), "Quick check-in") != null);
        tap(home.getWindow().getDecorView(), "Quick check-in");
        // Quick check-in loads but has no HLS playback, so the viewer toasts that and finishes.
        Activity unrecorded = next(StreamViewerActivity.class);
        String unavailable = RuntimeEnvironment.getApplication().getString(R.string.error_stream_viewer_hls_not_available);
        assertEquals(unavailable, latestToast());
        assertTrue(unrecorded.isFinishing());
    }
}
