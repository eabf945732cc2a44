/*
 * One callback receiving the name of the chosen search suggestion.
 */
package com.dalrador.androidnative.interfaces;

public interface SearchSuggestionSelectedListener {
    void onSearchSuggestionSelected(String name);
}
