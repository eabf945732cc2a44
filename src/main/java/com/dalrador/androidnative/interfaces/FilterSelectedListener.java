/*
 * One callback receiving the Filter that was selected.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.Filter;

public interface FilterSelectedListener {
    void onFilterSelected(Filter filter);
}
