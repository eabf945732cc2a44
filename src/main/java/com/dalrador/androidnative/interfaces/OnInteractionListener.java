/*
 * One no-argument callback signalling that an interaction occurred.
 */
package com.dalrador.androidnative.interfaces;

public interface OnInteractionListener {
    void onInteraction();
}
