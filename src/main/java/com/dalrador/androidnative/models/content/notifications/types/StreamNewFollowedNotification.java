/*
 * Describes a notification for a Stream under content_data: its author avatar, its title as the
 * message body, a headline naming the author and, for group streams, the group, and an intent into
 * StreamViewerActivity. All four methods return null when contentData is absent. Unlike the post
 * notifications, the author name comes from getAuthorDisplayName, and the intent also reports
 * whether the stream lacks an author.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.StreamViewerActivity;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class StreamNewFollowedNotification extends Notification {
  @SerializedName("content_data")
  @Nullable
  public Stream contentData;

  @Override
  public String getAvatar() {
    return contentData != null ? contentData.getSmallAuthorAvatar() : null;
  }

  @Override
  public String getMessage(Context context) {
    return contentData != null ? contentData.title : null;
  }

  @Override
  public String getTitle(Context context) {
    if (contentData != null) {
      // A stream in a group uses a second format string with the group's display name as a second
      // bold argument.
      if (contentData.group == null) {
        return String.format(context.getResources().getString(R.string.notification_stream_new_followed),
            StringUtils.wrapWithBoldTag(contentData.getAuthorDisplayName()));
      } else {
        return String.format(context.getResources().getString(R.string.notification_stream_new_followed_group),
            StringUtils.wrapWithBoldTag(contentData.getAuthorDisplayName()),
            StringUtils.wrapWithBoldTag(contentData.group.displayName));
      }
    } else {
      return null;
    }
  }

  @Override
  public Intent getIntent(Context context) {
    if (contentData != null) {
      // groupId is -1 when the stream has no group, and isAuthorMissing is true only when author
      // is null; both are passed along with the stream id.
      int groupId = contentData.group != null ? contentData.group.id : -1;
      boolean isAuthorMissing = (contentData.author == null);
      return StreamViewerActivity.newIntent(context, contentData.id, groupId, isAuthorMissing);
    } else {
      return null;
    }
  }
}
