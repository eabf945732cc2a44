/*
 * Followable suggestion holding an id, a title, a description, an avatar and a follow flag. Both
 * construction paths assign through setData, and toggleFollowed is the only method that changes a
 * single field.
 */
package com.dalrador.androidnative.models;

/**
 * Data model for a suggested item that can be followed.
 */
public class SuggestedContent {

    private int mId;
    private String mTitle;
    private String mDescription;
    private String mAvatar;
    private boolean mFollowed;

    /**
     * Leaves the strings null, the id 0 and followed false until setData is called.
     */
    public SuggestedContent() {
    }

    public SuggestedContent(int id,
                            String title,
                            String description,
                            String avatar,
                            boolean followed) {
        // Delegates to setData so the two ways of filling the fields cannot drift apart.
        setData(id, title, description, avatar, followed);
    }

    public void setData(int id,
                        String title,
                        String description,
                        String avatar,
                        boolean followed) {
        mId = id;
        mTitle = title;
        mDescription = description;
        mAvatar = avatar;
        mFollowed = followed;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getAvatar() {
        return mAvatar;
    }

    public boolean isFollowed() {
        return mFollowed;
    }

    public int getId() {
        return mId;
    }

    /**
     * Flips the local flag only; for example, true becomes false, and two calls restore the
     * original value.
     */
    public void toggleFollowed() {
        mFollowed = !mFollowed;
    }
}
