/*
 * Wraps the Checkin returned under data, which may be null.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Checkin;

public class CheckinCreateResponse {

    @Nullable
    public Checkin data;

}
