package com.dalrador.androidnative.enums;

/**
 * The type of content to filter a list by.
 */
public enum FilterSelectTypes {
    /**
     * These constants carry no API string.
     */
    EVENTS, STREAMS, STORE, FORUMS, FEED, GROUPS
}
