/*
 * Switches the home pager to the More page as Alice and opens the directory from it. The test
 * checks that the list shows the other members but not Alice herself. It then checks that typing
 * into the search sends the query and narrows the list, and that tapping a member opens their
 * profile.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Ui;
import com.dalrador.androidnative.fragments.MoreFragment;

import org.junit.Test;

/**
 * The directory, from the More tab, with its search.
 */
public class DirectoryTest extends AppTest {

    @Test
    public void theDirectoryListsTheOtherMembersAndItsSearchNarrowsThem() {
        HomeActivity home = (HomeActivity) signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        ViewPager pager = home.findViewById(R.id.home_view_pager);
        // The More page is found by its fragment type rather than a fixed index, so the order of
        // the pages does not matter here.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (((FragmentPagerAdapter) pager.getAdapter()).getItem(i) instanceof MoreFragment) {
                pager.setCurrentItem(i);
            }
        }
        // settle lets the pager switch pages before the More page's directory row is clicked.
        settle();
        home.findViewById(R.id.more_directory_row).performClick();
        Activity directory = next(DirectoryActivity.class);
        View screen = directory.getWindow().getDecorView();
        waitFor("the members", () -> Ui.withText(screen, "Bob Rivera") != null && Ui.withText(screen, "Carol Chen") != null);
        assertNull(Ui.withText(screen, "Alice Walker"));

        ((EditText) directory.findViewById(R.id.search_view_edit_text)).setText("car");
        // The wait is for Bob to drop out, which shows that the search results have replaced the
        // full list.
        waitFor("the search", () -> Ui.withText(screen, "Bob Rivera") == null);
        assertTrue(Ui.withText(screen, "Carol Chen") != null);
        // The last call the server saw carries the typed text, unchanged, as q.
        assertEquals("car", server.calls().get(server.calls().size() - 1).param("q"));

        Ui.tap(screen, "Carol Chen");
        Activity carol = next(ProfileActivity.class);
        waitFor("Carol's profile", () -> Ui.withText(carol.getWindow().getDecorView(), "Coach") != null);
    }
}
