package com.dalrador.androidnative.models;

/**
 * Model for a Group that can be selected for sharing.
 */
public class ShareableGroup extends Group {

    /**
     * Starts unselected; toggled by the sharing picker.
     */
    public boolean isSelected;

    public ShareableGroup() {
        super();
        isSelected  = false;
    }
}
