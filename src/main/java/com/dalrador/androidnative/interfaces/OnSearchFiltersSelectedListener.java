/*
 * One callback delivering a filter group type together with the selected filter items, grouped in
 * lists under string keys.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.models.SearchFilterItem;

import java.util.ArrayList;
import java.util.HashMap;

public interface OnSearchFiltersSelectedListener {
    void onSearchFiltersSelected(SearchFilterGroupTypes type, HashMap<String, ArrayList<SearchFilterItem>> selectedFilters);
}
