package com.dalrador.androidnative.classes;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.loaders.AlbumLoader;

/**
 * An album of the device's media: a MediaStore bucket (a folder), or the album of all media.
 * Read from the rows of {@link AlbumLoader}.
 */
public class MediaAlbum {
    /**
     * The bucket id of the album holding all media.
     */
    public static final String ALBUM_ID_ALL = String.valueOf(-1);

    private final String mId;
    private final String mCoverPath;
    private final String mDisplayName;
    private final long mCount;

    /**
     * Private, so albums come only from valueOf.
     */
    private MediaAlbum(String id, String coverPath, String displayName, long count) {
        mId = id;
        mCoverPath = coverPath;
        mDisplayName = displayName;
        mCount = count;
    }

    /**
     * Reads the album at the cursor's current row.
     *
     * @param cursor a cursor of {@link AlbumLoader}
     */
    public static MediaAlbum valueOf(Cursor cursor) {
        // The cursor must hold all four columns, since getColumnIndex gives -1 for a missing one.
        // The id, path and name are read as strings and the count as a long.
        return new MediaAlbum(
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)),
                cursor.getLong(cursor.getColumnIndex(AlbumLoader.COLUMN_COUNT)));
    }

    /**
     * @return the bucket id, or {@link #ALBUM_ID_ALL}
     */
    public String getId() {
        return mId;
    }

    /**
     * @return the path of the album's newest item, shown as its cover
     */
    public String getCoverPath() {
        return mCoverPath;
    }

    /**
     * @return how many items the album holds
     */
    public long getCount() {
        return mCount;
    }

    public boolean isAll() {
        // The ids are compared as text, so the loader's all-media row must carry exactly "-1" as
        // its bucket id.
        return ALBUM_ID_ALL.equals(mId);
    }

    /**
     * @return the folder's name, or the name of the album of all media
     */
    public String getDisplayName(Context context) {
        if (isAll()) {
            // This album's name comes from the app's strings in the current locale, not from the
            // cursor.
            return context.getString(R.string.media_gallery_album_all);
        }
        return mDisplayName;
    }
}
