package com.dalrador.androidnative.enums;

/**
 * Defines the types of content blocks that can exist in a "brand-profile" instance.
 */
public enum ContentBlockTypes {
    /**
     * Lowercase names are likely matched against server strings through name().
     */
    announcement,
    albums, streams, polls, store
}
