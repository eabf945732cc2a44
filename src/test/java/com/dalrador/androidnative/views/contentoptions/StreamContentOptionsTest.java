/*
 * Drives the home screen's streams tab as three signed-in accounts. For each account it opens a
 * stream row's options sheet and checks which actions the sheet offers. It also checks what
 * confirming an action does, both on screen (a toast, a row leaving the list, the next activity
 * opening) and in the fake server's stored streams. explore signs in and waits until the list has
 * loaded. options opens one row's sheet and lets it settle, so tap and sheet only run once the
 * sheet is showing.
 */
package com.dalrador.androidnative.views.contentoptions;

import static com.dalrador.androidnative.Screens.alertButton;
import static com.dalrador.androidnative.Screens.ancestor;
import static com.dalrador.androidnative.Screens.sheet;
import static com.dalrador.androidnative.Screens.tap;
import static com.dalrador.androidnative.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.ShareContentActivity;
import com.dalrador.androidnative.views.media.StreamView;

import org.junit.Test;

import java.util.List;

/**
 * A stream's options: share, delete, report and terminate, each as the member's rights allow.
 */
public class StreamContentOptionsTest extends AppTest {
    /**
     * The tests expect this account to be allowed to delete "Hill repeats clinic", which they read
     * back as stream 2 on the server.
     */
    private static final String CAROL = "carol@riverside.example";
    private static final String CAROL_PASSWORD = "blue-lagoon";

    @Test
    public void anAdminEndsALiveStreamAndReportsARecording() {
        HomeActivity home = explore(ALICE, ALICE_PASSWORD);
        options(home, "Morning tempo run");
        tap(sheet(home), "End live stream");
        // Confirming with the positive button is what sends the request, so the toast and the
        // server checks below depend on it.
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the stream to end", () -> "Stream ended".equals(latestToast()));
        // Ending a live stream must change both flags on stream 1: it goes offline and is marked
        // terminated, rather than being removed.
        assertFalse(server.find("streams", 1).get("is_online").getAsBoolean());
        assertTrue(server.find("streams", 1).get("terminated").getAsBoolean());

        options(home, "Hill repeats clinic");
        tap(sheet(home), "Report stream");
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the report", () -> "Thanks, the stream has been reported.".equals(latestToast()));
        assertEquals(101, server.find("streams", 2).getAsJsonArray("flags").get(0).getAsJsonObject().get("membership").getAsInt());
    }

    @Test
    public void anAuthorDeletesTheirRecordingAndSharesAStream() {
        HomeActivity home = explore(CAROL, CAROL_PASSWORD);
        options(home, "Hill repeats clinic");
        tap(sheet(home), "Delete stream");
        alertButton(DialogInterface.BUTTON_POSITIVE);
        // Deletion is asynchronous, so the test first waits for the row to leave the list and only
        // then reads the toast once.
        waitFor("the stream to leave the list", () -> withText(home.getWindow().getDecorView(), "Hill repeats clinic") == null);
        assertEquals("Stream deleted", latestToast());
        // The record must be gone from the server as well, not only hidden from the list.
        assertNull(server.find("streams", 2));

        options(home, "Morning tempo run");
        tap(sheet(home), "Share stream");
        // Sharing is only expected to open the share screen; nothing is checked on the server for
        // it.
        next(ShareContentActivity.class);
    }

    @Test
    public void aMemberIsOfferedOnlyWhatTheirRightsAllow() {
        HomeActivity home = explore(BOB, BOB_PASSWORD);
        options(home, "Morning tempo run");
        List<String> ownLive = visibleTexts(sheet(home));
        assertTrue(ownLive.contains("Share stream"));
        assertFalse("a live stream is ended, not deleted", ownLive.contains("Delete stream"));
        assertFalse(ownLive.contains("End live stream"));
        assertFalse(ownLive.contains("Report stream"));
    }

    private HomeActivity explore(String email, String password) {
        HomeActivity home = (HomeActivity) signIn(email, password, HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        // Every test waits for this title, even those that act on another stream, so it must be in
        // each account's list when the tab opens.
        waitFor("the streams", () -> withText(home.getWindow().getDecorView(), "Hill repeats clinic") != null);
        return home;
    }

    /** Opens the options of the stream with the given title. */
    private static void options(HomeActivity home, String title) {
        // Climbing from the title's text view to its StreamView row makes sure the options button
        // clicked belongs to that stream and not to a neighbouring row.
        View row = ancestor(withText(home.getWindow().getDecorView(), title), StreamView.class);
        row.findViewById(R.id.stream_view_content_options).performClick();
        // Settling lets the options sheet appear before the caller looks for its entries.
        settle();
    }
}
