/*
 * Drives the profile screens end to end under Robolectric against the stub API server. Each test
 * signs in as a member and opens either the home screen's Profile tab or a ProfileActivity for a
 * member id. It then acts through views, toolbar menus and dialogs, and checks both the texts on
 * screen and what the server recorded: calls, follows, mutes and memberships. The helpers share no
 * state of their own: profileTab picks the pager page holding a ProfileFragment, selectTab settles
 * the screen after a tab change, and nextStarted drains the application's queue of started
 * intents.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.DeviceMedia;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.Ui;
import com.dalrador.androidnative.enums.MembershipActivityTypes;
import com.dalrador.androidnative.fragments.ProfileFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import stubs.api.ApiServer;

/**
 * Profiles: one's own (the Profile tab) and another member's, with their tabs; follow, mute, block,
 * report and message; the avatar and cover through the cropper; followers and following.
 */
public class ProfileTest extends AppTest {

    /**
     * Searches from the decor view, the root of the activity's window, so the toolbar, the tabs
     * and the current page are all covered at once.
     */
    private static List<String> texts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /**
     * The quoted text is only the label passed to waitFor; the condition holds once Ui.withText
     * finds that text anywhere under the window.
     */
    private static void waitForText(Activity activity, String text) {
        waitFor("\"" + text + "\"", () -> Ui.withText(activity.getWindow().getDecorView(), text) != null);
    }

