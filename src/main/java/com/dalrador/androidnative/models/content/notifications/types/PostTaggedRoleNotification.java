/*
 * Supplies the notification title, message, avatar and tap intent for a Post delivered under
 * content_data, returning null from each when that post is absent. The title names only the
 * author, with no group branch, and the intent passes the whole Post to PostDetailActivity with a
 * false flag.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostDetailActivity;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class PostTaggedRoleNotification extends Notification {
  @SerializedName("content_data")
  @Nullable
  public Post contentData;

  @Override
  public String getAvatar() {
    return contentData != null ? contentData.getSmallAuthorAvatar() : null;
  }

  @Override
  public String getMessage(Context context) {
    return contentData != null ? contentData.getPlainText() : null;
  }

  @Override
  public String getTitle(Context context) {
    if (contentData != null) {
      // The author name is the only format argument, so the string resource may hold just one
      // placeholder; String.format throws if it finds a second one with no argument.
      return String.format(context.getResources().getString(R.string.notification_post_tagged_role),
          StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
    } else {
      return null;
    }
  }

  @Override
  public Intent getIntent(Context context) {
    if (contentData != null) {
      return PostDetailActivity.newIntent(context, contentData, false);
    } else {
      return null;
    }
  }
}
