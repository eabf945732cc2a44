/*
 * Like payload for an album: GenericLikeContentData handles the likers, and the liked album is
 * parsed from the parent_content key.
 */
package com.dalrador.androidnative.models.content.notifications.contentdata;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Album;
import com.google.gson.annotations.SerializedName;

public class AlbumLikeContentData extends GenericLikeContentData {
    @Nullable
    @SerializedName("parent_content")
    public Album parentContent;
}
