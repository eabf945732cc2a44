/*
 * Maps a reply notification, whose content_data is a DiscussionReplyContentData, to its avatar,
 * title, body text and an intent into DiscussionRepliesActivity. Each method returns null when
 * contentData is absent. The message is the reply's raw text field, and the intent uses an
 * id-based launch that also carries the reply's own id whenever the parent's forum is known.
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

public class ReplyMentionedNotification extends Notification {
  /**
   * Deserialized by Gson from content_data; null when the key is missing.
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
      return String.format(context.getResources().getString(R.string.notification_reply_mentioned),
          StringUtils.wrapWithBoldTag(contentData.getAuthorName()));
    } else {
      return null;
    }
  }

  @Override
  public Intent getIntent(Context context) {
    if (contentData != null) {
      // The three-id overload is used only when both the parent and its forum are present, passing
      // forum id, parent id and reply id; in every other case the parent object alone is handed
      // over.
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
