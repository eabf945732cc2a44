/*
 * Holds place data from "data", plus its own nested Paginator, which carries only an optional
 * token string.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Location;

public class LocationsResponse {
    @Nullable
    public Paginator paginator;
    public Location.Google.Place.Data[] data;

    public class Paginator {
        @Nullable
        public String token;
    }
}
