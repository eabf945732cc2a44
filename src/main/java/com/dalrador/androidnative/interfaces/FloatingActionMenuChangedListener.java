/*
 * One no-argument callback; TabLayoutFeedFragment fires it on every page selection.
 */
package com.dalrador.androidnative.interfaces;

public interface FloatingActionMenuChangedListener {
    void onMenuChanged();
}
