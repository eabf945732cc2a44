/*
 * Gson model for a feed screen. It holds featured items and feed items, typed by the
 * FeaturedContent and FeedContent interfaces. It also holds optional single items: a pinned post,
 * the "broadcast" announcement, a poll, a "facebook" post, a "tweet", a stream, and the
 * "what_you_missed" posts. Every field is nullable, and a cursor carries the before and after
 * positions for loading more.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.interfaces.FeedContent;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.facebook.FacebookPost;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.content.twitter.Tweet;
import com.google.gson.annotations.SerializedName;

public class FeedResponse {

    @Nullable @SerializedName("featured_content")
    public FeaturedContent[] featuredContent;

    @Nullable
    public FeedContent[] feed;

    @Nullable @SerializedName("pinned_post")
    public Post pinnedPost;

    @Nullable @SerializedName("broadcast")
    public Announcement announcement;

    @Nullable
    public Poll poll;

    @Nullable @SerializedName("facebook")
    public FacebookPost facebookPost;

    @Nullable @SerializedName("tweet")
    public Tweet twitterPost;

    @Nullable @SerializedName("what_you_missed")
    public Post[] whatYouMissed;

    @Nullable
    public Stream stream;

    @Nullable
    public Cursor cursor;


    /**
     * before and after are long primitives, so either one reads 0 if its key is absent from the
     * cursor object.
     */
    public class Cursor {
        public long before;
        public long after;
    }
}
