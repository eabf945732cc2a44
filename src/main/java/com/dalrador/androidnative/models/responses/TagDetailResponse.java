/*
 * Paginated detail content of a tag, typed as the TagDetailContent interface, and possibly null.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.TagDetailContent;

public class TagDetailResponse extends BasePaginatedResponse{
    @Nullable
    public TagDetailContent[] data;
}
