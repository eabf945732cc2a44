/*
 * Shows one saved payment card as a brand icon, a masked number and an expiry date. An options
 * icon opens a content-options dialog that holds the card as JSON. initView inflates the layout,
 * caches the views and installs the icon's click listener. setData binds a card, and getData and
 * getCardId hand the bound card or its id back to callers. A null card is ignored, so the previous
 * binding stays on screen.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.BillingCard;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.stripe.android.model.Card;

import java.util.HashMap;

public class BillingCardView extends FrameLayout {

    /**
     * Holds the last non-null card given to setData. It stays null until the first such call, and
     * getData and getCardId then return null.
     */
    private BillingCard mCard;
    private ImageView mCardImage;
    private TextView mCardNumberText;
    private TextView mCardExpiryText;
    private ContentOptionsCompoundIcon mCardContentOptionsIcon;

    public BillingCardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BillingCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BillingCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.billing_card_view, this);

        mCardImage = (ImageView) findViewById(R.id.billing_card_card_icon);
        mCardNumberText = (TextView) findViewById(R.id.billing_card_number_text);
        mCardExpiryText = (TextView) findViewById(R.id.billing_cird_expiry_text);
        mCardContentOptionsIcon = (ContentOptionsCompoundIcon) findViewById(R.id.billing_card_view_content_options);

        mCardContentOptionsIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before any card is bound do nothing.
                if (mCard != null) {

                    HashMap<String, Object> extras = new HashMap<>();
                    // The card is serialized with the app-wide Gson and passed under the key
                    // content.
                    extras.put("content", Dalrador.mGson.toJson(mCard));

                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment dialog = ContentOptionsDialogFragment.newInstance(ContextContentTypes.billing_card, extras);
                        dialog.show(ft, "dialog");
                    } else {
                        // Without an AppCompatActivity no dialog is shown, and the failure is
                        // reported through RavenUtils.
                        Exception exception = new Exception("An error occurred trying to open BillingCardView content options dialog");
                        RavenUtils.reportError(exception, null);
                    }
                }
            }
        });
    }

    @Nullable
    public BillingCard getData() {
        return mCard;
    }

    public void setData(@Nullable BillingCard card) {
        if (card != null) {
            mCard = card;
            // The options icon receives the card in the same step as mCard, so the two stay in
            // step.
            mCardContentOptionsIcon.setData(card);
            if (card.type != null) {
                // Stripe's Card.BRAND_RESOURCE_MAP maps a brand name to a drawable resource. A
                // brand that is not in the map gives null, and the icon then keeps whatever it
                // showed before.
                Integer image = Card.BRAND_RESOURCE_MAP.get(card.type);
                if (image != null) {
                    mCardImage.setImageResource(image);
                }
            }
            // The format resources receive last4 for the number, then expMonth and expYear in that
            // order, so their placeholders must match these arguments.
            mCardNumberText.setText(String.format(getResources().getString(R.string.billing_card_ending_in_text), card.last4));
            mCardExpiryText.setText(String.format(getResources().getString(R.string.billing_card_expires_text), card.expMonth, card.expYear));
        }
    }

    @Nullable
    public String getCardId() {
        // Returns null when no card has been bound yet.
        if (mCard != null) {
            return mCard.id;
        }
        return null;
    }
}
