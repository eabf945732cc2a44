package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.Poll;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @desc Response object to handle paginated polls list
 */

public class PollsResponse extends BasePaginatedResponse {
    /**
     * The data list may be null.
     */
    @Nullable
    @SerializedName("data")
    public List<Poll> data;
}
