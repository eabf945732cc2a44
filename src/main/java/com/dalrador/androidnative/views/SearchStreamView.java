/*
 * Fills one reusable row from either a Stream or a StreamMarker and keeps whichever it got last,
 * so the single click listener set up at inflation can decide where a tap goes. Each setData
 * clears the other field, so after any non-null call exactly one of them is set. Both setData
 * methods show their thumbnail through loadThumbnail, which starts a low-priority Glide load or
 * clears the image. Marker start times are formatted through a StringBuilder and Formatter pair
 * created once per view and reused.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.RecordedStreamViewerActivity;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.StreamUtils;

import java.util.Formatter;
import java.util.Locale;

/**
 * Search result row for a stream or a stream marker: thumbnail, title, streamer and status. A tap
 * opens the stream's viewer; a marker opens its recorded stream at the marker.
 */
public class SearchStreamView extends FrameLayout {
	private ImageView mThumbnailImage;
	private TextView mTitleText;
	private TextView mSubtitleText;
	private TextView mStatusText;

	@Nullable
	private Stream mStream;
	@Nullable
	private StreamMarker mStreamMarker;

	/**
	 * Created once in initView and shared by every formatTimeAsString call instead of building a
	 * new Formatter each time.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	public SearchStreamView(@NonNull Context context) {
		super(context);
		initView();
	}

	public SearchStreamView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchStreamView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.search_stream_view, this);
		setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		mThumbnailImage = findViewById(R.id.search_stream_view_thumbnail);
		mTitleText = findViewById(R.id.search_stream_view_title_text);
		mSubtitleText = findViewById(R.id.search_stream_view_subtitle_text);
		mStatusText = findViewById(R.id.search_stream_view_status_text);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only one of the two is set, by whichever setData ran last.
				if (mStreamMarker != null) {
					// A marker without its stream has nothing to open, so the tap does nothing.
					if (mStreamMarker.stream != null) {
						getContext().startActivity(RecordedStreamViewerActivity.newIntent(getContext(), mStreamMarker.stream, mStreamMarker));
					}
				} else if (mStream != null) {
					StreamUtils.openStreamViewerActivity(getContext(), mStream);
				}
			}
		});
	}

	/**
	 * A null stream leaves the row unchanged.
	 */
	public void setData(@Nullable Stream stream) {
		if (stream != null) {
			mStream = stream;
			// Dropping the marker makes a later tap open this stream, not a marker from an earlier
			// binding of the row.
			mStreamMarker = null;

			mTitleText.setText(stream.title);
			mSubtitleText.setText(stream.getAuthorDisplayName());
			mSubtitleText.setVisibility(VISIBLE);
			loadThumbnail(stream.getMediumThumbnail());

			// isOnline alone picks the label, live or recorded.
			if (stream.isOnline) {
				mStatusText.setText(getResources().getString(R.string.stream_view_live_status));
			} else {
				mStatusText.setText(getResources().getString(R.string.stream_view_recorded_status));
			}
		}
	}

	/**
	 * A null marker leaves the row unchanged. The marker's stream, when present, names the streamer.
	 */
	public void setData(@Nullable StreamMarker streamMarker) {
		if (streamMarker != null) {
			mStreamMarker = streamMarker;
			mStream = null;

			mTitleText.setText(streamMarker.title);

			if (streamMarker.stream != null) {
				mSubtitleText.setText(streamMarker.stream.getAuthorDisplayName());
				mSubtitleText.setVisibility(VISIBLE);
			} else {
				// Without a stream there is no streamer to name, so the line is hidden rather than
				// left with the previous row's name.
				mSubtitleText.setVisibility(GONE);
			}

			// The marker's own thumbnail wins; a null or empty one falls back to the stream's
			// medium thumbnail, and with neither the image is cleared.
			String thumbnail = streamMarker.thumbnail;
			if ((thumbnail == null || thumbnail.isEmpty()) && streamMarker.stream != null) {
				thumbnail = streamMarker.stream.getMediumThumbnail();
			}
			loadThumbnail(thumbnail);

			// The status resource is a format string that takes the start time as formatted by
			// formatTimeAsString.
			mStatusText.setText(String.format(getResources().getString(R.string.search_stream_view_marker_status),
					formatTimeAsString(streamMarker.startTime)));
		}
	}

	private void loadThumbnail(@Nullable String url) {
		if (url != null && !url.isEmpty()) {
			GlideApp.with(getContext())
					.load(url)
					.priority(Priority.LOW)
					.placeholder(R.color.placeholder_grey)
					.into(mThumbnailImage);
		} else {
			// A recycled row drops the image, or a load still running, of its previous result.
			GlideApp.with(getContext()).clear(mThumbnailImage);
			mThumbnailImage.setImageDrawable(null);
		}
	}

	/**
	 * Seconds as "1:02:05", or "02:05" under an hour, as the marker list shows them.
	 */
	private String formatTimeAsString(int totalSecs) {
		// For 3725 seconds: seconds is 3725 % 60 = 5, minutes is 62 % 60 = 2, hours is 3725 / 3600
		// = 1, giving 1:02:05; for 125 seconds hours is 0 and the result is 02:05.
		int seconds = totalSecs % 60;
		int minutes = (totalSecs / 60) % 60;
		int hours = totalSecs / 3600;

		// Formatter appends to this builder, and its toString returns the whole builder, so
		// without the reset each call would return the text of all earlier calls.
		mFormatBuilder.setLength(0);

		if (hours > 0) {
			// Hours are neither padded nor capped, so 90000 seconds gives 25:00:00.
			return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}
}