    /** Signs in and shows the Profile tab of the home screen. */
    private static HomeActivity profileTab(String email, String password) {
        // signIn returns a plain Activity; the cast holds because HomeActivity is the class asked
        // for.
        HomeActivity home = (HomeActivity) signIn(email, password, HomeActivity.class);
        ViewPager pager = home.findViewById(R.id.home_view_pager);
        // Checks every page and selects the one that is a ProfileFragment; if several matched the
        // last would win, and if none matched the pager stays where it was.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((FragmentPagerAdapter) pager.getAdapter()).getItem(i) instanceof ProfileFragment) {
                pager.setCurrentItem(i);
            }
        }
        // Lets the page switch and whatever it starts run before the caller looks at the screen.
        settle();
        return home;
    }

    /**
     * getTabAt returns null for a position past the last tab, so a bad position fails with a
     * NullPointerException, not an assertion.
     */
    private static void selectTab(Activity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.profile_tab_layout)).getTabAt(position).select();
        settle();
    }

    /**
     * Pops started intents off the shadow application's queue and discards each one whose action
     * differs. It returns the first match, or null once the queue is empty; skipped intents are
     * consumed, so a later call can't find them.
     */
    private static Intent nextStarted(String action) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Calling equals on the wanted action, not on getAction, lets an intent with no action
            // be skipped instead of throwing.
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aMembersOwnProfileTabShowsItsPostsAlbumsInfoAndMore() {
        // On her own profile Alice's counts come from the stub data (0 followers, 1 following),
        // and the follow control must not be shown.
        HomeActivity home = profileTab(ALICE, ALICE_PASSWORD);
        waitForText(home, "Welcome to our new members! Say hello in the comments.");
        assertTrue(texts(home).containsAll(List.of("Alice Walker", "Club captain", "0 followers", "1 following")));
        assertFalse(home.findViewById(R.id.profile_follow_container).isShown());

        selectTab(home, 1);
        waitForText(home, "Club dinners");

        selectTab(home, 2);
        waitForText(home, "12 Quay Street, Riverside CA, 92501");
        Ui.tap(home.getWindow().getDecorView(), "12 Quay Street, Riverside CA, 92501");
        // The address must open a navigation URI with the address after q=; a null from
        // nextStarted would fail here with a NullPointerException.
        assertEquals("google.navigation:q=12 Quay Street, Riverside CA, 92501", nextStarted(Intent.ACTION_VIEW).getData().toString());
        Ui.tap(home.getWindow().getDecorView(), "alice@riverside.example");
        assertEquals("mailto:alice@riverside.example", nextStarted(Intent.ACTION_VIEW).getData().toString());
        Ui.tap(home.getWindow().getDecorView(), "https://alice.example/");
        assertEquals("https://alice.example/", nextStarted(Intent.ACTION_VIEW).getData().toString());

        // The Info header opens the full membership info in its own activity, which is where the
        // phone number is shown.
        home.findViewById(R.id.profile_info_info_header_text).performClick();
        Activity info = next(MembershipInfoActivity.class);
        waitForText(info, "555-0101");
        Ui.tap(info.getWindow().getDecorView(), "555-0101");
        // Dialling starts ACTION_DIAL, not ACTION_VIEW, which is why the dial lookup filters on
        // its own action.
        assertEquals("tel:555-0101", nextStartedDial().getData().toString());

        // The fourth tab starts ProfileMoreActivity instead of showing a page in place.
        selectTab(home, 3);
        Activity more = next(ProfileMoreActivity.class);
        assertTrue(more.findViewById(R.id.profile_more_settings_row).isShown());
        assertTrue(more.findViewById(R.id.profile_more_albums_row).isShown());
    }

    private static Intent nextStartedDial() {
        return nextStarted(Intent.ACTION_DIAL);
    }

    @Test
    public void anotherMembersProfileIsFollowedMutedAndUnfollowed() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // 102 is Bob's membership id on the stub server; Alice is 101, as the follow pairs checked
        // below show.
        ProfileActivity bob = (ProfileActivity) start(ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 102));
        // Bob's posts show his title too; the profile itself names the screen.
        waitFor("bob's profile", () -> "Bob Rivera".contentEquals(bob.getSupportActionBar().getTitle()));
        assertTrue(texts(bob).contains(bob.getString(R.string.action_follow)));
        // Opening another member's profile must also report a view to the statistics endpoint for
        // id 102.
        waitFor("the profile view tracked", () -> server.calls().stream().anyMatch(call -> call.path.equals("statistics/track/profiles/102/")));

        bob.findViewById(R.id.profile_follow_container).performClick();
        // The pair is written follower first: [101,102] means Alice follows Bob.
        waitFor("the follow", () -> hasPair("follows", 101, 102));
        assertTrue(texts(bob).contains(bob.getString(R.string.action_following)));

        // Rebuilds the options menu so the mute item reflects the new follow before its visibility
        // is checked.
        bob.invalidateOptionsMenu();
        settle();
        assertTrue(((Toolbar) bob.findViewById(R.id.toolbar_profile_activity)).getMenu().findItem(R.id.action_mute).isVisible());
        Ui.menu(bob, R.id.toolbar_profile_activity, R.id.action_mute);
        waitFor("the mute", () -> hasPair("mutes", 101, 102));
        assertTrue(texts(bob).contains(bob.getString(R.string.snackbar_mute_profile_success)));

        // A second tap on the same control unfollows; the mute is neither checked nor undone.
        bob.findViewById(R.id.profile_follow_container).performClick();
        waitFor("the unfollow", () -> !hasPair("follows", 101, 102));
        assertTrue(texts(bob).contains(bob.getString(R.string.action_follow)));
    }

    /**
     * Works on text, so it finds the pair only when the list's string form writes it exactly as
     * [first,second], with no spaces.
     */
    private boolean hasPair(String collection, int first, int second) {
        return server.list(collection).toString().contains("[" + first + "," + second + "]");
    }

    @Test
    public void anotherMemberIsReportedMessagedAndBlockedAndTheirProfileThenFailsToLoad() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        ProfileActivity bob = (ProfileActivity) start(ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 102));
        // Bob's posts show his title too; the profile itself names the screen.
        waitFor("bob's profile", () -> "Bob Rivera".contentEquals(bob.getSupportActionBar().getTitle()));

        Ui.menu(bob, R.id.toolbar_profile_activity, R.id.action_report);
        // Confirms the dialog that the report item raised; the report is then judged only by its
        // toast.
        Ui.answer(true);
        waitFor("the report", () -> bob.getString(R.string.member_reported_toast).equals(latestToast()));

        bob.findViewById(R.id.profile_message_container).performClick();
        // The message control must open a new-thread screen; Bob's profile stays the activity
        // whose menu is driven next.
        next(MessageThreadCreateActivity.class);

        Ui.menu(bob, R.id.toolbar_profile_activity, R.id.action_block);
        Ui.answer(true);
        // Blocking confirms, finishes the profile and toasts a success message.
        waitFor("the profile to close", bob::isFinishing);
        assertEquals(bob.getString(R.string.profile_block_success_message), latestToast());

        // Once Bob is blocked, his profile can't load for Alice, so a fresh one closes with the
        // load error; showedToast searches every toast shown, not only the latest.
        ProfileActivity again = (ProfileActivity) start(ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 102));
        waitFor("the profile to close", again::isFinishing);
        assertTrue(ShadowToast.showedToast(again.getString(R.string.profile_get_data_error)));
    }

    @Test
    public void theFollowingAndFollowersListsOpenFromTheCounts() {
        HomeActivity home = profileTab(ALICE, ALICE_PASSWORD);
        waitForText(home, "1 following");
        Ui.tap(home.getWindow().getDecorView(), "1 following");
        Activity following = next(MembershipListActivity.class);
        waitForText(following, "Carol Chen");
        // Exactly one call to Alice's following endpoint: opening the list must fetch it once.
        assertEquals(1, server.calls().stream().filter(call -> call.path.equals("account/memberships/101/following/")).count());

        // Carol, id 103, is the member Alice follows, so Alice must appear in Carol's followers
        // list, opened here directly.
        Activity followers = start(MembershipListActivity.newIntent(RuntimeEnvironment.getApplication(), 103, MembershipActivityTypes.FOLLOWERS, -1));
        waitForText(followers, "Alice Walker");
    }

    @Test
    public void theAvatarIsUpdatedThroughTheCropperAndACancelledCropSaysSo() {
        // Resolves the added photo's file path so the second round can delete the file itself.
        File dawn = new File(storageLocation(DeviceMedia.add("dawn.png", "image/png", "Camera", false)));
        HomeActivity home = profileTab(ALICE, ALICE_PASSWORD);
        waitForText(home, "Alice Walker");

        // Two rounds of the same flow: the first crops and uploads, the second deletes the photo
        // before cropping so the crop fails; the checks after the loop cover both rounds.
        for (boolean cancelled : new boolean[] {false, true}) {
            home.findViewById(R.id.profile_avatar).performClick();
            Ui.option(home, home.getString(R.string.action_update_avatar));
            MediaGalleryActivity gallery = (MediaGalleryActivity) Ui.forResult(home, MediaGalleryActivity.class);
            // Each 0 is PackageManager.PERMISSION_GRANTED, so the gallery goes on as if both
            // permissions were granted.
            gallery.onRequestPermissionsResult(0, new String[] {"r", "w"}, new int[] {0, 0});
            Ui.tapRow(gallery.findViewById(R.id.media_gallery_recycler_view), 0);
            if (cancelled) {
                // The picked photo is gone by the time it is cropped: the cropper can't read it.
                assertTrue(dawn.delete());
            }
            // Hands the gallery's result back to the home screen, which goes on to the cropper.
            Ui.returnTo(home, gallery);

            ImageCropperActivity cropper = (ImageCropperActivity) Ui.forResult(home, ImageCropperActivity.class);
            // Only the first round crops; the second leaves the cropper without the crop action.
            if (!cancelled) {
                settle();
                Ui.menu(cropper, R.id.toolbar_image_cropper_activity, R.id.action_crop);
            }
            Ui.returnTo(home, cropper);
        }

        // The latest toast comes from the second round, whose cropper could not read the deleted
        // file.
        assertEquals(home.getString(R.string.error_cropping_image), latestToast());
        // The first avatar call, from the first round, must have carried a non-empty avatar
        // upload.
        ApiServer.Call upload = server.calls().stream().filter(call -> call.path.equals("settings/membership/avatar/update/")).findFirst().get();
        assertTrue(upload.uploads.get("avatar").data.length > 0);
        // The server stored a new large avatar for 101, and the membership the app keeps must hold
        // the same URL.
        String avatar = server.find("memberships", 101).getAsJsonObject("avatar").get("large").getAsString();
        assertTrue(avatar.contains("/media/avatar-101-"));
        assertEquals(avatar, Dalrador.getMembership().membership.avatar.large);
    }

    @Test
    public void aPagesCoverIsUpdatedThroughTheCropperAtTwoAndAHalfToOne() {
        // The only photo added, so it is row 0 of the gallery.
        DeviceMedia.add("boathouse.png", "image/png", "Camera", false);
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // Acting as a page, as the drawer's identity switch leaves the app.
        Dalrador.setCurrentPage(Dalrador.getMembership());
        // The page is set to Alice's own membership, so the cover that gets written belongs to
        // 101.
        Dalrador.setUsingAsPage(true);
        // Opened with no id; the test expects Alice's own profile, shown by her title.
        ProfileActivity profile = (ProfileActivity) start(ProfileActivity.newIntent(RuntimeEnvironment.getApplication()));
        waitForText(profile, "Club captain");

        Ui.menu(profile, R.id.toolbar_profile_activity, R.id.action_edit);
        Ui.option(profile, profile.getString(R.string.action_update_cover_photo));
        MediaGalleryActivity gallery = (MediaGalleryActivity) Ui.forResult(profile, MediaGalleryActivity.class);
        gallery.onRequestPermissionsResult(0, new String[] {"r", "w"}, new int[] {0, 0});
        Ui.tapRow(gallery.findViewById(R.id.media_gallery_recycler_view), 0);
        Ui.returnTo(profile, gallery);

        ImageCropperActivity cropper = (ImageCropperActivity) Ui.forResult(profile, ImageCropperActivity.class);
        // The cover crop must be asked for a 2.5 to 1 ratio (for example 1000 by 400 pixels); a
        // missing extra would read as 0 and fail.
        assertEquals(2.5f, cropper.getIntent().getFloatExtra("aspect_ratio", 0), 0);
        settle();
        Ui.menu(cropper, R.id.toolbar_image_cropper_activity, R.id.action_crop);
        Ui.returnTo(profile, cropper);

        // Passes once the cover's universal image URL names a new cover file for 101.
        waitFor("the new cover", Taps.state(server, () -> server.find("memberships", 101).getAsJsonObject("cover_photo").getAsJsonObject("image")
                .get("universal").getAsString().contains("/media/cover-101-")));
        // The stored cover must also be flagged set_mobile.
        assertTrue(server.find("memberships", 101).getAsJsonObject("cover_photo").get("set_mobile").getAsBoolean());
    }

    /**
     * Reads the DATA column, which holds the file path, for a content URI; try-with-resources
     * closes the cursor.
     */
    private static String storageLocation(android.net.Uri uri) {
        try (android.database.Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver()
                .query(uri, new String[] {android.provider.MediaStore.MediaColumns.DATA}, null, null, null)) {
            // On an empty cursor moveToFirst returns false and the getString that follows throws.
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}
