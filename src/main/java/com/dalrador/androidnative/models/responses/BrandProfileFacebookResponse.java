/*
 * Holds Facebook posts from "results", plus the "next" string.
 */
package com.dalrador.androidnative.models.responses;

import com.dalrador.androidnative.models.content.facebook.FacebookPost;

public class BrandProfileFacebookResponse {
    public String next;
    public FacebookPost[] results;
}
