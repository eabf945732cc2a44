/*
 * One no-argument callback signalling that a view was selected.
 */
package com.dalrador.androidnative.interfaces;

public interface MentionSelectListener {
    void onViewSelected();
}
