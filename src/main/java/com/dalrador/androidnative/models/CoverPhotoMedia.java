/*
 * Post media that carries an optional cover photo; getMediaType returns the media_type string read
 * from JSON, as the PostMedia interface requires.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

public class CoverPhotoMedia implements PostMedia {

    @SerializedName("media_type")
    public String mediaType;
    @SerializedName("cover_photo")
    @Nullable
    public CoverPhoto coverPhoto;

    @Override
    public String getMediaType() {
        return mediaType;
    }
}
