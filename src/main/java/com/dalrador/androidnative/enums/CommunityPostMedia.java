package com.dalrador.androidnative.enums;

/**
 * Defines the different types of content that can exist under the "community" media object.
 */
public enum CommunityPostMedia {
    /**
     * Lowercase names are used as-is, so name() gives the wire value and renaming changes it.
     */
    post, file, event, album, album_content, photo
}
