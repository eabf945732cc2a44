package com.dalrador.androidnative.enums;

/**
 * Defines the different types of media associated with community media.
 */
public enum CommunityMediaTypes {
    /**
     * These names are plain constants with no attached API string.
     */
    IMAGE,
    ALBUM,
    FILE,
    EVENT
}
