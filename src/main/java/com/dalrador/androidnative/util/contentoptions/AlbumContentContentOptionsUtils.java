package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class AlbumContentContentOptionsUtils {

    private AlbumContentContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used for the content objects' view.
     *
     * @param content The album content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<AlbumContentContentOptions> getContentOptions(AlbumContent content) {
        // Options go in check order, share, delete then report, not enum order.
        ArrayList<AlbumContentContentOptions> options = new ArrayList<>();

        // Permission depends on the album content's group, which may be null.
        if (PermissionUtils.canShareContent(content.group, true, null, true)) {
            options.add(AlbumContentContentOptions.SHARE);
        }

        if (PermissionUtils.canDeleteAlbumContent(content, content.group)) {
            options.add(AlbumContentContentOptions.DELETE);
        }

        if (PermissionUtils.canFlagContent()) {
            options.add(AlbumContentContentOptions.REPORT);
        }

        return options;
    }

    public enum AlbumContentContentOptions {
        REPORT,
        DELETE,
        SHARE
    }
}
