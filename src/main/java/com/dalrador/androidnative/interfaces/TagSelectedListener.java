/*
 * Callback through which a chosen Tag is handed to a listener.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.content.Tag;

public interface TagSelectedListener {
    void onTagSelected(Tag tag);
}
