/*
 * Represents a saved payment card, either built by Gson from JSON, with snake_case keys for the
 * expiry fields, or copied from a Stripe Card. It also carries an in-progress flag that is read
 * and written through the ContentOptionsContent interface.
 */
package com.dalrador.androidnative.models;

import com.dalrador.androidnative.interfaces.ContentOptionsContent;
import com.google.gson.annotations.SerializedName;
import com.stripe.android.model.Card;

public class BillingCard implements ContentOptionsContent {

    public String id;
    public String type;
    public String last4;
    @SerializedName("exp_year")
    public int expYear;
    public String name;
    @SerializedName("exp_month")
    public int expMonth;

    /**
     * Starts false with both constructors; only setPerformingContentOptionsAction changes it.
     */
    private boolean isPerformingContentOptionsAction = false;

    /**
     * Empty constructor for Gson
     */
    public BillingCard() {
    }

    public BillingCard(Card card) {
        // The Stripe brand is stored in type; the other values keep their meaning.
        this.id = card.getId();
        this.type = card.getBrand();
        this.last4 = card.getLast4();
        this.expYear = card.getExpYear();
        this.name = card.getName();

        // Check if the month is null
        if (card.getExpMonth() != null) {
            // With a null month, expMonth stays at 0, the int default.
            this.expMonth = card.getExpMonth();
        }
    }

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean performingAction) {
        isPerformingContentOptionsAction = performingAction;
    }


}
