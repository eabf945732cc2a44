/*
 * Shows a member's stream as a card built from the album card layout. The header gets a fixed
 * stream title, the thumbnail a Glide-loaded large image, and the description a stream count taken
 * from the membership's statistics. The layout's content options icon is hidden and no handler is
 * attached to it. setData does nothing when the stream is null, and the membership may be null.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

/**
 * No model is stored; each setData call only writes into the views.
 */
public class ProfileStreamView extends FrameLayout {

    /*
     * View Variables
     */
    private TextView mHeaderText;
    private TextView mDescriptionText;
    private ImageView mThumbnailImage;



    /*
     * Constructors
     */
    public ProfileStreamView(@NonNull Context context) {
        super(context);
        initView();
    }

    public ProfileStreamView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProfileStreamView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }



    /*
     * Helpers
     */
    private void initView() {
        //  Inflate view
        inflate(getContext(), R.layout.profile_album_view, this);

        //  Set the view variables
        mHeaderText = (TextView) findViewById(R.id.profile_album_view_header_text);
        mDescriptionText = (TextView) findViewById(R.id.profile_album_view_description_text);
        // These ids belong to the shared album layout, so renaming them there breaks this lookup
        // too.
        mThumbnailImage = (ImageView) findViewById(R.id.profile_album_view_thumbnail);


        //  Hide the content options for the stream view
        ContentOptionsCompoundIcon contentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.profile_album_view_content_options_icon);
        // The icon is hidden here but not kept in a field.
        contentOptions.setVisibility(GONE);
    }




    /*
     * Interface Methods
     */
    public void setData(@Nullable Membership membership, @Nullable Stream stream) {
        if (stream != null) {
            //  Set the header
            mHeaderText.setText(getResources().getString(R.string.profile_stream_view_header));

            //  Load the thumbnail
            if ((stream.thumbnails != null) && (stream.thumbnails.large != null) && (!stream.thumbnails.large.isEmpty())) {
                GlideApp
                        .with(getContext())
                        .load(stream.thumbnails.large)
                        .into(mThumbnailImage);
            }

            //  Set the data description
            if ((membership != null) && (membership.statistics != null) && (membership.statistics.streams != null)) {
                // Runs only when the membership, its statistics and its streams entry are all
                // present; otherwise the description keeps its earlier or layout text. The count
                // also fills the format, so in English a count of 1 picks the singular entry and 4
                // the plural one.
                mDescriptionText.setText(
                        getResources().getQuantityString(
                                R.plurals.profile_stream_view_stream_content_count,
                                membership.statistics.streams.count,
                                membership.statistics.streams.count
                        )
                );
            }
        }
    }

}
