/*
 * Holds a campaign's id and two URLs, plus optional text and a sponsor membership that may be
 * null.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Campaign {

    public int id;
    public String url;
    @SerializedName("outgoing_url")
    public String outgoingUrl;
    @Nullable
    public Text text;
    @Nullable
    public Membership sponsor;

}
