/*
 * Shows one plan's name, price and optional trial, and acts as a single choice in a group of such
 * rows whose host listens through RadioGroupListener. A tap anywhere on the row checks the radio
 * button, and the button's change listener turns that check into a call carrying the bound plan's
 * id. getRadioButton exposes the button itself to the host, and getData returns the plan bound
 * last.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.RadioGroupListener;
import com.dalrador.androidnative.models.SubscriptionPlan;

/**
 * One subscription plan with a radio button. Checking it, by the button or a tap on the row,
 * reports the plan's id to the selected listener, which unchecks the other plans.
 */
public class SubscriptionPlanView extends FrameLayout {

    private AppCompatRadioButton mRadioButton;
    private TextView mNameText;
    private TextView mPriceText;
    private TextView mTrialText;

    /**
     * Null until setData gets a plan; a check before then reports nothing.
     */
    @Nullable
    private SubscriptionPlan mPlan;

    @Nullable
    private RadioGroupListener mSelectedListener;

    public SubscriptionPlanView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SubscriptionPlanView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SubscriptionPlanView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.subscription_plan_view, this);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mRadioButton = (AppCompatRadioButton) findViewById(R.id.subscription_plan_view_radio_button);
        mNameText = (TextView) findViewById(R.id.subscription_plan_view_name_text);
        mPriceText = (TextView) findViewById(R.id.subscription_plan_view_price_text);
        mTrialText = (TextView) findViewById(R.id.subscription_plan_view_trial_text);

        // Only a check is reported; the listener's unchecking of the other plans is not.
        mRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A check with no plan bound or no listener set is dropped, not held for later.
                // Checking a button that is already checked fires no change, so tapping the
                // selected row again reports nothing.
                if (isChecked && mPlan != null && mSelectedListener != null) {
                    mSelectedListener.onChoiceSelected(mPlan.id);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked goes through the change listener above, so a tap on the row reports
                // the same way as a tap on the button.
                mRadioButton.setChecked(true);
            }
        });
    }

    /**
     * A null plan leaves the row unchanged.
     */
    public void setData(@Nullable SubscriptionPlan plan) {
        if (plan != null) {
            mPlan = plan;

            mNameText.setText(plan.name);

            if (plan.interval != null && !plan.interval.isEmpty()) {
                // The format resource takes the amount first and the interval second.
                mPriceText.setText(String.format(getResources().getString(R.string.subscription_plan_view_price_text), plan.amount, plan.interval));
            } else {
                mPriceText.setText(plan.amount);
            }

            // Zero or negative trial days hide the line; for 14 days the plural form for 14 is
            // chosen, and 14 is also passed as the format argument.
            if (plan.trialPeriodDays > 0) {
                mTrialText.setText(getResources().getQuantityString(R.plurals.subscription_plan_view_trial_days, plan.trialPeriodDays, plan.trialPeriodDays));
                mTrialText.setVisibility(VISIBLE);
            } else {
                mTrialText.setVisibility(GONE);
            }
        }
    }

    @Nullable
    public SubscriptionPlan getData() {
        return mPlan;
    }

    public AppCompatRadioButton getRadioButton() {
        return mRadioButton;
    }

    /**
     * Passing null stops the reports, while the button can still be checked.
     */
    public void setSelectedListener(@Nullable RadioGroupListener listener) {
        mSelectedListener = listener;
    }
}
