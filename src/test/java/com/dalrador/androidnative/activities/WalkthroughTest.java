/*
 * Runs the onboarding walkthrough that opens after member 102 signs in with an unfinished progress
 * record. open() seeds that record, submits the login and waits for the first step's text. It
 * keeps the LoginActivity in a one-element array so that a test can later hand the walkthrough's
 * result back with Screens.deliver and reach HomeActivity. Contacts serves a one-row contacts
 * provider for the invites step, and find() searches a view tree by type and visible text.
 * Assertions read the fake server's progress, follows and invites lists and its state after each
 * step's request.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.views.DeviceEmailContactView;
import com.dalrador.androidnative.views.TokenView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Ignore;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The onboarding walkthrough that a sign-in answer with an incomplete initial walkthrough opens:
 * intro with the avatar, interests, members to follow, invites, completion; skipping a step and
 * never showing it again.
 */
public class WalkthroughTest extends AppTest {

    /** The device's contacts provider, holding one contact with an e-mail address. */
    public static class Contacts extends ContentProvider {
        /**
         * Reports success so the provider can be set up; it holds no data of its own.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Builds the cursor on the caller's projection and adds one row of two values.
            // MatrixCursor.addRow throws unless the projection has exactly two columns. The values
            // fill those columns in order whatever they are named, and the selection, arguments
            // and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"Sam Okafor", "sam@trails.example"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No MIME type is given; the write methods below change nothing and report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Reads the first walkthrough_progress record, the one open() added, whose fields the tests
     * check after skipping or finishing.
     */
    private JsonObject progress() {
        return server.list("walkthrough_progress").get(0).getAsJsonObject();
    }

    /**
     * Seeds progress for membership 102 at step 0, not completed, for the given walkthrough id,
     * and only then submits the login so that the sign-in finds the walkthrough unfinished. The
     * login screen is returned through login[0] because the method already returns the
     * walkthrough.
     */
    private WalkthroughActivity open(LoginActivity[] login, int id, String firstText) {
        JsonObject progress = new JsonObject();
        progress.addProperty("membership", 102);
        progress.addProperty("walkthrough", id);
        progress.addProperty("step", 0);
        progress.addProperty("completed", false);
        server.list("walkthrough_progress").add(progress);
        login[0] = Screens.submitLogin(BOB, BOB_PASSWORD);
        WalkthroughActivity walkthrough = (WalkthroughActivity) next(WalkthroughActivity.class);
        waitFor("the first step", () -> visibleTexts(walkthrough.getWindow().getDecorView()).contains(firstText));
        return walkthrough;
    }

    private static void waitForStep(WalkthroughActivity walkthrough, String title) {
        // Compares the header title exactly, so a step counts as reached only once its title has
        // replaced the previous one.
        waitFor("the step " + title, () -> title.equals(((TextView) walkthrough.findViewById(R.id.walkthrough_header_title_text_view)).getText().toString()));
    }

