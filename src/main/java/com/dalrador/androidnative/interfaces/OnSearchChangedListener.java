package com.dalrador.androidnative.interfaces;

/**
 * Callbacks for the SearchBar component
 */
public interface OnSearchChangedListener {
    /**
     * Receives the current search text each time it changes.
     */
    void onSearchChanged(String s);
}
