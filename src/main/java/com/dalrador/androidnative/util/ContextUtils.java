/*
 * Walks a Context back to the AppCompatActivity or Activity it wraps, returning null when none is
 * found.
 */
package com.dalrador.androidnative.util;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.ContextThemeWrapper;

public class ContextUtils {
    private ContextUtils(){
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    @Nullable
    public static AppCompatActivity findAppCompatActivity(Context context) {
        if(context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if(context instanceof ContextThemeWrapper) {
            try {
                // Unwraps one ContextThemeWrapper layer; if the base is not the wanted type, the
                // cast fails and the search recurses into it. Only ContextThemeWrapper layers are
                // unwrapped, so an application context or any other wrapper ends with null.
                return (AppCompatActivity) ((ContextThemeWrapper) context).getBaseContext();
            } catch (ClassCastException e) {
                return findAppCompatActivity(((ContextThemeWrapper) context).getBaseContext());
            }
        }

        return null;
    }

    @Nullable
    public static Activity findActivity(Context context) {
        if(context instanceof Activity) {

            return (Activity) context;

        } else if(context instanceof ContextThemeWrapper) {

            try {
                // Same unwrapping as findAppCompatActivity, but accepts any Activity subclass.
                return (Activity) ((ContextThemeWrapper) context).getBaseContext();
            } catch(ClassCastException e) {
                return findActivity(((ContextThemeWrapper) context).getBaseContext());
            }

        }

        return null;
    }
}
