package com.dalrador.androidnative.enums;

/**
 * Defines the types of results able to be returned by the
 * {@link com.dalrador.androidnative.objects.SearchAggregateJson} result structure.
 */
public enum SearchFilterGroupTypes {
    /**
     * Same as SearchAggregateBlockTypes but adds ALL_RESULTS.
     */
    ALL_RESULTS,
    POSTS,
    PEOPLE,
    PAGES,
    GROUPS,
    TAGS,
    STREAMS
}
