package com.dalrador.androidnative.interfaces;

/**
 * Simple generic implementation for RecyclerViews
 */
public interface RecyclerViewClickListener {
    /**
     * Untyped item, so callers must cast it to the row type.
     */
    void onItemSelected(Object object);
}
