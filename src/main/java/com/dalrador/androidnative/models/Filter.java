package com.dalrador.androidnative.models;

/**
 * Filter.java
 *
 * @description Represents a content feed filter
 */
public class Filter {
    // Public Properties
    public String displayName;
    /**
     * Sent to the API as the filter value, so it must match what the server expects; the display
     * name is only shown to the user.
     */
    public String queryValue;
    /**
     * Starts false and is only changed through setSelected or direct assignment; no constructor
     * sets it.
     */
    public boolean isSelected;

    // Constructors
    public Filter() { }
    public Filter(String displayName, String queryValue) {
        this.displayName = displayName;
        this.queryValue = queryValue;
    }

    // Sets the data for the filters model
    public void setData(String displayName, String queryValue) {
        // Overwrites both fields together, so subclasses call it from their constructors to fill
        // in the pair after the no-argument constructor runs.
        this.displayName = displayName;
        this.queryValue = queryValue;
    }

    // Sets the selected state
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
