/*
 * Wraps the membership returned after a cover photo update; data may be null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.Membership;

public class CoverPhotoUpdateResponse {
    @Nullable
    public Membership data;
}
