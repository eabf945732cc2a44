/*
 * Tests the screens that sign-in can put before Home: a forced e-mail update, a forced password
 * update, and plan selection for a paid community. The account helper scans the fixture's accounts
 * by e-mail. Before signing in through the login form, submit adds an alert of the given type to
 * that account, so the sign-in answer carries it and routes to the matching update screen. Each
 * test either completes or is refused at the gate and checks the fixture's accounts, subscriptions
 * or call log. It then hands the gate's result back to LoginActivity with deliver to see where
 * sign-in leads next.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.fcm.UnregistrationIntentService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The gates between sign-in and Home, each raised by the sign-in answer: the forced e-mail and
 * password updates and the subscription a paid community requires.
 */
public class SignInGatesTest extends AppTest {

    /**
     * Returns the fixture's own account object, so edits to it change what the server answers. The
     * result is null when no account has that e-mail, and callers dereference it directly.
     */
    private JsonObject account(String email) {
        for (JsonElement account : server.list("accounts")) {
            if (account.getAsJsonObject().get("email").getAsString().equals(email)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A null alert adds nothing, so sign-in goes straight on. Otherwise the alert string becomes
     * both type and id, e.g. "email" gives type "email", id "email" and message "Please update
     * your email.".
     */
    private LoginActivity submit(String email, String password, String alert) {
        if (alert != null) {
            JsonObject item = new JsonObject();
            item.addProperty("type", alert);
            item.addProperty("id", alert);
            item.addProperty("message", "Please update your " + alert + ".");
            // The alert has to be in the account before the login is submitted, because only the
            // sign-in answer raises the gate.
            account(email).getAsJsonArray("alerts").add(item);
        }
        return Screens.submitLogin(email, password);
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void theEmailUpdateRefusesTwoDifferentAddressesThenLeadsHome() {
        LoginActivity login = submit(BOB, BOB_PASSWORD, "email");
        LoginUpdateEmailActivity update = (LoginUpdateEmailActivity) next(LoginUpdateEmailActivity.class);
        // Snapshot of the call log: mismatched addresses must be refused on the device, so the
        // count must not grow after settle.
        int callsBefore = server.calls().size();
        type(update, R.id.update_email_email_address_edit_text, "bob@trails.example");
        type(update, R.id.update_email_confirm_email_edit_text, "bob@trail.example");
        Screens.touch(update.findViewById(R.id.update_email_submit_button));
        settle();
        assertEquals(callsBefore, server.calls().size());
        assertFalse(update.isFinishing());

        type(update, R.id.update_email_confirm_email_edit_text, "bob@trails.example");
        Screens.touch(update.findViewById(R.id.update_email_submit_button));
        waitFor("the update", update::isFinishing);
        assertEquals(update.getString(R.string.update_email_success), latestToast());
        // The lookup uses the new address because the update changed the account's e-mail and also
        // cleared its alerts.
        assertEquals(0, account("bob@trails.example").getAsJsonArray("alerts").size());

        // The update screen's result goes back to the login screen, which then continues to Home.
        Screens.deliver(login, update);
        next(HomeActivity.class);
    }

    @Test
    public void theEmailUpdateShowsTheGenericErrorWhenTheSessionIsGone() {
        submit(BOB, BOB_PASSWORD, "email");
        LoginUpdateEmailActivity update = (LoginUpdateEmailActivity) next(LoginUpdateEmailActivity.class);
        // Removing the account from the fixture leaves the session with no account to match, so
        // the update request fails. The generic error toast shows and the screen stays open.
        server.list("accounts").remove(account(BOB));
        type(update, R.id.update_email_email_address_edit_text, "bob@trails.example");
        type(update, R.id.update_email_confirm_email_edit_text, "bob@trails.example");
        Screens.touch(update.findViewById(R.id.update_email_submit_button));
        waitFor("the error", () -> update.getString(R.string.update_email_error).equals(latestToast()));
        assertFalse(update.isFinishing());
    }

    @Test
    public void thePasswordUpdateRefusesTwoDifferentPasswordsThenLeadsHome() {
        LoginActivity login = submit(BOB, BOB_PASSWORD, "password");
        LoginUpdatePasswordActivity update = (LoginUpdatePasswordActivity) next(LoginUpdatePasswordActivity.class);
        type(update, R.id.update_password_password_edit_text, "hill-repeats-9");
        type(update, R.id.update_password_confirm_password_edit_text, "hill-repeat-9");
        Screens.touch(update.findViewById(R.id.update_password_submit_button));
        // No wait is needed here: the mismatch is caught on the touch itself with no server round
        // trip, so the toast is already shown.
        assertEquals(update.getString(R.string.update_password_passwords_must_match_error), latestToast());
        assertFalse(update.isFinishing());

        type(update, R.id.update_password_confirm_password_edit_text, "hill-repeats-9");
        Screens.touch(update.findViewById(R.id.update_password_submit_button));
        waitFor("the update", update::isFinishing);
        // The fixture stores the password as it was sent, so the new text can be compared
        // directly.
        assertEquals("hill-repeats-9", account(BOB).get("password").getAsString());

        Screens.deliver(login, update);
        next(HomeActivity.class);
    }

    @Test
    public void aPaidCommunityAsksForAPlanTakesNoUnpaidSubscriptionAndCancellingLogsOut() {
        // Marking this membership as payment-required sends sign-in to plan selection instead of
        // Home.
        server.find("memberships", 102).addProperty("is_payment_required", true);
        LoginActivity login = submit(BOB, BOB_PASSWORD, null);
        SubscriptionSelectActivity select = (SubscriptionSelectActivity) next(SubscriptionSelectActivity.class);
        waitFor("the plans", () -> visibleTexts(select.getWindow().getDecorView()).contains("Monthly membership"));

        select.findViewById(R.id.subscription_select_continue_button).performClick();
        // Continue with no plan selected starts nothing.
        assertNull(shadowOf(select).getNextStartedActivity());
        select.findViewById(R.id.subscription_plan_view_radio_button).performClick();
        select.findViewById(R.id.subscription_select_continue_button).performClick();
        Activity cardScreen = next(BillingCardCreateActivity.class);
        // The card screen receives the community's publishable key through its intent.
        assertEquals("pk_test_riverside", cardScreen.getIntent().getStringExtra("publishable_key"));

        // Stripe can't be reached here: the card screen's answer is what it returns for a test card.
        Intent card = new Intent()
                .putExtra("data", "{\"id\":\"card_1\",\"type\":\"Visa\",\"last4\":\"4242\",\"exp_month\":12,\"exp_year\":2030}")
                .putExtra("stripe_token", "tok_visa");
        // The test hands the selection screen a canned card result as if the card screen had
        // returned it. The selection screen then opens the confirmation.
        shadowOf(select).receiveResult(cardScreen.getIntent(), Activity.RESULT_OK, card);
        SubscriptionConfirmationActivity confirmation = (SubscriptionConfirmationActivity) next(SubscriptionConfirmationActivity.class);
        assertTrue(visibleTexts(confirmation.getWindow().getDecorView()).contains("Monthly membership"));
        Screens.touch(confirmation.findViewById(R.id.subscription_confirmation_confirm_button));
        // The fixture takes no unpaid subscription, so the confirm ends in the error toast, the
        // screen stays open and no subscription is stored.
        waitFor("the refusal", () -> confirmation.getString(R.string.error_create_subscription).equals(latestToast()));
        assertFalse(confirmation.isFinishing());
        assertEquals(0, server.list("subscriptions").size());

        select.onBackPressed();
        // Backing out of plan selection and delivering that result to the login screen starts the
        // logout.
        Screens.deliver(login, select);
        waitFor("the logout", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric records started services but does not run them, so the test builds the
        // IntentService and calls onHandleIntent with the captured intent. Only after that does
        // the app return to LoginActivity.
        Robolectric.buildIntentService(UnregistrationIntentService.class, service).create().get().onHandleIntent(service);
        next(LoginActivity.class);
        // The logout also clears the stored membership.
        assertNull(Dalrador.getMembership());
    }
}
