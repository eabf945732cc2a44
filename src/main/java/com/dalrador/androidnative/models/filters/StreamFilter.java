/*
 * Holds a named, selectable stream filter whose filter and sort key lists getRequestParams puts
 * into a fresh map under "filters" and "sort" for a request.
 */
package com.dalrador.androidnative.models.filters;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class StreamFilter {

    private List<String> filters;
    private List<String> sorts;
    public String displayName;
    public boolean isSelected = false;

    public StreamFilter(String name, String[] filters, String[] sorts) {
        this.displayName = name;
        // Arrays.asList wraps the given arrays as fixed-size lists backed by them, so adding to or
        // removing from these lists throws.
        this.filters = Arrays.asList(filters);
        this.sorts = Arrays.asList(sorts);
    }

    public HashMap<String, Object> getRequestParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("filters", filters);
        params.put("sort", sorts);
        return params;
    }

    public void setSelected(boolean selected) {
        this.isSelected = selected;
    }
}
