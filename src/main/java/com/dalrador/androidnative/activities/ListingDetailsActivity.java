/*
 * Shows one store item. The launching intent carries the item as a Gson JSON string, and onCreate
 * turns it back into a StoreItem. That StoreItem's id and postedByCommunity flag pick which
 * endpoint getData fetches a fresh copy from. A successful reply is parsed into a new StoreItem,
 * which renderData stores back into mStoreItem and writes into the views cached by initViews. Each
 * handler callback hides the overlay loader. initViews has to run before getData, because the
 * request callbacks write into the cached view fields.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.views.MediaFactory;
import com.dalrador.androidnative.views.OverlayLoader;

import java.text.NumberFormat;

import okhttp3.Headers;

public class ListingDetailsActivity extends BaseDalradorActivity {

    /**
     * Starts as the item passed in the intent and is replaced by the server's copy once renderData
     * runs.
     */
    private StoreItem mStoreItem;

    /**
     * Intent extra key; newIntent writes it and onCreate reads it, so both must use this same
     * constant.
     */
    private static final String KEY_STORE_ITEM = "data";

    private OverlayLoader mOverlayLoader;
    private LinearLayout mStoreDetailImage;
    private TextView mTitle;
    private TextView mPrice;
    private TextView mDescription;
    private TextView mPaymentCostTextView;
    private TextView mPaymentPlan;
    private TextView mUserNameTextView;
    private ImageView mAvatarImageView;
    private TextView mTimeSincePostedTextView;
    private TextView mAvailabilityCountTextView;
    private RelativeLayout mUserInfoLayout;

    /**
     * Passes the item as a JSON string made with the shared Gson instance, so StoreItem does not
     * need to be Parcelable or Serializable.
     */
    public static @NonNull
    Intent newIntent(Context context, StoreItem item) {
        Intent i = new Intent(context, ListingDetailsActivity.class);
        // Serialize StoreItem with Gson
        i.putExtra(KEY_STORE_ITEM, Dalrador.mGson.toJson(item));
        return i;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.activity_listing_details);

        // Setup actionbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_store_details_activity));

        // getData reads mStoreItem.id and mStoreItem.postedByCommunity, so the launching intent is
        // expected to carry this extra, as newIntent provides.
        if (getIntent().hasExtra(KEY_STORE_ITEM)) {
            // deserialize StoreItem object
            mStoreItem = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STORE_ITEM), StoreItem.class);
        }

        // Initialize views
        initViews();

        // Get store item data
        getData();
    }

    /**
     * Caches every view renderData writes to; each id must exist in activity_listing_details, or
     * the field stays null.
     */
    public void initViews() {
        mStoreDetailImage = findViewById(R.id.store_detail_image_container);
        mTitle = findViewById(R.id.store_detail_title_text_view);
        mPrice = findViewById(R.id.store_detail_price_text_view);
        mDescription = findViewById(R.id.store_detail_description_text_view);
        mPaymentCostTextView = findViewById(R.id.store_detail_payment_cost_text_view);
        mPaymentPlan = findViewById(R.id.store_detail_payments_text_view);
        mUserNameTextView = findViewById(R.id.store_detail_user_name_text_vew);
        mAvatarImageView = findViewById(R.id.store_detail_avatar_image_view);
        mTimeSincePostedTextView = findViewById(R.id.store_detail_time_since_posted_text_view);
        mAvailabilityCountTextView = findViewById(R.id.store_detail_availability_count_text_view);
        mUserInfoLayout = findViewById(R.id.store_detail_user_info_layout);
        mOverlayLoader = findViewById(R.id.store_details_overlay_loader);
    }

    /**
     * Both branches parse the reply the same way and call renderData. They differ only in the
     * endpoint, which is chosen by postedByCommunity, and in the community branch also logging the
     * full response body.
     */
    public void getData() {
        if (mStoreItem.postedByCommunity) {
            Request.get(
                    this,
                    Endpoints.getCommunityStoreItem(mStoreItem.id),
                    null,
                    new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(int statusCode, Headers headers, String responseString) {
                            StoreItem item = Dalrador.mGson.fromJson(responseString, StoreItem.class);
                            renderData(item);
                            mOverlayLoader.hide();
                            // Runs after rendering, so the logging only happens once the item has
                            // been shown.
                            DLog.logLongResponse(responseString);
                        }

                        @Override
                        protected void onFailure(int statusCode, Headers headers, String responseString) {
                            // Shows a long toast and hides the loader so the screen is not left
                            // covered. The loaded item stays as it was.
                            Toast.makeText(ListingDetailsActivity.this, R.string.store_details_onfailure, Toast.LENGTH_LONG).show();
                            mOverlayLoader.hide();
                        }

                        @Override
                        protected void onFailureCompletion() {
                            mOverlayLoader.hide();
                        }
                    }
            );
        } else {
            Request.get(
                    this,
                    Endpoints.getStoreItem(mStoreItem.id),
                    null,
                    new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(int statusCode, Headers headers, String responseString) {
                            StoreItem item = Dalrador.mGson.fromJson(responseString, StoreItem.class);
                            renderData(item);
                            mOverlayLoader.hide();
                        }

                        @Override
                        protected void onFailure(int statusCode, Headers headers, String responseString) {
                            Toast.makeText(ListingDetailsActivity.this, R.string.store_details_onfailure, Toast.LENGTH_LONG).show();
                            mOverlayLoader.hide();
                        }

                        @Override
                        protected void onFailureCompletion() {
                            mOverlayLoader.hide();
                        }
                    }
            );
        }
    }

    /**
     * The parameter shadows the field. Assigning it first means every later this.mStoreItem and
     * the bare mStoreItem.id below refer to the same freshly fetched item.
     */
    private void renderData(StoreItem mStoreItem) {
        this.mStoreItem = mStoreItem;

        // Clears earlier media first, so a second render does not stack a new media view on top of
        // the old one.
        mStoreDetailImage.removeAllViews();
        // Only the first media entry is shown. The container collapses with GONE when there is
        // none, so it takes no space.
        if (this.mStoreItem.hasMedia() && this.mStoreItem.getMedia(0) != null) {
            MediaFactory.create(this, this.mStoreItem.getMedia(0), mStoreDetailImage, mStoreItem.id);
            mStoreDetailImage.setVisibility(View.VISIBLE);
        } else {
            mStoreDetailImage.setVisibility(View.GONE);
        }

        mTitle.setText(this.mStoreItem.name);
        // Uses the device's default locale, e.g. a total of 12.5 becomes "$12.50" in a US locale.
        NumberFormat format = NumberFormat.getCurrencyInstance();
        mPrice.setText(format.format(this.mStoreItem.total));

        if (this.mStoreItem.description != null) {
            mDescription.setVisibility(View.VISIBLE);
            mDescription.setText(this.mStoreItem.description);
        } else {
            mDescription.setVisibility(View.GONE);
        }

        // When price is null the text keeps whatever the layout or a previous render set.
        if (this.mStoreItem.price != null) {
            mPaymentCostTextView.setText(getResources().getString(R.string.store_details_price, this.mStoreItem.price));
        }

        if (this.mStoreItem.author != null) {
            mUserNameTextView.setText(this.mStoreItem.author.displayName);
        }

        // Avatar loading needs both author and avatar present; otherwise the image view keeps its
        // layout default.
        if (this.mStoreItem.author != null && this.mStoreItem.author.avatar != null) {
            GlideApp.with(this).load(this.mStoreItem.author.avatar.original).into(mAvatarImageView);
        }

        // timestamp is in seconds. Multiplying by 1000L makes it milliseconds as a long, avoiding
        // int overflow, e.g. 1500000000 * 1000 exceeds Integer.MAX_VALUE. The minute resolution
        // gives text like "5 minutes ago" rather than seconds.
        mTimeSincePostedTextView.setText(DateUtils.getRelativeTimeSpanString(this.mStoreItem.timestamp * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));

        if (this.mStoreItem.isAlwaysAvailable) {
            mAvailabilityCountTextView.setText(R.string.store_details_always_available);
        } else {
            // Substitutes quantity into the format resource with String.format.
            mAvailabilityCountTextView.setText(String.format(getResources().getString(R.string.store_details_amount_available), this.mStoreItem.quantity));
        }

        // The author block is hidden for community posts and shown otherwise.
        if (this.mStoreItem.postedByCommunity) {
            mUserInfoLayout.setVisibility(View.GONE);
        } else {
            mUserInfoLayout.setVisibility(View.VISIBLE);
        }
    }
}
