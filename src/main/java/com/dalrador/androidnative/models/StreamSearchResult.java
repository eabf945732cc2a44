package com.dalrador.androidnative.models;

/**
 * Common type for stream search results.
 */
public interface StreamSearchResult {
    /**
     * Lets results of different kinds share one list.
     */
    String getContentType();
}
