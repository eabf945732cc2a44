package com.dalrador.androidnative.enums;

/**
 * Defines the types of results able to be returned by the
 * {@link com.dalrador.androidnative.objects.SearchAggregateJson} result structure.
 */
public enum SearchAggregateBlockTypes {
    /**
     * These constants carry no server string.
     */
    POSTS,
    PEOPLE,
    PAGES,
    GROUPS,
    TAGS,
    STREAMS
}
