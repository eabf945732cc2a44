/*
 * One click callback carrying the Google place data of a listed location.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.content.Location;

public interface LocationsListItemClickListener {
    void onItemClicked(Location.Google.Place.Data place);
}
