/*
 * Gson-mapped store listing holding quantity, price, timestamps, optional group, author, media,
 * description and name, plus auction, shipping and availability flags mapped from snake_case keys.
 * Media access follows the same null-tolerant pattern as Message. As a TagDetailContent, it always
 * reports the LISTING type.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.TagDetailTypes;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.interfaces.TagDetailContent;
import com.google.gson.annotations.SerializedName;

public class StoreItem implements TagDetailContent {
    public int id;
    public int quantity;
    public long timestamp;
    @Nullable
    public Group group;
    /**
     * Prices, the shipping price and the minimum price are Strings as received, while total is a
     * float.
     */
    public String price;
    public float total;
    @Nullable
    public Datetime datetime;
    @Nullable
    public Membership author;

    @SerializedName("posted_by_community")
    public boolean postedByCommunity;
    
    @Nullable
    public PostMedia[] media;
    @Nullable
    public String description;
    @Nullable
    public String name;

    @SerializedName("is_active")
    public boolean isActive;
    @SerializedName("shipping_price")
    public String shippingPrice;
    @SerializedName("is_shippable")
    public boolean isShippable;
    @SerializedName("is_blind_auction")
    public boolean isBlindAuction;
    @SerializedName("has_auction_ended")
    public boolean hasAuctionEnded;
    /**
     * The field name is minumumPrice and the JSON key is minimum_price; code must use the field
     * name as spelled.
     */
    @SerializedName("minimum_price")
    public String minumumPrice;
    @SerializedName("is_cancelled")
    public boolean isCancelled;
    @SerializedName("is_always_available")
    public boolean isAlwaysAvailable;
    
    /**
     * True only if the first media slot exists and is non-null; an array whose later entries hold
     * media but whose first slot is null gives false.
     */
    public boolean hasMedia() {
        return (media != null && media.length > 0 && media[0] != null);
    }

    @Nullable
    public PostMedia getMedia(int index) {
        // An index at or beyond the length gives null instead of throwing; for example, 1 on a
        // single-item array gives null.
        if (media != null && media.length >= index + 1) {
            return media[index];
        }
        return null;
    }

    // Methods used to implement TagDetailContent

    @Override
    public TagDetailTypes getTagDetailContentType() {
        // Fixed value, independent of any field, so every StoreItem is treated as a listing.
        return TagDetailTypes.LISTING;
    }
}
