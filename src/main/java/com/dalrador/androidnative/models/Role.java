/*
 * Role with an id, name and description, optionally linked to a Community.
 */
package com.dalrador.androidnative.models;

import android.support.annotation.Nullable;

public class Role {
    public int id;
    public String name;
    public String description;
    @Nullable
    public Community community;
}
