/*
 * Exercises the drive screen under Robolectric against the test server. It reaches the drive from
 * the drawer, from a profile's More page or straight from an intent carrying a group. Helpers open
 * a drive and find a row's options button by climbing from its name to the list. For downloads,
 * another helper sets up external storage with a Downloads folder and empties FileProvider's
 * cached roots. The tests cover folder navigation and back, which files each drive lists,
 * downloads handed to a viewer or refused, full-screen images, and creating, renaming, publishing,
 * deleting and uploading, checking the server's files after each change.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.DeviceMedia;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.Ui;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.views.DriveFileView;
import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;
import java.util.List;

/**
 * The drive: browsing the personal, community, group and another member's drives, opening files,
 * and creating, renaming, deleting, publishing and uploading.
 */
public class DriveTest extends AppTest {

    private static List<String> texts(Activity activity) {
        // Gathers the visible texts from the activity's whole window.
        return visibleTexts(activity.getWindow().getDecorView());
    }

    private static void waitForText(Activity activity, String text) {
        // The text, in quotes, names the wait in its failure message.
        waitFor("\"" + text + "\"", () -> Ui.withText(activity.getWindow().getDecorView(), text) != null);
    }

    /** One's own drive, from the More tab of one's profile. */
    private DriveActivity ownDrive(String email, String password, int membershipId) {
        // Signs in first so the More page opens for that member; membershipId picks whose page it
        // is, with Alice as 101 and Bob as 102 in these tests.
        signIn(email, password, HomeActivity.class);
        Activity more = start(ProfileMoreActivity.newIntent(RuntimeEnvironment.getApplication(), membershipId));
        more.findViewById(R.id.profile_more_drive_row).performClick();
        return (DriveActivity) next(DriveActivity.class);
    }

