/*
 * Opens Carol's recorded hill repeats clinic from the second page of Home's pager and works its
 * right-hand marker drawer. Each test opens the drawer with the markers icon, then waits until the
 * window is drawn and a marker title appears, because tapping rows needs laid-out views. Marker
 * options go through the marker's options icon and a bottom sheet, and edits continue in
 * StreamMarkerEditActivity. Results are checked both in the drawer and in the server's
 * stream_markers.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.Screens.alertButton;
import static com.dalrador.androidnative.Screens.ancestor;
import static com.dalrador.androidnative.Screens.drawn;
import static com.dalrador.androidnative.Screens.sheet;
import static com.dalrador.androidnative.Screens.tap;
import static com.dalrador.androidnative.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.VideoView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.views.StreamMarkerView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Watching a recorded stream with its markers, and editing and deleting a marker.
 */
public class RecordedStreamViewerTest extends AppTest {
    /**
     * The marker author's credentials; Bob, the other member, gets no marker options.
     */
    private static final String CAROL = "carol@riverside.example";
    private static final String CAROL_PASSWORD = "blue-lagoon";

    @Test
    public void aMarkerSeeksTheRecordingAndItsAuthorEditsAndDeletesMarkers() {
        RecordedStreamViewerActivity viewer = openHillRepeats(CAROL, CAROL_PASSWORD);
        // All marker rows are looked up inside this drawer view.
        View drawer = viewer.findViewById(R.id.recorded_stream_right_drawer);
        viewer.findViewById(R.id.recorded_stream_viewer_stream_markers_icon).performClick();
        waitFor("the markers", () -> drawn(viewer.getWindow().getDecorView()) && withText(drawer, "First repeat") != null);
        // Marker times are shown as minutes and seconds.
        assertTrue(visibleTexts(drawer).contains("01:35"));

        tap(drawer, "First repeat");
        // Tapping the marker seeks the video to its time: 01:35 is 95 seconds, or 95000
        // milliseconds.
        assertEquals(95000, ((VideoView) viewer.findViewById(R.id.recorded_stream_viewer_video_view)).getCurrentPosition());

        ancestor(withText(drawer, "First repeat"), StreamMarkerView.class).findViewById(R.id.stream_marker_content_options).performClick();
        // Lets the options sheet show before its item is tapped.
        settle();
        tap(sheet(viewer), "Edit marker");
        StreamMarkerEditActivity edit = (StreamMarkerEditActivity) next(StreamMarkerEditActivity.class);
        ((EditText) edit.findViewById(R.id.stream_marker_edit_title_field)).setText("First hill repeat");
        shadowOf(edit).clickMenuItem(R.id.action_update);
        // The edit screen finishes after saving; the drawer then shows the new title, which the
        // server also stores for marker 2.
        waitFor("the edit to be saved", edit::isFinishing);
        waitFor("the drawer to show the new title", () -> withText(drawer, "First hill repeat") != null);
        assertEquals("First hill repeat", server.find("stream_markers", 2).get("title").getAsString());

        ancestor(withText(drawer, "Warm-up"), StreamMarkerView.class).findViewById(R.id.stream_marker_content_options).performClick();
        settle();
        tap(sheet(viewer), "Delete marker");
        // Confirms the delete in the alert. The marker then leaves the drawer, a toast confirms
        // the deletion, and marker 1 is gone from the server.
        alertButton(DialogInterface.BUTTON_POSITIVE);
        waitFor("the marker to go", () -> withText(drawer, "Warm-up") == null);
        assertEquals("Marker deleted", latestToast());
        assertNull(server.find("stream_markers", 1));
    }

    @Test
    public void aMarkerNeedsATitle() {
        RecordedStreamViewerActivity viewer = openHillRepeats(CAROL, CAROL_PASSWORD);
        View drawer = viewer.findViewById(R.id.recorded_stream_right_drawer);
        viewer.findViewById(R.id.recorded_stream_viewer_stream_markers_icon).performClick();
        waitFor("the markers", () -> drawn(viewer.getWindow().getDecorView()) && withText(drawer, "Cool-down") != null);
        ancestor(withText(drawer, "Cool-down"), StreamMarkerView.class).findViewById(R.id.stream_marker_content_options).performClick();
        settle();
        tap(sheet(viewer), "Edit marker");
        StreamMarkerEditActivity edit = (StreamMarkerEditActivity) next(StreamMarkerEditActivity.class);
        // Counts the recorded calls before saving, to show that a blank title sends nothing.
        int calls = server.calls().size();

        ((EditText) edit.findViewById(R.id.stream_marker_edit_title_field)).setText("  ");
        shadowOf(edit).clickMenuItem(R.id.action_update);
        // Settles so that any request the save would make is recorded before the count is
        // compared.
        settle();

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.stream_marker_edit_error_title_empty), latestToast());
        // A blank title keeps the edit screen open and shows the empty-title message.
        assertFalse(edit.isFinishing());
        assertEquals(calls, server.calls().size());
    }

    @Test
    public void anotherMemberGetsNoMarkerOptions() {
        RecordedStreamViewerActivity viewer = openHillRepeats(BOB, BOB_PASSWORD);
        View drawer = viewer.findViewById(R.id.recorded_stream_right_drawer);
        viewer.findViewById(R.id.recorded_stream_viewer_stream_markers_icon).performClick();
        waitFor("the markers", () -> drawn(viewer.getWindow().getDecorView()) && withText(drawer, "Warm-up") != null);

        // For Bob, the options icon exists on the marker row but is not shown.
        assertFalse(ancestor(withText(drawer, "Warm-up"), StreamMarkerView.class).findViewById(R.id.stream_marker_content_options).isShown());
    }

    /** Signs in and opens Carol's recorded clinic from Explore. */
    private RecordedStreamViewerActivity openHillRepeats(String email, String password) {
        HomeActivity home = (HomeActivity) signIn(email, password, HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        // Page 1 of Home's pager is where the streams list appears, and the clinic is tapped by
        // its title once it shows.
        waitFor("the streams", () -> withText(home.getWindow().getDecorView(), "Hill repeats clinic") != null);
        tap(home.getWindow().getDecorView(), "Hill repeats clinic");
        return (RecordedStreamViewerActivity) next(RecordedStreamViewerActivity.class);
    }
}
