/*
 * Drives the registration flow from the login screen through both form pages against the test
 * server, then checks what the server stored and which screen opens next. Most tests start with
 * openRegistration, which opens the registration screen. Tests that submit then call fill, which
 * types a fixed first and last name, moves to page two, fills the e-mail, both password fields and
 * the terms box, waits for the pager to come to rest and submits. account reads the server's
 * stored account by e-mail, so a test can check its active flag or change it. Setting
 * use_recaptcha on the community before launch adds a verification page whose token must reach the
 * register/ call.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Registering from the login screen: the two pages of RegistrationActivity, with and without the
 * verification page, then the e-mail notice and the first sign-in.
 */
public class RegistrationTest extends AppTest {

    /**
     * Waits until the register button is shown before clicking it, then returns the screen that
     * next yields, cast to RegistrationActivity; a different screen coming next fails the cast.
     */
    private RegistrationActivity openRegistration(LoginActivity login) {
        waitFor("the register button", () -> login.findViewById(R.id.register_button).isShown());
        login.findViewById(R.id.register_button).performClick();
        return (RegistrationActivity) next(RegistrationActivity.class);
    }

    /**
     * Replaces the whole text of the EditText with that id; an id naming any other kind of view
     * throws ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Callers choose only the e-mail and password. The same password goes into both password
     * fields, so a mismatch between them never causes an error in these tests.
     */
    private static void fill(RegistrationActivity registration, String email, String password) {
        type(registration, R.id.registration_form_first_name_edit_text, "Dana");
        type(registration, R.id.registration_form_last_name_edit_text, "Reyes");
        // Page one is left with a touch, and settle runs before the page-two fields are filled, so
        // the page change has been processed first.
        Screens.touch(registration.findViewById(R.id.registration_form_page_1_next_button));
        settle();
        type(registration, R.id.registration_form_email_edit_text, email);
        type(registration, R.id.registration_form_password_edit_text, password);
        type(registration, R.id.registration_form_confirm_password_edit_text, password);
        ((CheckBox) registration.findViewById(R.id.registration_form_terms_checkbox)).setChecked(true);
        ViewPager pager = registration.findViewById(R.id.registration_view_pager);
        // The submit button is touched only once the window has drawn and the pager's scroll
        // offset equals its width, where full-width pages rest on page index 1: with a 1080-pixel
        // pager that is scrollX 1080.
        waitFor("the second page to slide in", () -> Screens.drawn(registration.getWindow().getDecorView()) && pager.getScrollX() == pager.getWidth());
        Screens.touch(registration.findViewById(R.id.registration_form_page_2_submit_button));
    }

