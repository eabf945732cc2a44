/*
 * One callback receiving the block type whose see-all option was selected.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.enums.SearchAggregateBlockTypes;

public interface SearchSeeAllContentListener {
    void onSeeAllContentSelected(SearchAggregateBlockTypes type);
}
