package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class AlbumContentOptionsUtils {

    private AlbumContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used in the views.
     *
     * @param album The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<AlbumContentOptions> getContentOptions(Album album) {
        // Options come in the order share, delete, report.
        ArrayList<AlbumContentOptions> options = new ArrayList<>();

        // Uses the same share flags as album content.
        if (PermissionUtils.canShareContent(album.group, true, null, true)) {
            options.add(AlbumContentOptions.SHARE);
        }

        if (PermissionUtils.canDeleteAlbum(album)) {
            options.add(AlbumContentOptions.DELETE);
        }

        if (PermissionUtils.canFlagContent()) {
            options.add(AlbumContentOptions.REPORT);
        }

        return options;
    }

    public enum AlbumContentOptions {
        REPORT,
        DELETE,
        SHARE,
    }
}
