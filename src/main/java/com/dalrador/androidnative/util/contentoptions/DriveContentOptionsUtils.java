package com.dalrador.androidnative.util.contentoptions;

import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class DriveContentOptionsUtils {

    private DriveContentOptionsUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Get the content options appropriate to be used for the content objects' view.
     *
     * @param file The content to get the options for.
     * @return A list of content options.
     */
    public static ArrayList<DriveContentOptions> getContentOptions(DriveFile file) {
        ArrayList<DriveContentOptions> options = new ArrayList<>();

        // Privacy can only change for non-system entries of type "file"; a null type throws here.
        if (PermissionUtils.canTogglePrivacy(file) && !file.isSystem && file.type.equals("file")) {
            options.add(DriveContentOptions.PRIVATE_PUBLIC);
        }

        // System entries are never renamed or deleted, whatever the permission.
        if (PermissionUtils.canRenameDriveFile(file) && !file.isSystem) {
            options.add(DriveContentOptions.RENAME);
        }

        if (PermissionUtils.canDeleteDriveFile(file) && !file.isSystem) {
            options.add(DriveContentOptions.DELETE);
        }

        return options;
    }

    public enum DriveContentOptions {
        RENAME,
        PRIVATE_PUBLIC,
        DELETE
    }
}
