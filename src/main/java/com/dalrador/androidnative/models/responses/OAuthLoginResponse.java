package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.LoginAlert;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The answer of the OAuth token endpoint: the tokens, the account's memberships and any alerts to
 * act on at sign-in.
 */
public class OAuthLoginResponse {
    /**
     * The JSON keys are mapped by SerializedName; alerts and memberships keep their own names.
     */
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("refresh_token")
    public String refreshToken;
    /**
     * The lifetime of the access token in seconds, relative to the answer.
     */
    @SerializedName("expires_in")
    public long expiresIn;
    /**
     * Left null when the JSON has no such key, so callers check before iterating.
     */
    @Nullable
    public ArrayList<LoginAlert> alerts;
    @Nullable
    public DalradorMembership[] memberships;
}
