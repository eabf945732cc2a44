/*
 * Response to creating a scheduled post, which holds the single created post in "data".
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.ScheduledPost;

public class ScheduledPostCreateResponse {
    @Nullable
    public ScheduledPost data;
}
