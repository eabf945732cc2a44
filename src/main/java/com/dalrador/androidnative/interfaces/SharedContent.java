/*
 * Exposes an id, whether shared media exists, a thumbnail, a display name, a description and the
 * shared content model.
 */
package com.dalrador.androidnative.interfaces;

public interface SharedContent {
    int getId();
    boolean hasSharedContentMedia();
    String getSharedContentThumbnail();

    com.dalrador.androidnative.models.SharedContent getSharedContent();
    String getSharedContentDisplayName();
    String getSharedContentDescription();
}
