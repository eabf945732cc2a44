/*
 * Turns one PostMedia item into a CommunityPostMediaView appended to a given LinearLayout. The
 * media's type string is matched against the CommunityPostMedia enum names. Albums and events also
 * get a click handler that opens their detail screen, while files and photos are added without
 * one. The parent is made visible before any view is added, and hidden again when the type string
 * matches no enum constant.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.activities.EventDetailsActivity;
import com.dalrador.androidnative.enums.CommunityPostMedia;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.media.AlbumMedia;
import com.dalrador.androidnative.util.DLog;

/** Creates individual community post media views based on CommunityPostMedia type. */
public class CommunityPostMediaFactory {
    /**
     * The context both builds the views and starts the detail activities from the click handlers.
     */
    public static void create (Context context, @Nullable PostMedia resolvedMedia,
                               LinearLayout parentView) {
        // Null media returns early and leaves the parent's visibility as it was.
        if (resolvedMedia == null) {
            DLog.e("Resolved media was null, aborting creation in CommunityPostMediaFactory");
            return;
        }

        parentView.setVisibility(View.VISIBLE);

        CommunityPostMedia communityPostMedia;
        try {
            // valueOf needs the exact constant name and is case-sensitive: "album" matches, but
            // "Album" throws IllegalArgumentException and lands in the catch below.
            communityPostMedia = CommunityPostMedia.valueOf(resolvedMedia.getMediaType());
        } catch (IllegalArgumentException e) {
            DLog.e("Skipping rendering of media type: " + resolvedMedia.getMediaType());
            parentView.setVisibility(View.GONE); // Remove the space allocated for resolvedMedia
            return;
        }

        switch (communityPostMedia) {
            case album:
                // This cast, like the event and photo casts, relies on the type string matching
                // the object's class; a mismatch throws ClassCastException.
                final AlbumMedia albumMedia = (AlbumMedia) resolvedMedia;
                CommunityPostMediaView albumMediaView = new CommunityPostMediaView(context);
                albumMediaView.setData(albumMedia);
                albumMediaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An album without a group does nothing on tap, because the detail screen
                        // needs the group id.
                        if (albumMedia.group != null) {
                            context.startActivity(AlbumDetailActivity.newIntent(context,
                                    albumMedia.id, albumMedia.group.id, false));
                        }
                    }
                });
                parentView.addView(albumMediaView);
                break;
            case event:
                final Event eventMedia = (Event) resolvedMedia;
                CommunityPostMediaView eventMediaView = new CommunityPostMediaView(context);
                eventMediaView.setData(eventMedia);
                eventMediaView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        context.startActivity(EventDetailsActivity.newIntent(context, eventMedia));
                    }
                });
                parentView.addView(eventMediaView);
                break;
            case file:
                // An object that is not a DriveFile adds nothing here, while the parent stays
                // visible.
                if (resolvedMedia instanceof DriveFile) {
                    DriveFile fileMedia = (DriveFile) resolvedMedia;
                    CommunityPostMediaView fileMediaView = new CommunityPostMediaView(context);
                    // The boolean is false for files and true for photos; it is the only
                    // difference between the two setData calls.
                    fileMediaView.setData(fileMedia, false);
                    parentView.addView(fileMediaView);
                }
                break;
            case photo:
                DriveFile photoMedia = (DriveFile) resolvedMedia;
                CommunityPostMediaView photoMediaView = new CommunityPostMediaView(context);
                photoMediaView.setData(photoMedia, true);
                parentView.addView(photoMediaView);
                break;
            // Reached only by enum constants with no case above; the parent stays visible with
            // nothing added.
            default:
                DLog.i("*********************************************************");
                DLog.i("Unhandled media type in community post media factory: " + resolvedMedia
                        .getMediaType());
        }
    }
}
