package com.dalrador.androidnative.interfaces;

/**
 * Convenience interface for responding to requests querying at the
 * user's trigger
 */
public interface SearchListener {
    /**
     * Success passes back the query that ran; failure takes no details.
     */
    void onSuccess(String searchQuery);
    void onFailureCompletion();
}
