package com.dalrador.androidnative.enums;

/**
 * Defines the types of context content possible. Used for specifying the source screen which to
 * retrieve the associated {@link ContentTypes}.
 */
public enum ContextContentTypes {
    /**
     * Lowercase names give the string form through name(); several overlap with ContentTypes but
     * are separate constants.
     */
    hashtag,
    reply,
    discussion,
    post,
    post_comment,
    album_content_comment,
    scheduled_post,
    stream,
    checkin,
    file,
    event,
    forum,
    listing,
    album,
    album_content,
    web,
    poll,
    billing_card,
    profile_avatar,
    profile_edit,
    message,
    message_thread,
    announcement,
    post_modal_media_select,
    upload_file_fab,
    group_edit,
    stream_marker,
    community_post
}
