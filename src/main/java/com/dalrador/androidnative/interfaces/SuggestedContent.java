/*
 * Exposes an id, a followed flag, title, description and avatar strings, and the suggested content
 * model.
 */
package com.dalrador.androidnative.interfaces;

public interface SuggestedContent {
    int getId();
    boolean isFollowed();
    String getSuggestedContentTitle();
    String getSuggestedContentDescription();
    String getSuggestedContentAvatar();

    com.dalrador.androidnative.models.SuggestedContent getSuggestedContent();
}
