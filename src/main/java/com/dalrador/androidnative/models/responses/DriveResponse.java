/*
 * Holds one drive folder listing: its id, its files under "data", and an optional path list of
 * name and id pairs.
 */
package com.dalrador.androidnative.models.responses;

import android.support.annotation.Nullable;

import com.dalrador.androidnative.models.DriveFile;

import java.util.List;

public class DriveResponse {
    @Nullable
    public List<Path> path;
    public List<DriveFile> data;
    public int id;

    public class Path {
        public String name;
        public int id;
    }
}
