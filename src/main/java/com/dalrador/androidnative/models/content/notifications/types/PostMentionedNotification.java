/*
 * Supplies the title, message text, avatar and tap target for a notification whose content_data is
 * a Post, as overrides of the Notification methods. Each method reads only the Gson-filled
 * contentData field and returns null when it is absent, so callers must handle null from every one
 * of them. The title and the intent both branch on whether the post belongs to a group.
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

public class PostMentionedNotification extends Notification {
  /**
   * Filled by Gson from the JSON key content_data; a missing key leaves it null.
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
      // A post outside a group uses a one-argument format string, while a group post uses a second
      // string that also takes the group's display name as its second bold argument.
      if (contentData.group == null) {
        return String.format(context.getResources().getString(R.string.notification_post_mentioned),
            StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
      } else {
        return String.format(context.getResources().getString(R.string.notification_group_post_mentioned),
            StringUtils.wrapWithBoldTag(contentData.getAuthorName()),
            StringUtils.wrapWithBoldTag(contentData.group.displayName));
      }
    } else {
      return null;
    }
  }

  @Override
  public Intent getIntent(Context context) {
    if (contentData != null) {
      // -1 is passed in place of a group id when the post has no group; a post in group 7 passes
      // 7.
      int groupId = contentData.group != null ? contentData.group.id : -1;
      return PostDetailActivity.newIntent(context, contentData.id, groupId, false);
    } else {
      return null;
    }
  }
}
