/*
 * Read-only description of content being shared: its type, id, thumbnail, display name,
 * description, datetime and whether media is attached. All fields come from the full constructor,
 * and setId is the only later mutator. The getters return the stored values, except the
 * description getter, which turns an empty string into null.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.enums.SharedContentTypes;

/**
 * Data model for content that is being shared.
 */
public class SharedContent {

    /**
     * Stays false when the no-arg constructor is used, and the id stays 0.
     */
    private boolean hasAttachedMedia = false;

    private SharedContentTypes type;
    private String thumbnail;
    private String displayName;
    private String description;

    private int id;
    private String datetime;

    public String getSharedContentThumbnail() {
        return thumbnail;
    }

    public String getSharedContentDisplayName() {
        return displayName;
    }

    @Nullable
    public String getSharedContentDescription() {
        // Both null and "" give null, so callers only need one check before showing a description.
        if (description != null && !description.isEmpty()) {
            return description;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean hasAttachedMedia() {
        return hasAttachedMedia;
    }

    public SharedContentTypes getContentType() {
        return type;
    }

    public String getSharedContentDatetime() {
        return datetime;
    }

    /**
     * Leaves the type and all strings null until the full constructor or setId is used.
     */
    public SharedContent() {}

    public SharedContent(SharedContentTypes type,
                         int id,
                         String thumbnail,
                         String displayName,
                         String description,
                         boolean hasAttachedMedia,
                         String datetime) {
        this.type = type;
        this.id = id;
        this.thumbnail = thumbnail;
        this.displayName = displayName;
        this.description = description;
        this.hasAttachedMedia = hasAttachedMedia;
        this.datetime = datetime;
    }

}
