/*
 * Shows one store listing as a card: the seller or a community header, the listing title, and a
 * price formatted as currency. initView inflates the layout, caches the child views and wires
 * three click handlers. The card opens the listing details, the options icon opens a dialog that
 * carries the listing as JSON, and the name or avatar opens the author's profile. Each handler
 * reads the listing stored by setData and does nothing before one is set. On every non-null call,
 * setData decides the visibility of each part from the listing's fields.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ListingDetailsActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.StoreItemContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.NumberFormat;
import java.util.HashMap;

public class StoreItemView extends LinearLayout {

    private TextView mUserName;

    private TextView mUserTitle;

    private RoundedImageView mAvatar;

    private TextView mListingTitle;

    private TextView mListingPrice;

    private RelativeLayout mCommunityHeaderLayout;

    private ContentOptionsCompoundIcon mContentOptions;

    private LinearLayout mUserInfoLayout;

    private View mCommunityHeaderDivider;

    /**
     * Set by setData and read by every click handler, it is kept when a later call passes null.
     */
    private StoreItem mStoreItem;

    public StoreItemView(Context context) {
        super(context);
        initView();
    }

    public StoreItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        inflate(getContext(),R.layout.store_item_view,this);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoreItem != null) {
                    // The stored item itself goes to the intent builder, so the details screen
                    // starts from this listing.
                    getContext().startActivity(ListingDetailsActivity.newIntent(getContext(), mStoreItem));
                }
            }
        });

        mUserName = (TextView) findViewById(R.id.store_item_user_name);
        mUserTitle = (TextView) findViewById(R.id.store_item_user_title);
        mAvatar = (RoundedImageView) findViewById(R.id.store_item_user_avatar);
        mListingTitle = (TextView) findViewById(R.id.store_item_listing_title);
        mListingPrice = (TextView) findViewById(R.id.store_item_listing_price);
        mUserInfoLayout = (LinearLayout) findViewById(R.id.store_user_info_layout);
        mCommunityHeaderLayout = (RelativeLayout) findViewById(R.id.store_community_listing_header_layout);
        mCommunityHeaderDivider = findViewById(R.id.store_community_header_divider);


        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.store_item_content_options);
        mContentOptions.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mStoreItem != null) {
                    // The dialog gets the listing as a JSON string under the "content" key, along
                    // with the listing content type.
                    HashMap<String,Object> data = new HashMap<>();
                    data.put("content",Dalrador.mGson.toJson(mStoreItem));

                    // The helper looks up the AppCompatActivity behind this view's context, which
                    // supplies the fragment manager. If none is found, the dialog cannot be shown
                    // and an error is reported instead.
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());
                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment.newInstance(ContextContentTypes.listing,data).show(ft, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open StoreItem content options dialog"),null);
                    }
                }
            }
        });

        // One listener serves both the name and the avatar. It needs a listing with an author, and
        // it opens the profile by the author's id.
        OnClickListener profileClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mStoreItem != null && mStoreItem.author != null) {
                    getContext().startActivity(ProfileActivity.newIntent(getContext(), mStoreItem.author.id));
                }
            }
        };
        mUserName.setOnClickListener(profileClickListener);
        mAvatar.setOnClickListener(profileClickListener);
    }

    public void setData(StoreItem data) {
        if (data != null) {

            mStoreItem = data;

            // The options icon is shown only when the utility returns at least one option for this
            // item.
            if (StoreItemContentOptionsUtils.getContentOptions(data).size() > 0) {
                mContentOptions.setVisibility(VISIBLE);
            } else {
                mContentOptions.setVisibility(GONE);
            }

            // Community posts swap the user info block for the community header and its divider,
            // and user posts do the reverse, so only one of the two blocks is visible.
            if (mStoreItem.postedByCommunity) {
                mCommunityHeaderDivider.setVisibility(VISIBLE);
                mUserInfoLayout.setVisibility(GONE);
                mCommunityHeaderLayout.setVisibility(VISIBLE);
            } else {
                mCommunityHeaderDivider.setVisibility(GONE);
                mUserInfoLayout.setVisibility(VISIBLE);
                mCommunityHeaderLayout.setVisibility(GONE);
            }

            // Each author field is shown only when present. When the author is null, the name,
            // title and avatar views are left as they were.
            if (mStoreItem.author != null) {
                if (mStoreItem.author.displayName != null) {
                    mUserName.setText(mStoreItem.author.displayName);
                    mUserName.setVisibility(VISIBLE);
                } else {
                    mUserName.setVisibility(GONE);
                }

                if (mStoreItem.author.title != null) {
                    mUserTitle.setText(mStoreItem.author.title);
                    mUserTitle.setVisibility(VISIBLE);
                } else {
                    mUserTitle.setVisibility(GONE);
                }

                if (mStoreItem.author.avatar != null) {

                    mAvatar.setVisibility(VISIBLE);

                    String image = mStoreItem.author.avatar.small;
                    // The small avatar loads at low priority, with the default avatar shown while
                    // it loads and if the load fails.
                    GlideApp.with(getContext())
                            .load(image)
                            .priority(Priority.LOW)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mAvatar);
                } else {
                    mAvatar.setVisibility(GONE);
                }
            }

            // An empty name is treated the same as a missing one.
            if (mStoreItem.name != null && !mStoreItem.name.isEmpty()) {
                mListingTitle.setText(mStoreItem.name);
                mListingTitle.setVisibility(VISIBLE);
            } else {
                mListingTitle.setVisibility(GONE);
            }

            // The currency format uses the device's default locale for its symbol, decimals and
            // grouping.
            NumberFormat format = NumberFormat.getCurrencyInstance();
            if (mStoreItem.price != null && !mStoreItem.price.isEmpty()) {
                // The price string must parse as a float; "12.5" is shown in the locale's currency
                // style, and a non-numeric string makes Float.valueOf throw NumberFormatException.
                mListingPrice.setText(format.format(Float.valueOf(mStoreItem.price)));
                mListingPrice.setVisibility(VISIBLE);
            } else {
                mListingPrice.setVisibility(GONE);
            }
        }
    }
}
