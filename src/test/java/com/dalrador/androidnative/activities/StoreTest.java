/*
 * Covers the store screens reached after sign-in: the community store with its category filter, a
 * member's store opened from a profile, and a listing's details page. Tests move between screens
 * by taps and next. The robolectric test hands FilterSelectActivity's result back to the store
 * with receiveResult. Checks look at the visible texts and at which API paths and parameters the
 * fixture server received.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.Screens.tap;
import static com.dalrador.androidnative.Screens.withText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The community's store with its category filter, a member's store and a listing's page.
 */
public class StoreTest extends AppTest {

    @Test
    public void aMemberBrowsesTheStoreByCategoryAndOpensAListing() {
        HomeActivity home = (HomeActivity) signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        ViewPager tabs = (ViewPager) home.findViewById(R.id.home_view_pager);
        // The store row is on the last home tab, so the pager moves to count minus one, and settle
        // lets that tab's views attach before the click.
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        settle();
        home.findViewById(R.id.more_store_row).performClick();
        StoreActivity store = (StoreActivity) next(StoreActivity.class);
        View screen = store.getWindow().getDecorView();
        waitFor("the listings", () -> withText(screen, "Club singlet") != null);
        assertTrue(visibleTexts(screen).contains("Trail shoes, size 10"));

        // With no category chosen the filter label reads Uncategorized, and tapping it opens the
        // category picker.
        tap(screen, "Uncategorized");
        Activity filters = next(FilterSelectActivity.class);
        waitFor("the categories", () -> withText(filters.getWindow().getDecorView(), "Gear") != null);
        tap(filters.getWindow().getDecorView(), "Gear");
        // Picking a category finishes the picker at once. Its result code and intent are then
        // passed to the store with receiveResult.
        assertTrue(filters.isFinishing());
        shadowOf(store).receiveResult(filters.getIntent(),
                shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        // Both conditions must hold together: the unfiltered listing gone and the filtered one
        // loaded, so a half-finished reload does not pass.
        waitFor("the gear only", () -> withText(screen, "Club singlet") == null && withText(screen, "Running belt") != null);
        assertTrue(visibleTexts(screen).contains("Gear"));
        // The chosen category reaches the server as the category_id parameter of the store/
        // request.
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("store/") && "2".equals(call.param("category_id"))));

        tap(screen, "Running belt");
        Activity listing = next(ListingDetailsActivity.class);
        waitFor("the listing", () -> withText(listing.getWindow().getDecorView(), "Holds a phone and two gels.") != null);
        List<String> texts = visibleTexts(listing.getWindow().getDecorView());
        assertTrue(texts.contains("$12.50"));
        // The total includes shipping: 12.50 listed and 15.00 total means 2.50 of shipping.
        assertTrue("the total with shipping", texts.contains("$15.00"));
        assertTrue(texts.contains("3 available"));
        assertTrue(texts.contains("Carol Chen"));
    }

    @Test
    public void aMembersStoreOpensFromTheirProfile() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // The profile is opened straight from ProfileActivity.newIntent with membership 103 rather
        // than through the UI.
        Activity profile = start(ProfileActivity.newIntent(RuntimeEnvironment.getApplication(), 103));
        settle();
        ViewPager pager = (ViewPager) profile.findViewById(R.id.profile_view_pager);
        // The Store entry lives on the profile's last tab.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        waitFor("the profile's more tab", () -> withText(profile.getWindow().getDecorView(), "Store") != null);
        tap(profile.getWindow().getDecorView(), "Store");

        Activity store = next(MembershipStoreActivity.class);
        waitFor("Carol's listing", () -> withText(store.getWindow().getDecorView(), "Running belt") != null);
        // Only this member's listings appear: a community store listing must be absent, and the
        // request goes to that membership's store path.
        assertNull(withText(store.getWindow().getDecorView(), "Trail shoes, size 10"));
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("account/memberships/103/store/")));
    }

    @Test
    public void aCommunityListingShowsNoSeller() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        StoreActivity store = (StoreActivity) start(StoreActivity.newIntent(RuntimeEnvironment.getApplication()));
        waitFor("the listings", () -> withText(store.getWindow().getDecorView(), "Club singlet") != null);
        tap(store.getWindow().getDecorView(), "Club singlet");

        Activity listing = next(ListingDetailsActivity.class);
        waitFor("the listing", () -> withText(listing.getWindow().getDecorView(), "Always available") != null);
        // A community listing has no seller, so the seller block stays hidden; its details come
        // from community/listings/2/.
        assertFalse(listing.findViewById(R.id.store_detail_user_info_layout).isShown());
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("community/listings/2/")));
    }
}
