/*
 * Exercises LoginActivity from launch through four paths. A good sign-in reaches Home with
 * membership and community stored in Dalrador's static state. A rejected password shows an error,
 * and an empty password is caught on the device. A fresh launch resumes the session from stored
 * tokens. Loading runs asynchronously, so each test waits for the form, the feed or a toast, and
 * the fixture's call log shows whether anything was sent.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Signing in from the app's start: LoginActivity as the launcher opens it.
 */
public class SignInTest extends AppTest {

    @Test
    public void aMemberSignsInAndSeesTheCommunityFeed() {
        Activity home = signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        waitFor("the feed", () -> visibleTexts(home.getWindow().getDecorView())
                .contains("Sunday long run: 18 km along the river, meeting at the boathouse at 7. "));

        // Sign-in leaves the membership id and the community's display name in static state that
        // later screens read.
        assertEquals(101, Dalrador.getMembershipId());
        assertEquals("Riverside Runners", Dalrador.getCommunityDisplayName());
    }

    @Test
    public void aWrongPasswordShowsTheLoginError() {
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(ALICE);
        ((EditText) login.findViewById(R.id.login_form_password_edit_text)).setText("wrong");
        login.findViewById(R.id.email_sign_in_button).performClick();

        String message = RuntimeEnvironment.getApplication().getString(R.string.error_login_failed_invalid_credentials);
        waitFor("the error toast", () -> message.equals(latestToast()));
        // The failed sign-in leaves the membership id at -1 and starts no activity.
        assertEquals(-1, Dalrador.getMembershipId());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void anEmptyPasswordMarksItsFieldAndSendsNothing() {
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        // Snapshot of the call log: the empty password must stop the submit before any request is
        // sent.
        int callsBefore = server.calls().size();
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(ALICE);
        login.findViewById(R.id.email_sign_in_button).performClick();
        settle();

        // Only the empty password's container turns red. The filled username's container must not,
        // whether or not its background is a ColorDrawable.
        int red = RuntimeEnvironment.getApplication().getResources().getColor(R.color.error_red);
        assertEquals(red, ((ColorDrawable) login.findViewById(R.id.login_form_password_inner_container).getBackground()).getColor());
        // The instanceof test comes first, so a background that is not a ColorDrawable passes
        // without a failing cast.
        assertFalse(login.findViewById(R.id.login_form_username_inner_container).getBackground() instanceof ColorDrawable
                && ((ColorDrawable) login.findViewById(R.id.login_form_username_inner_container).getBackground()).getColor() == red);
        assertEquals(callsBefore, server.calls().size());
    }

    @Test
    public void theStoredTokensSignInAgainWhenTheAppStartsAnew() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // Clearing the in-memory membership while the stored tokens remain is what the next launch
        // must recover from by signing in again.
        Dalrador.setMembership(null);

        launch();
        next(HomeActivity.class);

        assertEquals(101, Dalrador.getMembershipId());
        // A call with grant_type refresh_token shows that the stored tokens were used, not the
        // password.
        assertTrue(server.calls().stream().anyMatch(call -> "refresh_token".equals(call.param("grant_type"))));
    }
}
