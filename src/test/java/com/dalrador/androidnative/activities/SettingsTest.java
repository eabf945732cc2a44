/*
 * Drives each settings screen reached from the home drawer against the test server: account
 * information, e-mail and password changes, notification choices, blocked members, billing cards,
 * page admins, About and an expired session. openSettings signs in and opens settings. openRow
 * also clicks one of its rows and returns the screen that follows. field hands back a view as a
 * FormField, so tests can set values and read errors through one interface. find searches a view
 * tree depth first for the first view of a type whose visible texts include a given text, so a
 * button can be reached inside the row that shows a name.
 */
package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.Taps;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.NotificationSettingView;
import com.dalrador.androidnative.interfaces.FormField;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Ignore;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Settings, opened from the drawer: account information, e-mail, password, notifications, blocked
 * members, billing cards and About.
 */
public class SettingsTest extends AppTest {

    /**
     * Reaches settings through the drawer's settings entry, as a member would, after signing in.
     */
    private SettingsActivity openSettings(String email, String password) {
        HomeActivity home = (HomeActivity) signIn(email, password, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_settings_view).performClick();
        return (SettingsActivity) next(SettingsActivity.class);
    }

    /**
     * Returns what next yields for screen, typed as Activity; callers cast it when they need the
     * concrete class.
     */
    private Activity openRow(String email, String password, int row, Class<? extends Activity> screen) {
        openSettings(email, password).findViewById(row).performClick();
        return next(screen);
    }

