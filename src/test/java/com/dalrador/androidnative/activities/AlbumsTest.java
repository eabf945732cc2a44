/*
 * Exercises the album screens through Ui's taps and then checks the screen and the fake server's
 * records. communityAlbums signs in, opens the community albums from the drawer and waits for a
 * known album title; the tests then open an album, create one, check a member's rights, list a
 * member's own albums and work the album options sheet. An upload chains two activities started
 * for a result: Ui.forResult opens each callee from the album's pending request, and Ui.returnTo
 * hands its result back before the next one is expected.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.DeviceMedia;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Ui;
import com.google.gson.JsonObject;

import org.junit.Test;

/**
 * Albums: the community's and a member's, an album's page, creating one, uploading to one, and the
 * album options.
 */
public class AlbumsTest extends AppTest {

    /**
     * Each album list lives inside a RecyclerLayout; this unwraps the RecyclerView that rows are
     * read from.
     */
    private static RecyclerView list(Activity activity, int recyclerLayout) {
        return ((com.dalrador.androidnative.layout.RecyclerLayout) activity.findViewById(recyclerLayout)).getRecyclerView();
    }

    private AlbumsActivity communityAlbums(String email, String password) {
        Activity home = signIn(email, password, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_community_albums_row).performClick();
        AlbumsActivity albums = (AlbumsActivity) next(AlbumsActivity.class);
        waitFor("the albums", () -> Ui.withText(albums.getWindow().getDecorView(), "Spring Half Marathon") != null);
        return albums;
    }

    @Test
    public void theCommunitysAlbumOpensOnItsPageAndTakesAnUpload() {
        AlbumsActivity albums = communityAlbums(ALICE, ALICE_PASSWORD);
        // The album row shows how many items the album holds.
        assertTrue(visibleTexts(albums.getWindow().getDecorView()).contains("3 items"));

        Ui.tap(albums.getWindow().getDecorView(), "Spring Half Marathon");
        AlbumDetailActivity album = (AlbumDetailActivity) next(AlbumDetailActivity.class);
        RecyclerView grid = list(album, R.id.album_detail_recycler_layout);
        // The grid's adapter is expected to hold 4 entries for this album before the description
        // is checked among the visible texts.
        waitFor("the album's items", () -> grid.getAdapter().getItemCount() == 4);
        assertTrue(visibleTexts(album.getWindow().getDecorView()).contains("Race day along the river."));

        // A PNG is placed in the device's media before the gallery opens, so it is the gallery's
        // first row.
        DeviceMedia.add("medal.png", "image/png", "Races", false);
        Ui.menu(album, R.id.toolbar_album_detail_activity, R.id.action_album_upload);
        // The upload menu item starts the gallery for a result; Ui.forResult waits for that
        // request, skipping other started activities, and starts the gallery from its intent.
        MediaGalleryActivity gallery = (MediaGalleryActivity) Ui.forResult(album, MediaGalleryActivity.class);
        // The permission callback is called directly with every result 0, the value Android uses
        // for granted, so the gallery can list the media.
        gallery.onRequestPermissionsResult(0, new String[] {"r", "w"}, new int[] {0, 0});
        Ui.tapRow(gallery.findViewById(R.id.media_gallery_recycler_view), 0);
        Ui.menu(gallery, R.id.toolbar_media_gallery_activity, R.id.action_done);
        // Waits for the gallery to finish, then hands its result code and intent to the album,
        // which is expected to start the upload screen for a result next.
        Ui.returnTo(album, gallery);

        Activity upload = Ui.forResult(album, AlbumDetailUploadDialogActivity.class);
        Ui.returnTo(album, upload);
        // The grid grows from 4 to 5 entries; the new server record 32 must carry the PNG type and
        // belong to album 1.
        waitFor("the uploaded item", () -> grid.getAdapter().getItemCount() == 5);
        assertEquals("image/png", server.find("album_items", 32).get("mimetype").getAsString());
        assertEquals(1, server.find("album_items", 32).get("album").getAsInt());
    }

    @Test
    public void anAdminCreatesACommunityAlbumButNotOneWithoutAName() {
        AlbumsActivity albums = communityAlbums(ALICE, ALICE_PASSWORD);

        // The first create attempt confirms with no name typed, and the app must answer with the
        // name-required toast.
        Ui.menu(albums, R.id.toolbar_albums_activity, R.id.action_create_album);
        Ui.answer(true);
        assertEquals(albums.getString(R.string.albums_create_name_required), latestToast());

        Ui.menu(albums, R.id.toolbar_albums_activity, R.id.action_create_album);
        // Ui.typeInDialog fills the first text field of the latest dialog before it is confirmed.
        Ui.typeInDialog("Winter series");
        Ui.answer(true);
        waitFor("the new album", () -> Ui.withText(albums.getWindow().getDecorView(), "Winter series") != null);
        assertEquals(albums.getString(R.string.albums_create_success), latestToast());
    }

    @Test
    public void aMemberMayNotCreateTheCommunitysAlbums() {
        AlbumsActivity albums = communityAlbums(BOB, BOB_PASSWORD);
        // For a plain member account the create item stays in the toolbar menu but is hidden.
        assertFalse(((Toolbar) albums.findViewById(R.id.toolbar_albums_activity)).getMenu().findItem(R.id.action_create_album).isVisible());
    }

    @Test
    public void aMembersOwnAlbumsFromTheDrawer() {
        Activity home = signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // The drawer's own-albums row lists only the member's albums, so the community album's
        // title must be absent.
        home.findViewById(R.id.left_nav_drawer_my_albums_row).performClick();
        Activity albums = next(MembershipAlbumsActivity.class);
        waitFor("Bob's album", () -> Ui.withText(albums.getWindow().getDecorView(), "Trail runs") != null);
        assertNull(Ui.withText(albums.getWindow().getDecorView(), "Spring Half Marathon"));
    }

    @Test
    public void anAlbumsOptionsDeleteReportAndShareIt() {
        AlbumsActivity albums = communityAlbums(ALICE, ALICE_PASSWORD);
        RecyclerView rows = list(albums, R.id.albums_recycler_layout);

        // Child 0 is the first laid-out row; its options button is clicked again before each
        // choice.
        rows.getChildAt(0).findViewById(R.id.album_view_content_options).performClick();
        Ui.option(albums, albums.getString(R.string.content_options_report_album));
        Ui.answer(true);
        waitFor("the report", () -> albums.getString(R.string.content_options_album_reported_toast).equals(latestToast()));
        // Reporting stores exactly one flag record.
        assertEquals(1, server.list("flags").size());

        rows.getChildAt(0).findViewById(R.id.album_view_content_options).performClick();
        Ui.option(albums, albums.getString(R.string.content_options_share_album));
        Activity share = next(ShareContentActivity.class);
        // Sharing is sent from the share screen's toolbar; once it finishes, the last stored
        // post's shared_content must point to album 1.
        Ui.menu(share, R.id.toolbar_share_content_activity, R.id.action_share);
        waitFor("the share", share::isFinishing);
        JsonObject shared = server.list("posts").get(server.list("posts").size() - 1).getAsJsonObject();
        assertEquals("{\"type\":\"album\",\"id\":1}", shared.get("shared_content").toString());

        rows.getChildAt(0).findViewById(R.id.album_view_content_options).performClick();
        Ui.option(albums, albums.getString(R.string.album_content_options_delete));
        Ui.answer(true);
        // Deleting the listed album leaves the adapter empty, and the server must no longer find
        // album 1.
        waitFor("the album to go", () -> rows.getAdapter().getItemCount() == 0);
        assertNull(server.find("albums", 1));
    }
}
