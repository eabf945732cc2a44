/*
 * Holds a profile-picture attachment, which is a media-type string plus an optional Avatar.
 * getMediaType returns the raw media_type value for PostMedia.
 */
package com.dalrador.androidnative.models.content.media;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.models.Avatar;
import com.google.gson.annotations.SerializedName;

public class ProfilePicture implements PostMedia {

    @SerializedName("media_type")
    public String mediaType;

    @Nullable
    public Avatar avatar;

    @Override
    public String getMediaType() {
        return mediaType;
    }
}
