package com.dalrador.androidnative.interfaces;

/**
 * Callbacks for responding to asyntasks retrieving file paths
 * associated with various types of content
 */
public interface MediaSelectListener {
    /**
     * Called when the file path for selected media has been found.
     */
    void onGetFileSuccess();
}
