package com.dalrador.androidnative.enums;

/**
 * The image and video MIME types the app recognises; toString gives the MIME type string.
 */
public enum MimeType {
    // Images
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp"),
    WEBP("image/webp"),

    // Videos
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    THREEGPP2("video/3gpp2"),
    MKV("video/x-matroska"),
    WEBM("video/webm"),
    TS("video/mp2ts"),
    AVI("video/avi");

    private final String mMimeTypeName;

    MimeType(final String mimeTypeName) {
        mMimeTypeName = mimeTypeName;
    }

    @Override
    public String toString() {
        // This gives the MIME string, not the constant name. Code that needs the name, for example
        // for valueOf, must use name().
        return mMimeTypeName;
    }
}
