package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

/**
 * GroupCategory.java
 *
 * @description Represents the group category object returned by the API
 */
public class GroupCategory {
    // Public Properties
    @Nullable public int id;
    /**
     * Both fields are read straight from the API; the annotation on id has no effect because an
     * int cannot be null and defaults to 0.
     */
    @Nullable public String name;
}
