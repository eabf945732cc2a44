/*
 * Holds fixed aspect ratios as float constants; the private constructor throws, so no instance
 * exists.
 */
package com.dalrador.androidnative.constants;

public class AspectRatios {
    public static final float SQUARE = 1f;
    public static final float COVER_PHOTO = 2.5f;

    private AspectRatios() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }
}
