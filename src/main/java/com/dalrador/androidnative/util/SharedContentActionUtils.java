/*
 * Starts the share activity with an intent built by ShareContentActivity.newIntent.
 */
package com.dalrador.androidnative.util;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.activities.ShareContentActivity;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.SharedContent;

public class SharedContentActionUtils {
    /**
     * The caller's position and delete flag go into the intent unchanged.
     */
    public static void openShareContentActivity(Activity context, SharedContent sharedContent, @Nullable Group taggedGroup, SharedContentTypes type,
                                                int position, boolean deleteItemFromListAfterSharing) {
        context.startActivity(ShareContentActivity.newIntent(context, sharedContent, taggedGroup, type,
                position, deleteItemFromListAfterSharing));
    }
}
