/*
 * Holds a titled group of SearchFilterItem entries with a request parameter name and an exclusive
 * flag. All four fields are set once in the constructor and are only read afterwards.
 */
package com.dalrador.androidnative.models;

import java.util.ArrayList;

public class SearchFilterGroup {

    private String mTitle;
    private ArrayList<SearchFilterItem> mItems;
    private String mRequestParam;
    private boolean mIsExclusive;

    public SearchFilterGroup(String title,
                             ArrayList<SearchFilterItem> items,
                             String requestParam,
                             boolean isExclusive) {
        this.mTitle = title;
        this.mItems = items;
        this.mRequestParam = requestParam;
        this.mIsExclusive = isExclusive;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Returns the list passed in, not a copy, so calling setSelected on its items changes what
     * this group reports.
     */
    public ArrayList<SearchFilterItem> getItems() {
        return mItems;
    }

    public String getRequestParam() {
        return mRequestParam;
    }

    /**
     * Only stored and returned here; nothing in this class stops several items from being selected
     * when this is true.
     */
    public boolean isExclusive() {
        return mIsExclusive;
    }

}
