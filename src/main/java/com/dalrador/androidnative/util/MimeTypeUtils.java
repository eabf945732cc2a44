package com.dalrador.androidnative.util;

import com.dalrador.androidnative.enums.MimeType;

/**
 *  Simple utility class for checking the category of a given mime type.
 */
public class MimeTypeUtils {
    
    /**
     * Static-only utility; instances are blocked even through reflection.
     */
    private MimeTypeUtils() {
        throw new InstantiationError( "Instances of this class are not allowed" );
    }

    /**
     * Returns true if the given mime type is an image filetype
     *
     * This method does its best to identify any generic image format
     *
     * @param mimeType the mime type to check image file-ness
     * @return boolean true if the given mime type is an image. False otherwise
     */
    public static boolean isImage( String mimeType ) {
        // Exact, case-sensitive matching against the enum strings, so parameters such as a charset
        // suffix make this return false. A null mimeType throws NullPointerException.
        return (
                   mimeType.equals( MimeType.JPEG.toString()  )
                || mimeType.equals( MimeType.PNG.toString()   )
                || mimeType.equals( MimeType.GIF.toString()   )
                || mimeType.equals( MimeType.BMP.toString()   )
                || mimeType.equals( MimeType.WEBP.toString()  )
        );
    }

    /**
     * Returns true if the given mime type is a gif filetype
     *
     * @param mimeType the mime type to check image file-ness
     * @return boolean true if the given mime type is a gif. False otherwise
     */
    public static boolean isGif( String mimeType ) {
        // Same exact match as isImage; every GIF also counts as an image.
        return mimeType.equals( MimeType.GIF.toString() );
    }

    /**
     * Returns true if the given mime type is a video filetype
     *
     * This method does its best to identify any generic video format
     *
     * @param mimeType the mime type to check video file-ness
     * @return boolean true if the given mime type is a video. False otherwise
     */
    public static boolean isVideo( String mimeType ) {
        // Exact matches only; a video type not listed here returns false. Throws
        // NullPointerException for null.
        return (
            mimeType.equals( MimeType.MPEG.toString() )
            || mimeType.equals( MimeType.MP4.toString() )
            || mimeType.equals( MimeType.QUICKTIME.toString() )
            || mimeType.equals( MimeType.THREEGPP.toString() )
            || mimeType.equals( MimeType.THREEGPP2.toString() )
            || mimeType.equals( MimeType.MKV.toString() )
            || mimeType.equals( MimeType.WEBM.toString() )
            || mimeType.equals( MimeType.TS.toString() )
            || mimeType.equals( MimeType.AVI.toString() )
        );
    }
}
