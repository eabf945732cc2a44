/*
 * Paired callbacks for a SearchFilterGroupTypes value being selected or deselected, each receiving
 * that group type.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.enums.SearchFilterGroupTypes;

/**
 * Callbacks for the Search submodule
 */
public interface OnSearchFilterGroupSelectedListener {
    void onSearchFilterGroupSelected(SearchFilterGroupTypes type);
    void onSearchFilterGroupDeselected(SearchFilterGroupTypes type);
}
