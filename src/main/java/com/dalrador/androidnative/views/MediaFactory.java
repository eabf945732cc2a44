/*
 * Turns a post's attached media into a view and appends it to a given LinearLayout. create maps
 * the media's type string onto the Media enum, casts the object to the model class for that case,
 * builds and fills the matching view, adds it to the parent, and then sets the parent's side
 * padding for that case. Views that draw edge to edge get no padding, and card-like views get the
 * default margin on both sides. The parent is made visible first and hidden again only for an
 * unknown type string or the listing case. The factory holds no state, and each call adds a child
 * without clearing earlier ones.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.Media;
import com.dalrador.androidnative.interfaces.PostMedia;
import com.dalrador.androidnative.models.CoverPhotoMedia;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.media.AlbumMedia;
import com.dalrador.androidnative.models.content.media.ProfilePicture;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.content.media.WebMedia;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.media.AlbumMediaDoubleView;
import com.dalrador.androidnative.views.media.AlbumMediaView;
import com.dalrador.androidnative.views.media.CoverPhotoMediaView;
import com.dalrador.androidnative.views.media.FileMediaView;
import com.dalrador.androidnative.views.media.PhotoMediaView;
import com.dalrador.androidnative.views.media.ProfilePictureMediaView;
import com.dalrador.androidnative.views.media.StreamView;
import com.dalrador.androidnative.views.media.WebMediaView;

public class MediaFactory {

	/**
	 * Determine the correct media view for the post and create it
	 *
	 * @param context
	 * @param media
	 * @param parentView
	 * @param postId
	 */
	public static void create(Context context, @Nullable PostMedia media, LinearLayout parentView, int postId) {
		// Null media leaves the parent's visibility and children as they were and only writes a
		// log line.
		if (media == null) {
			DLog.e("Resolved media was null, aborting creation in MediaFactory");
			return;
		}

		// Anything that needs to render needs to make the parent visible
		parentView.setVisibility(View.VISIBLE);
		Media type;
		// valueOf needs the exact name of an enum constant, so a string that differs only in case
		// also lands in the catch block and hides the parent again. A null type string makes
		// valueOf throw NullPointerException, which this catch does not handle.
		try {
			type = Media.valueOf(media.getMediaType());
		} catch (IllegalArgumentException e) {
			DLog.e( "Skipping rendering of media type: " + media.getMediaType());
			parentView.setVisibility(View.GONE);
			return;
		}

		// This pixel size is the left and right padding given to the parent or, for posts, to the
		// child view itself.
		final int defaultMargin = context.getResources().getDimensionPixelSize(R.dimen.default_view_margin);

		switch (type) {
			// Both types render as a PostView, so either must be backed by a Post object, or the
			// cast throws ClassCastException. Here the child carries the side padding and the
			// parent's padding is zeroed, which gives the same inset without doubling it.
			case post:
			case share_album:
				Post post = (Post) media;
				PostView postView = new PostView(context);

				RelativeLayout.LayoutParams postParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				postView.setLayoutParams(postParams);
				postView.setPadding(defaultMargin, 0, defaultMargin, 0);

				postView.setIsMedia(true);
				postView.setData(post);
				postView.enableMediaStyle();
				postView.enableClickListener();
				parentView.addView(postView);
				parentView.setPadding(0, 0, 0, 0);
				break;
            // The poll view receives the post id as well as the poll, and the parent is padded
            // like a card.
            case poll:
                Poll poll = (Poll) media;
                PollView pollView = new PollView(context);
                pollView.setPostId(postId);
                pollView.setData(poll, false);
                pollView.enableMediaStyle();
				pollView.enableClickListener();

                parentView.addView(pollView);
                parentView.setPadding(defaultMargin, 0, defaultMargin, 0);
                break;
			case event:
                Event event = (Event) media;
                EventView eventView = new EventView(context);
                eventView.setData(event);
                eventView.enableMediaStyle();
				eventView.enableClickListener();
                parentView.addView(eventView);
                parentView.setPadding( defaultMargin, 0, defaultMargin, 0);
                break;
			// A stream fills the parent's width with no padding on the child or the parent.
			case stream:
				Stream stream = (Stream) media;
				StreamView streamView = new StreamView(context);

				RelativeLayout.LayoutParams streamParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				streamView.setLayoutParams(streamParams);
				streamView.setPadding(0, 0, 0, 0);

				streamView.setData(stream);
				streamView.enableClickListener();
				parentView.addView(streamView);
				parentView.setPadding(0, 0, 0, 0);
				break;
			case web:
                WebMedia webMedia = (WebMedia) media;
                WebMediaView webMediaView = new WebMediaView(context);
                webMediaView.setData(webMedia);
                parentView.addView(webMediaView);
                parentView.setPadding( defaultMargin, 0, defaultMargin, 0);

				break;
			// Exactly one item shows alone, as a video or photo view chosen by its isVideo flag.
			// Two items get the double view, and more than two get AlbumMediaView. A count of
			// zero, or a null first item, adds nothing while the parent stays visible.
			case album:
				AlbumMedia albumRep = (AlbumMedia) media;

				if (albumRep.getContentDataLength() == 1) {
					if (albumRep.getFirstAlbumContent() != null) {
                        AlbumContent singleMediaRep = albumRep.getFirstAlbumContent();
                        if (singleMediaRep.isVideo) {
							VideoMediaView videoMediaView = new VideoMediaView(context);
							videoMediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
							videoMediaView.setData(singleMediaRep);
							parentView.addView(videoMediaView);
                        } else {
							PhotoMediaView photoMediaView = new PhotoMediaView(context);
							photoMediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
							photoMediaView.setData(singleMediaRep);
							parentView.addView(photoMediaView);
                        }
                    }
				} else {
					if (albumRep.getContentDataLength() == 2) {
						AlbumMediaDoubleView albumMediaDoubleView = new AlbumMediaDoubleView(context);
						albumMediaDoubleView.setData(albumRep);
                        albumMediaDoubleView.setPostId(postId);
						albumMediaDoubleView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.WRAP_CONTENT));
						parentView.addView(albumMediaDoubleView);
					} else if (albumRep.getContentDataLength() > 2) {
						AlbumMediaView albumMediaView = new AlbumMediaView(context);
						albumMediaView.setData(albumRep);
                        albumMediaView.setPostId(postId);
						albumMediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
						parentView.addView(albumMediaView);
					}
				}

				// Padding follows the paginator count, not the content length used above. A
				// paginator count of 3 with one loaded item still gets side margins, while a count
				// of 0 or 1 gets none.
				if (albumRep.getPaginatorDataCount() > 1) {
					parentView.setPadding(defaultMargin, 0, defaultMargin, 0);
				} else {
					parentView.setPadding(0, 0, 0, 0);
				}
				break;
			// The file's mimetype decides the view: video files play full width with no padding,
			// and other files show as a padded file card.
			case file:
                DriveFile driveFile = (DriveFile) media;
                if (MimeTypeUtils.isVideo(driveFile.mimetype)) {
                    VideoMediaView videoMediaView = new VideoMediaView(context);
                    videoMediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                    videoMediaView.setData(driveFile);
                    parentView.addView(videoMediaView);
                    parentView.setPadding(0, 0, 0, 0);
                } else {
                    FileMediaView fileMediaView = new FileMediaView(context);
                    fileMediaView.setData(driveFile);
                    parentView.addView(fileMediaView);
                    parentView.setPadding(defaultMargin, 0, defaultMargin, 0);
                }
				break;
			// Photos come in as DriveFile objects, like files, and always render full width.
			case photo:
				DriveFile driveImage = (DriveFile) media;
				PhotoMediaView photoMediaView = new PhotoMediaView(context);
				photoMediaView.setData(driveImage);
				photoMediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
				parentView.addView(photoMediaView);
				parentView.setPadding(0, 0, 0, 0);
				break;
			// Listing is a known type that is still not rendered. The parent is hidden, and since
			// nothing follows the switch, no child is added.
			case listing:
				DLog.e( "Finally skipping rendering of known media type: " + media.getMediaType());
				parentView.setVisibility(View.GONE);
				break;
			case profile_picture:
				ProfilePicture profilePic = (ProfilePicture) media;
				ProfilePictureMediaView profilePictureMediaView = new ProfilePictureMediaView(context);

				profilePictureMediaView.setData(profilePic);

				parentView.addView(profilePictureMediaView);

				parentView.setPadding(0, 0, 0, 0);
				break;
			case profile_cover_photo:
				CoverPhotoMedia coverPhotoMedia = (CoverPhotoMedia) media;

				CoverPhotoMediaView coverPhotoMediaView = new CoverPhotoMediaView(context);
				RelativeLayout.LayoutParams coverPhotoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				coverPhotoMediaView.setLayoutParams(coverPhotoParams);
				coverPhotoMediaView.setData(coverPhotoMedia);

				parentView.addView(coverPhotoMediaView);
				parentView.setPadding(0, 0, 0, 0);
				break;
			// This branch is reached only by enum constants not named above. It logs, reports a
			// warning through RavenUtils and leaves the parent visible but empty.
			default:
				DLog.i("*********************************************************");
				DLog.i("Unhandled media type in media factory: " + media.getMediaType());

				Exception ex = new Exception("Unhandled media type in MediaFactory: " + media.getMediaType());
				RavenUtils.reportWarning(ex, null);
		}
	}
}
