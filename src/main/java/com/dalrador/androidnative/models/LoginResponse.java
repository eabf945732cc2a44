package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

/**
 * LoginResponse.java
 *
 * @description Represents the login response returned by the API
 */
public class LoginResponse {
    // Public Properties
    @Nullable
    public DalradorMembership[] memberships;
}
