/*
 * See-all entry in search suggestions; it holds only its text.
 */
package com.dalrador.androidnative.models;

public class SearchSuggestionSeeAllModel {
    public String text;
}
