/*
 * Fills the card form of the add-card screen and checks that, with Stripe unreachable, the app
 * shows its token error, stays on the form and never calls the server's card-create path.
 * openCards signs in, starts Settings, opens billing and waits for the existing card's row, also
 * checking that the empty-state text is absent. The stored card list must still hold one card
 * afterwards.
 */
package com.dalrador.androidnative.activities;

import static com.dalrador.androidnative.Screens.alertButton;
import static com.dalrador.androidnative.Screens.ancestor;
import static com.dalrador.androidnative.Screens.sheet;
import static com.dalrador.androidnative.Screens.tap;
import static com.dalrador.androidnative.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.Screens;
import com.dalrador.androidnative.views.BillingCardView;
import com.stripe.android.view.CardInputWidget;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Adding a billing card: the card goes to Stripe, which can't be reached here, so nothing is stored.
 * (The list, adding and removing are in SettingsTest.)
 */
public class BillingCardsTest extends AppTest {

    @Test
    public void aNewCardIsSentToStripeWhichCannotBeReachedHere() {
        Activity cards = openCards();
        cards.findViewById(R.id.billing_cards_fab).performClick();
        Activity create = next(BillingCardCreateActivity.class);
        // The card number, expiry and CVC are set on the Stripe input widget itself, not typed key
        // by key.
        CardInputWidget input = (CardInputWidget) create.findViewById(R.id.billing_card_create_card_input);
        input.setCardNumber("4242424242424242");
        input.setExpiryDate(12, 2030);
        input.setCvcCode("123");

        Screens.touch(create.findViewById(R.id.billing_card_create_continue_button));

        String error = RuntimeEnvironment.getApplication().getString(R.string.error_billing_card_token);
        // The toast carrying the token error marks the end of the attempt.
        waitFor("Stripe's answer", () -> error.equals(latestToast()));
        assertFalse(create.isFinishing());
        // No call reached the card-create path and the stored list still holds a single card.
        assertFalse(server.calls().stream().anyMatch(call -> call.path.equals("settings/billing/cards/create/")));
        assertEquals(1, server.list("cards").size());
    }

    /** Alice's cards, from Settings. */
    private Activity openCards() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        // Settings is started directly from its intent once the sign-in has reached the home
        // screen.
        Activity settings = start(SettingsActivity.newIntent(RuntimeEnvironment.getApplication()));
        settings.findViewById(R.id.settings_billing_row).performClick();
        Activity cards = next(BillingCardsActivity.class);
        waitFor("the cards", () -> withText(cards.getWindow().getDecorView(), "Card ending in 4242") != null);
        // The empty-state text must be absent while a card is listed.
        assertNull(withText(cards.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.billing_cards_no_content_text)));
        return cards;
    }
}
