/*
 * Page of tweets in "results", with a "next" string kept next to them for moving to the following
 * page.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.content.twitter.Tweet;

import java.util.List;

public class TwitterResponse {
    public String next;

    @Nullable
    public List<Tweet> results;
}
