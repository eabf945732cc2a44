/*
 * Declares one no-argument callback, onCloseEvent, for close notifications.
 */
package com.dalrador.androidnative.interfaces;

public interface AlbumContentCommentViewCallbacks {
    void onCloseEvent();
}
