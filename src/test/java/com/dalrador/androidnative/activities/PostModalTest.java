/*
 * Walks PostModalActivity through creating posts as a member and as the community, using the
 * FeedScreens and Screens helpers to type text, find views by their text and press menu items. The
 * tab constants choose which of the composer's tabs opens a picker. Each picker activity is
 * awaited with next, and its result is handed back to the composer with deliver. After the create
 * menu item, the new post is read from the server as post 27 and then looked for in the home feed.
 * The refusal tests check for a toast, that the screen stays open, and that no create request
 * reached the server.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.FeedScreens.all;
import static com.dalrador.androidnative.FeedScreens.answerPermissions;
import static com.dalrador.androidnative.FeedScreens.find;
import static com.dalrador.androidnative.FeedScreens.menu;
import static com.dalrador.androidnative.FeedScreens.string;
import static com.dalrador.androidnative.FeedScreens.text;
import static com.dalrador.androidnative.FeedScreens.type;
import static com.dalrador.androidnative.Screens.ancestor;
import static com.dalrador.androidnative.Screens.deliver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.DeviceGallery;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Role;
import com.dalrador.androidnative.views.MediaGalleryAlbumItemView;
import com.dalrador.androidnative.views.media.AlbumMediaDoubleView;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.DriveFileView;
import com.dalrador.androidnative.views.LocationSelectView;
import com.dalrador.androidnative.views.PostView;
import com.dalrador.androidnative.views.RoleView;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

/**
 * Creating a post in PostModalActivity, opened from the feed's create button.
 */
public class PostModalTest extends AppTest {
    /**
     * Indices into post_modal_tab_layout that are passed to tab; selecting one of these tabs
     * starts the matching picker.
     */
    private static final int GALLERY_TAB = 0;
    private static final int DRIVE_TAB = 1;
    private static final int LOCATION_TAB = 2;
    private static final int ROLE_TAB = 4;

    @Test
    public void aMemberPostsTextWithADriveFileAPlaceAndTaggedRoles() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        AppCompatActivity modal = openComposer(home);
        type(body(modal), "Route for Sunday, see the plan");

        tab(modal, ROLE_TAB);
        Activity roles = next(RoleSelectorActivity.class);
        waitFor("the roles", () -> text(roles.getWindow().getDecorView(), "Pacer") != null);
        // Coach and Pacer are tapped here, and the created post later carries the role ids 1 and
        // 3.
        ancestor(text(roles.getWindow().getDecorView(), "Coach"), RoleView.class).performClick();
        ancestor(text(roles.getWindow().getDecorView(), "Pacer"), RoleView.class).performClick();
        menu((AppCompatActivity) roles, R.id.action_submit);
        // Delivers the role selector's result to the composer before the next tab is opened.
        deliver(modal, roles);

        tab(modal, DRIVE_TAB);
        Activity drive = next(DriveActivity.class);
        waitFor("the drive", () -> text(drive.getWindow().getDecorView(), "Training plan.pdf") != null);
        ancestor(text(drive.getWindow().getDecorView(), "Training plan.pdf"), DriveFileView.class).performClick();
        deliver(modal, drive);

        tab(modal, LOCATION_TAB);
        // The location tab first asks for permission, and granting it lets LocationSelectActivity
        // open.
        answerPermissions(modal, true);
        Activity places = next(LocationSelectActivity.class);
        // Feeds a fixed position into the location screen so that it can list nearby places such
        // as Cedar Lane Hill.
        deviceLocation(places, 37.4275, -122.0800);
        waitFor("the places nearby", () -> text(places.getWindow().getDecorView(), "Cedar Lane Hill") != null);
        ancestor(text(places.getWindow().getDecorView(), "Cedar Lane Hill"), LocationSelectView.class).performClick();
        deliver(modal, places);
        // Lets the delivered results settle into the composer before the create action reads them.
        settle();

        menu(modal, R.id.action_create_post);
        waitFor("the post to be sent", modal::isFinishing);
        // The server is expected to store the new post under id 27, with the role ids, the file
        // key and the place id of the picks.
        JsonObject created = server.find("posts", 27);
        assertEquals("Route for Sunday, see the plan", created.get("text").getAsString());
        assertEquals("[1,3]", created.get("roles").toString());
        assertEquals("file-key-401", created.get("file").getAsString());
        assertEquals("ChIJriverside03", created.get("place").getAsString());

