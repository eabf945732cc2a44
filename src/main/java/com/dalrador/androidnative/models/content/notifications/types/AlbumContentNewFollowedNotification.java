/*
 * Describes a new album item posted by a followed user or group, with the Gson-filled Post as
 * payload. The title and the intent both take the first element of the post's media array and cast
 * it to AlbumMedia. The title names the author, the album and, for group posts, the group, while
 * the intent opens the album detail screen by that album's id. If the cast fails, each method
 * serializes the whole post with the shared Gson instance, reports it through RavenUtils under the
 * "post" tag, and returns null. The message is always null.
 */
package com.dalrador.androidnative.models.content.notifications.types;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.media.AlbumMedia;
import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.StringUtils;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * Represents a notification for new album content from a user / group that the user follows
 */
public class AlbumContentNewFollowedNotification extends Notification {

    @SerializedName("content_data")
    @Nullable
    public Post contentData;

    @Override
    public String getAvatar() {
        if (contentData != null)  {
            return contentData.getSmallAuthorAvatar();
        }

        return null;
    }

    @Override
    public String getTitle(Context context) {
        // A null post, a null media array or an empty array gives no title, since there is no
        // first element to read.
        if (contentData != null && contentData.media != null && contentData.media.length != 0) {
            try {
                // Only index 0 is read, and any further media are ignored. A non-album element
                // throws the ClassCastException caught below.
                AlbumMedia albumMedia = (AlbumMedia) contentData.media[0];

                // Posts outside a group use the two-argument string. Group posts add the group's
                // display name as a third bolded argument.
                if (contentData.group == null) {
                    return String.format(context.getResources().getString(R.string.notification_album_content_new_followed), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), StringUtils.wrapWithBoldTag(albumMedia.name));
                } else {
                    return String.format(context.getResources().getString(R.string.notification_group_album_content_new_followed), StringUtils.wrapWithBoldTag(contentData.getAuthorName()), StringUtils.wrapWithBoldTag(albumMedia.name), StringUtils.wrapWithBoldTag(contentData.group.displayName));
                }
            } catch (ClassCastException e) {
                // The post goes in as JSON under "post", so the report shows which payload failed
                // the cast. Execution then falls through to return null.
                HashMap<String, String> tags = new HashMap<>();
                tags.put("post", Dalrador.mGson.toJson(contentData));
                RavenUtils.reportError(new Exception("There was an error casting the media content as an AlbumMedia"), tags);
            }
        }

        return null;
    }

    @Override
    public String getMessage(Context context) {
        return null;
    }

    @Override
    public Intent getIntent(Context context) {
        // Same guard as the title: a usable first media element is needed to get the album id.
        if (contentData != null && contentData.media != null && contentData.media.length != 0) {
            try {
                AlbumMedia albumMedia = (AlbumMedia) contentData.media[0];
                // -1 stands for no group.
                int groupId = contentData.group != null ? contentData.group.id : -1;

                // False is passed as the community flag, with no author check.
                return AlbumDetailActivity.newIntent(context, albumMedia.id, groupId, false);
            } catch (ClassCastException e) {
                HashMap<String, String> tags = new HashMap<>();
                tags.put("post", Dalrador.mGson.toJson(contentData));
                RavenUtils.reportError(new Exception("There was an error casting the media content as an AlbumMedia"), tags);
            }
        }

        return null;
    }

}
