/*
 * One click callback carrying the Google place data of a check-in location.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.content.Location;

public interface CheckinLocationSelectedListener {
    void onItemClicked(Location.Google.Place.Data place);
}
