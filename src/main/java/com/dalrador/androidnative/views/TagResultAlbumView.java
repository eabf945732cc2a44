/*
 * Renders one album from tag results as a row and opens that album's detail screen when tapped.
 * Each constructor calls initView, which inflates the layout, binds the children and installs the
 * click handler. setData stores the album in mAlbum and fills the thumbnail, name, description and
 * creation time. Taps before a non-null setData are ignored.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.TimestampUtils;

public class TagResultAlbumView extends FrameLayout {

    /**
     * Set only by setData with a non-null album; the click handler passes this whole object to the
     * detail screen's intent.
     */
    private Album mAlbum;

    private ImageView mThumbnailImage;
    private TextView mTitleText;
    private TextView mDescriptionText;
    private TextView mTimestampText;

    public TagResultAlbumView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TagResultAlbumView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagResultAlbumView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.tag_result_album_view, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlbum != null) {
                    getContext().startActivity(AlbumDetailActivity.newIntent(getContext(), mAlbum));
                }
            }
        });

        mThumbnailImage = (ImageView) findViewById(R.id.tag_result_album_view_image);
        mTitleText = (TextView) findViewById(R.id.tag_result_album_view_title_text);
        mDescriptionText = (TextView) findViewById(R.id.tag_result_album_view_description_text);
        mTimestampText = (TextView) findViewById(R.id.tag_result_album_view_timestamp_text);
    }

    /**
     * Null input is ignored, leaving the previous album and its rendering in place.
     */
    public void setData(@Nullable Album album) {
        if (album != null) {

            mAlbum = album;

            // With no mobile thumbnail, any pending load is cleared and the image is emptied.
            if (mAlbum.thumbnails != null &&
                    mAlbum.thumbnails.mobile != null &&
                    !mAlbum.thumbnails.mobile.isEmpty()) {
                GlideApp.with(getContext())
                        .load(mAlbum.thumbnails.mobile)
                        .into(mThumbnailImage);
            } else {
                GlideApp.with(getContext()).clear(mThumbnailImage);
                mThumbnailImage.setImageDrawable(null);
            }

            // Unlike the description, the name row is never hidden, even when the name is empty.
            mTitleText.setText(mAlbum.name);

            // Null and empty descriptions both collapse the row with GONE, so it takes no space.
            if (mAlbum.description != null && !mAlbum.description.isEmpty()) {
                mDescriptionText.setText(mAlbum.description);
                mDescriptionText.setVisibility(VISIBLE);
            } else {
                mDescriptionText.setVisibility(GONE);
            }

            // Multiplying by 1000L yields a long, so 1,500,000,000 becomes 1,500,000,000,000
            // rather than overflowing int.
            mTimestampText.setText(String.format(getResources().getString(R.string.tag_result_album_timestamp),
                    TimestampUtils.getMonthDayTimeString(getContext(), mAlbum.created * 1000L)));
        }
    }
}
