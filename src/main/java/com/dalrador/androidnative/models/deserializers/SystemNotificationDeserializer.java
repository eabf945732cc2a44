/*
 * Maps a notification JSON object to one concrete Notification subclass, keyed by its "type"
 * string, and parses the whole element with the shared Dalrador.mGson. The string must name a
 * NotificationTypes constant exactly. Many group_ or paired variants share one class, a few
 * recognised types deliberately produce null, and an unrecognised string also produces null. Only
 * constants that reach the default case are reported through RavenUtils.reportWarning; an invalid
 * string is logged through DLog, and the explicit null cases pass silently. Callers receive null
 * for every unmodelled notification and must filter it out.
 */
package com.dalrador.androidnative.models.deserializers;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.enums.NotificationTypes;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.types.AlbumContentCommentLikeNotification;
import com.dalrador.androidnative.models.content.notifications.types.AlbumContentCommentMentionedNotification;
import com.dalrador.androidnative.models.content.notifications.types.AlbumContentCommentNewNotification;
import com.dalrador.androidnative.models.content.notifications.types.AlbumContentLikeNotification;
import com.dalrador.androidnative.models.content.notifications.types.AlbumContentNewFollowedNotification;
import com.dalrador.androidnative.models.content.notifications.types.AlbumLikeNotification;
import com.dalrador.androidnative.models.content.notifications.types.AnnouncementNotification;
import com.dalrador.androidnative.models.content.notifications.types.CheckinNewFollowedNotification;
import com.dalrador.androidnative.models.content.notifications.types.CommentLikeNotification;
import com.dalrador.androidnative.models.content.notifications.types.CommentMentionedNotification;
import com.dalrador.androidnative.models.content.notifications.types.CommentNotification;
import com.dalrador.androidnative.models.content.notifications.types.CommunityAlbumContentNewNotification;
import com.dalrador.androidnative.models.content.notifications.types.CommunityEventNotification;
import com.dalrador.androidnative.models.content.notifications.types.CommunityPollNotification;
import com.dalrador.androidnative.models.content.notifications.types.CommunityPostNotification;
import com.dalrador.androidnative.models.content.notifications.types.CommunityStreamNewNotification;
import com.dalrador.androidnative.models.content.notifications.types.DiscussionFollowedReplyNewNotification;
import com.dalrador.androidnative.models.content.notifications.types.EventInviteNotification;
import com.dalrador.androidnative.models.content.notifications.types.EventNotification;
import com.dalrador.androidnative.models.content.notifications.types.EventReminderNotification;
import com.dalrador.androidnative.models.content.notifications.types.EventTaggedRoleNotification;
import com.dalrador.androidnative.models.content.notifications.types.GroupAlbumContentNewNotification;
import com.dalrador.androidnative.models.content.notifications.types.GroupMembershipRequestApprovedNotification;
import com.dalrador.androidnative.models.content.notifications.types.GroupMembershipRequestNewNotification;
import com.dalrador.androidnative.models.content.notifications.types.GroupPostNotApprovedNotification;
import com.dalrador.androidnative.models.content.notifications.types.GroupStreamNewNotification;
import com.dalrador.androidnative.models.content.notifications.types.InviteAcceptedNotification;
import com.dalrador.androidnative.models.content.notifications.types.MembershipNotification;
import com.dalrador.androidnative.models.content.notifications.types.PostFromFollowedNotification;
import com.dalrador.androidnative.models.content.notifications.types.PostLikeNotification;
import com.dalrador.androidnative.models.content.notifications.types.PostMentionedNotification;
import com.dalrador.androidnative.models.content.notifications.types.PostSharedNotification;
import com.dalrador.androidnative.models.content.notifications.types.PostTaggedRoleNotification;
import com.dalrador.androidnative.models.content.notifications.types.ReplyMentionedNotification;
import com.dalrador.androidnative.models.content.notifications.types.ReplyQuoteNewNotification;
import com.dalrador.androidnative.models.content.notifications.types.StreamNewFollowedNotification;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class SystemNotificationDeserializer implements JsonDeserializer<Notification> {
    @Override
    public Notification deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        JsonObject object = json.getAsJsonObject();
        // Only "type" is read here, not content_type; a missing key or a JSON null becomes the
        // "none" placeholder, which then goes to valueOf.
        JsonElement typeElement = object.get("type") != null && !object.get("type").isJsonNull() ? object.get("type") : null;
        typeElement = typeElement != null ? typeElement : new JsonPrimitive("none");

        String type = "";
        try {
            type = typeElement.getAsString();
        } catch (NullPointerException e) {
            DLog.e("Got NPE for type: " + json.toString());
        }

        NotificationTypes notificationType;

        try {
            // valueOf needs an exact, case-sensitive constant name: "post_like" yields post_like,
            // while "POST_LIKE" throws, is logged and returns null. Since valueOf never returns
            // null, the switch below needs no null guard.
            notificationType = NotificationTypes.valueOf(type);
        } catch (IllegalArgumentException e) {
            DLog.w("Found content that could not be deserialized with type: " + type);
            return null;
        }

        Notification notification = null;
        switch (notificationType) {
            // "comment" and "group_comment" both produce CommentNotification, and nothing here
            // records which of the two matched.
            case comment:
            case group_comment:
                notification = Dalrador.mGson.fromJson(json, CommentNotification.class);
                break;
            case album_content_comment_new:
                notification = Dalrador.mGson.fromJson(json, AlbumContentCommentNewNotification.class);
                break;
            // group_invite is a recognised type but returns null with no log or report, which
            // differs from how an unknown string is handled.
            case group_invite:
                notification = null;
                break;
            // event_invite has its own class, separate from the event and group_event cases
            // further down, which use EventNotification.
            case event_invite:
                notification = Dalrador.mGson.fromJson(json, EventInviteNotification.class);
                break;
            case group_post_not_approved:
                notification = Dalrador.mGson.fromJson(json, GroupPostNotApprovedNotification.class);
                break;
            case post_from_followed:
                notification = Dalrador.mGson.fromJson(json, PostFromFollowedNotification.class);
                break;
            // Each paired case from here on, such as checkin_new_followed with
            // group_checkin_new_followed, falls through to one shared class.
            case checkin_new_followed:
            case group_checkin_new_followed:
                notification = Dalrador.mGson.fromJson(json, CheckinNewFollowedNotification.class);
                break;
            case album_content_new_followed:
            case group_album_content_new_followed:
                notification = Dalrador.mGson.fromJson(json, AlbumContentNewFollowedNotification.class);
                break;
            // Group and community album-content notifications get separate classes, unlike the
            // followed variants just above, which share one.
            case group_album_content_new:
                notification = Dalrador.mGson.fromJson(json, GroupAlbumContentNewNotification.class);
                break;
            case community_album_content_new:
                notification = Dalrador.mGson.fromJson(json, CommunityAlbumContentNewNotification.class);
                break;
            // New-stream notifications split three ways, with followed, community and group each
            // mapped to a different class.
            case stream_new_followed:
                notification = Dalrador.mGson.fromJson(json, StreamNewFollowedNotification.class);
                break;
            case community_stream_new:
                notification = Dalrador.mGson.fromJson(json, CommunityStreamNewNotification.class);
                break;
            case group_stream_new:
                notification = Dalrador.mGson.fromJson(json, GroupStreamNewNotification.class);
                break;
            // Each like type, for posts, comments, albums, album content and album content
            // comments, has its own class; there is no shared like model.
            case post_like:
                notification = Dalrador.mGson.fromJson(json, PostLikeNotification.class);
                break;
            case comment_like:
                notification = Dalrador.mGson.fromJson(json, CommentLikeNotification.class);
                break;
            case album_like:
                notification = Dalrador.mGson.fromJson(json, AlbumLikeNotification.class);
                break;
            case album_content_like:
                notification = Dalrador.mGson.fromJson(json, AlbumContentLikeNotification.class);
                break;
            case album_content_comment_like:
                notification = Dalrador.mGson.fromJson(json, AlbumContentCommentLikeNotification.class);
                break;
            // Both file-sharing types are recognised and silently mapped to null, the same outcome
            // as group_invite.
            case file_shared:
                notification = null;
                break;
            case group_file_shared:
                notification = null;
                break;
            // Post and comment mentions each pair a plain and a group_ type onto one class, while
            // album content comment and reply mentions have their own classes.
            case post_mentioned:
            case group_post_mentioned:
                notification = Dalrador.mGson.fromJson(json, PostMentionedNotification.class);
                break;
            case comment_mentioned:
            case group_comment_mentioned:
                notification = Dalrador.mGson.fromJson(json, CommentMentionedNotification.class);
                break;
            case album_content_comment_mentioned:
                notification = Dalrador.mGson.fromJson(json, AlbumContentCommentMentionedNotification.class);
                break;
            case reply_mentioned:
                notification = Dalrador.mGson.fromJson(json, ReplyMentionedNotification.class);
                break;
            // broadcast and group_broadcast both become AnnouncementNotification. Likewise event
            // and group_event share EventNotification, while community_event has its own class.
            case broadcast:
            case group_broadcast:
                notification = Dalrador.mGson.fromJson(json, AnnouncementNotification.class);
                break;
            case event:
            case group_event:
                notification = Dalrador.mGson.fromJson(json, EventNotification.class);
                break;
            case community_event:
                notification = Dalrador.mGson.fromJson(json, CommunityEventNotification.class);
                break;
            // follower_new is the only case here that yields MembershipNotification.
            case follower_new:
                notification = Dalrador.mGson.fromJson(json, MembershipNotification.class);
                break;
            case post_shared:
            case group_post_shared:
                notification = Dalrador.mGson.fromJson(json, PostSharedNotification.class);
                break;
            // The approved and new membership request types map to two distinct classes.
            case group_membership_request_approved:
                notification = Dalrador.mGson.fromJson(json, GroupMembershipRequestApprovedNotification.class);
                break;
            case group_membership_request_new:
                notification = Dalrador.mGson.fromJson(json, GroupMembershipRequestNewNotification.class);
                break;
            case community_poll:
                notification = Dalrador.mGson.fromJson(json, CommunityPollNotification.class);
                break;
            case discussion_followed_reply_new:
                notification = Dalrador.mGson.fromJson(json, DiscussionFollowedReplyNewNotification.class);
                break;
            case reply_quote_new:
                notification = Dalrador.mGson.fromJson(json, ReplyQuoteNewNotification.class);
                break;
            // Role-tag notifications split by target, with post and event tags using different
            // classes.
            case post_tagged_role:
                notification = Dalrador.mGson.fromJson(json, PostTaggedRoleNotification.class);
                break;
            case event_tagged_role:
                notification = Dalrador.mGson.fromJson(json, EventTaggedRoleNotification.class);
                break;
            case event_reminder:
                notification = Dalrador.mGson.fromJson(json, EventReminderNotification.class);
                break;
            case invite_accepted:
                notification = Dalrador.mGson.fromJson(json, InviteAcceptedNotification.class);
                break;
            // These four return null without logging or reporting, so they never reach RavenUtils.
            case cavs_birthday:
            case album_comment_new:
            case album_comment_like:
            case album_comment_mentioned:
                notification = null; //No notification model for these types
                break;
            // community_pinned_post is the only case here that maps to CommunityPostNotification.
            case community_pinned_post:
                notification = Dalrador.mGson.fromJson(json, CommunityPostNotification.class);
                break;
            // Only NotificationTypes constants missing from every case above land here, because an
            // invalid string already returned earlier. The warning goes to RavenUtils with a null
            // second argument, and the method still returns null.
            default:
                RavenUtils.reportWarning(new Exception("Found system notification that could not be deserialized with type: " + type), null);
                notification = null;
                break;
        }

        // Exceptions thrown by any mGson.fromJson call above are not caught and propagate to the
        // caller, unlike the type-lookup failures, which become null.
        return notification;
    }
}
