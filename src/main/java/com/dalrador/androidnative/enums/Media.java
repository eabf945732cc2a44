package com.dalrador.androidnative.enums;

/**
 * Defines the types of possible media associated with a POST JSON object.
 */
public enum Media {
    /**
     * Lowercase names are the string values, so renaming alters them.
     */
    post, share_album, share_album_content, stream, share_stream, file,
    event, listing, album, album_content, web, photo, profile_picture,
    profile_cover_photo, poll
}
