/*
 * Tests going live, both from Explore and by opening the broadcaster directly. Robolectric shadows
 * stand in for the permission dialogs, the camera and the preview surface, and a second signed-in
 * client acts as a viewer. explore signs in and opens the Explore tab. answer drains the started
 * activities to find the last permission request, then returns a grant or denial as the system
 * would. showPreview registers a rear camera and fires surfaceChanged so the broadcaster opens it.
 * goLive taps Go Live and returns the stream record the server added. The long test runs from
 * permissions and saved settings through options, going live, being found, viewer count, chat and
 * the end countdown. The rest cover a denied camera or microphone, streaming as the community or a
 * group, and a refused go-live.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.Screens.tap;
import static com.dalrador.androidnative.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.OtherMember;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Taps;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.time.Duration;

/**
 * Broadcasting from Explore: the device permissions, the target, the saved settings, going live,
 * the stream found once live, its chat, and the end with its countdown; a group's admin going live
 * as the group.
 */
public class StreamBroadcastTest extends AppTest {
    /**
     * Credentials of the member who joins as a viewer, used only through OtherMember.
     */
    private static final String CAROL = "carol@riverside.example";
    private static final String CAROL_PASSWORD = "blue-lagoon";

    @Test
    public void aMemberGoesLiveChatsWithAViewerAndEndsTheStream() throws Exception {
        HomeActivity home = explore(ALICE, ALICE_PASSWORD);
        home.findViewById(R.id.streams_fab).performClick();
        // Camera is asked before microphone; each answer must follow the app's order, because
        // answer checks the first requested name.
        answer(home, Manifest.permission.CAMERA, true);
        answer(home, Manifest.permission.RECORD_AUDIO, true);
        StreamBroadcastActivity broadcast = (StreamBroadcastActivity) next(StreamBroadcastActivity.class);
        View screen = broadcast.getWindow().getDecorView();
        EditText title = (EditText) broadcast.findViewById(R.id.broadcast_description_field);
        // The title is prefilled from the member's saved stream settings, which load after the
        // screen opens.
        waitFor("the saved settings", () -> "Sunday long run live".equals(title.getText().toString()));
        assertEquals("Alice Walker", ((TextView) broadcast.findViewById(R.id.broadcast_description_display_name)).getText().toString());
        // Go Live publishes from the opened camera, so the preview is set up first.
        showPreview(broadcast);

        broadcast.findViewById(R.id.broadcast_description_options_layout).performClick();
        StreamOptionsActivity options = (StreamOptionsActivity) next(StreamOptionsActivity.class);
        ((EditText) options.findViewById(R.id.stream_options_description_field)).setText("Easy pace, all welcome.");
        // The categories come from the server, so the click is retried inside waitFor until a
        // dialog is showing.
        waitFor("the categories", () -> {
            options.findViewById(R.id.stream_options_category_text).performClick();
            return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
        });
        // Item index 3 reads Races, and the saved settings later record category 4 for it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("Races", ((TextView) options.findViewById(R.id.stream_options_category_text)).getText().toString());
        shadowOf(options).clickMenuItem(R.id.action_stream_options_done);
        // The options screen's result is handed to the broadcaster by hand, carrying the
        // description and category.
        shadowOf(broadcast).receiveResult(options.getIntent(), shadowOf(options).getResultCode(), shadowOf(options).getResultIntent());

        // The title is set after the options, so the saved and live titles must be this final text
        // and not the prefilled one.
        title.setText("Sunday long run");
        JsonObject live = goLive(broadcast);
        // The first stream_settings record holds what was saved when going live.
        JsonObject saved = server.list("stream_settings").get(0).getAsJsonObject();
        assertEquals("Sunday long run", saved.get("title").getAsString());
        assertEquals("Easy pace, all welcome.", saved.get("description").getAsString());
        assertEquals(4, saved.get("category").getAsInt());
        assertEquals(101, live.get("author").getAsInt());
        assertEquals("Sunday long run", live.get("title").getAsString());

        String key = live.get("key").getAsString();
        // Advancing the main looper by 16 seconds lets the broadcaster's delayed search for its
        // own live stream run. The wait then checks that it searched live streams for membership
        // 101.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        waitFor("the live stream to be found", () -> server.calls().stream().anyMatch(call -> call.path.equals("streams/search/")
                && "live".equals(call.param("filters")) && "101".equals(call.param("membership_id"))));

        OtherMember carol = OtherMember.signIn(CAROL, CAROL_PASSWORD);
        // The viewer joins with the stream's key, which should make the broadcaster's count read
        // "1 viewer".
        carol.watch(key);
        waitFor("the viewer count", () -> "1 viewer".contentEquals(((TextView) broadcast.findViewById(R.id.viewers_count_text)).getText()));
        carol.say("Looking strong!");
        waitFor("the viewer's message", () -> withText(screen, "Looking strong!") != null);

        broadcast.findViewById(R.id.broadcast_end_stream_layout).performClick();
        // Ending opens a countdown rather than stopping at once. Cancel hides it, and the back
        // press shows it again instead of closing the screen.
        assertTrue(broadcast.findViewById(R.id.stream_end_countdown).isShown());
        tap(broadcast.findViewById(R.id.stream_end_countdown), "Cancel");
        assertFalse(broadcast.findViewById(R.id.stream_end_countdown).isShown());
        broadcast.onBackPressed();
        assertTrue(broadcast.findViewById(R.id.stream_end_countdown).isShown());
        // Eleven more seconds let the countdown run out, so the stream ends and the viewer
        // receives a terminate event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        waitFor("the viewer to hear the end", () -> carol.received.stream().anyMatch(event -> event.contains("\"terminate\"")));
        carol.leave();
        next(StreamBroadcastActivity.class);
    }

    @Test
    public void aDeniedCameraShowsTheSettingsPromptAndNoBroadcastStarts() {
        HomeActivity home = explore(BOB, BOB_PASSWORD);
        home.findViewById(R.id.streams_fab).performClick();
        // Only the camera is answered: the denial stops before any microphone request and raises
        // the settings prompt. settle then shows no activity was started.
        answer(home, Manifest.permission.CAMERA, false);

        String prompt = RuntimeEnvironment.getApplication().getString(R.string.permission_camera_microphone_required_settings_prompt);
        assertEquals(prompt, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aMemberWhoMayOnlyStreamAsTheCommunityBroadcastsToIt() {
        // Members lose their own streaming but keep admin streaming. The broadcaster then shows
        // the community's name and loads the community's stream settings.
        JsonObject member = server.state().getAsJsonObject("permissions").getAsJsonObject("member");
        member.addProperty("write_streams", false);
        member.addProperty("write_admin_streams", true);
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity broadcast = start(StreamBroadcastActivity.newIntent(RuntimeEnvironment.getApplication()));
        settle();

        assertEquals("Riverside Runners", ((TextView) broadcast.findViewById(R.id.broadcast_description_display_name)).getText().toString());
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("community/settings/streams/dashboard/update/")));
    }

    @Test
    public void aGroupsAdminGoesLiveAsTheGroup() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The group's JSON is fetched by a second client signed in as the same member and passed
        // as the group extra.
        String group = OtherMember.signIn(ALICE, ALICE_PASSWORD).get("account/memberships/201/");
        Activity broadcast = start(StreamBroadcastActivity.newIntent(RuntimeEnvironment.getApplication()).putExtra("group", group));
        waitFor("the group's settings", () -> server.calls().stream().anyMatch(call -> call.path.equals("groups/201/settings/streams/dashboard/update/")));
        assertEquals("Trail Blazers", ((TextView) broadcast.findViewById(R.id.broadcast_description_display_name)).getText().toString());
        showPreview(broadcast);

        JsonObject live = goLive(broadcast);
        // The stream record carries the group it was broadcast as.
        assertEquals(201, live.getAsJsonObject("group").get("id").getAsInt());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Once found, the broadcaster joins its stream's chat, which tells it the viewer count.
        waitFor("the group's stream to be found", () -> !"0".contentEquals(((TextView) broadcast.findViewById(R.id.viewers_count_text)).getText()));

        broadcast.findViewById(R.id.broadcast_end_stream_layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // After the end countdown, the wait lasts until the server's stream record is no longer
        // online.
        waitFor("the group's stream to end", Taps.state(server, () -> !live.get("is_online").getAsBoolean()));
    }

    @Test
    public void aGoLiveTheServerRefusesBringsTheDescriptionBack() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity broadcast = start(StreamBroadcastActivity.newIntent(RuntimeEnvironment.getApplication()));
        // Without a group or admin streaming, the member's own settings path is used.
        waitFor("the saved settings", () -> server.calls().stream().anyMatch(call -> call.path.equals("settings/streams/dashboard/update/")));
        showPreview(broadcast);
        ((EditText) broadcast.findViewById(R.id.broadcast_description_field)).setText("Evening shakeout");
        // Meanwhile an admin takes streaming away from members.
        server.state().getAsJsonObject("permissions").getAsJsonObject("member").addProperty("write_streams", false);

        tap(broadcast.getWindow().getDecorView(), "Go Live");
        waitFor("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(broadcast.findViewById(R.id.broadcast_loader_view).isShown());
        assertTrue(broadcast.findViewById(R.id.broadcast_description_overlay).isShown());
    }

    @Test
    public void aDeniedMicrophoneInTheBroadcasterClosesIt() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // Only the camera is granted up front, so the broadcaster asks for the microphone itself,
        // and the denial finishes it with the settings prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity broadcast = start(StreamBroadcastActivity.newIntent(RuntimeEnvironment.getApplication()));
        answer(broadcast, Manifest.permission.RECORD_AUDIO, false);

        assertTrue(broadcast.isFinishing());
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.permission_camera_microphone_required_settings_prompt);
        assertEquals(prompt, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    private HomeActivity explore(String email, String password) {
        HomeActivity home = (HomeActivity) signIn(email, password, HomeActivity.class);
        ((ViewPager) home.findViewById(R.id.home_view_pager)).setCurrentItem(1);
        // Waiting for a stream known to the fixture confirms that Explore has loaded.
        waitFor("the streams", () -> withText(home.getWindow().getDecorView(), "Hill repeats clinic") != null);
        return home;
    }

    /** Answers the permission request the activity made last, as the system's dialog does. */
    private static void answer(Activity activity, String permission, boolean grant) {
        // settle lets pending requests be started before the queue is read.
        settle();
        Intent request = null;
        Intent started;
        // Drains the whole queue and keeps the last permission request, so other started
        // activities are skipped and the queue is empty for later next calls.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(started.getAction())) {
                request = started;
            }
        }
        assertNotNull("No permission was asked for", request);
        // Only the first requested permission name is compared.
        assertEquals(permission, request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);
        if (grant) {
            // Granting in the shadow before delivering the result keeps the permission state and
            // the reported result in agreement.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // The result uses the same extras as the platform's permission request: names and grant
        // results as parallel arrays.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED}));
    }

    /** The preview surface appears, as the display gives it, and the rear camera starts its preview. */
    private static void showPreview(Activity broadcast) {
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        rear.orientation = 90;
        // Camera id 0 is registered as rear-facing at 90 degrees, and the final assertion checks
        // that the broadcaster opened that id.
        ShadowCamera.addCameraInfo(0, rear);
        SurfaceView preview = (SurfaceView) broadcast.findViewById(R.id.stream_broadcast_preview);
        SurfaceHolder holder = preview.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            // The fake holder never calls back on its own, so each registered callback gets a 320
            // by 470 surface change to start the preview.
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 320, 470);
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    /** Taps Go Live and returns the stream that the camera's publishing put on the air. */
    private JsonObject goLive(Activity broadcast) {
        // The count taken before the tap is also the new stream's index, e.g. with two streams
        // stored the new one is at index 2.
        int before = server.list("streams").size();
        tap(broadcast.getWindow().getDecorView(), "Go Live");
        waitFor("the stream to go live", Taps.state(server, () -> server.list("streams").size() > before));
        return server.list("streams").get(before).getAsJsonObject();
    }
}
