package com.dalrador.androidnative.enums;

/**
 * Defines the possible content types.
 */
public enum ContentTypes {
    /**
     * Lowercase constant names double as string values, so do not rename them.
     */
    post,
    post_comment,
    scheduled_post,
    stream,
    file,
    event,
    listing,
    album,
    album_content,
    web,
    poll
}
