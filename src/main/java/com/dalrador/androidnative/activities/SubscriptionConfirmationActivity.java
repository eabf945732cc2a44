/*
 * The activity deserializes the plan, card and optional group from the JSON extras written by
 * newIntent, and reads the token as a plain string. initViews fills the confirmation rows and
 * wires the button, and createSubscription posts the plan id and token. mSubmitting and the
 * overlay loader are set together before the request and cleared together in onFailureCompletion,
 * so taps while a request is pending do nothing. On success the activity finishes without clearing
 * them, which keeps the button locked until it closes.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.BillingCard;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.SubscriptionPlan;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Last step of subscribing: shows the chosen plan and card, and on confirm posts the plan and the
 * card's Stripe token to the API, which creates the subscription (for the group, or without one
 * for the community). RESULT_OK is returned only when the API accepts it.
 */
public class SubscriptionConfirmationActivity extends BaseDalradorActivity {
    /**
     * newIntent writes and onCreate reads these keys, so a renamed key must change in both places.
     */
    private static final String KEY_PLAN = "plan";
    private static final String KEY_CARD = "card";
    private static final String KEY_STRIPE_TOKEN = "stripe_token";
    private static final String KEY_GROUP = "group";

    private SubscriptionPlan mPlan;
    private BillingCard mCard;
    private String mStripeToken;
    @Nullable
    private Group mGroup;

    private AppCompatButton mConfirmButton;
    private OverlayLoader mOverlayLoader;

    /**
     * Set while the subscription request is in flight so that it is sent once.
     */
    private boolean mSubmitting = false;

    public static Intent newIntent(Context context, SubscriptionPlan plan, BillingCard card, String stripeToken, @Nullable Group group) {
        Intent intent = new Intent(context, SubscriptionConfirmationActivity.class);
        intent.putExtra(KEY_PLAN, Dalrador.mGson.toJson(plan));
        intent.putExtra(KEY_CARD, Dalrador.mGson.toJson(card));
        intent.putExtra(KEY_STRIPE_TOKEN, stripeToken);

        // A null group is left out entirely, so hasExtra in onCreate stays false, mGroup stays
        // null and the community endpoint is chosen later.
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_confirmation);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_subscription_confirmation_activity));

        // mPlan and mCard are not checked here; initViews skips their rows when they are null, and
        // createSubscription refuses to send without a plan or token.
        mPlan = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_PLAN), SubscriptionPlan.class);
        mCard = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_CARD), BillingCard.class);
        mStripeToken = getIntent().getStringExtra(KEY_STRIPE_TOKEN);

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        initViews();
    }

    private void initViews() {
        TextView planNameText = (TextView) findViewById(R.id.subscription_confirmation_plan_name_text);
        TextView planPriceText = (TextView) findViewById(R.id.subscription_confirmation_plan_price_text);
        TextView planTrialText = (TextView) findViewById(R.id.subscription_confirmation_plan_trial_text);
        TextView cardNumberText = (TextView) findViewById(R.id.subscription_confirmation_card_number_text);
        TextView cardExpiryText = (TextView) findViewById(R.id.subscription_confirmation_card_expiry_text);
        mConfirmButton = (AppCompatButton) findViewById(R.id.subscription_confirmation_confirm_button);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.subscription_confirmation_overlay_loader);

        if (mPlan != null) {
            planNameText.setText(mPlan.name);
            // The format string gets the amount first and the interval second, so its placeholders
            // must keep that order.
            planPriceText.setText(String.format(getResources().getString(R.string.subscription_plan_view_price_text), mPlan.amount, mPlan.interval));

            // A trial of zero or fewer days hides the row; otherwise the plural form follows the
            // count, so 1 and 14 can pick different wordings while both insert the number.
            if (mPlan.trialPeriodDays > 0) {
                planTrialText.setText(getResources().getQuantityString(R.plurals.subscription_plan_view_trial_days, mPlan.trialPeriodDays, mPlan.trialPeriodDays));
                planTrialText.setVisibility(View.VISIBLE);
            } else {
                planTrialText.setVisibility(View.GONE);
            }
        }

        if (mCard != null) {
            // Only the last four digits and the expiry month and year are shown; the card number
            // itself is not held here.
            cardNumberText.setText(String.format(getResources().getString(R.string.billing_card_ending_in_text), mCard.last4));
            cardExpiryText.setText(String.format(getResources().getString(R.string.billing_card_expires_text), mCard.expMonth, mCard.expYear));
        }

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeated taps while a request is in flight are dropped here rather than by
                // disabling the button.
                if (!mSubmitting) {
                    createSubscription();
                }
            }
        });
    }

    private void createSubscription() {
        // Without a plan or a token there is nothing the API could subscribe to.
        if (mPlan == null || mStripeToken == null) {
            Toast.makeText(this, R.string.error_create_subscription, Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag is set before the request starts, so a tap that arrives before any response is
        // already ignored.
        mSubmitting = true;
        mOverlayLoader.show();

        // With no group the community endpoint is used; otherwise the group endpoint is built from
        // the group id.
        final String endpoint = (mGroup == null) ? Endpoints.createCommunityPlanSubscription : Endpoints.createGroupPlanSubscription(mGroup.id);

        HashMap<String, Object> params = new HashMap<>();
        params.put("plan", mPlan.id);
        params.put("stripe_token", mStripeToken);

        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // mSubmitting is not reset here because the activity closes; the caller learns of
                // success only through RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                DLog.e("There was an error creating the subscription.");
                DLog.e(errorResponse);

                Toast.makeText(SubscriptionConfirmationActivity.this, R.string.error_create_subscription, Toast.LENGTH_SHORT).show();

                // The raw server error body goes into the report context, alongside the generic
                // exception message.
                HashMap<String, String> context = new HashMap<>();
                context.put("server_error", errorResponse);
                RavenUtils.reportError(new Exception("There was an error creating the subscription"), context);
            }

            @Override
            protected void onFailureCompletion() {
                // Clearing the flag and hiding the loader re-enables the confirm button, so the
                // user can retry after a failure.
                mSubmitting = false;
                mOverlayLoader.hide();
            }
        });
    }
}
