package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.BillingCard;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.util.HashMap;

/**
 * Card entry. The card the user enters is sent to Stripe with the publishable key the caller
 * passes, and Stripe answers with a single-use token. Nothing is charged or stored here: the
 * caller gets RESULT_OK with the card Stripe returned (a BillingCard as JSON under "data") and the
 * token id under "stripe_token", and sends the token to the API itself.
 */
public class BillingCardCreateActivity extends BaseDalradorActivity {
    /**
     * The extra key newIntent writes and onCreate reads. Both must stay the same.
     */
    private static final String KEY_PUBLISHABLE_KEY = "publishable_key";

    /**
     * Null when the intent carries no key. createToken then ends in its IllegalArgumentException
     * branch.
     */
    @Nullable
    private String mPublishableKey;
    private CardInputWidget mCardInputWidget;
    private AppCompatButton mContinueButton;
    private OverlayLoader mOverlayLoader;

    /**
     * Set while Stripe is asked for a token, so a second tap does not ask again.
     */
    private boolean mCreatingToken = false;

    public static Intent newIntent(Context context, String publishableKey) {
        Intent intent = new Intent(context, BillingCardCreateActivity.class);
        intent.putExtra(KEY_PUBLISHABLE_KEY, publishableKey);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_card_create);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_billing_card_create_activity));

        mPublishableKey = getIntent().getStringExtra(KEY_PUBLISHABLE_KEY);

        initViews();
    }

    private void initViews() {
        mCardInputWidget = (CardInputWidget) findViewById(R.id.billing_card_create_card_input);
        mContinueButton = (AppCompatButton) findViewById(R.id.billing_card_create_continue_button);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.billing_card_create_overlay_loader);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is cleared on every way out of a request, so the button works again
                // after any failure.
                if (!mCreatingToken) {
                    createToken();
                }
            }
        });
    }

    private void createToken() {
        // The widget gives no card while any of its fields is incomplete or invalid.
        Card card = mCardInputWidget.getCard();
        // An invalid card returns before the flag and the loader are set, so nothing has to be
        // undone.
        if (card == null || !card.validateCard()) {
            Toast.makeText(this, R.string.error_billing_card_invalid, Toast.LENGTH_SHORT).show();
            return;
        }

        // Set before the request starts. Both callbacks and the catch below clear it again
        // together with the loader.
        mCreatingToken = true;
        mOverlayLoader.show();

        try {
            // Stripe's own token service; it refuses a missing or secret key before sending
            // anything.
            new Stripe(this).createToken(card, mPublishableKey, new TokenCallback() {
                @Override
                public void onSuccess(Token token) {
                    mCreatingToken = false;
                    mOverlayLoader.hide();

                    // A card token always carries its card; anything else is not a card token.
                    if (token.getCard() == null) {
                        Toast.makeText(BillingCardCreateActivity.this, R.string.error_billing_card_token, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent data = new Intent();
                    // The card is built from the card in Stripe's answer, not from what was typed
                    // into the widget.
                    data.putExtra("data", Dalrador.mGson.toJson(new BillingCard(token.getCard())));
                    // BillingCardsActivity reads this key in onActivityResult and posts the id to
                    // the API.
                    data.putExtra("stripe_token", token.getId());
                    setResult(RESULT_OK, data);
                    finish();
                }

                @Override
                public void onError(Exception error) {
                    mCreatingToken = false;
                    mOverlayLoader.hide();

                    DLog.e("There was an error creating the card token: " + error);
                    Toast.makeText(BillingCardCreateActivity.this, R.string.error_billing_card_token, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> context = new HashMap<>();
                    // String.valueOf turns a null message into the text "null" instead of putting
                    // null into the report context.
                    context.put("error", String.valueOf(error.getMessage()));
                    RavenUtils.reportError(new Exception("There was an error creating the card token"), context);
                }
            });
        } catch (IllegalArgumentException e) {
            mCreatingToken = false;
            mOverlayLoader.hide();

            DLog.e("The card token could not be requested: " + e.getMessage());
            Toast.makeText(this, R.string.error_billing_card_payments_unavailable, Toast.LENGTH_SHORT).show();
        }
    }
}
