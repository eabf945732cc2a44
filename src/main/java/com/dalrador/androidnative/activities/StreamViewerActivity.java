/*
 * Plays a live stream over HLS with ExoPlayer and shows its socket.io chat as an overlay on the
 * video. The activity reads its extras in onCreate, then either calls performSetup directly or
 * first fetches the stream with getStream. A fetched stream that is offline is handed to the
 * recorded-stream viewer instead. performSetup builds the player and views in initViews and, for
 * online streams, opens the chat socket. The first reported video size decides whether the video
 * is landscape, which then drives the chat layout in setupChat and the rotation policy in
 * setOrientationVars. Socket events arrive off the main thread and are posted back to it before
 * they touch views. onPause stops the player and drops the socket, and onResume reconnects and
 * re-prepares the kept mMediaSource.
 */
package com.dalrador.androidnative.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.StreamViewerChatMessagesListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.SocketMessageTypes;
import com.dalrador.androidnative.enums.StatActionTypes;
import com.dalrador.androidnative.enums.StatContentTypes;
import com.dalrador.androidnative.interfaces.StreamViewerInfoBottomSheetEventListener;
import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.sockets.SocketChatMessage;
import com.dalrador.androidnative.models.sockets.SocketChatMessageResponse;
import com.dalrador.androidnative.models.sockets.SocketStreamError;
import com.dalrador.androidnative.models.sockets.SocketViewersChangedMessage;
import com.dalrador.androidnative.models.sockets.StreamSocketPostConnectData;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.util.StatUtils;
import com.dalrador.androidnative.views.CustomSimpleExoPlayerView;
import com.dalrador.androidnative.views.StreamViewerChatLogView;
import com.dalrador.androidnative.views.StreamViewerInfoBottomSheet;
import com.dalrador.androidnative.views.StreamViewersListView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.EngineIOException;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamViewerActivity extends BaseDalradorActivity {

	/**
	 * Intent extra keys. A full stream uses KEY_STREAM, while the id-only entry point uses the
	 * other three keys.
	 */
	private final static String KEY_STREAM = "stream";
	private final static String KEY_STREAM_ID = "stream_id";
	private final static String KEY_GROUP_ID = "group_id";
	private final static String KEY_IS_COMMUNITY = "is_community";

	private Stream mStream;
	/**
	 * Id of the stream. It comes from the parsed Stream or from KEY_STREAM_ID, and is used for the
	 * stat call and for the fetch URL in getStream.
	 */
	private int mStreamId;
	/**
	 * The value -1 means the stream has no group. getStream then falls back to the community or
	 * plain stream endpoint.
	 */
	private int mGroupId = -1;
	private boolean mIsCommunity = false;
	private Socket mSocket;
	private long mLatestTimestamp = 0L;
	/**
	 * When true, incoming messages do not auto-scroll the chat. It starts true, becomes true on
	 * any upward scroll, and is cleared only when a downward or zero scroll shows the last item.
	 */
	private boolean mUserScrolledChat = true;
	private boolean mNewMessagesBelowScrollPosition = false;

	private StreamViewerInfoBottomSheet mInfoBottomSheet;
	private ImageView mLiveIcon;
	private LinearLayout mLiveIconContainer;
	private ImageView mExoBackButton;
	private FrameLayout mStreamOverlay;
	private LinearLayout mStreamInnerOverlay;
	private SimpleExoPlayer mPlayer;
	private CustomSimpleExoPlayerView mCustomSimpleExoPlayerView;
	private RecyclerView mRecyclerView;
	private RecyclerView.Adapter mAdapter;
	private LinearLayoutManager mRecyclerViewManager;
	/**
	 * Holds both NoContentModel spacers and SocketChatMessage items, so it is typed as Object.
	 */
	private ArrayList<Object> mDataset;
	private StreamViewersListView mViewerListBottomSheet;
	private StreamViewerChatLogView mChatLogBottomSheet;

	private FrameLayout mExoPlayerContainer;

	private EditText mChatEditText;
	private FrameLayout mChatCreateView;
	private ImageView mChatCreateSendIcon;
	private FrameLayout mRecyclerViewContainer;
	private ImageView mChatOptionsIcon;

	/**
	 * Both flags are set once, from the first onVideoSizeChanged callback. mVideoSizeDetermined
	 * stops later size changes from redoing the chat layout.
	 */
	private boolean mIsVideoLandscape = false;
	private boolean mVideoSizeDetermined = false;

	/**
	 * When the chat list grows past MAX_CHAT_LOG_SIZE, CHAT_LOG_CHUNK_SIZE of the oldest items are
	 * dropped.
	 */
	private final static int MAX_CHAT_LOG_SIZE = 500;
	private final static int CHAT_LOG_CHUNK_SIZE = 25;
	/**
	 * Time in milliseconds that a message batch stays on the overlay when the video is portrait.
	 */
	private final static int PORTRAIT_CHAT_VISIBLITY_DURATION = 10000;
	private final static int RECYCLER_CACHE_SIZE = 30;

	/**
	 * Kept as a field so that onResume and the behind-live-window error handler can call prepare
	 * again with the same source.
	 */
	private HlsMediaSource mMediaSource;

	/**
	 * Sends the whole Stream as a Gson JSON string, which lets onCreate skip the network fetch.
	 */
	public static Intent newIntent(Context packageContext, Stream stream) {
		Intent intent = new Intent(packageContext, StreamViewerActivity.class);
		intent.putExtra(KEY_STREAM, Dalrador.mGson.toJson(stream));
		return intent;
	}

	/**
	 * Sends only ids. onCreate then finds mStream null and loads it through getStream.
	 */
	public static Intent newIntent(Context packageContext, int streamId, int groupId, boolean isCommunity) {
		Intent intent = new Intent(packageContext, StreamViewerActivity.class);
		intent.putExtra(KEY_STREAM_ID, streamId);
		intent.putExtra(KEY_GROUP_ID, groupId);
		intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stream_viewer);

		// The activity starts locked to portrait. setOrientationVars unlocks rotation only after
		// the video turns out to be landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Values from a serialized Stream are read first, and any of the three id extras present
		// afterwards override them. A stream with no author is treated as a community stream.
		if(getIntent().hasExtra(KEY_STREAM)) {
			mStream = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_STREAM), Stream.class);
			mStreamId = mStream.id;
			if(mStream.group != null)
				mGroupId = mStream.group.id;
			if(mStream.author == null)
				mIsCommunity = true;
		}
		if(getIntent().hasExtra(KEY_STREAM_ID)) {
			// A missing id extra defaults to -1, and a missing community extra defaults to true,
			// although each is read only when hasExtra is true.
			mStreamId = getIntent().getIntExtra(KEY_STREAM_ID, -1);
		}
		if(getIntent().hasExtra(KEY_GROUP_ID)) {
			mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
		}
		if(getIntent().hasExtra(KEY_IS_COMMUNITY)) {
			mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, true);
		}

		// The dataset and adapter are created here, before any setup path runs, because the socket
		// handlers and setupChat add items to them.
		mDataset = new ArrayList<>();
		mAdapter = new StreamViewerChatMessagesListRecyclerAdapter(mDataset);

		// Without a Stream, setup is deferred until getStream succeeds. On failure the activity
		// finishes before any setup runs.
		if(mStream == null)
			getStream();
		else
			performSetup();

		StatUtils.trackStat(this, StatContentTypes.STREAM, StatActionTypes.OPEN, mStreamId, mGroupId);
	}

	private void initViews() {
		mRecyclerViewContainer = findViewById(R.id.chat_messages_recycler_layout_container);

		// The same bandwidth meter feeds both the adaptive track selector and the data source
		// factory, so measured throughput steers the choice of HLS variant.
		DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
		TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

		// Create the player
		mPlayer = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
		mPlayer.setPlayWhenReady(true);

		String userAgent = Util.getUserAgent(this, getResources().getString(R.string.app_name));

		String hlsUrl;
		// A live URL takes precedence over a recorded one. If neither exists, the activity shows a
		// toast and finishes without building any other views.
		if(mStream.getLiveHlsUrl() != null) {
			hlsUrl = mStream.getLiveHlsUrl();
		} else {
			hlsUrl = mStream.getRecordedHlsUrl();
		}

		if(hlsUrl == null) {
			DLog.e("Could not find a valid HLS Url for the stream. Verify one exists and try again.");
			Toast.makeText(this, R.string.error_stream_viewer_hls_not_available, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		Uri mUri = Uri.parse(hlsUrl);

		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, bandwidthMeter);

		// The arguments give a minimum loadable retry count of 3, with no event handler and no
		// listener.
		mMediaSource = new HlsMediaSource(mUri, dataSourceFactory,3, null, null);

		// Because setPlayWhenReady(true) was set earlier, playback starts as soon as this prepare
		// has buffered enough.
		mPlayer.prepare(mMediaSource);

		mRecyclerView = findViewById(R.id.chat_messages_recycler_view);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerViewManager = new LinearLayoutManager(this);
		mRecyclerViewManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(mRecyclerViewManager);
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setItemViewCacheSize(RECYCLER_CACHE_SIZE);
		mRecyclerView.setItemAnimator(null);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Any upward scroll marks the chat as scrolled by the user. This pauses
				// auto-scroll in renderChatMessage.
				if(dy < 0) {
					mUserScrolledChat = true;
					return;
				}

				int visibleItemCount = mRecyclerView.getChildCount();
				int totalItemCount = mRecyclerView.getLayoutManager().getItemCount();
				int firstVisibleItemPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();

				// Auto-scroll resumes once the first visible index plus the visible count reaches
				// the item total. For example, items 20 to 24 visible out of 25 gives 20 + 5 = 25,
				// so the flag is cleared.
				if(mUserScrolledChat && (firstVisibleItemPosition + visibleItemCount >= totalItemCount)) {
					mUserScrolledChat = false;
				}
			}
		});
		// Chat is shown only for live streams.
		if(mStream != null && mStream.isOnline)
			mRecyclerView.setVisibility(View.VISIBLE);

		mExoBackButton = findViewById(R.id.exo_back_button);
		mExoBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mStreamOverlay = findViewById(R.id.stream_overlay);
		mStreamOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Handles a landscape video shown in portrait, where the chat sits below the
				// player. Only the inner overlay fades, so the chat stays visible.
				if(mIsVideoLandscape && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					// A tap on a fully opaque overlay fades it out. Any other alpha, including a
					// tap in the middle of a fade, fades it back in.
					if(mStreamInnerOverlay.getAlpha() == 1f) {
						// The info sheet is collapsed before hiding so that it does not stay open
						// over a hidden overlay.
						BottomSheetBehavior.from(mInfoBottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
						mStreamInnerOverlay.animate().setDuration(250).alpha(0f).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// The back button and live badge are set to GONE only after the
								// fade-out completes, so they stay visible while it animates.
								mLiveIconContainer.setVisibility(View.GONE);
								mExoBackButton.setVisibility(View.GONE);
							}
						});
					} else {
						mStreamInnerOverlay.animate().setDuration(250).alpha(1f).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								mExoBackButton.setVisibility(View.VISIBLE);
								if(mStream.isOnline)
									mLiveIconContainer.setVisibility(View.VISIBLE);
							}
						});
					}
				} else {
					// In every other case the whole overlay fades, and the chat list is hidden
					// along with it.
					if(mStreamOverlay.getAlpha() == 1f) {
						BottomSheetBehavior.from(mInfoBottomSheet).setState(BottomSheetBehavior.STATE_COLLAPSED);
						mStreamOverlay.animate().setDuration(250).alpha(0f).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mRecyclerView.setVisibility(View.GONE);
								mLiveIconContainer.setVisibility(View.GONE);
								mExoBackButton.setVisibility(View.GONE);
							}
						});
					} else {
						// On fade-in, the chat is restored only for a live stream in portrait
						// orientation, which matches the rule in onConfigurationChanged.
						mStreamOverlay.animate().setDuration(250).alpha(1f).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationStart(Animator animation) {
								mStreamInnerOverlay.setVisibility(View.VISIBLE);
								mExoBackButton.setVisibility(View.VISIBLE);
								if(mStream.isOnline) {
									mLiveIconContainer.setVisibility(View.VISIBLE);
									if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
										mRecyclerView.setVisibility(View.VISIBLE);
								}
							}
						});
					}
				}
			}
		});
		mStreamInnerOverlay = findViewById(R.id.stream_inner_overlay);

		mInfoBottomSheet = findViewById(R.id.stream_viewer_info_bottom_sheet);
		mInfoBottomSheet.setData(mStream);
		// The viewer-count and chat-log buttons each expand their own bottom sheet. The viewer
		// list also gets onViewOpened.
		mInfoBottomSheet.addEventListener(new StreamViewerInfoBottomSheetEventListener() {
			@Override
			public void onViewerCountClicked() {
				BottomSheetBehavior.from(mViewerListBottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
				mViewerListBottomSheet.onViewOpened();
			}

			@Override
			public void onChatLogButtonClicked() {
				BottomSheetBehavior.from(mChatLogBottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});
		// If the stream is not online, update the view to allow for the recorded stream.
		if(mStream != null && !mStream.isOnline)
			mInfoBottomSheet.updateViewForRecordedStream();

		mViewerListBottomSheet = findViewById(R.id.stream_viewer_viewer_list_bottom_sheet);
		mViewerListBottomSheet.setData(mStream);

		mChatLogBottomSheet = findViewById(R.id.stream_viewer_chat_log_bottom_sheet);

		mPlayer.setVideoDebugListener(new SimpleVideoRendererEventListener() {
			@Override
			public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
				// Only the first size report is acted on. For example, 1920x1080 marks the video
				// as landscape, and 720x1280 marks it as portrait.
				if(!mVideoSizeDetermined) {
					mVideoSizeDetermined = true;
					mIsVideoLandscape = width > height;
					// The chat layout must be set before the orientation is unlocked, because
					// setupChat reads mIsVideoLandscape to pick its layout.
					setupChat();
					setOrientationVars();
				}
			}

			@Override
			public void onRenderedFirstFrame(Surface surface) {
			}
		});

		mPlayer.addListener(new ExoPlayer.EventListener() {
			@Override
			public void onTimelineChanged(Timeline timeline, Object manifest) {

			}

			@Override
			public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

			}

			@Override
			public void onLoadingChanged(boolean isLoading) {

			}

			@Override
			public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

			}

			@Override
			public void onRepeatModeChanged(int repeatMode) {

			}

			@Override
			public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

			}

			@Override
			public void onPlayerError(ExoPlaybackException error) {
				// If playback falls behind the live window, preparing the same source again
				// resumes near the live edge. All other errors are left to the player.
				if(error.type == ExoPlaybackException.TYPE_SOURCE &&
						error.getSourceException() instanceof BehindLiveWindowException ) {
					mPlayer.prepare(mMediaSource);
				}
			}

			@Override
			public void onPositionDiscontinuity(int reason) {

			}

			@Override
			public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

			}

			@Override
			public void onSeekProcessed() {

			}
		});

		mCustomSimpleExoPlayerView = findViewById(R.id.stream_viewer_simple_exo_player_view);
		mCustomSimpleExoPlayerView.setPlayer(mPlayer);

		// Portrait fits the video to the width. onConfigurationChanged switches a landscape video
		// to fixed height when the device is rotated.
		mCustomSimpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
		mExoPlayerContainer = findViewById(R.id.stream_viewer_exo_player_container);

		mChatEditText = findViewById(R.id.stream_viewer_chat_edit_text);
		mChatEditText.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The send icon is tinted white while there is text, and dimmed when the field is
				// empty.
				if(s.length() > 0) {
					mChatCreateSendIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.primary_white), PorterDuff.Mode.SRC_IN));
				} else {
					mChatCreateSendIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.disabled_white), PorterDuff.Mode.SRC_IN));
				}
			}
		});
		mChatEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Sends on the IME action id configured in resources, or on IME_NULL, which comes
				// from an enter key.
				if(actionId == getResources().getInteger(R.integer.stream_chat_create_ime) || actionId == EditorInfo.IME_NULL) {
					validateAndSendChatMessage();
					return true;
				}
				return false;
			}
		});

		mChatCreateSendIcon = findViewById(R.id.stream_viewer_chat_send_icon);
		mChatCreateSendIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.disabled_white), PorterDuff.Mode.SRC_IN));
		mChatCreateSendIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validateAndSendChatMessage();
			}
		});
		mChatCreateView = findViewById(R.id.stream_viewer_chat_create_view);

		mChatOptionsIcon = findViewById(R.id.stream_viewer_chat_content_options);
		mChatOptionsIcon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.disabled_white), PorterDuff.Mode.SRC_IN));
		mChatOptionsIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mInfoBottomSheet != null)
					BottomSheetBehavior.from(mInfoBottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
			}
		});

		// Check if the stream has chat enabled or not. Hide/show views accordingly.
		if(!mStream.isChatEnabled) {
			Log.d(TAG, "initViews: chat is disabled, disabling chat views");
			mChatEditText.setVisibility(View.GONE);
			mChatCreateSendIcon.setVisibility(View.GONE);
		} else {
			Log.d(TAG, "initViews: chat is enabled, enabling chat views");
			mChatEditText.setVisibility(View.VISIBLE);
			mChatCreateSendIcon.setVisibility(View.VISIBLE);
		}

		mLiveIconContainer = findViewById(R.id.stream_viewer_live_icon_container);
		mLiveIcon = findViewById(R.id.stream_viewer_live_light_icon);
		// The pulsing live badge is shown only for online streams.
		if(mStream != null && mStream.isOnline) {
			mLiveIconContainer.setVisibility(View.VISIBLE);
			Animation anim_infinite = AnimationUtils.loadAnimation(this, R.anim.recording_icon_pulse);
			mLiveIcon.startAnimation(anim_infinite);
		}
	}

	private void validateAndSendChatMessage() {
		// A message is sent only when its trimmed text is non-empty and the socket is connected.
		// Otherwise the input is left as it is.
		if(mChatEditText.getText().toString().trim().length() > 0 && mSocket != null && mSocket.connected()) {
			try {
				// The trimmed text goes out as {"text": ...} under the same "new message" event
				// that the socket handler listens on.
				mSocket.emit(
						"new message",
						new JSONObject().put("text", mChatEditText.getText().toString().trim())
				);
				mChatEditText.setText("");
				// Make sure the overlay stays visible after sending.
				mStreamOverlay.setVisibility(View.VISIBLE);
				// The overlay may be mid-fade or hidden, so its alpha is reset directly as well as
				// its visibility.
				mStreamOverlay.setAlpha(1f);
				mRecyclerView.setVisibility(View.VISIBLE);
				mLiveIconContainer.setVisibility(View.VISIBLE);
				mExoBackButton.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Loads the stream details when only the stream ID is known.
	private void getStream() {
		// The endpoint is chosen in priority order: group, then community, then plain. For
		// example, group 7 with stream 12 uses the group endpoint even when mIsCommunity is true.
		Request.get(
				this,
				(mGroupId != -1) ? Endpoints.getGroupStream(mGroupId, mStreamId) :
						(mIsCommunity) ? Endpoints.getCommunityStream(mStreamId) :
								Endpoints.getStream(mStreamId),
				null,
				new CustomHttpResponseHandler() {
					@Override
					protected void onSuccess(int statusCode, Headers headers, String responseBody) {
						// The fetched stream is checked for liveness. Offline streams go to the
						// recorded viewer and never call performSetup here.
						mStream = Dalrador.mGson.fromJson(responseBody, Stream.class);
						//noinspection ConstantConditions
						if(mStream.isOnline)
							performSetup();
						else
							launchRecordedStreamViewer();
					}

					@Override
					protected void onFailure(int statusCode, Headers headers, String responseBody) {
						// Failures show a toast and report the server body as an extra.
						// onFailureCompletion then closes the activity.
						DLog.e("onFailure for getStreamDetails");
						DLog.e(responseBody);
						Toast.makeText(StreamViewerActivity.this, R.string.error_get_stream, Toast.LENGTH_SHORT).show();
						HashMap<String, String> extras = new HashMap<>();
						extras.put("server_error", responseBody);
						RavenUtils.reportError(new Exception("There was an error loading the stream details"), extras);
					}

					@Override
					protected void onFailureCompletion() {
						finish();
					}
				});
	}

	/**
	 * initViews creates mPlayer and the views, and setupSocket then runs for live streams, so the
	 * player exists before chat can arrive.
	 */
	private void performSetup() {
		initViews();

		//noinspection ConstantConditions
		if(mStream != null && mStream.isOnline)
			setupSocket();
	}

	private void setupChat() {
		// Runs from the first video size callback. Offline streams only disable the input and hide
		// the chat list.
		if(mStream.isOnline) {
			if(mIsVideoLandscape) {
				// For a landscape video, the chat fills the space between the player and the input
				// row, and the player is pinned to the top.
				RelativeLayout.LayoutParams chatMessagesContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				chatMessagesContainerParams.addRule(RelativeLayout.ABOVE, mChatCreateView.getId());
				chatMessagesContainerParams.addRule(RelativeLayout.BELOW, mCustomSimpleExoPlayerView.getId());
				mRecyclerViewContainer.setLayoutParams(chatMessagesContainerParams);
				FrameLayout.LayoutParams chatParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				mRecyclerView.setLayoutParams(chatParams);
				mRecyclerView.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.white, null));
				// A NoContentModel spacer is inserted at index 0. renderChatMessage removes it
				// when the first messages arrive.
				mDataset.add(new NoContentModel());
				mAdapter.notifyDataSetChanged();

				mInfoBottomSheet.hideChatLogButton();

				RelativeLayout.LayoutParams playerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				playerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				mCustomSimpleExoPlayerView.setLayoutParams(playerParams);
			} else {
				((StreamViewerChatMessagesListRecyclerAdapter)mAdapter).setUseLightText(true);

				DisplayMetrics displaymetrics = new DisplayMetrics();
				WindowManager wm = ((WindowManager) getSystemService(WINDOW_SERVICE));
				if(wm != null) {
					Display display = wm.getDefaultDisplay();
					display.getMetrics(displaymetrics);

					RelativeLayout.LayoutParams recyclerViewParams = ((RelativeLayout.LayoutParams)mRecyclerViewContainer.getLayoutParams());
					//noinspection ConstantConditions
					recyclerViewParams.height = (int)(displaymetrics.heightPixels * .4);
					mRecyclerViewContainer.setLayoutParams(recyclerViewParams);
				}
			}

			// Users who cannot create chat in this group see a one-line hint and a disabled input.
			if(!PermissionUtils.canCreateStreamChat(mStream.group)) {
				mChatEditText.setHint(getResources().getString(R.string.hint_stream_chat_no_permission));
				mChatEditText.setMaxLines(1);
				mChatEditText.setEllipsize(TextUtils.TruncateAt.END);
				disableCreateChatView();
			}
		} else {
			disableCreateChatView();
			mRecyclerView.setVisibility(View.GONE);
		}
	}

	private void disableCreateChatView() {
		mChatEditText.setEnabled(false);
		mChatEditText.setClickable(false);
		mChatEditText.setFocusable(false);

		TypedValue outValue = new TypedValue();
		// The disabled alpha is a float stored as a dimen resource, read with resolveRefs set to
		// true and applied to both the input and the send icon.
		getResources().getValue(R.dimen.disabled_white, outValue, true);
		float alpha = outValue.getFloat();
		mChatEditText.setAlpha(alpha);
		mChatCreateSendIcon.setAlpha(alpha);
	}

	private void setOrientationVars() {
		if(mIsVideoLandscape) {
			// Only landscape videos unlock sensor rotation. Portrait videos stay locked to
			// portrait, as set in onCreate.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			mRecyclerView.setFadingEdgeLength(0);
			mRecyclerView.setPadding(0, 0, 0, 0);
		}
	}

	private void setupSocket() {
		try {
			IO.Options options = new IO.Options();
			// The connection is restricted to the websocket transport.
			options.transports = new String[]{"websocket"};
			mSocket = IO.socket(Endpoints.getStreamChat, options);
			mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					// After connecting, the client identifies itself by emitting "post connect"
					// with the session id and stream key.
					StreamSocketPostConnectData data = new StreamSocketPostConnectData(Dalrador.getSessionId(), mStream.key);
					try {
						mSocket.emit("post connect", new JSONObject(Dalrador.mGson.toJson(data)));
					} catch (JSONException e) {
						DLog.e("Exception trying to emit POST_CONNECT");
					}
				}
			}).on("post connect", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
				}
			}).on("new message", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					// Socket callbacks run off the main thread, so a parsed message is posted to
					// the RecyclerView before it is rendered. A batch is rendered only if it is
					// non-empty and its first item has a message.
					if(args != null && args.length > 0) {
						try {
							final SocketChatMessageResponse message = Dalrador.mGson.fromJson(args[0].toString(), SocketChatMessageResponse.class);
							if(message != null && message.data != null && message.data.length > 0 && message.data[0].message != null) {
								mRecyclerView.post(new Runnable() {
									@Override
									public void run() {
										renderChatMessage(message);
									}
								});
							}
						} catch(Exception e) {
							// Parse failures are logged and reported with the raw payload. The
							// message is dropped.
							e.printStackTrace();
							DLog.e("There was an error parsing the message");
							HashMap<String, String> extras = new HashMap<>();
							extras.put("message_string", args[0].toString());
							RavenUtils.reportError(new Exception("An error occurred parsing a socket message"), extras);
						}
					}
				}
			}).on("update viewers", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					if(args != null && args.length > 0) {
						try {
							final SocketViewersChangedMessage message = Dalrador.mGson.fromJson(args[0].toString(), SocketViewersChangedMessage.class);
							// The viewer count is applied on the main looper, and only when the
							// current count object is present.
							if(message != null && message.viewers != null && message.viewers.current != null) {
								//noinspection ConstantConditions
								new Handler(getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if(mInfoBottomSheet != null)
											mInfoBottomSheet.updateViewerCount(message.viewers.current.count);
									}
								});
							}
						} catch(Exception e) {
							e.printStackTrace();
							HashMap<String, String> extras = new HashMap<>();
							extras.put("message_string", args[0].toString());
							RavenUtils.reportError(new Exception("An error occurred parsing a socket viewer changed message"), extras);
						}
					}
				}
			}).on("stream error", new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					DLog.e("STREAM_ERROR event.");
					if(args != null && args.length > 0) {
						try {
							final SocketStreamError error = Dalrador.mGson.fromJson(args[0].toString(), SocketStreamError.class);
							if(error != null && error.error != null) {
								DLog.i("Received stream error with code: " + error.error.code);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					DLog.e("Event Disconnect");
					// Disconnect and connect-error arguments are only logged, including the code
					// of any EngineIOException.
					for(Object arg : args) {
						DLog.e(arg.toString());
						if(arg instanceof EngineIOException)
							DLog.e("Status code: " + ((EngineIOException) arg).code);
					}
				}
			}).on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
				@Override
				public void call(Object... args) {
					DLog.e("socket event connect error");
					for(Object arg : args) {
						DLog.e(arg.toString());
						if(arg instanceof EngineIOException)
							DLog.e("Status code: " + ((EngineIOException) arg).code);
					}
				}
			});
			mSocket.connect();
		} catch(URISyntaxException e) {
			// IO.socket throws URISyntaxException for a malformed chat endpoint. In that case
			// mSocket stays null and chat stays off.
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Only a landscape video changes layout on rotation. It fills the height in landscape with
		// the chat hidden, and fills the width in portrait with the chat shown for live streams.
		if(mIsVideoLandscape) {
			if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mCustomSimpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT);
				mRecyclerView.setVisibility(View.GONE);
			} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				mCustomSimpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
				//noinspection ConstantConditions
				if(mStream != null && mStream.isOnline)
					mRecyclerView.setVisibility(View.VISIBLE);
			}
		}

		// The input row is hidden in landscape orientation for every video.
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mChatCreateView.setVisibility(View.GONE);
		} else {
			mChatCreateView.setVisibility(View.VISIBLE);
		}

		// After any rotation both overlay layers are reset to fully visible, which undoes any
		// earlier fade.
		mStreamInnerOverlay.setVisibility(View.VISIBLE);
		mStreamOverlay.setVisibility(View.VISIBLE);
		mExoBackButton.setVisibility(View.VISIBLE);
		if(mStream.isOnline)
			mLiveIconContainer.setVisibility(View.VISIBLE);
		mStreamOverlay.setAlpha(1f);
		mStreamInnerOverlay.setAlpha(1f);
	}

	private void renderChatMessage(SocketChatMessageResponse chatMessage) {
		if(chatMessage.data != null) {
			// For the spacer item
			if(chatMessage.data.length > 0 && mDataset.size() > 0 && mDataset.get(0) instanceof NoContentModel)
				mDataset.remove(0);
			Collections.addAll(mDataset, chatMessage.data);
			mAdapter.notifyDataSetChanged();

			for(SocketChatMessage message : chatMessage.data) {
				// The first TERMINATE message in a batch shows the alert and stops playback. The
				// break keeps this from running twice for one batch.
				if(message.message != null && message.message.type.equals(SocketMessageTypes.TERMINATE.toString())) {
					showStreamTerminatedAlert();
					forceStopVideoPlayback();
					break;
				}
			}
			// Every message also goes to the chat-log sheet, which keeps its own list, separate
			// from the trimmed and expiring overlay list.
			for(SocketChatMessage message : chatMessage.data) {
				mChatLogBottomSheet.addChatMessage(message);
			}

			// Trimming runs when the size exceeds 500 and removes 25 items from the front. For
			// example, 501 items become 476.
			if(mDataset.size() > MAX_CHAT_LOG_SIZE) {
				for(int i = 0; i < CHAT_LOG_CHUNK_SIZE; i++) {
					mDataset.remove(0);
					mAdapter.notifyItemRemoved(0);
				}
			}

			if(!mUserScrolledChat) {
				// The list scrolls to the newest item only while the user has not scrolled up.
				mRecyclerView.smoothScrollToPosition(mDataset.size() - 1);
			}

			// In portrait, chat messages are only shown for a limited time.
			if(!mIsVideoLandscape) {
				// In portrait, this batch is removed after 10 seconds. The captured array lets
				// remove(Object) find these same instances, and items already trimmed are simply
				// not found.
				final SocketChatMessage[] tempData = chatMessage.data;
				mRecyclerView.postDelayed(new Runnable() {
					@Override
					public void run() {
						for(SocketChatMessage message : tempData) {
							mDataset.remove(message);
						}
						mAdapter.notifyDataSetChanged();
					}
				}, PORTRAIT_CHAT_VISIBLITY_DURATION);

			}
		}
	}

	private void showStreamTerminatedAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
				.setTitle(R.string.stream_terminated_alert_title)
				.setMessage(R.string.stream_terminated_alert_message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	private void forceStopVideoPlayback() {
		// The player is stopped and released, and its view is hidden, so no frame stays on screen
		// after termination.
		mPlayer.stop();
		mPlayer.release();
		mCustomSimpleExoPlayerView.setVisibility(View.GONE);
	}

	private void launchRecordedStreamViewer() {
		// finish follows startActivity so the live viewer is not left on the back stack.
		startActivity(RecordedStreamViewerActivity.newIntent(this, mStream));
		finish();
	}

	@Override
	public void onPause() {
		if(mPlayer != null) {
			// stop returns the player to idle, which is why onResume prepares the source again.
			mPlayer.stop();
		}

		// The chat socket is dropped while the activity is paused.
		if(mSocket != null && mSocket.connected())
			mSocket.disconnect();

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// An existing socket that is not connected is reconnected. Otherwise, for a live stream,
		// setupSocket builds a new one.
		if(mSocket != null && !mSocket.connected())
			mSocket.connect();
		else if(mStream != null && mStream.isOnline)
			setupSocket();
		// mMediaSource is set only after mPlayer is created in initViews. A stream that is still
		// loading therefore skips this step.
		if(mMediaSource != null) {
			mPlayer.prepare(mMediaSource);
		}
	}

	@Override
	protected void onDestroy() {
		if(mPlayer != null)
			mPlayer.release();
		mMediaSource = null;
		super.onDestroy();
	}

	/**
	 * Gives empty bodies for the video callbacks, so the anonymous listener in initViews needs to
	 * override only onVideoSizeChanged and onRenderedFirstFrame.
	 */
	private abstract class SimpleVideoRendererEventListener implements VideoRendererEventListener {
		@Override
		public void onVideoEnabled(DecoderCounters counters) {

		}

		@Override
		public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

		}

		@Override
		public void onVideoInputFormatChanged(Format format) {

		}

		@Override
		public void onDroppedFrames(int count, long elapsedMs) {

		}

		@Override
		public void onVideoDisabled(DecoderCounters counters) {

		}
	}

	private void simulateGetData() {
	}
}
