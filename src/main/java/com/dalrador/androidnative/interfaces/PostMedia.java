/*
 * Exposes one method that returns the media type as a string.
 */
package com.dalrador.androidnative.interfaces;

public interface PostMedia {
    String getMediaType();
}