    /** The options of the drive row with the given name. */
    private static void rowOptions(DriveActivity drive, String name) {
        waitForText(drive, name);
        View row = Ui.withText(drive.getWindow().getDecorView(), name);
        RecyclerView list = ((RecyclerLayout) drive.findViewById(R.id.drive_recycler_layout)).getRecyclerView();
        // Climbs to the view whose parent is the list, the row itself, because the options button
        // is beside the name rather than above it.
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.drive_file_view_content_options).performClick();
        settle();
    }

    @Test
    public void theCommunityDriveOpensAFolderAndBackGoesUp() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_community_drive_row).performClick();
        DriveActivity drive = (DriveActivity) next(DriveActivity.class);
        waitForText(drive, "welcome.pdf");
        assertTrue(texts(drive).contains("Club documents"));

        Ui.tap(drive.getWindow().getDecorView(), "Club documents");
        waitForText(drive, "club-rules.pdf");
        // Inside a folder the breadcrumb bar is shown, and the root's files are not.
        assertTrue(drive.findViewById(R.id.drive_breadcrumb_container_parent_view).isShown());
        assertFalse(texts(drive).contains("welcome.pdf"));

        // The first back goes up to the root and keeps the activity; a second back at the root
        // finishes it.
        drive.onBackPressed();
        waitForText(drive, "welcome.pdf");
        assertFalse(drive.isFinishing());
        drive.onBackPressed();
        assertTrue(drive.isFinishing());
    }

    @Test
    public void eachDriveListsItsOwnFilesAndAnotherMembersShowsOnlyThePublicOnes() {
        DriveActivity own = ownDrive(BOB, BOB_PASSWORD, 102);
        waitForText(own, "Race results.xlsx");
        assertTrue(texts(own).contains("club-kit.pdf"));

        // Bob opens Alice's More page, where her drive should list the public folder and image but
        // not the file Training plan.pdf.
        Activity more = start(ProfileMoreActivity.newIntent(RuntimeEnvironment.getApplication(), 101));
        more.findViewById(R.id.profile_more_drive_row).performClick();
        DriveActivity alices = (DriveActivity) next(DriveActivity.class);
        waitForText(alices, "Route map.png");
        assertTrue(texts(alices).contains("Training plans"));
        assertFalse(texts(alices).contains("Training plan.pdf"));

        // A public group's drive, as the group's More page opens it.
        Group group = Dalrador.mGson.fromJson("{\"id\": 201, \"display_name\": \"Trail Blazers\", \"membership\": {\"is_admin\": false, \"is_member\": false}}", Group.class);
        DriveActivity groups = (DriveActivity) start(DriveActivity.newIntent(RuntimeEnvironment.getApplication(), false, -1, group, true));
        waitForText(groups, "group-schedule.pdf");
        // Without membership, the menu for creating and uploading stays hidden.
        assertFalse(groups.findViewById(R.id.drive_floating_action_menu).isShown());
    }

    /** Bob's community drive, with a Downloads folder on the external storage as on a device. */
    private static DriveActivity communityDriveWithDownloads() throws Exception {
        // As on a device, the public folders are on the external storage, which holds a Downloads folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // mkdirs creates the Downloads folder under the new external storage root, where the
        // downloads are saved.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        // FileProvider keeps the roots it first saw; each test has storage folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, so it is made accessible and read with a null instance
        // before being emptied.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_community_drive_row).performClick();
        return (DriveActivity) next(DriveActivity.class);
    }

    /** The member allows the storage access that a download asks for. */
    private static void grantStorage(DriveActivity drive) {
        // Answers with the drive's own request code and both results granted, as a member allowing
        // access would.
        drive.onRequestPermissionsResult(RequestCodes.REQUEST_PERMISSIONS.getCode(), new String[] {"r", "w"},
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void aFileIsDownloadedAndHandedToTheAppThatViewsIt() throws Exception {
        DriveActivity drive = communityDriveWithDownloads();

        // Each pass downloads the same file: the first copy keeps its name, and the second gets
        // "(1)" before the extension rather than overwriting it.
        for (String saved : new String[] {"welcome.pdf", "welcome(1).pdf"}) {
            Ui.tap(drive.getWindow().getDecorView(), "welcome.pdf");
            grantStorage(drive);
            // A one-element array lets the lambda keep the intent it finds across polls.
            Intent[] view = new Intent[1];
            waitFor("the viewer", () -> {
                Intent started;
                // Drains every queued started activity, keeping an ACTION_VIEW one if seen, since
                // other starts may be queued before it.
                while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    view[0] = Intent.ACTION_VIEW.equals(started.getAction()) ? started : view[0];
                }
                return view[0] != null;
            });

            assertEquals(Intent.ACTION_VIEW, view[0].getAction());
            assertEquals("application/pdf", view[0].getType());
            // The content URI maps the provider's external_files root onto Download/ and the saved
            // name, so each pass expects its own file.
            assertEquals("content://com.dalrador.androidnative.dalrador.androidnative.provider/external_files/Download/" + saved, view[0].getData().toString());
            // The viewer must be granted read access to the content URI.
            assertTrue((view[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), saved);
            assertEquals("The content of welcome.pdf", new String(Files.readAllBytes(file.toPath())));
        }
    }

    @Test
    public void aFileRemovedMeanwhileIsReportedNotOpened() throws Exception {
        DriveActivity drive = communityDriveWithDownloads();
        waitForText(drive, "welcome.pdf");
        // File 1203 is removed on the server after the list has loaded, so the row is still shown
        // but its download fails.
        server.list("files").remove(server.find("files", 1203));

        Ui.tap(drive.getWindow().getDecorView(), "welcome.pdf");
        grantStorage(drive);
        String error = RuntimeEnvironment.getApplication().getString(R.string.error_downloading_file);
        waitFor("the error", () -> error.equals(latestToast()));
        settle();
        // The row's download progress bar must be hidden again after the failure.
        assertFalse(Screens.ancestor(Screens.withText(drive.getWindow().getDecorView(), "welcome.pdf"), DriveFileView.class)
                .findViewById(R.id.drive_file_view_downloading_progress_bar).isShown());
        // No partial file is left in Downloads.
        assertFalse(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "welcome.pdf").exists());
    }

    @Test
    public void anImageOpensFullScreen() {
        DriveActivity drive = ownDrive(ALICE, ALICE_PASSWORD, 101);
        Ui.tap(drive.getWindow().getDecorView(), "Route map.png");
        Activity image = next(ImageDetailActivity.class);
        waitFor("the image", () -> ((PhotoView) image.findViewById(R.id.image_detail_photo_view)).getDrawable() != null);
    }

    @Test
    public void anImageWhoseFileIsGoneStopsLoading() {
        // File 402's original URL is pointed at a media path the server does not hold, so loading
        // the full image fails.
        server.find("files", 402).getAsJsonObject("urls").addProperty("original", server.origin() + "/media/gone.gif");
        DriveActivity drive = ownDrive(ALICE, ALICE_PASSWORD, 101);
        Ui.tap(drive.getWindow().getDecorView(), "Route map.png");
        Activity image = next(ImageDetailActivity.class);
        // The wait ends once the progress bar is hidden, with no drawable required.
        waitFor("the loader to stop", () -> !image.findViewById(R.id.image_detail_progress_bar).isShown());
    }

    @Test
    public void aFolderIsCreatedWithANameOfThreeCharactersOrMore() {
        DriveActivity drive = ownDrive(ALICE, ALICE_PASSWORD, 101);
        waitForText(drive, "Training plans");

        drive.findViewById(R.id.drive_create_folder_fab).performClick();
        // Two characters is under the minimum, so the positive button is disabled; the click below
        // still tries it and gets the required-text toast.
        Ui.typeInDialog("ab");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(drive.getString(R.string.error_create_folder_text_required), latestToast());

        drive.findViewById(R.id.drive_create_folder_fab).performClick();
        Ui.typeInDialog("Race plans");
        Ui.answer(true);
        waitForText(drive, "Race plans");
        // The snackbar's text shows among the visible texts once the folder exists.
        assertTrue(texts(drive).contains(drive.getString(R.string.drive_snackbar_folder_created)));
        Ui.tap(drive.getWindow().getDecorView(), "Race plans");
        // A newly made folder opens empty.
        waitFor("the empty folder", () -> ((RecyclerLayout) drive.findViewById(R.id.drive_recycler_layout)).getRecyclerView().getAdapter().getItemCount() == 0);
    }

    @Test
    public void aFileIsRenamedMadePublicAndAFolderDeleted() {
        DriveActivity drive = ownDrive(ALICE, ALICE_PASSWORD, 101);

        rowOptions(drive, "Route map.png");
        Ui.option(drive, drive.getString(R.string.content_options_rename_file));
        // The name is typed without an extension, and the existing ".png" is kept, giving "City
        // route.png".
        Ui.typeInDialog("City route");
        Ui.answer(true);
        waitForText(drive, "City route.png");
        assertEquals("City route.png", server.find("files", 402).get("name").getAsString());

        rowOptions(drive, "Training plan.pdf");
        Ui.option(drive, drive.getString(R.string.content_options_make_file_public));
        // Polls the server until file 401's is_public turns true.
        waitFor("the privacy change", Taps.state(server, () -> server.find("files", 401).get("is_public").getAsBoolean()));
        // No row shows the private label any longer.
        assertFalse(texts(drive).contains(drive.getString(R.string.privacy_private)));

        rowOptions(drive, "Training plans");
        Ui.option(drive, drive.getString(R.string.action_delete_folder));
        Ui.answer(true);
        waitFor("the folder to go", () -> Ui.withText(drive.getWindow().getDecorView(), "Training plans") == null);
        // File 1002 no longer exists on the server.
        assertNull(server.find("files", 1002));
    }

    @Test
    public void aFileWithoutAnExtensionIsRenamedAsTyped() {
        // With the name changed and ext removed, the file has no extension for a rename to keep.
        server.find("files", 401).addProperty("name", "Training notes");
        server.find("files", 401).remove("ext");
        DriveActivity drive = ownDrive(ALICE, ALICE_PASSWORD, 101);

        rowOptions(drive, "Training notes");
        Ui.option(drive, drive.getString(R.string.content_options_rename_file));
        Ui.typeInDialog("Race notes");
        Ui.answer(true);
        waitForText(drive, "Race notes");
        // With no extension, the name is stored exactly as typed.
        assertEquals("Race notes", server.find("files", 401).get("name").getAsString());
    }

    @Test
    public void photosAreUploadedToTheFolderBeingBrowsed() {
        // The image is added before the drive opens, so the gallery lists it as row 0.
        DeviceMedia.add("intervals.png", "image/png", "Camera", false);
        DriveActivity drive = ownDrive(ALICE, ALICE_PASSWORD, 101);
        Ui.tap(drive.getWindow().getDecorView(), "Training plans");
        waitForText(drive, "interval-plan.pdf");

        drive.findViewById(R.id.drive_upload_file_fab).performClick();
        Ui.option(drive, drive.getString(R.string.action_choose_photo));
        MediaGalleryActivity gallery = (MediaGalleryActivity) Ui.forResult(drive, MediaGalleryActivity.class);
        // Both results are 0, PERMISSION_GRANTED, so the gallery lists the device media.
        gallery.onRequestPermissionsResult(0, new String[] {"r", "w"}, new int[] {0, 0});
        Ui.tapRow(gallery.findViewById(R.id.media_gallery_recycler_view), 0);
        // The Done action ends the selection and returns it to the drive.
        Ui.menu(gallery, R.id.toolbar_media_gallery_activity, R.id.action_done);
        Ui.returnTo(drive, gallery);

        // The upload dialog is started for a result and then answered, which leaves the upload to
        // run.
        Activity upload = Ui.forResult(drive, AlbumDetailUploadDialogActivity.class);
        Ui.returnTo(drive, upload);
        // The folder then holds two items: the existing PDF and the new photo.
        waitFor("the uploaded photo", () -> ((RecyclerLayout) drive.findViewById(R.id.drive_recycler_layout)).getRecyclerView().getAdapter().getItemCount() == 2);
        // The stored photo, file 1302, records 1001 as its parent and keeps a .png name.
        assertEquals(1001, server.find("files", 1302).get("parent").getAsInt());
        assertTrue(server.find("files", 1302).get("name").getAsString().endsWith(".png"));
    }
}
