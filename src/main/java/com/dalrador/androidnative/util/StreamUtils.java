package com.dalrador.androidnative.util;

import android.content.Context;
import android.content.Intent;

import com.dalrador.androidnative.activities.RecordedStreamViewerActivity;
import com.dalrador.androidnative.activities.StreamViewerActivity;
import com.dalrador.androidnative.models.content.media.Stream;

public class StreamUtils {

    private StreamUtils() {
        throw new InstantiationError("Instances of this class are not allowed.");
    }

    /**
     * Open the correct stream viewer activity depending on if the stream is live or recorded.
     *
     * @param context The calling context.
     * @param stream  The stream to show.
     */
    public static void openStreamViewerActivity(Context context, Stream stream) {
        // A null stream opens nothing.
        if (stream != null) {
            // Only an offline stream with a non-empty recorded HLS URL goes to the recorded
            // viewer; anything else, even offline, opens the live viewer.
            if (!stream.isOnline
                    && stream.urls != null
                    && stream.urls.recorded != null
                    && stream.urls.recorded.hls != null
                    && !stream.urls.recorded.hls.isEmpty()) {
                Intent intent = RecordedStreamViewerActivity.newIntent(context, stream);
                context.startActivity(intent);
            } else {
                Intent intent = StreamViewerActivity.newIntent(context, stream);
                context.startActivity(intent);
            }
        }
    }
}
