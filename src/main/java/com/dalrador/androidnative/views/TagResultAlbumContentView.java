/*
 * Renders one album item, a photo or a video, from tag results as a row and opens that item's
 * detail screen when tapped. Each constructor calls initView, which inflates the layout, binds the
 * child views and installs the click handler. setData keeps the item in mAlbumContent and fills
 * the thumbnail, the bold title, the description and the timestamp. The click handler later reads
 * mAlbumContent, so a tap before any non-null setData, or on an item without an album, does
 * nothing.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumContentDetailActivity;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.TimestampUtils;

public class TagResultAlbumContentView extends FrameLayout {

    /**
     * Holds the last non-null item passed to setData and is null until then; the click handler
     * reads all of its data from here.
     */
    private AlbumContent mAlbumContent;

    private ImageView mThumbnailImage;
    private TextView mTitleText;
    private TextView mDescriptionText;
    private TextView mTimestampText;

    public TagResultAlbumContentView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TagResultAlbumContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagResultAlbumContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.tag_result_album_content_view, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAlbumContent != null && mAlbumContent.album != null) {

                    // -1 stands for "no group" when the item has none; otherwise the group's id is
                    // passed on.
                    int groupId = -1;
                    if (mAlbumContent.group != null) {
                        groupId = mAlbumContent.group.id;
                    }
                    // The detail screen is told this is a business network item exactly when the
                    // item has no author.
                    boolean businessNetwork = mAlbumContent.author == null;

                    getContext().startActivity(AlbumContentDetailActivity.newIntent(
                            getContext(), mAlbumContent.id, mAlbumContent.album.id, groupId, businessNetwork));
                }
            }
        });

        mThumbnailImage = (ImageView) findViewById(R.id.tag_result_album_content_view_image);
        mTitleText = (TextView) findViewById(R.id.tag_result_album_content_view_title_text);
        mDescriptionText = (TextView) findViewById(R.id.tag_result_album_content_view_description_text);
        mTimestampText = (TextView) findViewById(R.id.tag_result_album_content_view_timestamp_text);
    }

    /**
     * A null argument changes nothing, so the view keeps showing whatever was set before.
     */
    public void setData(@Nullable AlbumContent albumContent) {
        if (albumContent != null) {

            mAlbumContent = albumContent;

            // With no mobile thumbnail, any pending load is cleared and the image is emptied.
            if (mAlbumContent.thumbnails != null &&
                    mAlbumContent.thumbnails.mobile != null &&
                    !mAlbumContent.thumbnails.mobile.isEmpty()) {
                GlideApp.with(getContext())
                        .load(mAlbumContent.thumbnails.mobile)
                        .into(mThumbnailImage);
            } else {
                GlideApp.with(getContext()).clear(mThumbnailImage);
                mThumbnailImage.setImageDrawable(null);
            }

            // Without an album the title row is hidden, and the click handler will not open
            // anything either.
            if (mAlbumContent.album != null) {

                String contentType;
                if (mAlbumContent.isPhoto) {
                    contentType = getResources().getString(R.string.tag_result_album_content_title_photo);
                } else {
                    contentType = getResources().getString(R.string.tag_result_album_content_title_video);
                }

                // The localized title template receives the type word first and the album name
                // second.
                String nameFormat = String.format(getResources().getString(R.string.tag_result_album_content_title),
                        contentType, mAlbumContent.album.name);
                Spannable sb = new SpannableString(nameFormat);
                // Each span bolds the first occurrence of its text in the formatted title; if the
                // title read "Photo in Trip", the type span would cover 0 to 5 and the name span 9
                // to 13.
                sb.setSpan(new StyleSpan(Typeface.BOLD), nameFormat.indexOf(contentType), nameFormat.indexOf(contentType) + contentType.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new StyleSpan(Typeface.BOLD), nameFormat.indexOf(mAlbumContent.album.name), nameFormat.indexOf(mAlbumContent.album.name) + mAlbumContent.album.name.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The text is stored as spannable so the two bold spans are kept.
                mTitleText.setText(sb, TextView.BufferType.SPANNABLE);
                mTitleText.setVisibility(VISIBLE);
            } else {
                mTitleText.setVisibility(GONE);
            }

            if (mAlbumContent.description != null && !mAlbumContent.description.isEmpty()) {
                mDescriptionText.setText(mAlbumContent.description);
                mDescriptionText.setVisibility(VISIBLE);
            } else {
                mDescriptionText.setVisibility(GONE);
            }

            // The 1000L literal makes the product a long, so an int value such as 1,500,000,000
            // becomes 1,500,000,000,000 without overflowing.
            mTimestampText.setText(String.format(getResources().getString(R.string.tag_result_album_timestamp),
                    TimestampUtils.getMonthDayTimeString(getContext(), mAlbumContent.created * 1000L)));
        }
    }
}
