/*
 * A content provider for tests that serves the fixed id list as media rows and files. query builds
 * one row per id, filling each requested column by name. The path column and openFile both go
 * through photo, which creates the file on first call, so the file exists before its path is read
 * or opened. insert, delete and update change nothing.
 */
package com.dalrador.androidnative;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's media store as a test gives it: two photos in the camera folder, each a small
 * image file. Registered under the "media" authority with Robolectric.setupContentProvider.
 */
public class DeviceGallery extends ContentProvider {
    /**
     * Each id gives one query row and names the file IMG_<id>.jpg in the cache directory.
     */
    public static final long[] PHOTOS = {11, 12};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The columns are exactly the projection; uri, selection and sort order are not read, so
        // every query returns one row per id.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (long id : PHOTOS) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case MediaStore.Files.FileColumns._ID: row[i] = id; break;
                    case MediaStore.Images.ImageColumns.BUCKET_ID: row[i] = "camera"; break;
                    case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: row[i] = "Camera"; break;
                    case MediaStore.MediaColumns.DATA: row[i] = photo(id).getPath(); break;
                    case MediaStore.Files.FileColumns.MIME_TYPE: row[i] = "image/jpeg"; break;
                    case MediaStore.Files.FileColumns.SIZE: row[i] = 2048L; break;
                    // Any other requested column reads as 0L rather than null.
                    default: row[i] = 0L; break;
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The last path segment is parsed as the id; for example, .../12 opens IMG_12.jpg, and a
        // non-numeric segment throws NumberFormatException. The requested mode is ignored.
        return ParcelFileDescriptor.open(photo(Long.parseLong(uri.getLastPathSegment())), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /** The photo's file, 2 KB of nothing much, made on first use. */
    private File photo(long id) {
        File file = new File(getContext().getCacheDir(), "IMG_" + id + ".jpg");
        // A file that already exists is reused, so queries and opens for one id share a file.
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[2048]);
            } catch (IOException e) {
                // query cannot declare IOException, so a write failure is rethrown unchecked.
                throw new IllegalStateException(e);
            }
        }
        return file;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
