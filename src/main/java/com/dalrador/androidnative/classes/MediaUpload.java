package com.dalrador.androidnative.classes;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dalrador.androidnative.request.ProgressRequestBody;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.ImageUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class MediaUpload {
    private static final int MEDIA_TYPE_IMAGE = 0;
    private static final int MEDIA_TYPE_VIDEO = 1;
    private Context                         mContext;
    private byte[]                          mData;
    private Uri                             mUri;
    /**
     * Stays -1 when the mime type is neither image nor video, and getRequestBody then returns
     * null.
     */
    private int                             mType                  = -1;
    private ProgressRequestBody.ProgressListener mListener;

    /**
     * Initialize a new media upload with a context and a uri to
     * either a video or a media file on the system.
     *
     * @param context Used to retrieve paths and mime type
     * @param uri     Uri to the media file
     */
    public MediaUpload(Context context, Uri uri) {
        mContext = context;
        mUri = uri;

        // getMimeType returns null for an unknown extension or a content URI without a type,
        // and the type then stays -1.
        String mimeType = getMimeType(mUri);
        if (mimeType != null && mimeType.startsWith("image")) {
            mType = MEDIA_TYPE_IMAGE;
        } else if (mimeType != null && mimeType.startsWith("video")) {
            mType = MEDIA_TYPE_VIDEO;
        }
    }

    /**
     * Constructor used when the image data is already available.
     *
     * @param context Used to resolve the uri
     * @param data    The image data
     * @param uri     The uri to the image
     */
    public MediaUpload(Context context, byte[] data, Uri uri) {
        mContext = context;
        mData = data;
        mUri = uri;
        // The type is forced to image, and the supplied bytes are uploaded without decoding the
        // URI.
        mType = MEDIA_TYPE_IMAGE;
    }

    /**
     * @return The bytes content for this upload.
     */
    private byte[] getData() {
        if (mData != null) {
            return mData;
        }
        try {
            Bitmap bitmap = ImageUtils.decodeBitmap(mContext, mUri, null);
            return ImageUtils.getByteArray(bitmap);
        } catch (FileNotFoundException e) {
            DLog.e("An error occurred attempting to load the file: " + mUri);
            e.printStackTrace();
            // On a missing file, an empty body is uploaded and no error is thrown.
            return new byte[]{};
        }
    }

    /**
     * @return An asset file descriptor for this upload
     * @throws IOException If the file at the uri cannot be opened
     */
    private AssetFileDescriptor getAssetFileDescriptor() throws IOException {
        return mContext.getContentResolver().openAssetFileDescriptor(mUri, "r");
    }

    /**
     * Get the mime type of the file at the given Uri
     * @param uri The uri of the file
     * @return The mime type, or an empty string if the uri has no extension
     */
    private String getMimeType(Uri uri) {
        String mimeType;
        if (uri.getScheme() != null && uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = mContext.getContentResolver();
            mimeType = cr.getType(uri);
            return mimeType;
        } else {
            String path = uri.toString();
            // Everything after the last dot in the whole URI string is taken as the extension, so
            // a dot elsewhere in the URI can give the wrong result.
            if (path.lastIndexOf(".") != -1) {
                String ext = path.substring(path.lastIndexOf(".") + 1);
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                return mime.getMimeTypeFromExtension(ext);
            } else {
                return "";
            }
        }
    }

    /**
     * @return The uri this upload is built upon
     */
    public Uri getUri() {
        return mUri;
    }

    /**
     * @return The name of the file
     */
    public String getName() {
        return mUri.getLastPathSegment();
    }

    /**
     * @return An int representation of the type constraint
     */
    public int getType() {
        return mType;
    }

    /**
     * Return a ProgressRequestBody for this upload
     *
     * @return A request body to upload or null if the type is not created
     */
    public ProgressRequestBody getRequestBody() {
        // Forwards to whatever listener is set at transfer time, so setProgressListener still
        // works after the body is built.
        ProgressRequestBody.ProgressListener listener = new ProgressRequestBody.ProgressListener() {
            @Override
            public void transferred(long num, long total) {
                if (mListener != null) {
                    mListener.transferred(num, total);
                }
            }
        };

        if (mType == MEDIA_TYPE_VIDEO) {
            try {
                return new ProgressRequestBody(getAssetFileDescriptor(), getMimeType(mUri), listener);
            } catch (IOException e) {
                // When the file cannot be opened, control falls through and null is returned.
                e.printStackTrace();
            }
        } else if (mType == MEDIA_TYPE_IMAGE) {
            return new ProgressRequestBody(getData(), getMimeType(mUri), listener);
        }
        return null;
    }

    public void setProgressListener(ProgressRequestBody.ProgressListener listener) {
        mListener = listener;
    }
}
