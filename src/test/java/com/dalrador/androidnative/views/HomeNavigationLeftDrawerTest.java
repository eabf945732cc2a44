/*
 * Drives the drawer of HomeActivity after a real sign-in. One test switches identity through the
 * header's page switcher and checks the header text and Dalrador's identity state after each
 * switch. The other confirms logout and runs the unregistration service by hand, because
 * Robolectric does not run started services. It then checks that the membership, the session id
 * and the stored access token are gone.
 */
package com.dalrador.androidnative.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.fcm.UnregistrationIntentService;
import com.securepreferences.SecurePreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The drawer's header switches the identity the app is used as (a page, the community, the
 * personal account); its Logout row signs out.
 */
public class HomeNavigationLeftDrawerTest extends AppTest {

    private static String header(HomeActivity home) {
        // The header's name text is what each identity switch is checked against.
        return ((TextView) home.findViewById(R.id.left_nav_drawer_username_text_view)).getText().toString();
    }

    private static View row(View root, String text) {
        // A depth-first search returns the first PageSwitcherPageView whose visible texts include
        // the text, or null when none does; the match is on the list's string form, so part of a
        // name also matches.
        if (root instanceof PageSwitcherPageView && visibleTexts(root).toString().contains(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theHeaderSwitchesToAPageToTheCommunityAndBack() {
        HomeActivity home = (HomeActivity) signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        assertEquals("Alice Walker", header(home));
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(android.view.Gravity.START, false);
        // Clicking the display name opens the page switcher, whose rows load later and are waited
        // for below.
        home.findViewById(R.id.left_nav_drawer_display_name_container).performClick();
        View pages = home.findViewById(R.id.left_nav_drawer_page_switcher_page_container);
        waitFor("the pages", () -> row(pages, "Riverside Trail Crew") != null);

        row(pages, "Riverside Trail Crew").performClick();
        waitFor("the page", () -> "Riverside Trail Crew".equals(header(home)));
        assertTrue(Dalrador.isUsingAsPage());
        // Acting as a page swaps in the page's own membership id in place of the member's.
        assertEquals(301, Dalrador.getMembershipId());
        assertEquals(View.VISIBLE, home.findViewById(R.id.left_nav_drawer_page_switcher_personal_account_view).getVisibility());

        home.findViewById(R.id.left_nav_drawer_page_switcher_community_admin_view).performClick();
        waitFor("the community", () -> "Riverside Runners".equals(header(home)));
        assertTrue(Dalrador.isUsingAsCommunity());
        // The settings row is hidden while the app is used as the community.
        assertEquals(View.GONE, home.findViewById(R.id.left_nav_drawer_settings_view).getVisibility());

        home.findViewById(R.id.left_nav_drawer_page_switcher_personal_account_view).performClick();
        // Back on the personal account, the header is checked with no wait, so this switch is
        // expected to take effect at once.
        assertEquals("Alice Walker", header(home));
        assertTrue(Dalrador.isUsingAsMember());
        assertEquals(101, Dalrador.getMembershipId());
    }

    @Test
    public void logoutIsConfirmedThenClearsTheSessionAndShowsTheLoginScreen() {
        HomeActivity home = (HomeActivity) signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        // Logout is clicked without opening the drawer first; the click goes to the view directly.
        home.findViewById(R.id.left_nav_drawer_logout_view).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.logout_confirm_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // peekNextStartedService leaves the service intent queued for getNextStartedService below.
        waitFor("the unregistration", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UnregistrationIntentService.class.getName(), service.getComponent().getClassName());
        // onHandleIntent is called directly, and the login screen is expected to open after it.
        Robolectric.buildIntentService(UnregistrationIntentService.class, service).create().get().onHandleIntent(service);
        next(LoginActivity.class);
        // All three parts of the session are checked: the membership, the session id and the
        // access token kept in SecurePreferences.
        assertNull(Dalrador.getMembership());
        assertNull(Dalrador.getSessionId());
        assertNull(new SecurePreferences(RuntimeEnvironment.getApplication()).getString("access_token", null));
    }
}
