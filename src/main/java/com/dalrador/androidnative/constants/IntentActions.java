/*
 * Collects the string names shared by code that sends and receives change notices: one extra key,
 * plus action names built from a dotted prefix, an entity and an event, such as the album entity
 * with the created event. Sender and receiver must use the same constant, because an action only
 * matches when the strings are equal, so editing a value cuts off any code still holding the old
 * text. The private constructor throws, so the class only holds statics.
 */
package com.dalrador.androidnative.constants;

public class IntentActions {
    // Keys
    public static final String KEY_DATA = "data";

    // Feed Item Created, Updated and Deleted
    public static final String ALBUM_CREATED = "com.dalrador.album.created";
    public static final String ALBUM_UPDATED = "com.dalrador.album.updated";
    public static final String ALBUM_DELETED = "com.dalrador.album.deleted";
    public static final String ANNOUNCEMENT_CREATED = "com.dalrador.announcement.created";
    public static final String ANNOUNCEMENT_UPDATED = "com.dalrador.announcement.updated";
    public static final String ANNOUNCEMENT_DELETED = "com.dalrador.announcement.deleted";
    /**
     * Check-ins have only a created action here; no update or delete names exist for them.
     */
    public static final String CHECKIN_CREATED = "com.dalrador.checkin.created";
    public static final String DISCUSSION_CREATED = "com.dalrador.discussion.created";
    public static final String DISCUSSION_UPDATED = "com.dalrador.discussion.updated";
    public static final String DISCUSSION_DELETED = "com.dalrador.discussion.deleted";
    public static final String EVENT_CREATED = "com.dalrador.event.created";
    public static final String EVENT_UPDATED = "com.dalrador.event.updated";
    public static final String EVENT_DELETED = "com.dalrador.event.deleted";
    /**
     * Forums have update and delete actions but no created one in this set.
     */
    public static final String FORUM_UPDATED = "com.dalrador.forum.updated";
    public static final String FORUM_DELETED = "com.dalrador.forum.deleted";
    public static final String GROUP_CREATED = "com.dalrador.group.created";
    /**
     * Nests the announcement segment under the group prefix, keeping it distinct from the plain
     * announcement actions above.
     */
    public static final String GROUP_ANNOUNCEMENT_CREATED = "com.dalrador.group.announcement.created";
    public static final String GROUP_UPDATED = "com.dalrador.group.updated";
    /**
     * Messages themselves have only updated and deleted; the created action exists at thread level
     * below.
     */
    public static final String MESSAGE_DELETED = "com.dalrador.message.deleted";
    public static final String MESSAGE_UPDATED = "com.dalrador.message.updated";
    public static final String MESSAGE_THREAD_CREATED = "com.dalrador.message.thread.created";
    public static final String MESSAGE_THREAD_UPDATED = "com.dalrador.message.thread.updated";
    public static final String MESSAGE_THREAD_DELETED = "com.dalrador.message.thread.deleted";
    public static final String POLL_CREATED = "com.dalrador.poll.created";
    public static final String POLL_UPDATED = "com.dalrador.poll.updated";
    public static final String POLL_DELETED = "com.dalrador.poll.deleted";
    public static final String POST_CREATED = "com.dalrador.post.created";
    public static final String POST_UPDATED = "com.dalrador.post.updated";
    public static final String POST_DELETED = "com.dalrador.post.deleted";
    public static final String SCHEDULED_POST_CREATED = "com.dalrador.scheduled.post.created";
    public static final String SCHEDULED_POST_UPDATED = "com.dalrador.scheduled.post.updated";
    /**
     * Scheduled posts end with a canceled event rather than deleted, so code matching on a deleted
     * suffix will miss this one.
     */
    public static final String SCHEDULED_POST_CANCELED = "com.dalrador.scheduled.post.canceled";
    public static final String STREAM_CREATED = "com.dalrador.stream.created";
    public static final String STREAM_UPDATED = "com.dalrador.stream.updated";
    public static final String STREAM_DELETED = "com.dalrador.stream.deleted";
    /**
     * Stream markers use their own segment under the stream prefix and have no created action.
     */
    public static final String STREAM_MARKER_UPDATED = "com.dalrador.stream.marker.updated";
    public static final String STREAM_MARKER_DELETED = "com.dalrador.stream.marker.deleted";
    /**
     * Unlike the rest of this group, this names a closed event, not a content change.
     */
    public static final String WHAT_YOU_MISSED_CLOSED = "com.dalrador.what.you.missed.closed";

    // Feed Item children (e.g. Post comments) created, updated and deleted
    public static final String POST_COMMENT_UPDATED = "com.dalrador.post.comment.updated";
    /**
     * Post comments have update and delete actions here but no created one.
     */
    public static final String POST_COMMENT_DELETED = "com.dalrador.post.comment.deleted";
    public static final String DISCUSSION_REPLY_CREATED = "com.dalrador.discussion.reply.created";
    public static final String DISCUSSION_REPLY_UPDATED = "com.dalrador.discussion.reply.updated";
    public static final String DISCUSSION_REPLY_DELETED = "com.dalrador.discussion.reply.deleted";

    // Group left, filter selected
    public static final String GROUP_LEFT = "com.dalrador.group.left";
    /**
     * Each filter action follows the entity.filter.selected form, one per entity.
     */
    public static final String EVENT_FILTER_SELECTED = "com.dalrador.event.filter.selected";
    public static final String FEED_FILTER_SELECTED = "com.dalrador.feed.filter.selected";
    public static final String FORUM_FILTER_SELECTED = "com.dalrador.forum.filter.selected";
    public static final String GROUP_FILTER_SELECTED = "com.dalrador.group.filter.selected";
    public static final String STORE_FILTER_SELECTED = "com.dalrador.store.filter.selected";
    public static final String STREAM_FILTER_SELECTED = "com.dalrador.stream.filter.selected";

    // Other
    public static final String MEMBERSHIP_AVATAR_UPDATED = "com.dalrador.membership.avatar.updated";
    public static final String MEMBERSHIP_INFO_UPDATED = "com.dalrador.membership.info.updated";
    /**
     * Uses a hidden event, distinct from the created, updated and deleted trio used elsewhere.
     */
    public static final String FEATURED_CONTENT_HIDDEN = "com.dalrador.featured.content.hidden";

    private IntentActions() {
        // Throwing an Error makes any construction attempt, reflective ones included, fail instead
        // of yielding an instance.
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }
}
