/*
 * Pairs a map of named SearchFilterItem lists with a search type title for a filter list that has
 * a "clear filters" item.
 */
package com.dalrador.androidnative.models;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model specifically for filters that include a "clear filters" item.
 */
public class SearchClearFiltersModel {

    private HashMap<String, ArrayList<SearchFilterItem>> mSearchFilters;
    private String mSearchTypeTitle;

    public HashMap<String, ArrayList<SearchFilterItem>> getData() {
        return mSearchFilters;
    }

    public String getTitle() {return mSearchTypeTitle; }

    public SearchClearFiltersModel() {
    }

    /**
     * Keeps the map reference as given, so later edits to the map show through getData. Before
     * this call, both getters return null.
     */
    public void setData(HashMap<String, ArrayList<SearchFilterItem>> searchFilters, String searchTypeTitle) {
        mSearchFilters = searchFilters;
        mSearchTypeTitle = searchTypeTitle;
    }
}
