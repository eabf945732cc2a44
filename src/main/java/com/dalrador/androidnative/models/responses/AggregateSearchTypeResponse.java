/*
 * Pairs a search result type name with its result count.
 */
package com.dalrador.androidnative.models.responses;

public class AggregateSearchTypeResponse {
    public String type;
    public int count;
}
