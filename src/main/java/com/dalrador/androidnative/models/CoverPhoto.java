package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

/**
 * Cover photo whose image holds one universal URL.
 */
public class CoverPhoto {

    // region Sub-classes

    public class Image {

        public String universal;

    }

    // endregion

    // region Properties

    @Nullable
    public Image image;

    // endregion

}
