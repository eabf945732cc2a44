/*
 * Drives the login screen into SupportActivity against the fake server and checks what the support
 * screen does with the community's support answer. The first test closes registration so the login
 * screen offers its request-access button, then reads the screen's visible texts once the details
 * have arrived. The second makes the details request fail and expects an error toast and the
 * screen finishing. Each test edits the server state before launch().
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;

import org.junit.Test;

import java.util.List;

/**
 * Help and request access from the login screen: SupportActivity shows the community's support
 * details.
 */
public class SupportTest extends AppTest {

    @Test
    public void requestAccessShowsTheCommunitysSupportDetails() {
        // With registration closed, the login screen shows the request-access button that is
        // waited for next.
        server.state().addProperty("registration_open", false);
        LoginActivity login = (LoginActivity) launch();
        waitFor("the request access button", () -> login.findViewById(R.id.request_access_button).isShown());
        login.findViewById(R.id.request_access_button).performClick();

        SupportActivity support = (SupportActivity) next(SupportActivity.class);
        // Waits on the e-mail text because it only appears once the details answer is in; the
        // other texts are then read from one snapshot.
        waitFor("the support details", () -> visibleTexts(support.getWindow().getDecorView()).contains("help@riverside.example"));
        List<String> texts = visibleTexts(support.getWindow().getDecorView());
        assertTrue(texts.contains("Riverside Runners"));
        assertTrue(texts.contains("+1 555 0100"));
        // The expected message is the one for disabled registration, which matches the state set
        // at the top of this test.
        assertTrue(texts.contains(support.getString(R.string.support_request_membership_open_registration_disabled_message)));
    }

    @Test
    public void aFailedRequestForTheDetailsToastsAndCloses() {
        // The app's id no longer names a community: none of the community's answers can be had.
        server.state().addProperty("app_id", "com.example.elsewhere");
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        login.findViewById(R.id.login_need_help_text).performClick();

        SupportActivity support = (SupportActivity) next(SupportActivity.class);
        // The screen finishing is what signals that the failed request was handled; the toast is
        // checked only after that.
        waitFor("the support screen to close", support::isFinishing);
        assertEquals(support.getString(R.string.get_support_info_error), latestToast());
    }
}