    /**
     * Searches depth-first, testing each view before its children. When text is null, any view of
     * the type matches, and the root matches first, so find(row, View.class, null) returns row
     * itself.
     */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // visibleTexts covers the whole subtree, so an outer view of the type whose descendant
        // shows the text matches before the inner view that shows it.
        if (type.isInstance(root) && (text == null || visibleTexts(root).contains(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing in the tree matches.
        return null;
    }

    @Test
    public void aNewMemberGoesThroughEveryStepAndReachesHome() throws Exception {
        // A one-element array receives the login screen from open(), which returns the walkthrough
        // itself.
        LoginActivity[] login = new LoginActivity[1];
        WalkthroughActivity walkthrough = open(login, 7, "Welcome, Bob Rivera!");
        View screen = walkthrough.getWindow().getDecorView();

        // Avatar: the gallery opens once storage may be read; the cropped image is uploaded.
        walkthrough.findViewById(R.id.walkthrough_intro_edit_avatar_text_view).performClick();
        // The permission answer is delivered by hand, with both storage permissions granted, under
        // request code 0; the walkthrough must then start the media gallery, as checked next.
        walkthrough.onRequestPermissionsResult(0, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaGalleryActivity.class.getName(), shadowOf(walkthrough).getNextStartedActivity().getComponent().getClassName());
        // A real 300x300 JPEG is written to the cache directory so the crop result points at a
        // readable image file.
        File image = new File(walkthrough.getCacheDir(), "cropped.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Remembers the small avatar URL, so a changed value proves that the upload reached the
        // server.
        String avatarBefore = server.find("memberships", 102).getAsJsonObject("avatar").get("small").getAsString();
        // Hands the file's Uri back under the "data" extra with the crop request code and
        // RESULT_OK.
        walkthrough.onActivityResult(WalkthroughActivity.REQUEST_CODE_CROP_AVATAR, Activity.RESULT_OK, new Intent().putExtra("data", Uri.fromFile(image)));
        waitFor("the avatar upload", Taps.state(server, () -> !avatarBefore.equals(server.find("memberships", 102).getAsJsonObject("avatar").get("small").getAsString())));

        walkthrough.findViewById(R.id.walkthrough_continue_text_view).performClick();
        waitForStep(walkthrough, "Runners to follow");
        // The outer find returns the row it is given, so the add icon is looked up inside the
        // suggested row that shows this member.
        find(find(screen, com.dalrador.androidnative.views.walkthroughs.WalkthroughSuggestedContentRowView.class, "Alice Walker"),
                View.class, null).findViewById(R.id.walkthrough_suggested_content_add_icon).performClick();
        // The follows list must hold the pair [102,101], member 102 following member 101.
        waitFor("the follow", Taps.state(server, () -> server.list("follows").toString().contains("[102,101]")));
        walkthrough.findViewById(R.id.walkthrough_continue_text_view).performClick();

        waitForStep(walkthrough, "Invite friends");
        ((EditText) walkthrough.findViewById(R.id.walkthrough_invites_email_edit_text)).setText("not an address");
        walkthrough.findViewById(R.id.walkthrough_invites_add_icon).performClick();
        // A malformed address is refused with a toast before any invite is sent.
        assertEquals(walkthrough.getString(R.string.error_walkthrough_invites_invalid_email), latestToast());

        // Granting READ_CONTACTS and registering Contacts under the contacts authority lets the
        // device-contacts screen read the single contact.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY,
                Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY));
        walkthrough.findViewById(R.id.walkthrough_invites_add_device_contacts_row).performClick();
        DeviceContactsListActivity contacts = (DeviceContactsListActivity) next(DeviceContactsListActivity.class);
        waitFor("the contacts", () -> find(contacts.getWindow().getDecorView(), DeviceEmailContactView.class, "sam@trails.example") != null);
        find(contacts.getWindow().getDecorView(), DeviceEmailContactView.class, "sam@trails.example").performClick();
        // Done closes the contacts screen; Screens.deliver passes its result back to the
        // walkthrough, after which the address shows on the invites step.
        shadowOf(contacts).clickMenuItem(R.id.action_done);
        Screens.deliver(walkthrough, contacts);
        assertTrue(visibleTexts(screen).contains("sam@trails.example"));
        walkthrough.findViewById(R.id.walkthrough_continue_text_view).performClick();

        // The finish button is null-checked first because it is absent from the view tree while
        // the previous step shows.
        waitFor("the completion", () -> walkthrough.findViewById(R.id.walkthrough_completion_finish_button) != null
                && walkthrough.findViewById(R.id.walkthrough_completion_finish_button).isShown());
        // The invite was stored on leaving the invites step, before finish is pressed.
        assertEquals("sam@trails.example", server.list("invites").get(0).getAsJsonObject().get("email").getAsString());
        walkthrough.findViewById(R.id.walkthrough_completion_finish_button).performClick();
        waitFor("the end of the walkthrough", walkthrough::isFinishing);
        assertTrue(progress().get("completed").getAsBoolean());

        // Passes the finished walkthrough's result to the login screen, which then goes on to
        // HomeActivity.
        Screens.deliver(login[0], walkthrough);
        next(HomeActivity.class);
    }

    /** The interest tokens sit in a FlexboxLayout, whose layout needs androidx.core, not on the class path yet. */

    @Test
    public void theChosenInterestsAreKept() {
        LoginActivity[] login = new LoginActivity[1];
        // Walkthrough 8 opens on the interests step, whose tokens include the one chosen here.
        WalkthroughActivity walkthrough = open(login, 8, "Marathons");
        ((ViewGroup) find(walkthrough.getWindow().getDecorView(), TokenView.class, "Marathons")).getChildAt(0).performClick();
        walkthrough.findViewById(R.id.walkthrough_continue_text_view).performClick();

        waitFor("the completion", () -> walkthrough.findViewById(R.id.walkthrough_completion_finish_button) != null);
        // The server keeps the chosen interests under interests.chosen, keyed by the membership id
        // as a string.
        assertEquals("[\"Marathons\"]", server.state().getAsJsonObject("interests").getAsJsonObject("chosen").get("102").toString());
    }

    @Test
    public void aSkippedStepAndNeverShowAgainEndTheWalkthrough() {
        LoginActivity[] login = new LoginActivity[1];
        WalkthroughActivity walkthrough = open(login, 7, "Welcome, Bob Rivera!");
        walkthrough.findViewById(R.id.walkthrough_skip_text_view).performClick();
        waitForStep(walkthrough, "Runners to follow");
        // The progress record lists the skipped step's id.
        assertEquals("[71]", progress().getAsJsonArray("skipped").toString());

        // The close icon opens a confirmation dialog that carries the never-show-again checkbox.
        walkthrough.findViewById(R.id.walkthrough_header_close_icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.walkthrough_never_show_again_checkbox)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the end of the walkthrough", walkthrough::isFinishing);
        assertTrue(progress().get("completed").getAsBoolean());
        // The step must have moved off 0 as well as being marked completed.
        assertNotEquals(0, progress().get("step").getAsInt());

        Screens.deliver(login[0], walkthrough);
        next(HomeActivity.class);
    }
}
