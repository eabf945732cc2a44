package com.dalrador.androidnative;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's photos and videos as Robolectric's MediaStore holds them: a file on the external
 * storage and its row, which the gallery's loaders read.
 */
public final class DeviceMedia {
    private DeviceMedia() {
    }

    /**
     * Adds an image (a small PNG) or a video file of the given type to a folder ("bucket"); an
     * empty file is added with size 0.
     */
    public static Uri add(String name, String mimeType, String folder, boolean empty) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Any type starting with "video" goes to the video table and gets a 2048-byte body; every
        // other type is treated as an image.
        boolean video = mimeType.startsWith("video");
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        String path;
        // The provider picks the DATA path on insert. The file is written there, so the row and
        // the file agree.
        try (Cursor cursor = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        File file = new File(path);
        // The bucket's folder may not exist yet on the external storage.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!empty && video) {
                out.write(new byte[2048]);
            } else if (!empty) {
                // A real 40x30 PNG, so a loader that decodes the file gets a bitmap.
                Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.rgb(40, 120, 200));
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }

        // The provider keeps no media type or bucket of its own; they are set as Android's
        // media scanner would.
        ContentValues scanned = new ContentValues();
        scanned.put(MediaStore.Files.FileColumns.MEDIA_TYPE, video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        // Read after the stream has closed, so SIZE is the bytes actually written: 0 for an empty
        // file.
        scanned.put(MediaStore.MediaColumns.SIZE, file.length());
        // Derived from the folder name's hashCode, so adds to the same folder always share one
        // bucket id.
        scanned.put(MediaStore.Images.ImageColumns.BUCKET_ID, String.valueOf(folder.hashCode()));
        scanned.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, folder);
        resolver.update(uri, scanned, null, null);
        return uri;
    }
}
