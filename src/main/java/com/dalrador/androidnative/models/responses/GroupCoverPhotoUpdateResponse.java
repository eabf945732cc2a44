/*
 * Wraps the group returned after its cover photo update.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Group;

public class GroupCoverPhotoUpdateResponse {
    @Nullable
    public Group data;
}
