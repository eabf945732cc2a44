/*
 * Lets the user pick one subscription plan, either for a given group or for the community when no
 * group is passed, and then walks them through card entry and confirmation. onCreate parses the
 * optional group, builds a shared selection listener, and then calls initViews and getData. The
 * fetched plans become SubscriptionPlanView rows that all report to that listener, which keeps one
 * plan checked and stores it in mSelectedPlan. The continue button starts card creation with a
 * publishable key, and onActivityResult chains the card result into the confirmation screen, then
 * either returns RESULT_OK or opens the group's detail screen.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.interfaces.RadioGroupListener;
import com.dalrador.androidnative.models.BillingCard;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.SubscriptionPlan;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.SubscriptionPlanView;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class SubscriptionSelectActivity extends BaseDalradorActivity {
    /**
     * Extra key under which newIntent stores the group as Gson JSON; when it is absent mGroup
     * stays null and community plans are used.
     */
    private static final String KEY_GROUP = "group";
    /**
     * Request codes that onActivityResult uses to tell the card-creation result from the
     * confirmation result.
     */
    private static final int REQUEST_CODE_CREATE_CARD = 0;
    private static final int REQUEST_CODE_CONFIRM_SUBSCRIPTION = 1;
    /**
     * The button is only dimmed, never disabled; its click handler ignores taps until
     * mSelectedPlan is set, and the selection listener restores full alpha.
     */
    private static final float CONTINUE_BUTTON_ALPHA_DISABLED = 0.4f;

    @Nullable
    private Group mGroup;
    private LinearLayout mPlanContainer;
    private AppCompatButton mContinueButton;
    private OverlayLoader mOverlayLoader;

    /**
     * Every rendered plan view, kept so the listener can uncheck the others; views are added in
     * renderData and never removed.
     */
    private ArrayList<SubscriptionPlanView> mRadioGroupViews;
    private RadioGroupListener mRadioGroupViewsListener;
    private SubscriptionPlan mSelectedPlan;

    public static Intent newIntent(final Context context) {
        return new Intent(context, SubscriptionSelectActivity.class);
    }

    /**
     * A null group adds no extra, which gives the same intent as the one-argument overload.
     */
    public static Intent newIntent(final Context context, @Nullable  final Group group) {
        final Intent intent = new Intent(context, SubscriptionSelectActivity.class);

        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_susbscription_select);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_subscription_select_activity));

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        mRadioGroupViews = new ArrayList<>();
        // Makes separate views act as one radio group: each plan view reports the id of the chosen
        // plan. For plans with ids 3, 5 and 7, choosing 5 unchecks 3 and 7 and stores plan 5 in
        // mSelectedPlan; views whose data is null are skipped.
        mRadioGroupViewsListener = new RadioGroupListener() {
            @Override
            public void onChoiceSelected(int data) {
                for (SubscriptionPlanView plan : mRadioGroupViews) {
                    if (plan.getData() != null) {
                        if (plan.getData().id != data) {
                            plan.getRadioButton().setChecked(false);
                        } else {
                            // save the selected plan
                            mSelectedPlan = plan.getData();
                        }
                    }
                }

                // Once any choice is made the button shows as active, and nothing here dims it
                // again.
                mContinueButton.setAlpha(1.0f);
            }
        };

        // initViews must run first because getData shows mOverlayLoader, which initViews looks up.
        initViews();
        getData();
    }

    private void initViews() {
        mPlanContainer = (LinearLayout) findViewById(R.id.subscription_select_plan_container);
        mContinueButton = (AppCompatButton) findViewById(R.id.subscription_select_continue_button);
        mContinueButton.setAlpha(CONTINUE_BUTTON_ALPHA_DISABLED);  // disabled by default
        mOverlayLoader = (OverlayLoader) findViewById(R.id.subscription_select_overlay_loader);

        mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedPlan != null) {
                    final DalradorMembership dalradorMembership = Dalrador.getMembership();

                    // The group's own key takes precedence, and otherwise the community key from
                    // the current membership is used. With a plan selected but neither key
                    // present, the tap does nothing.
                    if (mGroup != null && mGroup.stripe != null) {
                        startActivityForResult(BillingCardCreateActivity.newIntent(SubscriptionSelectActivity.this, mGroup.stripe.publishableKey), REQUEST_CODE_CREATE_CARD);
                    } else if (dalradorMembership != null && dalradorMembership.community != null && dalradorMembership.community.stripe != null) {
                        startActivityForResult(BillingCardCreateActivity.newIntent(SubscriptionSelectActivity.this, dalradorMembership.community.stripe.publishableKey), REQUEST_CODE_CREATE_CARD);
                    }
                }
            }
        });
    }

    private void getData() {
        mOverlayLoader.show();

        // Group plans are fetched by group id; without a group the community plan list is
        // requested.
        final String endpoint = (mGroup == null) ? Endpoints.getCommunitySubscriptionPlans : Endpoints.getGroupSubscriptionPlans(mGroup.id);

        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers responseHeaders, String responseText) {
                // Parses the body as an array of plans, and the loader is hidden only after the
                // rows are added.
                renderData(Dalrador.mGson.fromJson(responseText, SubscriptionPlan[].class));
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers responseHeaders, String responseText) {
                DLog.e("There was an error getting the subscription plans.");
                DLog.e(responseText);

                Toast.makeText(SubscriptionSelectActivity.this, R.string.error_get_subscription_plans, Toast.LENGTH_SHORT).show();

                // The raw server response is sent along with the report under server_error.
                final HashMap<String, String> request = new HashMap<>();
                request.put("server_error", responseText);
                RavenUtils.reportError(new Exception("There was an error getting the subscription plans"), request);
            }

            @Override
            protected void onFailureCompletion() {
                // On the failure path the loader is hidden here, since onFailure itself does not
                // hide it.
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData(@Nullable final SubscriptionPlan[] subscriptionPlans) {
        // A null or empty plan list leaves the container empty and the continue button dimmed.
        if (subscriptionPlans == null || subscriptionPlans.length <= 0) {
            return;
        }

        for (SubscriptionPlan plan : subscriptionPlans) {
            final SubscriptionPlanView planView = new SubscriptionPlanView(this);
            planView.setData(plan);
            // All views share one listener, so selecting any of them clears the rest.
            planView.setSelectedListener(mRadioGroupViewsListener);
            mPlanContainer.addView(planView);
            mRadioGroupViews.add(planView);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled child activities are ignored, which leaves the user on the plan list.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // user has created a billing card.  Next step is to confirm subscription
                case REQUEST_CODE_CREATE_CARD:
                    // The card screen returns the card as Gson JSON under data and a token under
                    // stripe_token; both are passed on together with the selected plan and the
                    // optional group.
                    final BillingCard card = Dalrador.mGson.fromJson(data.getStringExtra("data"), BillingCard.class);
                    final String stripeToken = data.getStringExtra("stripe_token");
                    startActivityForResult(SubscriptionConfirmationActivity.newIntent(SubscriptionSelectActivity.this, mSelectedPlan, card, stripeToken, mGroup), REQUEST_CODE_CONFIRM_SUBSCRIPTION);
                    break;

                case REQUEST_CODE_CONFIRM_SUBSCRIPTION:
                    // Without a group the subscription was for the community, so the caller gets
                    // RESULT_OK and this screen closes.
                    if (mGroup == null) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        // the user just subscribed to a group.  Proceed to GroupDetailActivity
                        if (mGroup.membership != null) {
                            // Clears the flag on the local group copy so the group handed to
                            // GroupDetailActivity no longer has isPaymentRequired set.
                            mGroup.membership.isPaymentRequired = false;
                        }

                        startActivity(GroupDetailActivity.newIntent(this, mGroup));
                        finish();
                    }
                    break;
            }
        }
    }
}
