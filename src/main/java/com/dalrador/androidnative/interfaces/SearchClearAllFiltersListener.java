/*
 * One no-argument callback for clearing all search filters.
 */
package com.dalrador.androidnative.interfaces;

public interface SearchClearAllFiltersListener {
    void onClearAllFiltersSelected();
}