    /**
     * Walks the accounts list in order and returns the first entry whose email matches exactly, as
     * the JsonObject itself rather than a copy, so the first test can flip its active flag. Null
     * for an unknown address makes a chained get throw NullPointerException.
     */
    private JsonObject account(String email) {
        for (JsonElement account : server.list("accounts")) {
            if (account.getAsJsonObject().get("email").getAsString().equals(email)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void aNewMemberRegistersVerifiesTheAddressAndSignsIn() {
        LoginActivity login = (LoginActivity) launch();
        RegistrationActivity registration = openRegistration(login);
        fill(registration, "dana@riverside.example", "tempo-runs-4");
        // Submitting alone leaves the new account inactive until the address has been verified.
        waitFor("the registration", registration::isFinishing);
        assertFalse(account("dana@riverside.example").get("active").getAsBoolean());

        // The login screen receives the finished registration's result, and the e-mail notice must
        // be the next screen to open.
        Screens.deliver(login, registration);
        VerifyEmailActivity notice = (VerifyEmailActivity) next(VerifyEmailActivity.class);
        assertTrue(((TextView) notice.findViewById(R.id.verify_email_description_text)).getText().toString().contains("dana@riverside.example"));
        // The member follows the link in the verification e-mail.
        account("dana@riverside.example").addProperty("active", true);
        // Continue is pressed only after the account is active, and the notice's result then goes
        // back to the login screen.
        notice.findViewById(R.id.verify_email_continue_button).performClick();
        Screens.deliver(login, notice);

        next(WalkthroughActivity.class);
        // The display name joins the first and last names that fill typed, separated by a space.
        assertEquals("Dana Reyes", Dalrador.getMembership().getMembershipDisplayName());
        // Built from what was registered and the community's defaults, not from another member's.
        assertEquals("", Dalrador.getMembership().membership.title);
        assertEquals(server.state().getAsJsonObject("community").getAsJsonObject("default_invite_role").get("name").getAsString(),
                Dalrador.getMembership().membership.communityRole);
    }

    @Test
    public void withVerificationTheTokenOfTheVerificationPageIsSent() throws Exception {
        // Turning on use_recaptcha before launch makes the submit open the verification page
        // instead of registering straight away.
        server.state().getAsJsonObject("community").addProperty("use_recaptcha", true);
        LoginActivity login = (LoginActivity) launch();
        RegistrationActivity registration = openRegistration(login);
        fill(registration, "dana@riverside.example", "tempo-runs-4");

        RecaptchaWebViewActivity verification = (RecaptchaWebViewActivity) next(RecaptchaWebViewActivity.class);
        WebView page = (WebView) ((android.view.ViewGroup) verification.findViewById(android.R.id.content)).getChildAt(0);
        // The page, once solved, sends the browser on to the address that carries the token.
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the 302 response itself is kept and its Location header
        // can be passed to the page's client as the address that finished loading.
        connection.setInstanceFollowRedirects(false);
        assertEquals(302, connection.getResponseCode());
        // Reaching that address is what makes the verification screen finish.
        shadowOf(page).getWebViewClient().onPageFinished(page, connection.getHeaderField("Location"));
        assertTrue(verification.isFinishing());

        // The token reaches the registration screen through the verification screen's result, and
        // only after that is register/ called with recaptcha_token set; the account still starts
        // inactive.
        Screens.deliver(registration, verification);
        waitFor("the registration", registration::isFinishing);
        assertTrue(server.calls().stream().anyMatch(call -> call.path.equals("register/") && call.param("recaptcha_token") != null));
        assertFalse(account("dana@riverside.example").get("active").getAsBoolean());
    }

    @Test
    public void aVerificationTheServerRefusesIsAskedForAgain() throws Exception {
        server.state().getAsJsonObject("community").addProperty("use_recaptcha", true);
        RegistrationActivity registration = openRegistration((LoginActivity) launch());
        fill(registration, "dana@riverside.example", "tempo-runs-4");
        RecaptchaWebViewActivity verification = (RecaptchaWebViewActivity) next(RecaptchaWebViewActivity.class);
        WebView page = (WebView) ((android.view.ViewGroup) verification.findViewById(android.R.id.content)).getChildAt(0);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        // getHeaderField connects by itself, so the response code need not be read first as in the
        // previous test.
        shadowOf(page).getWebViewClient().onPageFinished(page, connection.getHeaderField("Location"));
        // The token expires before it is sent.
        server.list("recaptcha_tokens").remove(0);
        Screens.deliver(registration, verification);
        // The submit button is looked up before the wait, so the same view is touched once the
        // refusal has been handled.
        View submit = registration.findViewById(R.id.registration_form_page_2_submit_button);
        // Both conditions are needed: the refused call must have been made and the overlay loader
        // hidden again before submitting a second time.
        waitFor("the refusal", () -> server.calls().stream().anyMatch(call -> call.path.equals("register/") && call.param("recaptcha_token") != null)
                && !registration.findViewById(R.id.registration_overlay_loader).isShown());

        // A second submit opens verification again rather than reusing the refused token, and the
        // registration screen stays open.
        Screens.touch(submit);
        next(RecaptchaWebViewActivity.class);
        assertFalse(registration.isFinishing());
    }

    @Test
    public void theServersFieldErrorsShowOnTheirFields() {
        RegistrationActivity registration = openRegistration((LoginActivity) launch());
        // ALICE is an address that already exists on the server, and "short" is under the length
        // limit, so one submit brings back an error for each field.
        fill(registration, ALICE, "short");

        TextView emailError = registration.findViewById(R.id.registration_form_email_error_text);
        waitFor("the e-mail error", emailError::isShown);
        assertEquals("An account with this e-mail address already exists.", emailError.getText().toString());
        assertEquals("This password is too short. It must contain at least 8 characters.",
                ((TextView) registration.findViewById(R.id.registration_form_password_error_text)).getText().toString());
        // The errors keep the screen open.
        assertFalse(registration.isFinishing());
    }

    @Test
    public void aBlankFirstNameShowsItsErrorAndStaysOnThePage() {
        RegistrationActivity registration = openRegistration((LoginActivity) launch());
        type(registration, R.id.registration_form_last_name_edit_text, "Reyes");
        // With the first name blank, page one's check fails on the click itself, so no settle is
        // needed and the pager stays on index 0.
        registration.findViewById(R.id.registration_form_page_1_next_button).performClick();

        TextView error = registration.findViewById(R.id.registration_form_first_name_error_text);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(registration.getString(R.string.registration_error_required_field), error.getText().toString());
        assertEquals(0, ((ViewPager) registration.findViewById(R.id.registration_view_pager)).getCurrentItem());
    }
}
