/*
 * Exposes an int id, a content type string and the featured content model.
 */
package com.dalrador.androidnative.interfaces;

public interface FeaturedContent {
    int getId();
    String getContentType();

    com.dalrador.androidnative.models.FeaturedContent getFeaturedContent();
}
