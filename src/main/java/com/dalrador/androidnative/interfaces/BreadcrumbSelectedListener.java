/*
 * One callback receiving the DriveFile chosen through a breadcrumb selection.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.DriveFile;

public interface BreadcrumbSelectedListener {
    void onBreadcrumbSelected(DriveFile selectedFile);
}
