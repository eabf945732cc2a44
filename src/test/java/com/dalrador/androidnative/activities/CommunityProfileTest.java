/*
 * Opens the community profile from the drawer as Alice, either as herself or acting as the
 * community, and checks what the screen shows. One test checks that a post in the posts tab
 * appears once. Another deletes an album from the albums tab and checks that both the row and the
 * server record are gone. The last covers changing the cover: the edit icon is hidden as Alice and
 * shown when acting as the community. It then takes the media gallery and the cropper in turn
 * before checking that the server holds a new community cover image.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.DeviceMedia;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Ui;

import org.junit.Test;

/**
 * The community's profile: its header, its albums tab, and its cover for the community.
 */
public class CommunityProfileTest extends AppTest {

    /**
     * Signs Alice in, optionally switches the app's identity, then opens the profile from the
     * drawer and settles so its first load has run; the switch has to happen before the click so
     * the profile starts with that identity.
     */
    private CommunityProfileActivity openCommunityProfile(boolean actingAsCommunity) {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        if (actingAsCommunity) {
            // Acting as the community, as the drawer's identity switch leaves the app.
            Dalrador.setCurrentCommunityMembership(Dalrador.getMembership());
            // Both the current community membership and the acting flag are set, the membership
            // being Alice's own.
            Dalrador.setUsingAsCommunity(true);
        }
        home.findViewById(R.id.left_nav_drawer_community_profile_row).performClick();
        CommunityProfileActivity profile = (CommunityProfileActivity) next(CommunityProfileActivity.class);
        settle();
        return profile;
    }

    @Test
    public void thePostsTabShowsEachOfTheCommunitysPostsOnce() {
        CommunityProfileActivity profile = openCommunityProfile(false);
        waitFor("the posts", () -> visibleTexts(profile.getWindow().getDecorView()).contains("Annual general meeting"));
        settle();
        // Counts how often the title is shown rather than only whether it is, because a repeated
        // load would list it twice.
        assertEquals(1, java.util.Collections.frequency(visibleTexts(profile.getWindow().getDecorView()), "Annual general meeting"));
    }

    @Test
    public void theAlbumsTabListsTheCommunitysAlbumsAndDropsADeletedOne() {
        CommunityProfileActivity profile = openCommunityProfile(false);
        assertTrue(visibleTexts(profile.getWindow().getDecorView()).contains("Riverside Runners"));
        // As Alice herself, the cover edit icon is not shown.
        assertTrue(!profile.findViewById(R.id.community_profile_edit_cover_photo_icon).isShown());

        ((TabLayout) profile.findViewById(R.id.community_profile_tab_layout)).getTabAt(2).select();
        waitFor("the albums", () -> Ui.withText(profile.getWindow().getDecorView(), "Spring Half Marathon") != null);

        View row = Ui.withText(profile.getWindow().getDecorView(), "Spring Half Marathon");
        // Climbs from the album's title to the row that is a direct child of the RecyclerView,
        // where the options button lives.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.album_view_content_options).performClick();
        Ui.option(profile, profile.getString(R.string.album_content_options_delete));
        // Confirms the deletion dialog.
        Ui.answer(true);
        waitFor("the album to go", () -> Ui.withText(profile.getWindow().getDecorView(), "Spring Half Marathon") == null);
        // The album's record, id 1, is gone from the server too.
        assertNull(server.find("albums", 1));
    }

    @Test
    public void theCommunitysCoverIsChangedWhenActingAsTheCommunity() {
        // The image is added to the device media before the profile opens, so the gallery lists it
        // as row 0.
        DeviceMedia.add("river.png", "image/png", "Camera", false);
        CommunityProfileActivity profile = openCommunityProfile(true);
        assertTrue(profile.findViewById(R.id.community_profile_edit_cover_photo_icon).isShown());

        profile.findViewById(R.id.community_profile_edit_cover_photo_icon).performClick();
        MediaGalleryActivity gallery = (MediaGalleryActivity) Ui.forResult(profile, MediaGalleryActivity.class);
        // Both permission results are 0, which is PackageManager.PERMISSION_GRANTED, so the
        // gallery goes on to list the media.
        gallery.onRequestPermissionsResult(0, new String[] {"r", "w"}, new int[] {0, 0});
        Ui.tapRow(gallery.findViewById(R.id.media_gallery_recycler_view), 0);
        Ui.returnTo(profile, gallery);

        ImageCropperActivity cropper = (ImageCropperActivity) Ui.forResult(profile, ImageCropperActivity.class);
        // Cover crops ask for a 2.5 width-to-height ratio; the extra's default is 0 and the final
        // 0 is the delta for an exact float match.
        assertEquals(2.5f, cropper.getIntent().getFloatExtra("aspect_ratio", 0), 0);
        // settle lets the cropper finish its pending work before the crop action is chosen from
        // its toolbar menu.
        settle();
        Ui.menu(cropper, R.id.toolbar_image_cropper_activity, R.id.action_crop);
        Ui.returnTo(profile, cropper);

        waitFor("the toast", () -> profile.getString(R.string.cover_photo_updated).equals(latestToast()));
        // The cover's universal URL should point at a newly stored community cover file.
        assertTrue(server.state().getAsJsonObject("community").getAsJsonObject("cover_photo").getAsJsonObject("image")
                .get("universal").getAsString().contains("/media/community-cover-"));
    }
}
