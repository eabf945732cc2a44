/*
 * Fills the album detail screen's header from an Album. Each constructor inflates the header
 * layout and caches its four text views. setData then writes the name, a pluralized item count,
 * the creation date and an optional description into them. setData must run after construction,
 * and its album must be non-null because it is dereferenced directly.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.content.Album;

public class AlbumDetailHeaderView extends FrameLayout {

    private Album mAlbum;
    private TextView mTitleText;
    private TextView mPhotoCountText;
    private TextView mUpdatedDateText;
    private TextView mDescriptionText;

    public AlbumDetailHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public AlbumDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumDetailHeaderView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.album_detail_header, this);

        mTitleText = (TextView) findViewById(R.id.album_detail_title_text);
        mPhotoCountText = (TextView) findViewById(R.id.album_detail_photo_count_text);
        mUpdatedDateText = (TextView) findViewById(R.id.album_detail_updated_date_text);
        mDescriptionText = (TextView) findViewById(R.id.album_detail_description_text);
    }

    public void setData(Album album) {
        mAlbum = album;

        mTitleText.setText(mAlbum.name);
        // The first total picks the plural form and the second fills the format argument, so a
        // total of 1 and a total of 5 can use different wording.
        mPhotoCountText.setText(getResources().getQuantityString(R.plurals.album_item_count, mAlbum.total, mAlbum.total));
        // created is multiplied by 1000L to turn seconds into milliseconds in long arithmetic. The
        // flags give a date with an abbreviated month and no time.
        mUpdatedDateText.setText(DateUtils.formatDateTime(getContext(), mAlbum.created * 1000L, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH));

        // A null or an empty description both hide the view with GONE, so it takes no space in the
        // header.
        if (mAlbum.description != null && !mAlbum.description.isEmpty()) {
            mDescriptionText.setText(mAlbum.description);
            mDescriptionText.setVisibility(VISIBLE);
        } else {
            mDescriptionText.setVisibility(GONE);
        }
    }
}
