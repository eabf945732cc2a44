package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;

import org.junit.Ignore;
import org.junit.Test;

/**
 * A guest of a public community: the app signs in anonymously at its start and opens Home; the
 * login screen then offers a close button that leads back to Home.
 */
public class GuestBrowsingTest extends AppTest {

    /**
     * The anonymous sign-in sends DeviceUtils.getDeviceMD5Hash(), which asks FirebaseInstanceId,
     * whose FirebaseApp (firebase-common) is not on the class path yet.
     */

    @Test
    public void aGuestBrowsesAPublicCommunityAndTheCloseButtonOpensHome() {
        // Only a public community gets the anonymous sign-in. The default state is private, and
        // the second test relies on that.
        server.state().getAsJsonObject("community").addProperty("is_public", true);
        launch();
        HomeActivity home = (HomeActivity) next(HomeActivity.class);
        assertTrue(Dalrador.isUserAnonymous());
        assertEquals("Riverside Runners", Dalrador.getCommunityDisplayName());
        // The anonymous sign-in shows as a call to login/ at start.
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("login/")));
        assertEquals(View.VISIBLE, home.findViewById(R.id.left_nav_drawer_anonymous_header).getVisibility());

        // A second launch now opens the login screen, which for a guest offers a close button.
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        View close = login.findViewById(R.id.login_close_icon);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        next(HomeActivity.class);
    }

    @Test
    public void aPrivateCommunityOffersNoGuestAccess() {
        // With the default private community, launch goes straight to login with no anonymous
        // sign-in.
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());

        assertEquals(View.GONE, login.findViewById(R.id.login_close_icon).getVisibility());
        assertTrue(server.calls().stream().noneMatch(call -> call.path.equals("login/")));
    }
}
