/*
 * Wraps a place record nested under google.place.data and gives null-safe access to its name and
 * address. The getters walk the chain and return null when any level is missing or the text is
 * empty. setGooglePlaceData builds any missing levels before it stores the data. Data also carries
 * two UI flags: whether the place can be selected, and whether an options action is running.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Location {

    public int id;

    @Nullable
    public Google google;

    public String getLocationName() {
        // An empty name counts as missing, so callers need only a null check.
        if(this.google != null && this.google.place != null && this.google.place.data != null && this.google.place.data.name != null && !this.google.place.data.name.isEmpty()) {
            return this.google.place.data.name;
        }
        return null;
    }

    public String getLocationAddress() {
        if(this.google != null && this.google.place != null && this.google.place.data != null) {
            // The choice of address is left to Data.getAddress, which prefers the formatted
            // address.
            return this.google.place.data.getAddress();
        }
        return null;
    }

    public void setGooglePlaceData(Google.Place.Data data) {
        if(google == null) {
            google = new Google();
        }
        if(google.place == null) {
            // Place is an inner class, so it must be created through the Google instance it
            // belongs to.
            google.place = google.new Place();
        }
        google.place.data = data;
    }

    public class Google {
        @Nullable public Place place;

        public class Place {
            @Nullable public Data data;

            public class Data {
                public String id;
                @SerializedName("place_id")
                public String placeId;
                /**
                 * Starts true, so a place stays selectable until setClickable turns it off.
                 */
                public boolean canSelect = true;
                public boolean isPerformingContentOptionsAction;
                public String name;
                public String vicinity;
                @SerializedName("formatted_address")
                public String formattedAddress;
                @Nullable public Geometry geometry;

                public class Geometry {
                    @Nullable public InnerLocation location;

                    public class InnerLocation {
                        /**
                         * Coordinates are held as strings, so callers must parse them before doing
                         * any math.
                         */
                        public String lat;
                        public String lng;

                    }
                }


                public String getName() {
                    if(name != null && !this.name.isEmpty()) {
                        return this.name;
                    }
                    return null;
                }

                /**
                 * Falls back from formattedAddress to vicinity. For example, an empty
                 * formattedAddress with a non-empty vicinity returns the vicinity, and if both are
                 * empty or null the result is null.
                 */
                public String getAddress() {
                    if(formattedAddress != null && !this.formattedAddress.isEmpty()) {
                        return this.formattedAddress;
                    }
                    if(vicinity != null && !this.vicinity.isEmpty()) {
                        return this.vicinity;
                    }
                    return null;
                }

                public void setClickable(boolean isClickable) {
                    this.canSelect = isClickable;
                }

                /**
                 * Reads the same flag that setClicked writes.
                 */
                public boolean isClicked() {
                    return this.isPerformingContentOptionsAction;
                }

                public void setClicked(boolean isPerformingContentOptionsAction) {
                    this.isPerformingContentOptionsAction = isPerformingContentOptionsAction;
                }

            }
        }
    }

}
