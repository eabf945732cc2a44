/*
 * One no-argument callback signalling that a download has completed.
 */
package com.dalrador.androidnative.interfaces;

public interface DriveFileDownloadListener {
    void onDownloadComplete();
}