    /**
     * The view is cast to FormField on return, so an id whose view does not implement it throws
     * ClassCastException.
     */
    private static FormField field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Parent before children: the root is returned when it matches. With a null text, the first
     * view of the type in tree order is found; otherwise the view matches when visibleTexts for it
     * includes the text.
     */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || visibleTexts(root).contains(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            // Children are tried in index order and the first match wins, so when two rows show
            // the same text the earlier one is returned. Null means no view under root matched.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tags field is a FlexboxLayout, whose layout needs androidx.core, not on the class path yet. */

    @Test
    public void accountInformationLoadsShowsTheServersErrorsAndSaves() {
        Activity info = openRow(ALICE, ALICE_PASSWORD, R.id.settings_account_information_row, AccountInformationActivity.class);
        // Waiting for the first name to arrive confirms the account has loaded before any value is
        // changed.
        waitFor("the account", () -> "Alice".equals(field(info, R.id.account_information_first_name_field).getValue()));
        assertEquals("Riverside", field(info, R.id.account_information_city_field).getValue());

        // An invalid URL is sent, and the error that comes back is shown on the URL field while
        // the screen stays open.
        field(info, R.id.account_information_url_field).setValue("not a link");
        shadowOf(info).clickMenuItem(R.id.action_update);
        waitFor("the URL error", () -> "Enter a valid URL.".equals(field(info, R.id.account_information_url_field).getError()));

        field(info, R.id.account_information_url_field).setValue("https://alice.example");
        field(info, R.id.account_information_first_name_field).setValue("Alicia");
        shadowOf(info).clickMenuItem(R.id.action_update);
        waitFor("the save", info::isFinishing);
        assertEquals(info.getString(R.string.account_information_save_success), latestToast());
        // The stored display name is rebuilt from the new first name and the unchanged last name.
        // The URL is stored under the member's details keyed by 101.
        assertEquals("Alicia Walker", server.find("memberships", 101).get("display_name").getAsString());
        assertEquals("https://alice.example", server.state().getAsJsonObject("details").getAsJsonObject("101").get("url").getAsString());
    }

    @Test
    @Config(qualifiers = "ar")
    public void accountInformationSavesTheBirthdayOnAnArabicDevice() {
        Activity info = openRow(ALICE, ALICE_PASSWORD, R.id.settings_account_information_row, AccountInformationActivity.class);
        waitFor("the account", () -> "Alice".equals(field(info, R.id.account_information_first_name_field).getValue()));
        // Nothing is edited; saving as it was loaded must still send the birthday in the digits
        // the server expects, not in the locale's own digits.
        shadowOf(info).clickMenuItem(R.id.action_update);
        waitFor("the save", info::isFinishing);
        assertEquals("4-12-1986", server.state().getAsJsonObject("details").getAsJsonObject("101").get("birthday").getAsString());
    }

    @Test
    public void changeEmailRefusesTwoDifferentAddresses() {
        Activity change = openRow(BOB, BOB_PASSWORD, R.id.settings_change_email_row, ChangeEmailActivity.class);
        // Counting calls beforehand shows that the mismatch is caught on the device and no request
        // is made.
        int callsBefore = server.calls().size();
        Screens.touch(change.findViewById(R.id.change_email_email_field).findViewById(R.id.text_input_edit_text));
        field(change, R.id.change_email_email_field).setValue("bob@trails.example");
        field(change, R.id.change_email_confirm_email_field).setValue("bob@trail.example");
        shadowOf(change).clickMenuItem(R.id.action_update);
        assertEquals(change.getString(R.string.change_email_emails_must_match_error), field(change, R.id.change_email_confirm_email_field).getError());
        // An unchanged count proves no request left the device.
        assertEquals(callsBefore, server.calls().size());

        // Once both addresses match, the change is sent and the screen finishes.
        field(change, R.id.change_email_confirm_email_field).setValue("bob@trails.example");
        shadowOf(change).clickMenuItem(R.id.action_update);
        waitFor("the change", change::isFinishing);
        assertTrue(server.list("accounts").toString().contains("bob@trails.example"));
    }

    @Test
    public void changePasswordRefusesBlankOrDifferentNewPasswordsAndAWrongCurrentOne() {
        Activity change = openRow(BOB, BOB_PASSWORD, R.id.settings_change_password_row, ChangePasswordActivity.class);
        Screens.touch(change.findViewById(R.id.change_password_current_password_field).findViewById(R.id.text_input_edit_text));
        field(change, R.id.change_password_current_password_field).setValue(BOB_PASSWORD);
        // With the new password left blank, the required-field error lands on the new password
        // field.
        shadowOf(change).clickMenuItem(R.id.action_update);
        assertEquals(change.getString(R.string.registration_error_required_field), field(change, R.id.change_password_new_password_field).getError());

        field(change, R.id.change_password_new_password_field).setValue("hill-repeats-9");
        field(change, R.id.change_password_retype_password_field).setValue("hill-repeat-9");
        shadowOf(change).clickMenuItem(R.id.action_update);
        // A retyped password that differs gives the mismatch error without asking the server.
        assertEquals(change.getString(R.string.update_password_passwords_must_match_error), field(change, R.id.change_password_retype_password_field).getError());

        // With matching new passwords but a wrong current one, the refusal comes from the server
        // and is shown on the current password field.
        field(change, R.id.change_password_current_password_field).setValue("wrong");
        field(change, R.id.change_password_retype_password_field).setValue("hill-repeats-9");
        shadowOf(change).clickMenuItem(R.id.action_update);
        waitFor("the server's error", () -> "Your old password was entered incorrectly.".equals(field(change, R.id.change_password_current_password_field).getError()));

        field(change, R.id.change_password_current_password_field).setValue(BOB_PASSWORD);
        shadowOf(change).clickMenuItem(R.id.action_update);
        waitFor("the change", change::isFinishing);
        // The account record holds the new password, so the list's text contains it.
        assertTrue(server.list("accounts").toString().contains("hill-repeats-9"));
    }

    @Test
    public void aMembersNotificationSettingsAreSavedAndShownAgain() {
        Activity settings = openRow(BOB, BOB_PASSWORD, R.id.settings_notification_settings_row, NotificationSettingsActivity.class);
        waitFor("the settings", () -> visibleTexts(settings.getWindow().getDecorView()).contains("Likes on my posts"));
        // Clicking the all-e-mail box clears each e-mail choice, as email_on_post_likes shows
        // below, while the push choices stay on.
        settings.findViewById(R.id.notification_setting_all_email_checkbox).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_update);
        waitFor("the confirmation", () -> visibleTexts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.snackbar_update_notification_settings)));
        // toString of a JsonPrimitive gives its JSON text, so a boolean compares equal to the
        // string "false" or "true".
        assertEquals("false", server.state().getAsJsonObject("notification_choices").getAsJsonObject("102").get("email_on_post_likes").toString());
        assertEquals("true", server.state().getAsJsonObject("notification_choices").getAsJsonObject("102").get("push_on_post_likes").toString());

        // A fresh screen reloads from the server, so the boxes show what was saved rather than
        // what the first screen kept.
        Activity again = start(new Intent(settings, NotificationSettingsActivity.class));
        waitFor("the settings", () -> visibleTexts(again.getWindow().getDecorView()).contains("Likes on my posts"));
        assertFalse(((CheckBox) again.findViewById(R.id.notification_setting_all_email_checkbox)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.notification_setting_all_push_checkbox)).isChecked());
    }

    @Test
    public void aPushChoiceTurnedOffStaysOffWhenAllEmailIsTurnedOff() {
        Activity settings = openRow(BOB, BOB_PASSWORD, R.id.settings_notification_settings_row, NotificationSettingsActivity.class);
        waitFor("the settings", () -> visibleTexts(settings.getWindow().getDecorView()).contains("Likes on my posts"));
        // Taps.row finds the row showing that label; its push box is turned off before the
        // all-e-mail box is clicked.
        Taps.row(settings.getWindow().getDecorView(), "Likes on my posts", NotificationSettingView.class)
                .findViewById(R.id.notification_setting_push_checkbox).performClick();
        settings.findViewById(R.id.notification_setting_all_email_checkbox).performClick();
        shadowOf(settings).clickMenuItem(R.id.action_update);
        waitFor("the confirmation", () -> visibleTexts(settings.getWindow().getDecorView()).contains(settings.getString(R.string.snackbar_update_notification_settings)));
        // The push choice turned off by hand is saved as off, so the all-e-mail click did not
        // switch it back on.
        assertEquals("false", server.state().getAsJsonObject("notification_choices").getAsJsonObject("102").get("push_on_post_likes").toString());
    }

    @Test
    public void aBlockedMemberIsListedAndUnblocked() {
        // Adds a pair of membership ids to the server's blocks before the list opens, so the list
        // loads with one entry.
        JsonArray block = new JsonArray();
        block.add(102);
        block.add(103);
        server.list("blocks").add(block);
        Activity blocked = openRow(BOB, BOB_PASSWORD, R.id.settings_blocked_users_row, BlockedUsersActivity.class);
        waitFor("the blocked member", () -> visibleTexts(blocked.getWindow().getDecorView()).contains("Carol Chen"));

        // findViewById returns the first remove button in the tree, which here is the only row's.
        blocked.findViewById(R.id.blocked_user_remove_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server must hold no blocks before the row is expected to leave the screen.
        waitFor("the unblock", Taps.state(server, () -> server.list("blocks").size() == 0));
        waitFor("the row to go", () -> !visibleTexts(blocked.getWindow().getDecorView()).contains("Carol Chen"));
    }

    @Test
    public void billingCardsAreListedAddedAndRemoved() {
        BillingCardsActivity cards = (BillingCardsActivity) openRow(ALICE, ALICE_PASSWORD, R.id.settings_billing_row, BillingCardsActivity.class);
        View screen = cards.getWindow().getDecorView();
        // The label is built from the same format string the screen uses, filled with the last
        // four digits.
        String visa = String.format(cards.getString(R.string.billing_card_ending_in_text), "4242");
        waitFor("the card", () -> visibleTexts(screen).contains(visa));

        cards.findViewById(R.id.billing_cards_fab).performClick();
        Activity create = next(BillingCardCreateActivity.class);
        // The add screen receives the community's publishable key as an intent extra.
        assertEquals("pk_test_riverside", create.getIntent().getStringExtra("publishable_key"));
        // Continuing with nothing entered gives the invalid-card toast.
        Screens.touch(create.findViewById(R.id.billing_card_create_continue_button));
        assertEquals(create.getString(R.string.error_billing_card_invalid), latestToast());
        // Stripe can't be reached here: the card screen's answer is what it returns for a test card.
        shadowOf(cards).receiveResult(create.getIntent(), Activity.RESULT_OK, new Intent().putExtra("stripe_token", "tok_mastercard"));
        // The returned token makes the server add a card ending in 4444.
        String mastercard = String.format(cards.getString(R.string.billing_card_ending_in_text), "4444");
        waitFor("the new card", () -> visibleTexts(screen).contains(mastercard));

        // find picks the BillingCardView showing the first card's label, so that card's own
        // options icon opens the sheet.
        find(screen, com.dalrador.androidnative.views.BillingCardView.class, visa).findViewById(R.id.billing_card_view_content_options).performClick();
        settle();
        // The options sheet is the DialogFragment tagged "dialog"; its dialog's window is searched
        // for the remove option.
        DialogFragment options = (DialogFragment) cards.getSupportFragmentManager().findFragmentByTag("dialog");
        find(options.getDialog().getWindow().getDecorView(), ContentOptionView.class, cards.getString(R.string.content_options_remove_billing_card)).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the removal", () -> !visibleTexts(screen).contains(visa));
        // Only the added card remains on the server.
        assertEquals(1, server.list("cards").size());
    }

    @Test
    public void anExpiredSessionIsExplainedAndLogsOut() {
        SettingsActivity settings = openSettings(BOB, BOB_PASSWORD);
        // The server no longer accepts the token the app holds.
        com.dalrador.androidnative.request.Request.setOAuthAccessHeader("an-expired-token");
        settings.findViewById(R.id.settings_account_information_row).performClick();
        next(AccountInformationActivity.class);

        // The explanation comes as an alert, and its positive button starts the logout.
        waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Logout starts a service rather than running one. The test builds
        // UnregistrationIntentService with that intent and calls onHandleIntent itself before the
        // login screen is expected.
        waitFor("the logout", () -> shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent service = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedService();
        org.robolectric.Robolectric.buildIntentService(com.dalrador.androidnative.fcm.UnregistrationIntentService.class, service).create().get().onHandleIntent(service);
        next(LoginActivity.class);
        // After logout, no membership remains.
        assertNull(com.dalrador.androidnative.Dalrador.getMembership());
    }

    @Test
    public void aPageListsItsAdminsRemovesOneAndPromotesAMember() {
        HomeActivity home = (HomeActivity) signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        ((android.support.v4.widget.DrawerLayout) home.findViewById(R.id.home_drawer_layout)).openDrawer(android.view.Gravity.START, false);
        home.findViewById(R.id.left_nav_drawer_display_name_container).performClick();
        ViewGroup pages = home.findViewById(R.id.left_nav_drawer_page_switcher_page_container);
        waitFor("the pages", () -> visibleTexts(pages).toString().contains("Riverside Trail Crew"));
        // The first page in the switcher is chosen, and the app then acts as that page.
        pages.getChildAt(0).performClick();
        waitFor("page mode", com.dalrador.androidnative.Dalrador::isUsingAsPage);
        home.findViewById(R.id.left_nav_drawer_settings_view).performClick();
        SettingsActivity settings = (SettingsActivity) next(SettingsActivity.class);
        // While acting as a page, settings hides the change-password row.
        assertEquals(View.GONE, settings.findViewById(R.id.settings_change_password_row).getVisibility());
        settings.findViewById(R.id.settings_page_admin_row).performClick();

        PageAdminListActivity admins = (PageAdminListActivity) next(PageAdminListActivity.class);
        View screen = admins.getWindow().getDecorView();
        waitFor("the admins", () -> visibleTexts(screen).contains("Bob Rivera"));
        assertTrue(visibleTexts(screen).contains("Alice Walker"));
        find(screen, com.dalrador.androidnative.views.DirectoryRowView.class, "Bob Rivera").findViewById(R.id.directory_row_page_admin_remove_button).performClick();
        waitFor("the removal", () -> !visibleTexts(screen).contains("Bob Rivera"));
        // Removing the other admin leaves only 101 in the admins of membership 301.
        assertEquals("[101]", server.find("memberships", 301).getAsJsonArray("admins").toString());

        admins.findViewById(R.id.page_admin_fab).performClick();
        Activity promote = next(PageAdminPromoteActivity.class);
        waitFor("the directory", () -> visibleTexts(promote.getWindow().getDecorView()).contains("Carol Chen"));
        // The promote directory lists members but not the page itself.
        assertFalse(visibleTexts(promote.getWindow().getDecorView()).contains("Riverside Trail Crew"));
        find(promote.getWindow().getDecorView(), com.dalrador.androidnative.views.DirectoryRowView.class, "Carol Chen")
                .findViewById(R.id.directory_row_page_admin_promote_button).performClick();
        // Promoting the member appends 103 after 101 in the stored admins.
        waitFor("the promotion", Taps.state(server, () -> server.find("memberships", 301).getAsJsonArray("admins").toString().equals("[101,103]")));
    }

    @Test
    public void aboutShowsTheAppAndOpensTheTerms() {
        HomeActivity home = (HomeActivity) signIn(BOB, BOB_PASSWORD, HomeActivity.class);
        home.findViewById(R.id.left_nav_drawer_faqs_view).performClick();
        Activity about = next(AboutActivity.class);
        // The About screen shows the app's package name among its texts.
        assertTrue(visibleTexts(about.getWindow().getDecorView()).contains(about.getPackageName()));

        about.findViewById(R.id.terms_info_button).performClick();
        // The terms button starts a view intent for the terms address instead of one of the app's
        // own screens.
        Intent browser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.community-app.example/terms/", browser.getDataString());
    }
}
