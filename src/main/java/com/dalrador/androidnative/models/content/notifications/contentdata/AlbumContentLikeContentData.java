/*
 * Like payload for album content: the inherited likes supply the avatar and the names, and the
 * liked item comes from the parent_content key.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.AlbumContent;
import com.google.gson.annotations.SerializedName;

public class AlbumContentLikeContentData extends GenericLikeContentData {
    @Nullable
    @SerializedName("parent_content")
    public AlbumContent parentContent;
}
