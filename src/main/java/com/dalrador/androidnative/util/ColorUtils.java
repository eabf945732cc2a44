/*
 * Reads the primary text color of the custom toolbar theme for tinting toolbar icons.
 */
package com.dalrador.androidnative.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;

import com.dalrador.androidnative.R;

public class ColorUtils {

    private ColorUtils(){
        throw new InstantiationError("Creating instances of this class is not allowed.");
    }

    public static int getToolbarIconColor(Context context) {
        int iconColor;

        TypedArray typedArray = context.obtainStyledAttributes(R.style.CustomToolbarTheme,
                new int[]{android.R.attr.textColorPrimary, android.R.attr.textColorSecondary});
        // Index 0 is textColorPrimary; white is used if the theme leaves it unset, and recycle
        // returns the array to the pool.
        iconColor = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();

        return iconColor;
    }
}