        View feed = home.findViewById(R.id.community_feed_recycler_view);
        waitFor("the post in the feed", () -> text(feed, "Route for Sunday") != null);
        // The feed row for the new post must show the place, a tagged role and the file name.
        PostView post = ancestor(text(feed, "Route for Sunday"), PostView.class);
        assertNotNull(text(post, "Cedar Lane Hill"));
        assertNotNull(text(post, "Coach"));
        assertNotNull(text(post, "Training plan.pdf"));
    }

    @Test
    public void aMemberPostsPhotosFromTheGalleryUploadedFirst() {
        // Registers DeviceGallery under the media authority, so that queries for device media have
        // photos to return.
        Robolectric.setupContentProvider(DeviceGallery.class, "media");
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        AppCompatActivity modal = openComposer(home);
        type(body(modal), "Finish line photos");

        tab(modal, GALLERY_TAB);
        settle();
        // The gallery tab opens an options dialog. Choosing existing media asks for permission on
        // the composer, and the gallery then asks again for its own.
        ancestor(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), string(R.string.action_choose_existing)), ContentOptionView.class).performClick();
        answerPermissions(modal, true);
        AppCompatActivity gallery = (AppCompatActivity) next(MediaGalleryActivity.class);
        answerPermissions(gallery, true);
        // Waits for both photos, then taps each one to select it before Done is pressed.
        waitFor("the photos", () -> all(gallery.getWindow().getDecorView(), MediaGalleryAlbumItemView.class).size() == 2);
        for (MediaGalleryAlbumItemView photo : all(gallery.getWindow().getDecorView(), MediaGalleryAlbumItemView.class)) {
            photo.performClick();
        }
        menu(gallery, R.id.action_done);
        deliver(modal, gallery);
        settle();

        menu(modal, R.id.action_create_post);
        // With media attached, creating the post first opens the upload dialog, which finishes
        // once the uploads end. Its result must reach the composer before the post is sent.
        Activity upload = next(PostMediaUploadDialogActivity.class);
        waitFor("the uploads", upload::isFinishing);
        deliver(modal, upload);
        waitFor("the post to be sent", modal::isFinishing);

        JsonObject created = server.find("posts", 27);
        // The uploads run at once and hand their ids back as they finish.
        assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(Arrays.asList(Dalrador.mGson.fromJson(created.get("album_contents"), Integer[].class))));
        // One album content create call is expected for each of the two photos.
        assertEquals(2, server.calls().stream().filter(call -> call.path.equals("albums/contents/create/")).count());
        View feed = home.findViewById(R.id.community_feed_recycler_view);
        waitFor("the post in the feed", () -> text(feed, "Finish line photos") != null);
        // A post with two photos is shown in the feed with the double media view.
        assertNotNull(find(ancestor(text(feed, "Finish line photos"), PostView.class), AlbumMediaDoubleView.class));
    }

    @Test
    public void anEmptyPostIsRefused() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        AppCompatActivity modal = openComposer(home);
        // With nothing typed or attached, the create action shows the empty-post toast.
        menu(modal, R.id.action_create_post);
        assertEquals(string(R.string.post_modal_create_error_empty_post), latestToast());
        settle();
        assertFalse(modal.isFinishing());
        // This check runs after settle, so a request sent late would still be caught.
        assertFalse(server.calls().stream().anyMatch(call -> call.path.equals("activity/posts/create/")));
    }

    @Test
    public void moreThanTwentyFiveRolesAreRefused() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        ArrayList<Role> tagged = new ArrayList<>();
        // Twenty-six roles, ids 1 to 26, are passed in as already tagged, which is one over the
        // limit of 25.
        for (int id = 1; id <= 26; id++) {
            Role role = new Role();
            role.id = id;
            tagged.add(role);
        }
        AppCompatActivity roles = (AppCompatActivity) start(RoleSelectorActivity.newIntent(RuntimeEnvironment.getApplication(), tagged));
        waitFor("the roles", () -> text(roles.getWindow().getDecorView(), "Coach") != null);
        menu(roles, R.id.action_submit);
        // Submitting 26 roles is refused with the max-roles toast, and the selector stays open.
        assertEquals(string(R.string.error_tagged_roles_max_number_message), latestToast());
        assertFalse(roles.isFinishing());

        // Coach is among the preselected ids, so tapping it unselects it; 26 minus 1 leaves 25,
        // which the selector accepts.
        ancestor(text(roles.getWindow().getDecorView(), "Coach"), RoleView.class).performClick();
        menu(roles, R.id.action_submit);
        assertTrue(roles.isFinishing());
        // The result's data extra is a JSON array of roles, read back with Dalrador.mGson.
        assertEquals(25, Dalrador.mGson.fromJson(shadowOf(roles).getResultIntent().getStringExtra("data"), Role[].class).length);
    }

    @Test
    public void theCommunityPostsATitledPinnedPost() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        AppCompatActivity modal = openCommunityComposer(home);
        EditText title = modal.findViewById(R.id.post_modal_title_mentioning_edit_text);
        type(title, "Club kit order");
        type(body(modal), "Order forms are due on Friday.");
        // The pin button asks for confirmation, and the positive button of the latest alert
        // accepts it.
        modal.findViewById(R.id.post_modal_pin_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        menu(modal, R.id.action_create_post);
        waitFor("the post to be sent", modal::isFinishing);
        JsonObject created = server.find("posts", 27);
        // A community post has a null author, and after pinning it, post 4 must no longer be
        // pinned.
        assertTrue(created.get("author").isJsonNull());
        assertEquals("Club kit order", created.get("title").getAsString());
        assertTrue(created.get("pinned").getAsBoolean());
        assertFalse(server.find("posts", 4).get("pinned").getAsBoolean());
        waitFor("the post in the feed", () -> text(home.findViewById(R.id.community_feed_recycler_view), "Club kit order") != null);
    }

    @Test
    public void aCommunityPostNeedsABodyThenATitle() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        AppCompatActivity modal = openCommunityComposer(home);
        type(modal.findViewById(R.id.post_modal_title_mentioning_edit_text), "Club kit order");
        menu(modal, R.id.action_create_post);
        // With a title but no body, the body error is shown first.
        assertEquals(string(R.string.post_modal_create_error_empty_community_body), latestToast());

        ((EditText) modal.findViewById(R.id.post_modal_title_mentioning_edit_text)).setText("");
        type(body(modal), "Order forms are due on Friday.");
        menu(modal, R.id.action_create_post);
        // With the title cleared and a body typed, the title error follows, so both are required;
        // neither attempt sends a create request.
        assertEquals(string(R.string.post_modal_create_error_empty_title), latestToast());
        assertFalse(server.calls().stream().anyMatch(call -> call.path.equals("activity/posts/create/")));
    }

    /** Switches to the community from the drawer's identities, then opens the community post composer. */
    static AppCompatActivity openCommunityComposer(Activity home) {
        // Opens the identities dropdown in the drawer and picks the community admin entry. The
        // wait on isUsingAsCommunity and the settle after it both happen before the community
        // create button is pressed.
        home.findViewById(R.id.left_nav_drawer_accounts_dropdown_arrow).performClick();
        settle();
        home.findViewById(R.id.left_nav_drawer_page_switcher_community_admin_view).performClick();
        waitFor("community mode", Dalrador::isUsingAsCommunity);
        settle();
        home.findViewById(R.id.feed_fab_create_community_post).performClick();
        return (AppCompatActivity) next(PostModalActivity.class);
    }

    static AppCompatActivity openComposer(Activity home) {
        // Settles first, so that pending work on Home finishes before the feed's create button is
        // clicked.
        settle();
        home.findViewById(R.id.feed_fab_create_post).performClick();
        return (AppCompatActivity) next(PostModalActivity.class);
    }

    static EditText body(Activity modal) {
        // The text field sits inside the mentioning widget, so the lookup goes through that widget
        // to mentioning_edit_text.
        return modal.findViewById(R.id.post_modal_mentioning_edit_text).findViewById(R.id.mentioning_edit_text);
    }

    /**
     * Selecting a tab is what opens its picker or dialog, which the tests await right after
     * calling this.
     */
    static void tab(Activity modal, int index) {
        ((TabLayout) modal.findViewById(R.id.post_modal_tab_layout)).getTabAt(index).select();
    }

    /**
     * Google Play services, which gives the fused location, isn't there under Robolectric: the
     * location Robolectric's LocationManager has goes to the callback the screen registered.
     */
    static void deviceLocation(Activity activity, double latitude, double longitude) {
        // Sets a GPS position on Robolectric's LocationManager, then reads it back as the last
        // known location.
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        try {
            // Reads the screen's private mLocationCallback by reflection and hands it a
            // LocationResult holding that one position, as the fused provider would.
            Field callback = LocationSelectActivity.class.getDeclaredField("mLocationCallback");
            callback.setAccessible(true);
            ((LocationCallback) callback.get(activity)).onLocationResult(LocationResult.create(
                    Collections.singletonList(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER))));
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test, with the reflection error kept as
            // the cause.
            throw new AssertionError(e);
        }
    }
}
