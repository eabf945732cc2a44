/*
 * Holds a contact's name and email with a selection flag and a position, set by the constructor or
 * setData and flipped by toggleSelected.
 */
package com.dalrador.androidnative.models;

public class DeviceEmailContact {

    // Properties
    private String mDisplayName;
    private String mEmail;
    private boolean mSelected;
    private int mPosition;

    /**
     * Basic Constructors
     */
    public DeviceEmailContact() {
        // Empty constructor for Gson
    }

    /**
     * Sets the same four values as setData, so a contact built this way matches one filled in
     * later.
     */
    public DeviceEmailContact(String displayName, String email, boolean isSelected, int position) {
        mDisplayName = displayName;
        mEmail = email;
        mSelected = isSelected;
        mPosition = position;
    }

    /**
     * Getters
     */
    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Setters
     */
    public void setData(String displayName, String email, boolean isSelected, int position) {
        // Replaces all four values at once, so a reused instance keeps nothing from before.
        mDisplayName = displayName;
        mEmail = email;
        mSelected = isSelected;
        mPosition = position;
    }

    /**
     * Each call inverts the flag, so two calls restore the original state.
     */
    public void toggleSelected() {
        mSelected = !mSelected;
    }

}
