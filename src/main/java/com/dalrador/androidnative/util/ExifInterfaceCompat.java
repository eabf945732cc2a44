package com.dalrador.androidnative.util;

import android.media.ExifInterface;

/**
 * Reads what the app needs from an image's EXIF data.
 */
public class ExifInterfaceCompat {

    /**
     * Static-only utility.
     */
    private ExifInterfaceCompat() {
        // Thrown so that not even reflection can make an instance.
        throw new InstantiationError( "Instances of this class are not allowed." );
    }

    /**
     * Gives the clockwise rotation, in degrees, that shows the image upright.
     *
     * @param exif the EXIF data of the image
     * @return 0, 90, 180 or 270; 0 when the orientation is normal, missing or a mirrored one
     */
    public static int getExifOrientation( ExifInterface exif ) {
        if ( exif == null ) {
            return 0;
        }

        // A missing tag reads as ORIENTATION_NORMAL and gives 0.
        int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );

        switch ( orientation ) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // The flipped and transposed orientations also give 0, so such images are only shown
            // unrotated.
            default:
                return 0;
        }
    }
}
