/*
 * Exposes a content type string and a long timestamp for feed items.
 */
package com.dalrador.androidnative.interfaces;

public interface FeedContent {
    String getContentType();
    long getTimestamp();
}
