/*
 * Turns a push notification payload into an Intent for the screen that shows its content.
 * getIntent maps the type string to a PushTypes constant and parses the ids, which arrive as
 * strings, defaulting each absent one to -1. It then chooses the target activity and the order of
 * its arguments according to the type. getLoginIntent wraps that result in a LoginActivity intent
 * that carries it as the pending_intent extra. Both methods return null when the push leads to no
 * screen.
 */
package com.dalrador.androidnative.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.activities.AboutActivity;
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.activities.AnnouncementDetailActivity;
import com.dalrador.androidnative.activities.CheckinDetailActivity;
import com.dalrador.androidnative.activities.DiscussionRepliesActivity;
import com.dalrador.androidnative.activities.EventDetailsActivity;
import com.dalrador.androidnative.activities.GroupDetailActivity;
import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.activities.MessageThreadDetailsActivity;
import com.dalrador.androidnative.activities.PollDetailActivity;
import com.dalrador.androidnative.activities.PostDetailActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.activities.StreamViewerActivity;
import com.dalrador.androidnative.enums.PushTypes;
import com.dalrador.androidnative.models.PushNotificationContent;

public class PushUtils {
    private PushUtils() {
        throw new InstantiationError( "Creating instances of this class is not allowed." );
    }

    @Nullable
    public static Intent getIntent( Context context, @Nullable PushNotificationContent pushNotificationContent ) {
        // A null payload, null data or null type skips all parsing and ends in the null return at
        // the bottom.
        if( pushNotificationContent != null && pushNotificationContent.data != null && pushNotificationContent.data.type != null ) {
            PushTypes pushType;
            try {
                // valueOf needs the type string to equal a constant name exactly, including case,
                // for example group_event. Any other string is reported and yields null.
                pushType = PushTypes.valueOf( pushNotificationContent.data.type );
            } catch( IllegalArgumentException e ) {
                RavenUtils.reportError( new Exception( "Received unknown PushType in PushUtils: " + pushNotificationContent.data.type ), null );
                return null;
            }
            // id stays -1 when it is absent or cannot be parsed. A parse failure is logged, and is
            // reported for every type except message, but building the intent continues.
            int id = -1;
            try {
                if( pushNotificationContent.data.id != null ) {
                    id = Integer.parseInt( pushNotificationContent.data.id );
                }
            } catch( NumberFormatException e ) {
                DLog.e( "Could not format id as an Integer." );
                // Parse errors for message pushes are not reported.
                if( pushType != PushTypes.message ) {
                    RavenUtils.reportError( new Exception( "There was an error parsing the push contentId for type: " + pushType.toString() ), null );
                }
            }
            // groupId, parentId, parentAuthorId and rootId each stay -1 when their field is absent
            // from the payload.
            int parentId = -1, groupId = -1;
            if( pushNotificationContent.data.groupId != null ) {
                groupId = Integer.parseInt( pushNotificationContent.data.groupId );
            }
            if( pushNotificationContent.data.parentId != null ) {
                parentId = Integer.parseInt( pushNotificationContent.data.parentId );
            }
            int parentAuthorId = -1;
            if( pushNotificationContent.data.parentAuthorId != null ) {
                parentAuthorId = Integer.parseInt( pushNotificationContent.data.parentAuthorId );
            }
            int rootId = -1;
            if( pushNotificationContent.data.rootId != null ) {
                rootId = Integer.parseInt( pushNotificationContent.data.rootId );
            }

            // Set the intent up.
            switch( pushType ) {
                case poll:
                    return PollDetailActivity.newIntent( context, id, groupId, true, -1 );
                // The event types all open the same details screen. community_event differs only
                // in passing true instead of false as the last argument.
                case event_invite:
                case event_reminder:
                case user_event:
                case group_event:
                case event_tagged_role:
                    return EventDetailsActivity.newIntent( context, id, groupId, false );
                case community_event:
                    return EventDetailsActivity.newIntent( context, id, groupId, true );
                case album_content_comment_new:
                case album_content_comment_mentioned:
                case group_album_content_new_followed:
                    // The last argument is parentAuthorId <= 0. It is true when the field is
                    // absent, because the default -1 passes the test, and false for a real author
                    // id such as 42.
                    return AlbumContentDetailActivity.newIntent( context, parentId, rootId, groupId, id, parentAuthorId <= 0 );

                case group_album_content_new:
                    return AlbumDetailActivity.newIntent( context, id, groupId, false );
                case community_album_content_new:
                    return AlbumDetailActivity.newIntent( context, id, groupId, true );
                case comment:
                case comment_mentioned:
                case group_comment:
                case group_comment_mentioned:
                    // For comment pushes, parentId names the post to open and id is passed as a
                    // fifth argument. The post types further down pass id as the post itself.
                    return PostDetailActivity.newIntent( context, parentId, groupId, false, id );
                case checkin_new_followed:
                case group_checkin_new_followed:
                    return CheckinDetailActivity.newIntent( context, id, groupId );
                case follower_new:
                    return ProfileActivity.newIntent( context, id );
                case message:
                    // The thread is opened with the raw id string, not the parsed int, so a
                    // non-numeric id still works for this type. This is why id parse failures for
                    // messages are not reported.
                    return MessageThreadDetailsActivity.newIntent( context, pushNotificationContent.data.id );
                case group_invite:
                case group_membership_request_approved:
                    return GroupDetailActivity.newIntent( context, groupId );
                case stream_new_followed:
                case group_stream_new:
                    return StreamViewerActivity.newIntent( context, id, groupId, false );
                case community_stream_new:
                    return StreamViewerActivity.newIntent( context, id, groupId, true );

                // Announcements open with id and groupId only.
                case broadcast:
                case group_broadcast:
                    return AnnouncementDetailActivity.newIntent( context, id, groupId );
                case favorite_upload_file:
                case group_file:
                case group_membership_request_new:
                case album_comment_new:
                case album_comment_mentioned:
                case auction_won:
                case auction_complete:
                case post_not_approved:
                    // These types have no screen to open.
                    break;

                // Reply pushes pass rootId, then parentId, then id. Any of these that were absent
                // arrive as -1.
                case discussion_followed_reply_new:
                case reply_quote_new:
                case reply_mentioned:
                    return DiscussionRepliesActivity.newIntent( context, rootId, parentId, id );
                case favorite_post:
                case group_friend_post:
                case group_post_shared:
                case post_mentioned:
                case group_post_mentioned:
                case post_shared:
                case group_post_not_approved:
                case post_tagged_role:
                case album_content_new_followed:
                case community_pinned_post:
                    return PostDetailActivity.newIntent( context, id, groupId, false );
                case cavs_birthday:
                    // Builds an ACTION_VIEW intent for the url in the payload. It is resolved by
                    // whatever app handles that URI, not by a named activity of this app.
                    return new Intent( Intent.ACTION_VIEW, Uri.parse( pushNotificationContent.data.url ) );
                case test:
                    DLog.i( "Received 'test' push notification!" );

                    // The test type opens the about screen.
                    Intent intent = new Intent( context, AboutActivity.class );
                    return intent;

                default:
                    // Reached only by PushTypes constants not listed in any case above. They are
                    // reported and then fall through to return null.
                    RavenUtils.reportError( new Exception( "Received unhandled push type in PushUtils: " + pushNotificationContent.data.type ), null );
                    break;
            }
        }
        // This return covers missing payloads, the types with no screen and the default branch.
        return null;
    }

    @Nullable
    public static Intent getLoginIntent( Context context, @Nullable PushNotificationContent pushNotificationContent ) {
        // This first call only checks whether the push leads to a screen. Its result is then
        // replaced by the login intent.
        Intent intent = getIntent( context, pushNotificationContent );
        if( intent != null ) {
            intent = new Intent( context, LoginActivity.class );

            // The wrapped intent comes from a second getIntent call with the same payload.
            // LoginActivity reads it under the pending_intent key.
            intent.putExtra( "pending_intent", getIntent( context, pushNotificationContent ) );
            // NEW_TASK together with CLEAR_TASK starts the login screen in a new task and clears
            // any activities already in that task.
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
            return intent;
        } else {
            return null;
        }
    }
}
