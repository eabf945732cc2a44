/*
 * One callback receiving the SearchFilterItem that was selected.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.SearchFilterItem;

public interface OnSearchFilterItemSelectedListener {
    void onItemSelected(SearchFilterItem item);
}
