/*
 * Filter option with a display title, a request parameter and a selection flag. The flag is the
 * only field that can change after construction.
 */
package com.dalrador.androidnative.models;

public class SearchFilterItem {

    private String mTitle;
    private boolean mIsSelected;
    private String mRequestParam;

    public SearchFilterItem(String title, boolean selected, String requestParam) {
        this.mTitle = title;
        this.mIsSelected = selected;
        this.mRequestParam = requestParam;
    }

    public String getRequestParam() {
        return mRequestParam;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    /**
     * The sole mutator; the title and request parameter stay as given to the constructor.
     */
    public void setSelected(boolean selected) {
        mIsSelected = selected;
    }

    public String getTitle() {
        return mTitle;
    }

}
