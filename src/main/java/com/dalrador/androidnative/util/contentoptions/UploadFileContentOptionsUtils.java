/*
 * Lists the ways a user can supply a file: choose a photo, take a photo, choose a video, take a
 * video. All four are always returned, in that fixed order.
 */
package com.dalrador.androidnative.util.contentoptions;

import java.util.ArrayList;

public class UploadFileContentOptionsUtils {

    /* ===================================================================== */
    /* <!-- [ Interfaces ] --> */
    /* ===================================================================== */
    public enum UploadFileContentOptions {
        CHOOSE_PHOTO,
        TAKE_PHOTO,
        CHOOSE_VIDEO,
        TAKE_VIDEO
    }


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    /**
     * Private constructor. Use static methods instead.
     */
    private UploadFileContentOptionsUtils() {
        // Reachable only by reflection; throwing keeps the class static-only.
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * With no input and no checks, a caller that maps positions to actions can rely on index 0
     * being CHOOSE_PHOTO through index 3 being TAKE_VIDEO. Reordering the adds below would shift
     * those positions.
     */
    public static ArrayList<UploadFileContentOptions> getContentOptions() {
        ArrayList<UploadFileContentOptions> uploadFileContentOptions;

        uploadFileContentOptions = new ArrayList<>();

        uploadFileContentOptions.add(UploadFileContentOptions.CHOOSE_PHOTO);
        uploadFileContentOptions.add(UploadFileContentOptions.TAKE_PHOTO);
        uploadFileContentOptions.add(UploadFileContentOptions.CHOOSE_VIDEO);
        uploadFileContentOptions.add(UploadFileContentOptions.TAKE_VIDEO);

        return uploadFileContentOptions;
    }
}
