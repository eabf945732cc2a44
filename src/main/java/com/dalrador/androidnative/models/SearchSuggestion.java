/*
 * Single search suggestion that holds only its display text.
 */
package com.dalrador.androidnative.models;

public class SearchSuggestion {
    public String text;
}
