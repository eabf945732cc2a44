package com.dalrador.androidnative.loaders;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.dalrador.androidnative.classes.MediaAlbum;
import com.dalrador.androidnative.classes.MediaAlbumContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the images and/or videos of one album of the device, newest first, with the columns that
 * {@link MediaAlbumContent#valueOf} reads. With capture, the album of all media starts with the
 * capture item ({@link MediaAlbumContent#ITEM_ID_CAPTURE}) when the device has a camera.
 */
public class AlbumMediaLoader extends CursorLoader {
    /**
     * The capture row in loadInBackground lists its values in this order, and it shares these
     * columns with the media cursor it is merged with.
     */
    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.SIZE,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Files.FileColumns.DATA};

    private static final String ORDER_BY = MediaStore.MediaColumns.DATE_ADDED + " DESC";

    private final boolean mEnableCapture;

    private AlbumMediaLoader(Context context, String selection, String[] selectionArgs, boolean capture) {
        super(context, MediaStore.Files.getContentUri("external"), PROJECTION, selection, selectionArgs, ORDER_BY);
        mEnableCapture = capture;
    }

    /**
     * @param album      the album to load
     * @param capture    true to start the album of all media with the capture item
     * @param showImages true to load the images
     * @param showVideos true to load the videos
     */
    public static CursorLoader newInstance(Context context, MediaAlbum album, boolean capture, boolean showImages, boolean showVideos) {
        List<String> args = new ArrayList<>();
        String selection = getMediaTypeSelection(showImages, showVideos, args);

        // A single bucket narrows the selection. Its argument is added after the media-type and
        // size arguments, matching the order of the ? marks.
        if (!album.isAll()) {
            selection += " AND " + MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
            args.add(album.getId());
        }

        // Capture applies only to the album of all media, whatever the caller asked.
        return new AlbumMediaLoader(context, selection, args.toArray(new String[args.size()]), capture && album.isAll());
    }

    /**
     * The selection of the wanted media types with a size, its values added to args.
     */
    static String getMediaTypeSelection(boolean showImages, boolean showVideos, List<String> args) {
        List<String> conditions = new ArrayList<>();

        if (showImages) {
            // With both types the conditions join by OR, e.g. "(media_type=? OR media_type=?) AND
            // _size>?" with the image type, the video type and 0 as arguments.
            conditions.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE));
        }
        if (showVideos) {
            conditions.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
        }

        // Neither type wanted: a media type no row has.
        if (conditions.isEmpty()) {
            conditions.add(MediaStore.Files.FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE));
        }

        // Added last because the size condition's ? comes last; files of size 0 are left out.
        args.add(String.valueOf(0));

        return "(" + TextUtils.join(" OR ", conditions) + ") AND "
                + MediaStore.Files.FileColumns.SIZE + ">?";
    }

    @Override
    public Cursor loadInBackground() {
        Cursor media = super.loadInBackground();

        // The capture item is offered only on devices that report a camera of any kind.
        if (!mEnableCapture || !getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return media;
        }

        MatrixCursor capture = new MatrixCursor(PROJECTION);
        // DATA holds the capture item's display name instead of a path; the MIME type is empty,
        // and size and duration are 0.
        capture.addRow(new Object[]{MediaAlbumContent.ITEM_ID_CAPTURE, "", 0L, 0L, MediaAlbumContent.ITEM_DISPLAY_NAME_CAPTURE});

        // With no media cursor the album holds only the capture item.
        if (media == null) {
            return capture;
        }

        // The capture row comes first, ahead of the newest media.
        return new MergeCursor(new Cursor[]{capture, media});
    }
}
