/*
 * Pairs each reportable kind with a string that toString returns; valueOf still resolves by
 * constant name, not by that string, and no reverse lookup exists.
 */
package com.dalrador.androidnative.enums;

/**
 * Types of content that can be reported, used when generating a report object.
 */
public enum ReportContent {
    POST("posts"),
    POLL("polls"),
    STREAM("streams"),
    ALBUM("albums"),
    ALBUM_CONTENT("album-content"),
    COMMENT("comments"),
    DISCUSSION("discussions"),
    FORUM("topics"),
    EVENT("events"),
    REPLY("replies"),
    /**
     * Shares "posts" with POST, as ALBUM_CONTENT_COMMENT shares "comments" with COMMENT, so the
     * string alone cannot tell these constants apart.
     */
    CHECKIN("posts"),
    HASHTAG("hashtags"),
    MEMBERSHIP("memberships"),

    //Album comment types
    ALBUM_COMMENT("album-comment"),
    ALBUM_CONTENT_COMMENT("comments"),

    //Community album types
    COMMUNITY_ALBUM("community-album"),
    COMMUNITY_ALBUM_COMMENT("community-album-comment"),
    COMMUNITY_ALBUM_CONTENT("community-album-content"),
    COMMUNITY_ALBUM_CONTENT_COMMENT("community-album-content-comment"),

    STORE_ITEM("listings");

    private final String mTypeString;

    ReportContent(final String typeString) {
        mTypeString = typeString;
    }

    @Override
    public String toString() {
        return mTypeString;
    }
}
