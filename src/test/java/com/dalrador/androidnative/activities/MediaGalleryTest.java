/*
 * Drives MediaGalleryActivity over media seeded with DeviceMedia: picking several items,
 * previewing them, returning them to the caller, playing a video, and closing when a permission is
 * refused. Each test signs in and seeds media, then starts the gallery directly. It answers the
 * storage request itself by calling onRequestPermissionsResult, and the media only loads after
 * that call. openGallery waits for the grid before any tap, because tap works on the grid's
 * laid-out rows.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.DeviceMedia;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Ui;
import com.dalrador.androidnative.classes.MediaAlbumContent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * The in-app gallery over the device's media, with its preview and the full-screen viewers.
 */
public class MediaGalleryTest extends AppTest {
    /**
     * Both storage permissions, in the same order as the grant results passed alongside them to
     * onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** Opens the gallery as the drive and album uploads do (multi select) and grants storage. */
    private MediaGalleryActivity openGallery(int expectedItems) {
        MediaGalleryActivity gallery = (MediaGalleryActivity) start(MediaGalleryActivity.newIntent(RuntimeEnvironment.getApplication(), 1));
        gallery.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        RecyclerView grid = gallery.findViewById(R.id.media_gallery_recycler_view);
        // Waits until both the adapter count and the laid-out child count reach the expected
        // number, so every row exists as a view before tapRow taps it.
        waitFor("the device's media", () -> grid.getAdapter().getItemCount() == expectedItems && grid.getChildCount() == expectedItems);
        return gallery;
    }

    private static void tap(MediaGalleryActivity gallery, int position) {
        Ui.tapRow(gallery.findViewById(R.id.media_gallery_recycler_view), position);
    }

    @Test
    public void aMemberPicksPhotosPreviewsThemAndGetsThemBackInOrder() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        DeviceMedia.add("dawn.png", "image/png", "Races", false);
        DeviceMedia.add("broken.png", "image/png", "Races", true);
        DeviceMedia.add("river.mp4", "video/mp4", "Movies", false);
        DeviceMedia.add("finish.png", "image/png", "Races", false);

        // Four files are seeded, but broken.png is flagged, so the grid is expected to hold three
        // items.
        MediaGalleryActivity gallery = openGallery(3);
        assertEquals(3, ((Spinner) gallery.findViewById(R.id.media_gallery_spinner)).getAdapter().getCount());

        // Taps position 2 before position 0, and the badges checked below record the pick order: 1
        // on the first row tapped and 2 on the second.
        tap(gallery, 2);
        tap(gallery, 0);
        RecyclerView grid = gallery.findViewById(R.id.media_gallery_recycler_view);
        assertTrue(visibleTexts(grid.findViewHolderForAdapterPosition(2).itemView).contains("1"));
        assertTrue(visibleTexts(grid.findViewHolderForAdapterPosition(0).itemView).contains("2"));
        assertEquals("2 items selected", ((TextView) gallery.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());

        // The snackbar's action opens the preview, whose pager holds one page for each of the two
        // picks.
        gallery.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Activity preview = next(MediaGalleryPreviewActivity.class);
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.media_gallery_preview_view_pager)).getAdapter().getCount());

        Ui.menu(gallery, R.id.toolbar_media_gallery_activity, R.id.action_done);
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result intent carries the picks under data; the first is expected to be a png, and
        // the two must have different ids.
        ArrayList<MediaAlbumContent> picked = shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(2, picked.size());
        assertTrue(picked.get(0).storageLocation.endsWith(".png"));
        assertTrue(picked.get(0).id != picked.get(1).id);
    }

    @Test
    public void aPickedVideoPlaysFullScreen() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        DeviceMedia.add("river.mp4", "video/mp4", "Movies", false);

        // With only the video seeded, the grid holds one item, and picking it makes the snackbar
        // action open the video viewer instead of the preview.
        MediaGalleryActivity gallery = openGallery(1);
        tap(gallery, 0);
        gallery.findViewById(android.support.design.R.id.snackbar_action).performClick();

        Activity viewer = next(MediaGalleryVideoViewerActivity.class);
        MediaAlbumContent video = viewer.getIntent().getParcelableExtra(MediaGalleryVideoViewerActivity.KEY_MEDIA_ALBUM_CONTENT);
        // The viewer's VideoView must be set to the storage path of the item passed in its intent.
        assertEquals(video.storageLocation, shadowOf((VideoView) viewer.findViewById(R.id.media_gallery_preview_video_viewer_player)).getVideoPath());
    }

    @Test
    public void aDeniedStoragePermissionClosesTheGalleryWithItsMessage() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        MediaGalleryActivity gallery = (MediaGalleryActivity) start(MediaGalleryActivity.newIntent(RuntimeEnvironment.getApplication(), 0));
        // Only the read permission is denied while write is granted, and that alone closes the
        // gallery with the read-storage message.
        gallery.onRequestPermissionsResult(0, STORAGE, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});

        assertEquals(gallery.getString(R.string.permission_read_storage_required), latestToast());
        assertTrue(gallery.isFinishing());
    }
}
