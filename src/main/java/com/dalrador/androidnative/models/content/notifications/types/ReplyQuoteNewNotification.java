/*
 * Turns a quoted-reply notification, carried as DiscussionReplyContentData under content_data,
 * into an avatar, a bold-author title, the reply's raw text as message, and an intent into
 * DiscussionRepliesActivity. Every method returns null when contentData is missing. The intent
 * prefers ids so the reply itself can be targeted, and it falls back to passing the parent
 * content.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DiscussionRepliesActivity;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.models.content.notifications.contentdata.DiscussionReplyContentData;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

public class ReplyQuoteNewNotification extends Notification {
  /**
   * Set by Gson from the content_data key and left null when that key is absent.
   */
  @SerializedName("content_data")
  @Nullable
  public DiscussionReplyContentData contentData;

  @Override
  public String getAvatar() {
    return contentData != null ? contentData.getSmallAuthorAvatar() : null;
  }

  @Override
  public String getMessage(Context context) {
    return contentData != null ? contentData.text : null;
  }

  @Override
  public String getTitle(Context context) {
    if (contentData != null) {
      return String.format(context.getResources().getString(R.string.notification_reply_quote_new),
          StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
    } else {
      return null;
    }
  }

  @Override
  public Intent getIntent(Context context) {
    if (contentData != null) {
      // Forum id, parent id and reply id are passed only when parentContent and its forum are both
      // non-null; without a forum, the parent object is passed instead.
      if (contentData.parentContent != null && contentData.parentContent.forum != null) {
        return DiscussionRepliesActivity.newIntent(context, contentData.parentContent.forum.id,
            contentData.parentContent.id, contentData.id);
      }
      return DiscussionRepliesActivity.newIntent(context, contentData.parentContent);
    } else {
      return null;
    }
  }
}
