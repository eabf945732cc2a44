/*
 * Renders a stream card with a cropped thumbnail, title, author, timestamp, a live or recorded
 * status line, and a content-options icon. initView looks up every child view and wires the
 * options click. setData then binds the Stream to those views and decides which pieces to hide.
 * The options click serializes the current stream to JSON and shows ContentOptionsDialogFragment
 * on the hosting AppCompatActivity, reporting an error when the context has no such activity.
 * Opening the stream viewer on a card tap is opt-in through enableClickListener.
 */
package com.dalrador.androidnative.views.media;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.StreamUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.util.contentoptions.StreamContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

public class StreamView extends RelativeLayout {

    // Data Controllers
    private Stream mStream;

    // Layout Components
    private ImageView mThumbnailImage;

    private TextView mTitleLabel;
    private TextView mAuthorDisplayNameLabel;
    private TextView mTimestampLabel;

    /**
     * Receives the stream in setData and is hidden when StreamContentOptionsUtils returns no
     * options for it.
     */
    private ContentOptionsCompoundIcon mContentOptions;

    /**
     * Visible only for online streams, whereas mLiveStatusText is always filled with either the
     * live string or the recorded string.
     */
    private View mLiveIndicatorIcon;
    private TextView mLiveStatusText;



    public StreamView(Context context) {
        super(context);
        this.initView();
    }

    public StreamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public StreamView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.stream_view_large, this);

        setBackgroundColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));

        // Layout Components
        mThumbnailImage = findViewById(R.id.stream_view_thumbnail);
        mTitleLabel = findViewById(R.id.stream_view_title);
        mAuthorDisplayNameLabel = findViewById(R.id.stream_view_author_display_name);
        mTimestampLabel = findViewById(R.id.stream_view_timestamp);
        mContentOptions = findViewById(R.id.stream_view_content_options);
        mLiveIndicatorIcon = findViewById(R.id.stream_view_live_indicator);
        mLiveStatusText = findViewById(R.id.stream_view_live_text);

        // Runs after the lookups because the listener is attached to mContentOptions.
        initViewListeners();
    }

    private void initViewListeners() {
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the first non-null setData do nothing.
                if (mStream != null) {
                    HashMap<String, Object> dialogContentMap = new HashMap<>();
                    // The dialog gets a JSON string of the stream taken at click time, under the
                    // "content" key, rather than the Stream object itself.
                    dialogContentMap.put("content", Dalrador.mGson.toJson(mStream));

                    // Get AppCompatActivity from Context
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());

                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

                        ContentOptionsDialogFragment contentOptionsDialog =
                                ContentOptionsDialogFragment.newInstance(ContextContentTypes.stream, dialogContentMap);

                        // DialogFragment.show adds the fragment and commits the transaction, so ft
                        // is not committed here.
                        contentOptionsDialog.show(ft, "dialog");
                    }
                    else {
                        // Without an AppCompatActivity there is no support fragment manager to
                        // host the dialog, so the tap only reports the error.
                        RavenUtils.reportError(
                                new Exception("An error occurred trying to open StreamView content options dialog"),
                                null);
                    }
                }
            }
        });
    }

    /**
     * A null stream is ignored and leaves the previously bound content in place.
     */
    public void setData(Stream stream) {
        if (stream != null) {
            mStream = stream;

            mContentOptions.setData(mStream);
            // Visibility follows the option list computed for the same stream that was just passed
            // to mContentOptions.
            if (StreamContentOptionsUtils.getContentOptions(mStream).size() > 0) {
                mContentOptions.setVisibility(VISIBLE);
            }
            else {
                mContentOptions.setVisibility(GONE);
            }

            // Without a cropped thumbnail no request is made, and the thumbnail view is left as it
            // was.
            if (mStream.getLargeCroppedThumbnail() != null) {
                GlideApp
                        .with(getContext())
                        .load(mStream.getLargeCroppedThumbnail())
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .into(mThumbnailImage);
            }

            if (mStream.title != null) {
                mTitleLabel.setText(mStream.title);
            }
            else {
                mTitleLabel.setVisibility(GONE);
            }

            if (mStream.getAuthorDisplayName() != null) {
                mAuthorDisplayNameLabel.setText(mStream.getAuthorDisplayName());
            }
            else {
                mAuthorDisplayNameLabel.setVisibility(GONE);
            }

            if (mStream.getTimestamp() != null) {
                mTimestampLabel.setText(TimestampUtils.getMonthDayTimeString(getContext(), mStream.getTimestamp()));
            }
            else {
                mTimestampLabel.setVisibility(GONE);
            }

            // isOnline decides whether the live indicator is shown and which of the two status
            // strings is set. The status text itself stays visible in both cases.
            if (mStream.isOnline) {
                mLiveIndicatorIcon.setVisibility(VISIBLE);
                mLiveStatusText.setText(getResources().getString(R.string.stream_view_live_status));
            }
            else {
                mLiveIndicatorIcon.setVisibility(GONE);
                mLiveStatusText.setText(getResources().getString(R.string.stream_view_recorded_status));
            }
        }
    }

    /**
     * The listener reads mStream at tap time, so it always opens whichever stream is currently
     * bound. Calling this again replaces the previous listener.
     */
    public void enableClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StreamUtils.openStreamViewerActivity(getContext(), mStream);
            }
        });
    }
}
