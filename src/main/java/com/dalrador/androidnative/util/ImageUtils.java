package com.dalrador.androidnative.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    private ImageUtils() {
        throw new InstantiationError( "Creating instances of this class is not allowed." );
    }

    /**
     * Decodes a bitmap from the file system. If no max size is given, the entire image is decoded.  If a max size is
     * given, the image is decoded with the least amount of information possible while still exceeding the max size in
     * order to reduce memory consumption. The  image is rotated if necessary (Ex: Picture taken sideways)
     *
     * @param maxSize Maximum size of the longest edge of the bitmap
     * @param imgPath Bitmap File Path
     * @return The decoded bitmap
     * @throws FileNotFoundException If the file doesn't exist or cannot be found
     */
    public static Bitmap decodeBitmap( Context context, Uri imgPath, @Nullable Integer maxSize )
            throws FileNotFoundException {
        // Stays 1 when maxSize is null, so the whole image is decoded at full resolution.
        int scaleFactor = 1;
        if ( maxSize != null ) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only pass: fills outWidth and outHeight without allocating pixels, so the
            // stream is opened a second time below for the real decode.
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream( context.getContentResolver().openInputStream( imgPath ), null, options );
            int width = options.outWidth, height = options.outHeight;

            // Doubles the sample size while both halved edges stay at or above maxSize, so the
            // result never drops below maxSize on either edge. Example: 4000x3000 with maxSize
            // 1000 gives 2000/1500, then 1000/750 stops on height, so scaleFactor is 2 and the
            // decode is 2000x1500.
            while ( true ) {
                // Width is checked before height, so a narrow image can stop the loop before
                // height is considered.
                width /= 2;
                if ( width < maxSize ) break;
                height /= 2;
                if ( height < maxSize ) break;
                scaleFactor *= 2;
            }
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // BitmapFactory uses powers of two for inSampleSize, which is why the loop only doubles.
        options.inSampleSize = scaleFactor;

        Bitmap newImg = BitmapFactory.decodeStream( context.getContentResolver().openInputStream( imgPath ), null,
                                                    options );
        // Rotation happens after decoding, so maxSize is compared against the unrotated edges.
        return rotateBitmapIfNecessary( context, newImg, imgPath );
    }

    /**
     * Decodes a bitmap such that the longest edge is 50dp
     *
     * @param ctx     Context to access content resolver
     * @param imgPath The filepath to retrieve the image
     * @return The decoded bitmap
     * @throws FileNotFoundException If the file doesn't exist
     */
    public static Bitmap getBitmapThumbnail( Context ctx, Uri imgPath ) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap croppedBitmap;

        BitmapFactory.decodeStream( ctx.getContentResolver().openInputStream( imgPath ), null, options );
        // Cropping to the shorter edge gives a centered square. Example: 1200x800 gives an 800x800
        // crop.
        int minDimension = Math.min( options.outWidth, options.outHeight );
        // Full-resolution decode with no sampling; the input bitmap is recycled by
        // OPTIONS_RECYCLE_INPUT once it is cropped.
        Bitmap thumbnail = BitmapFactory.decodeStream( ctx.getContentResolver().openInputStream( imgPath ) );
        croppedBitmap = ThumbnailUtils.extractThumbnail( thumbnail, minDimension, minDimension,
                                                         ThumbnailUtils.OPTIONS_RECYCLE_INPUT );

        // A null crop falls back to the bundled default avatar, which is returned without the 50dp
        // scaling.
        if ( croppedBitmap == null )
            return BitmapFactory.decodeResource( ctx.getResources(), R.drawable.default_avatar );

        // 50dp converted to pixels through the stored density. Example: density 3.0 gives 150x150.
        return Bitmap
                .createScaledBitmap( croppedBitmap, (int) ( Dalrador.mDensity * 50 ), (int) ( Dalrador.mDensity * 50 ),
                                     false );
    }

    /**
     * Converts a Bitmap object to its byte array.
     *
     * @return the Byte Array representing the image
     */
    public static byte[] getByteArray( Bitmap image ) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // The quality value of 100 is the JPEG maximum; compression is still lossy and drops any
        // alpha channel.
        image.compress( Bitmap.CompressFormat.JPEG, 100, byteStream );
        return byteStream.toByteArray();
    }

    /**
     * Rotates the bitmap according to the image's EXIF orientation, if it has one.
     */
    private static Bitmap rotateBitmapIfNecessary( Context context, Bitmap bitmap, Uri imgPath ) {
        // Orientation is read from the source URI, not from the bitmap, because a decoded Bitmap
        // carries no EXIF data.
        ExifInterface exif = ImageUtils.getImageExifInterface( context, imgPath );

        if ( exif != null ) {
            int rotation = ExifInterfaceCompat.getExifOrientation( exif );
            if ( rotation != 0 ) {
                Matrix matrix = new Matrix();
                matrix.postRotate( rotation );
                // Creates a new bitmap. The unrotated one is not recycled here.
                return Bitmap
                        .createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );
            }
        }
        return bitmap;
    }

    /**
     * Returns null when the scheme is neither "content" nor "file", when the cursor has no row, or
     * when reading fails. Callers must handle null.
     */
    public static ExifInterface getImageExifInterface( Context ctx, Uri imgPath ) {
        final String[] imgSplit = imgPath.toString().split( ":" );
        ExifInterface exif = null;
        try {
            if ( imgSplit[ 0 ].equals( "content" ) ) {
                Cursor cursor = ctx.getContentResolver()
                        .query( imgPath, new String[]{ MediaStore.Images.Media.DATA }, null, null, null );
                if ( cursor != null && cursor.moveToFirst() ) {
                    final String path = cursor.getString( cursor.getColumnIndex( MediaStore.Images.Media.DATA ) );
                    cursor.close();
                    exif = new ExifInterface( path );
                }
            } else if ( imgSplit[ 0 ].equals( "file" ) ) {
                // Uses the encoded path, so percent-escapes such as "%20" are passed to
                // ExifInterface as they are.
                final String path = imgPath.getEncodedPath();
                exif = new ExifInterface( path );
            }
        } catch ( IOException e ) {
            DLog.e( "Unable to create ExifInterface for image." );
            e.printStackTrace();
        }
        return exif;
    }

    /**
     * Given a bitmap, saves the in the cache directory for later access.  This is useful for getting an image to sent to
     * another context if using a bitmap is not possible for some reason.
     *
     * @param context The context cropping the image in
     * @param bitmap  The cropped bitmap to be retrived later
     * @return The created file, or null if the creation didn't work.
     */
    @Nullable
    public static Uri saveBitmapAsTempFile( Context context, Bitmap bitmap ) {
        try {
            // createTempFile adds a unique infix, so repeated calls never overwrite an earlier
            // file. The files stay in the cache directory until they are removed, for example by
            // deleteTempFiles.
            File croppedFile = File
                    .createTempFile( "cropped_image_", ".jpeg", context.getCacheDir() );
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress( Bitmap.CompressFormat.JPEG, 100, bos );
            FileOutputStream fs = new FileOutputStream( croppedFile );
            fs.write( bos.toByteArray() );
            fs.close();
            return Uri.fromFile( croppedFile );
        } catch ( IOException e ) {
            // On failure the user is shown a toast and null is returned, so this must be called on
            // a thread that can show a Toast.
            Toast.makeText( context, R.string.error_save_temp_bitmap, Toast.LENGTH_SHORT ).show();
            return null;
        }
    }

    /**
     * Recursively deletes the given file or directory and everything in it
     */
    public static void deleteTempFiles( File file ) {
        // listFiles returns null when a directory cannot be read. That case is skipped and only
        // the delete of the directory itself is attempted.
        if ( file.isDirectory() ) {
            File[] files = file.listFiles();
            if ( files != null )
                for ( File child : files ) {
                    if ( child.isDirectory() ) {
                        deleteTempFiles( child );
                    } else {
                        //noinspection ResultOfMethodCallIgnored
                        child.delete();
                    }
                }
        }
        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }
}
