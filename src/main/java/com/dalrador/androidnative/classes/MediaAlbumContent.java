package com.dalrador.androidnative.classes;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.util.MimeTypeUtils;

/**
 * Model used by the loaders for the picker to retrieve media results and prepare for UI binding.
 */
@SuppressWarnings("ParcelableNotImplemented")
public class MediaAlbumContent implements Parcelable {
    /**
     * Sentinel id for the capture item, which has no MediaStore row; isCapture compares against
     * it.
     */
    public static final long ITEM_ID_CAPTURE = -1;
    /**
     * Identifier to show when requesting the removal of a media selection from a
     * {@link MediaSelectionProvider}.
     */
    public static final String ITEM_DISPLAY_NAME_CAPTURE = "Capture";
    public static final Creator<MediaAlbumContent> CREATOR = new Creator<MediaAlbumContent>() {
        @Nullable
        @Override
        public MediaAlbumContent createFromParcel(Parcel source) {
            return new MediaAlbumContent(source);
        }

        @Override
        public MediaAlbumContent[] newArray(int size) {
            return new MediaAlbumContent[size];
        }
    };
    /** The id of the image in the {@link android.provider.MediaStore}. */
    public final long   id;
    /** The mime type of the image or video. **/
    public final String mimeType;
    /** The content uri used to specify the path to the image and to build the thumbnail view. */
    public final Uri uri;
    /** The size of the image. */
    public final long size;
    /** The duration of the video. **/
    public final long duration;
    /** The storage location of the data. **/
    public final String storageLocation;

    public boolean isSelected     = false;
    /**
     * Member that would be set by the {@link MediaSelectionProvider} to index the selected items.
     */
    public int     selectionIndex = 1;

    private MediaAlbumContent(long id, String mimeType, long size, long duration,
                              String storageLocation) {
        this.id = id;
        this.mimeType = mimeType;
        // The base URI follows the mime type: images, then videos, otherwise the generic external
        // files table. For example, id 42 with "image/jpeg" gives the images URI with "/42"
        // appended.
        Uri uri = MimeTypeUtils.isImage(mimeType) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        : MimeTypeUtils.isVideo(mimeType) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Files.getContentUri("external");
        this.uri = ContentUris.withAppendedId(uri, id);
        this.size = size;
        this.duration = duration;
        this.storageLocation = storageLocation;
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them; changing one side alone
     * corrupts every later field.
     */
    private MediaAlbumContent(Parcel source) {
        id = source.readLong();
        mimeType = source.readString();
        uri = source.readParcelable(Uri.class.getClassLoader());
        size = source.readLong();
        duration = source.readLong();
        storageLocation = source.readString();
    }

    /**
     * Every column must be in the cursor's projection; a missing one yields index -1 and the read
     * fails.
     */
    public static MediaAlbumContent valueOf(Cursor cursor) {
        return new MediaAlbumContent(
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)),
                cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(mimeType);
        dest.writeParcelable(uri, 0);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeString(storageLocation);
    }

    public Uri getContentUri() {
        return uri;
    }

    public Uri getVideoContentUri() {
        Uri videoUri = getVideoUri();
        // Builds a file URI from the path part of the stored data location.
        return Uri.parse("file://" + videoUri.getPath());
    }

    public Uri getVideoUri() {
        return Uri.parse(storageLocation);
    }

    public boolean isCapture() {
        return (id == ITEM_ID_CAPTURE);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MediaAlbumContent)) {
            return false;
        }
        MediaAlbumContent other = (MediaAlbumContent) o;
        // mimeType and uri may be null here, but storageLocation must not be.
        return (id == other.id &&
                ((mimeType != null && mimeType.equals(other.mimeType)) || (mimeType == null
                        && other.mimeType == null)) && ((uri != null && uri.equals(other.uri))
                || (uri == null && other.uri == null)) && (size == other.size) &&
                (duration == other.duration) && storageLocation.equals(other.storageLocation));
    }

    @Override
    public int hashCode() {
        // Null mimeType, uri or storageLocation throws here even though equals tolerates a null
        // mimeType or uri.
        int result = 31 + Long.valueOf(id).hashCode();
        result = 31 * result + mimeType.hashCode();
        result = 31 * result + uri.hashCode();
        result = 31 * result + Long.valueOf(size).hashCode();
        result = 31 * result + Long.valueOf(duration).hashCode();
        result = 31 * result + storageLocation.hashCode();
        return result;
    }
}
