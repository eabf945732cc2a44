package com.dalrador.androidnative.models;

import com.google.gson.annotations.SerializedName;

/**
 * Interest.java
 *
 * @description Represents an interest tag object returned by the API
 */
public class Interest {
    // Public Properties
    public String name;
    /**
     * Reflects the server's selection state when the list is loaded; changing it here is not sent
     * back by this class.
     */
    @SerializedName("is_selected")
    public boolean isSelected;
}
