/*
 * Response holding one member's stream in "data", which may be null.
 */
package com.dalrador.androidnative.models.streams;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.media.Stream;

public class MemberStreamResponse {
    @Nullable
    public Stream data;
}
