/*
 * Paginated response with its page of scheduled posts in "data".
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.ScheduledPost;

public class ScheduledPostsResponse extends BasePaginatedResponse {
    public ScheduledPost[] data;
}
