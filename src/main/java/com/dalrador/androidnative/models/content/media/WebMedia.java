/*
 * Holds a web link preview as parsed by Gson: a URL, title, description and candidate images.
 * getSrcImage picks the first usable image using isValidThumbnail.
 */
package com.dalrador.androidnative.models.content.media;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.PostMedia;
import com.google.gson.annotations.SerializedName;

public class WebMedia implements PostMedia {

    @SerializedName("media_type")
    public String mediaType;
    public String url;
    public String title;
    public String description;
    @Nullable
    public Images[] images;

    // Mark: Custom Getters and Setters
    public String getSrcImage() {
        String result = null;
        // Scans images in array order, skips entries with a null src or a GIF, and returns the
        // first match. For example, [a.gif, b.png] gives b.png, and all GIFs give null.
        if (this.images != null && this.images.length > 0) {
            for (Images images : this.images) {
                if (images.src != null && isValidThumbnail(images.src)) {
                    result = images.src;
                    break;
                }
            }
        }
        return result;
    }

    public boolean isValidThumbnail(String path) {
        // Gifs are not accepted as thumbnails
        return !path.endsWith(".gif");
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    public class Images {

        public String src;
    }
}
