/*
 * Renders one stream marker as a list row with its start time, title, optional description and a
 * content options icon. setData stores the marker and its stream and fills the views. Tapping the
 * row passes the marker's startTime to the selection listener. Tapping the options icon serializes
 * both objects to JSON and opens a ContentOptionsDialogFragment in the hosting AppCompatActivity.
 * One StringBuilder and Formatter pair is created per view and reused for every timestamp.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.OnStreamMarkerSelectedListener;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.StreamMarkerContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class StreamMarkerView extends LinearLayout {

    /**
     * Properties
     */
    private TextView mTimeStampView;
    private TextView mTitleView;
    private TextView mDescriptionView;
    private ContentOptionsCompoundIcon mContentOptions;

    private StreamMarker mStreamMarker;
    private Stream mStream;

    private OnStreamMarkerSelectedListener mItemSelectedListener;

    /**
     * Target buffer for mFormatter, which writes into it using the default locale.
     */
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;

    /**
     * Constructors
     */

    public StreamMarkerView(Context context) {
        super(context);
        initView();
    }

    public StreamMarkerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StreamMarkerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Initialize
     */
    private void initView() {
        inflate(getContext(), R.layout.stream_marker_view, this);

        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mTimeStampView = (TextView)findViewById(R.id.stream_marker_timestamp_view);
        mTitleView = (TextView)findViewById(R.id.stream_marker_title_view);
        mDescriptionView = (TextView)findViewById(R.id.stream_marker_description_view);

        mContentOptions = (ContentOptionsCompoundIcon)findViewById(R.id.stream_marker_content_options);
        mContentOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing before setData. The args map carries the marker under "content" and
                // the stream under "stream", both as JSON built by the shared Gson instance.
                if (mStreamMarker != null) {
                    HashMap<String, Object> args = new HashMap<>();
                    args.put("content", Dalrador.mGson.toJson(mStreamMarker));
                    args.put("stream", Dalrador.mGson.toJson(mStream));

                    // Show options dialog
                    AppCompatActivity parentActivity = ContextUtils.findAppCompatActivity(getContext());
                    // The activity is looked up from this view's context. If none is found, the
                    // dialog cannot be shown and an exception is reported through RavenUtils
                    // instead.
                    if (parentActivity != null) {
                        FragmentTransaction ft = parentActivity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment.newInstance(ContextContentTypes.stream_marker, args).show(ft, "dialog");

                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open Stream markers content options dialog"), null);
                    }
                }
            }
        });

        // Set in code after the super constructor, so this background replaces any background
        // given through XML attributes.
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_dark_row_background_selector, null));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a listener and a marker. The listener receives startTime, which
                // formatTimeAsString treats as whole seconds.
                if (mItemSelectedListener != null && mStreamMarker != null) {
                    mItemSelectedListener.onStreamMarkerSelected(mStreamMarker.startTime);
                }
            }
        });
    }


    /**
     * Data Methods
     */

    public void setData(StreamMarker streamMarker, Stream stream) {
        // streamMarker must be non-null because its fields are read directly. stream is stored as
        // given and passed to StreamMarkerContentOptionsUtils.
        mStreamMarker = streamMarker;
        mStream = stream;

        mTimeStampView.setText(formatTimeAsString(streamMarker.startTime));
        mTitleView.setText(streamMarker.title);

        // A null or empty description hides the view. Setting VISIBLE explicitly undoes a GONE
        // left by an earlier setData call.
        if (mStreamMarker.description != null && !mStreamMarker.description.isEmpty()) {
            mDescriptionView.setText(mStreamMarker.description);
            mDescriptionView.setVisibility(VISIBLE);

        } else {
            mDescriptionView.setVisibility(GONE);
        }

        // Content Options
        if (StreamMarkerContentOptionsUtils.getContentOptions(mStream).size() > 0) {
            mContentOptions.setData(mStreamMarker);
            mContentOptions.setVisibility(VISIBLE);

        } else {
            mContentOptions.setVisibility(GONE);
        }

    }

    /**
     * Selected Callback/Listener
     */

    public void setItemSelectedListener(OnStreamMarkerSelectedListener listener) {
        mItemSelectedListener = listener;
    }


    /**
     * Helpers
     */

    private String formatTimeAsString(int totalSecs) {
        // Splits whole seconds into parts, e.g. 3725 gives 1 h, 2 min, 5 s. Hours are not wrapped
        // at 24, so 90000 gives 25 h.
        int seconds =  totalSecs % 60;
        int minutes = (totalSecs / 60) % 60;
        int hours   =  totalSecs / 3600;

        // Clears the shared buffer; Formatter appends, so without this the result would include
        // earlier timestamps.
        mFormatBuilder.setLength(0);

        // Hours appear only when nonzero: 3725 formats as 1:02:05, while 125 formats as 02:05 with
        // minutes padded to two digits.
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();

        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

}
