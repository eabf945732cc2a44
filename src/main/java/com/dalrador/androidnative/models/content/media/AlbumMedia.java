/*
 * Holds an album attached to a post, as parsed by Gson. content.data holds the album items and
 * content.paginator holds paging totals. The getters read fixed positions 0, 1 and 2 of data. Each
 * one checks for null content, a short array and null entries before indexing, and returns null
 * when the item or image is missing.
 */
package com.dalrador.androidnative.models.content.media;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.google.gson.annotations.SerializedName;

public class AlbumMedia implements PostMedia {
    @SerializedName("media_type")
    public String mediaType;
    public int id;
    public String name;
    public String description;
    public int total;

    @Nullable
    public Membership author;
    @Nullable
    public Group group;
    @Nullable
    public Content content;

    /**
     * Returns 1, not 0, when content or data is absent. An array that is present but empty still
     * gives 0.
     */
    public int getContentDataLength() {
        if (content != null && content.data != null) {
            return content.data.length;
        }
        return 1;
    }

    public String getSingleThumbnailImage() {
        // An empty largeSq string on the first item is treated like a missing one, and the method
        // returns null.
        if (content != null && content.data != null && content.data.length != 0 && content.data[0] != null && content.data[0].thumbnails != null) {
            if (!content.data[0].thumbnails.largeSq.isEmpty()) {
                return content.data[0].thumbnails.largeSq;
            }
            // Otherwise return null
        }
        return null;
    }

    public String getFirstLargeThumbnailImage() {
        // Reads the medium image of item 0. getSecondLargeThumbnailImage reads the same field from
        // item 1.
        if (content != null && content.data != null && content.data.length != 0 && content.data[0] != null && content.data[0].thumbnails != null) {
            if (!content.data[0].thumbnails.medium.isEmpty()) {
                return content.data[0].thumbnails.medium;
            }
            // Otherwise return null
        }
        return null;
    }

    public String getSecondLargeThumbnailImage() {
        if (content != null && content.data != null && content.data.length > 1 && content.data[1] != null && content.data[1].thumbnails != null) {
            if (!content.data[1].thumbnails.medium.isEmpty()) {
                return content.data[1].thumbnails.medium;
            }
            // Otherwise return null
        }
        return null;
    }

    public String getFirstMobileThumbnailImage() {
        // Reads item 1, not item 0, so this method and getSecondMobileThumbnailImage (item 2)
        // cover the second and third items.
        if (content != null && content.data != null && content.data.length > 1 && content.data[1] != null && content.data[1].thumbnails != null) {
            if (!content.data[1].thumbnails.mobile.isEmpty()) {
                return content.data[1].thumbnails.mobile;
            }
            // Otherwise return null
        }
        return null;
    }

    public String getSecondMobileThumbnailImage() {
        if (content != null && content.data != null && content.data.length > 2 && content.data[2] != null && content.data[2].thumbnails != null) {
            if (!content.data[2].thumbnails.mobile.isEmpty()) {
                return content.data[2].thumbnails.mobile;
            }
            // Otherwise return null
        }
        return null;
    }

    public int getPaginatorDataCount() {
        int result = 0;
        // count is a boxed Integer, so a missing JSON value gives 0 here. It is the paginator's
        // count, which can differ from the number of loaded items in data.
        if (content != null && content.paginator != null && content.paginator.count != null) {
            result = content.paginator.count;
        }
        return result;
    }

    public AlbumContent getFirstAlbumContent() {
        // This and the next two getters return data[0], data[1] or data[2], or null when the array
        // is too short. With two items, for example, getThirdAlbumContent returns null.
        if (content != null && content.data != null && content.data.length > 0) {
            return content.data[0];
        }
        return null;
    }

    public AlbumContent getSecondAlbumContent() {
        if (content != null && content.data != null && content.data.length > 1) {
            return content.data[1];
        }
        return null;
    }

    public AlbumContent getThirdAlbumContent() {
        if (content != null && content.data != null && content.data.length > 2) {
            return content.data[2];
        }
        return null;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    public class Content {

        @Nullable
        public AlbumContent[] data;
        @Nullable
        public Paginator paginator;

        public class Paginator {
            @SerializedName("num_pages")
            public Integer numPages;
            public Integer count;
        }
    }
}
