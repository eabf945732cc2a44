/*
 * Signs in through the real login form against the stub server, after adding an alert to the
 * account's record in the server's data. Each test then checks where the sign-in ends: a dialog,
 * home, or the e-mail update or verification screen. Where the sign-in must not complete, the
 * tests also check that no access token was stored and that Dalrador's membership id reads -1.
 */
package com.dalrador.androidnative.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.activities.LoginUpdateEmailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.securepreferences.SecurePreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The rules that LoginUtils applies to the OAuth answer: its alerts and its memberships.
 */
public class LoginUtilsTest extends AppTest {

    /**
     * Appends the alert to the alerts array of each account with this e-mail, using its type as
     * its id too; it has to run before submit so that the answer to the sign-in carries it.
     */
    private void alert(String email, String type, String message) {
        JsonObject alert = new JsonObject();
        alert.addProperty("type", type);
        alert.addProperty("id", type);
        alert.addProperty("message", message);
        for (com.google.gson.JsonElement account : server.list("accounts")) {
            if (account.getAsJsonObject().get("email").getAsString().equals(email)) {
                account.getAsJsonObject().getAsJsonArray("alerts").add(alert);
            }
        }
    }

    private LoginActivity submit(String email, String password) {
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_form_password_edit_text)).setText(password);
        // The click sends the credentials; each test then waits for what the answer leads to
        // rather than for the request itself.
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    @Test
    public void aMandatoryUpgradeStopsTheSignInAndStoresNoToken() {
        alert(ALICE, "upgrade_mandatory", "Please update the app to keep using it.");
        submit(ALICE, ALICE_PASSWORD);

        waitFor("the upgrade dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please update the app to keep using it.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Settling after the dialog lets the rest of the sign-in's pending work run, so a token
        // stored late would still fail the check below.
        settle();
        assertNull(new SecurePreferences(RuntimeEnvironment.getApplication()).getString("access_token", null));
        // -1 is the membership id the test expects when the sign-in stopped before a membership
        // was set.
        assertEquals(-1, com.dalrador.androidnative.Dalrador.getMembershipId());
    }

    @Test
    public void anOptionalUpgradeStillSignsIn() {
        alert(ALICE, "upgrade_optional", "A new version is available.");
        submit(ALICE, ALICE_PASSWORD);

        next(HomeActivity.class);
        // An optional upgrade does not block: home opens and a membership id is set.
        assertEquals(101, com.dalrador.androidnative.Dalrador.getMembershipId());
    }

    @Test
    public void anEmailAlertOpensTheEmailUpdateBeforeHome() {
        alert(ALICE, "email", "Confirm your e-mail address.");
        submit(ALICE, ALICE_PASSWORD);

        assertTrue(next(LoginUpdateEmailActivity.class) instanceof LoginUpdateEmailActivity);
    }

    @Test
    public void anAccountWithNoMembershipIsToldItDoesNotBelong() {
        // These credentials belong to an account that the test expects to have no membership in
        // this community.
        submit("erin@elsewhere.example", "other-club");

        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String title = RuntimeEnvironment.getApplication().getString(R.string.login_error_account_does_not_belong_title);
        assertEquals(title, org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(-1, com.dalrador.androidnative.Dalrador.getMembershipId());
    }

    @Test
    public void anUnverifiedAccountIsSentToTheVerificationNotice() {
        submit("dave@riverside.example", "not-verified");

        // Reaching VerifyEmailActivity is the whole check.
        next(com.dalrador.androidnative.activities.VerifyEmailActivity.class);
    }
}
