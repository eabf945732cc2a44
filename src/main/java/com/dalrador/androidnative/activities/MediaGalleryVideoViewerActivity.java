package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbumContent;

/**
 * Plays the video provided.
 */
public class MediaGalleryVideoViewerActivity extends BaseDalradorActivity
{
	/**
	 * Key for the media album content object.
	 */
	public static final String KEY_MEDIA_ALBUM_CONTENT = "media_album_content";
	
	/**
	 * Key for the video {@link Uri} object.
	 */
	public static final String KEY_VIDEO_URI = "video_uri";
	
	/**
	 * The media controller attached to the video view.
	 */
	private MediaController mMediaController;
	
	/**
	 * Video view to play video.
	 */
	private VideoView mVideoView;
	
	/**
	 * Data object, received from the intent extras.
	 */
	private MediaAlbumContent mData;
	
	/**
	 * The Uri of the video to play.
	 */
	private Uri mDataUri;
	
	/**
	 * The progress bar shown until the video is prepared.
	 */
	private ProgressBar mLoader;
	
	/**
	 * The playback position saved when the activity pauses.
	 */
	private int mPosition;
	
	/**
	 * Builds an intent used to start the activity.
	 *
	 * @param context   The context of the caller.
	 * @param videoData The media content to play.
	 * @return {@link Intent} used to start the activity.
	 */
	public static Intent newIntent(final Context context, final MediaAlbumContent videoData)
	{
		final Intent intent = new Intent(context, MediaGalleryVideoViewerActivity.class);
		
		intent.putExtra(KEY_MEDIA_ALBUM_CONTENT, videoData);
		
		return intent;
	}
	
	/**
	 * Builds an intent used to start the activity.
	 *
	 * @param context  The context of the caller.
	 * @param videoUri Video uri data received for this activity.
	 * @return {@link Intent} used to start the activity.
	 */
	public static Intent newIntent(final Context context, final Uri videoUri)
	{
		final Intent intent = new Intent(context, MediaGalleryVideoViewerActivity.class);
		
		intent.putExtra(KEY_VIDEO_URI, videoUri);
		
		return intent;
	}
	
	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Make it full screen.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature must be requested before setContentView, or the framework throws.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		setContentView(R.layout.activity_media_gallery_video_viewer);
		
		// A content object takes priority over a bare Uri. If neither extra is present, mDataUri
		// stays null and initViews fails when it reads it.
		if(getIntent().hasExtra(KEY_MEDIA_ALBUM_CONTENT))
		{
			mData = getIntent().getParcelableExtra(KEY_MEDIA_ALBUM_CONTENT);
			mDataUri = mData.getVideoUri();
		}
		
		else if(getIntent().hasExtra(KEY_VIDEO_URI))
		{
			mDataUri = getIntent().getParcelableExtra(KEY_VIDEO_URI);
		}
		
		initViews();
	}
	
	/**
	 * Initialize all the views needed in this activity.
	 */
	private void initViews()
	{
		mVideoView = findViewById(R.id.media_gallery_preview_video_viewer_player);
		final ImageView backButton = findViewById(R.id.media_gallery_preview_video_viewer_back_icon);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				finish();
			}
		});
		mLoader = findViewById(R.id.media_gallery_viewer_activity_loader);
		
		// The loader stays visible until onPrepared fires for this path.
		mVideoView.setVideoPath(mDataUri.toString());
		
		// Create the media controller.
		mMediaController = new MediaController(this);
		
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(final MediaPlayer mediaPlayer)
			{
				mLoader.setVisibility(View.GONE);
			}
		});
		mVideoView.setMediaController(mMediaController);
		mVideoView.start();
	}
	
	@Override
	public void onPause()
	{
		// mVideoView is set in onCreate, so pause needs no null check here, unlike in onResume.
		mPosition = mVideoView.getCurrentPosition();
		mVideoView.pause();
		
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if(mVideoView != null)
		{
			// Check the rotation and adjust the video view size accordingly.
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				mVideoView.setLayoutParams(params);
			}
			
			else
			{
				final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER_HORIZONTAL;
				mVideoView.setLayoutParams(params);
			}
			
			// Playback is only continued when not already running, from the position saved
			// in onPause, so the video is not reopened.
			if(!mVideoView.isPlaying())
			{
				mVideoView.seekTo(mPosition);
				mVideoView.start();
			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if(mVideoView != null)
		{
			// stopPlayback releases the underlying MediaPlayer before the window goes away.
			mVideoView.stopPlayback();
		}
		
		super.onDestroy();
	}
}
