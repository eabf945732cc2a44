package com.dalrador.androidnative.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;

import com.dalrador.androidnative.classes.MediaAlbum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the albums of the device's images and/or videos: one row for all media, then one row per
 * MediaStore bucket (folder), newest first. Each row holds the bucket id, its name, the path of
 * its newest item (the cover) and its item count, as {@link MediaAlbum#valueOf} reads them.
 */
public class AlbumLoader extends CursorLoader {
    public static final String COLUMN_COUNT = "count";

    /**
     * The output columns: PROJECTION plus the count, which is computed in loadInBackground rather
     * than queried.
     */
    private static final String[] COLUMNS = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            COLUMN_COUNT};

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.DATA};

    private static final String ORDER_BY = MediaStore.MediaColumns.DATE_ADDED + " DESC";

    private AlbumLoader(Context context, String selection, String[] selectionArgs) {
        // The Files table lets one query return both images and videos; the selection's media-type
        // condition picks which.
        super(context, MediaStore.Files.getContentUri("external"), PROJECTION, selection, selectionArgs, ORDER_BY);
    }

    /**
     * @param showImages true if images count
     * @param showVideos true if videos count
     */
    public static CursorLoader newInstance(Context context, boolean showImages, boolean showVideos) {
        List<String> args = new ArrayList<>();
        String selection = AlbumMediaLoader.getMediaTypeSelection(showImages, showVideos, args);

        return new AlbumLoader(context, selection, args.toArray(new String[args.size()]));
    }

    /**
     * Groups the media rows by bucket; the rows come newest first, so each bucket's first row is
     * its cover.
     */
    @Override
    public Cursor loadInBackground() {
        Cursor media = super.loadInBackground();
        MatrixCursor albums = new MatrixCursor(COLUMNS);

        // With no cursor the result is empty, without even the row for all media.
        if (media == null) {
            return albums;
        }

        // Keeps buckets in the order first seen, which is the order of their newest items.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCoverPath = null;
        long allCount = 0;

        try {
            int bucketIdColumn = media.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            int bucketNameColumn = media.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            int dataColumn = media.getColumnIndex(MediaStore.MediaColumns.DATA);

            while (media.moveToNext()) {
                String bucketId = media.getString(bucketIdColumn);
                String path = media.getString(dataColumn);

                if (allCoverPath == null) {
                    allCoverPath = path;
                }
                allCount++;

                Object[] bucket = buckets.get(bucketId);
                if (bucket == null) {
                    // The row's _ID is the bucket's position in first-seen order: 0 for the bucket
                    // of the newest item, then 1, and so on. The name and cover come from that
                    // newest row.
                    bucket = new Object[]{(long) buckets.size(), bucketId, media.getString(bucketNameColumn), path, 0L};
                    buckets.put(bucketId, bucket);
                }
                // Index 4 holds the count; a bucket with three matching items ends at 3.
                bucket[4] = (long) bucket[4] + 1;
            }
        } finally {
            media.close();
        }

        // The row for all media comes first with _ID -1 and no name, its cover being the newest
        // item overall. It is added even when nothing matched, then with count 0 and a null cover.
        albums.addRow(new Object[]{-1L, MediaAlbum.ALBUM_ID_ALL, null, allCoverPath, allCount});

        for (Object[] bucket : buckets.values()) {
            albums.addRow(bucket);
        }

        return albums;
    }
}
