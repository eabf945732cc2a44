/*
 * Builds the title, message, avatar and tap intent for a notification whose content_data is a
 * shared Post, each returning null when contentData is absent. The title uses one format string in
 * both of its branches, and the intent is built from the whole Post object rather than from its
 * ids.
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

public class PostSharedNotification extends Notification {
  /**
   * Gson fills this from content_data; it stays null when the key is missing.
   */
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
      // Both branches use the same one-argument format string: the author's name fills it for a
      // post outside a group, and the group's display name fills it for a group post.
      if (contentData.group == null) {
        return String.format(context.getResources().getString(R.string.notification_post_shared),
            StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
      } else {
        return String.format(context.getResources().getString(R.string.notification_post_shared),
            StringUtils.wrapWithBoldTag(contentData.group.displayName));
      }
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
