/*
 * One no-argument callback notifying that a view was removed.
 */
package com.dalrador.androidnative.interfaces;

public interface PostModalMediaListener {
    void notifyViewRemoved();
}
