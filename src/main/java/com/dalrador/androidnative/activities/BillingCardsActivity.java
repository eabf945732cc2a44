/*
 * Shows the cards the API returns for the current user and keeps that list in step with later
 * changes. onCreate wires the views, then getData fetches the cards and renderData rebuilds the
 * container from scratch, so the container's children are the only record of what is shown.
 * Changes to a single card find its view by id in that container rather than in a separate list.
 * Adding a card runs from the floating button through BillingCardCreateActivity and
 * onActivityResult to createCard, whose success starts a fresh getData. One overlay loader covers
 * both the list load and the card post.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.BillingCard;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.BillingCardView;
import com.dalrador.androidnative.views.OverlayLoader;
import com.github.clans.fab.FloatingActionButton;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * The user's saved payment cards, one BillingCardView each; a card's options remove it (see
 * BillingCardContentOptionsView, which calls back handleCardUpdated and handleCardRemoved). A card
 * is added by tokenizing it with Stripe in BillingCardCreateActivity and posting the token to the
 * API, which stores it.
 */
public class BillingCardsActivity extends BaseDalradorActivity {
    /**
     * Matched in onActivityResult to tell the card creation result apart from any other result
     * this activity gets.
     */
    private static final int REQUEST_CODE_CREATE_CARD = 0;
    /**
     * Alpha for a card whose option action is under way; 1.0 is restored once no action is
     * pending.
     */
    private static final float CARD_ALPHA_PERFORMING_ACTION = 0.4f;

    private LinearLayout mCardContainer;
    private TextView mNoContentText;
    private OverlayLoader mOverlayLoader;
    private FloatingActionButton mFab;

    public static Intent newIntent(Context context) {
        return new Intent(context, BillingCardsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing_cards);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_billing_cards_activity));

        initViews();
        getData();
    }

    private void initViews() {
        mCardContainer = (LinearLayout) findViewById(R.id.billing_cards_container);
        mNoContentText = (TextView) findViewById(R.id.billing_cards_no_content_text);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.billing_cards_overlay_loader);
        mFab = (FloatingActionButton) findViewById(R.id.billing_cards_fab);

        // Cards are tokenized with the community's Stripe key; without one no card can be added.
        final String publishableKey = getPublishableKey();
        // The key is read once here, and the click listener checks it again, so a null key can
        // never start the create screen.
        if (publishableKey == null) {
            mFab.setVisibility(View.GONE);
        }

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (publishableKey != null) {
                    startActivityForResult(BillingCardCreateActivity.newIntent(BillingCardsActivity.this, publishableKey), REQUEST_CODE_CREATE_CARD);
                }
            }
        });
    }

    @Nullable
    private String getPublishableKey() {
        // Any of membership, community or its Stripe settings may be missing; any null link yields
        // null instead of throwing.
        DalradorMembership dalradorMembership = Dalrador.getMembership();
        if (dalradorMembership != null && dalradorMembership.community != null && dalradorMembership.community.stripe != null) {
            return dalradorMembership.community.stripe.publishableKey;
        }
        return null;
    }

    /**
     * Replaces the shown cards with the ones the API holds.
     */
    private void getData() {
        mOverlayLoader.show();

        Request.get(this, Endpoints.getBillingCreditCards, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // Gson returns null for an empty body, and renderData treats a null array as no
                // cards.
                renderData(Dalrador.mGson.fromJson(response, BillingCard[].class));
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                DLog.e("There was an error getting the billing cards.");
                DLog.e(errorResponse);

                Toast.makeText(BillingCardsActivity.this, R.string.error_get_billing_cards, Toast.LENGTH_SHORT).show();

                HashMap<String, String> context = new HashMap<>();
                context.put("server_error", errorResponse);
                RavenUtils.reportError(new Exception("There was an error getting the billing cards"), context);
            }

            @Override
            protected void onFailureCompletion() {
                // The success path hides the loader itself once the cards are rendered; this hides
                // it when the load fails.
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData(@Nullable BillingCard[] cards) {
        // Clearing first makes a reload replace the list; without it each getData after adding a
        // card would show every earlier card twice.
        mCardContainer.removeAllViews();

        if (cards != null) {
            for (BillingCard card : cards) {
                BillingCardView cardView = new BillingCardView(this);
                cardView.setData(card);
                mCardContainer.addView(cardView);
            }
        }

        updateNoContentView();
    }

    private void updateNoContentView() {
        // Called after every change to the container, so the empty message shows exactly when no
        // card view is left, for example after the last one is removed.
        mNoContentText.setVisibility(mCardContainer.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Nullable
    private BillingCardView findCardView(@Nullable String cardId) {
        if (cardId == null) {
            return null;
        }

        // Scans the container's children in order and returns the first BillingCardView whose id
        // equals cardId; other child types are skipped and a null id matches nothing.
        for (int i = 0, count = mCardContainer.getChildCount(); i < count; i++) {
            View child = mCardContainer.getChildAt(i);
            if (child instanceof BillingCardView && cardId.equals(((BillingCardView) child).getCardId())) {
                return (BillingCardView) child;
            }
        }
        return null;
    }

    /**
     * Called once the API has removed the card.
     */
    public void handleCardRemoved(String cardId) {
        BillingCardView cardView = findCardView(cardId);
        if (cardView != null) {
            // An id that is no longer shown, for instance after a reload, is ignored.
            mCardContainer.removeView(cardView);
            updateNoContentView();
        }
    }

    /**
     * Called when an action on the card starts or fails; a card being acted on is dimmed.
     */
    public void handleCardUpdated(BillingCard card) {
        // card must not be null, since its id is read directly.
        BillingCardView cardView = findCardView(card.id);
        if (cardView != null) {
            cardView.setData(card);
            // For example a card whose removal is in flight is drawn at 0.4 alpha; when the action
            // fails and the card comes back with no action pending it returns to 1.0.
            cardView.setAlpha(card.isPerformingContentOptionsAction() ? CARD_ALPHA_PERFORMING_ACTION : 1.0f);
        }
    }

    /**
     * Stores the card behind a Stripe token with the API, then reloads the list.
     */
    private void createCard(String stripeToken) {
        mOverlayLoader.show();

        HashMap<String, Object> params = new HashMap<>();
        // Only the token is sent; the card JSON in the create screen's data extra is not used, and
        // the list is rebuilt from the API's answer instead.
        params.put("stripe_token", stripeToken);

        Request.post(this, Endpoints.createBillingCreditCard, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The loader stays shown from the post into this reload, which shows it again and
                // hides it when the list arrives or the load fails.
                getData();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                DLog.e("There was an error adding the billing card.");
                DLog.e(errorResponse);

                Toast.makeText(BillingCardsActivity.this, R.string.error_create_billing_card, Toast.LENGTH_SHORT).show();

                HashMap<String, String> context = new HashMap<>();
                context.put("server_error", errorResponse);
                RavenUtils.reportError(new Exception("There was an error adding the billing card"), context);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of the create screen gives no RESULT_OK, so nothing is posted.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CREATE_CARD && data != null) {
            String stripeToken = data.getStringExtra("stripe_token");
            if (stripeToken != null) {
                createCard(stripeToken);
            }
        }
    }
}
