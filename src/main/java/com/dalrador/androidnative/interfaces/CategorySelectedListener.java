/*
 * One callback receiving the GroupCategory that was selected.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.GroupCategory;

public interface CategorySelectedListener {
    void onCategorySelected(GroupCategory category);
}
