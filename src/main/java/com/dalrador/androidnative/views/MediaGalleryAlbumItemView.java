/*
 * One cell of a media gallery grid: it loads a thumbnail from a content URI through Glide, marks
 * videos with an icon, and shows a numbered badge when the item is selected. Each constructor
 * inflates the layout and finds the children through initView. setData then redraws the cell from
 * the given MediaAlbumContent, and null input is ignored.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.MimeTypeUtils;

public class MediaGalleryAlbumItemView extends LinearLayout {

    private ImageView mThumbnail;
    private ImageView mVideoIcon;
    private FrameLayout mSelectedIndicator;
    private TextView mSelectedIndicatorText;

    public MediaGalleryAlbumItemView(Context context){
        super(context);
        initView();
    }

    public MediaGalleryAlbumItemView(Context context, AttributeSet attrs){
        super(context, attrs);
        initView();
    }

    public MediaGalleryAlbumItemView(Context context, AttributeSet attrs,
                                     int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        inflate(getContext(), R.layout.media_gallery_album_item_view, this);
        setOrientation(LinearLayout.VERTICAL);

        mThumbnail = findViewById(R.id.media_gallery_album_thumbnail);
        mVideoIcon = findViewById(R.id.media_gallery_album_video_icon);
        mSelectedIndicator = findViewById(R.id.media_gallery_album_selected_indicator);
        mSelectedIndicatorText = findViewById(R.id.media_gallery_album_selected_indicator_text);
    }

    public void setData(MediaAlbumContent data){
        if(data != null){
            //TODO - cropping? Fit center?
            if(data.getContentUri() != null){
                GlideApp.with(getContext())
                        .load(data.getContentUri())
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade(200))
                        .into(mThumbnail);
            }

            // The video icon depends only on the mime type, through MimeTypeUtils.isVideo.
            if(MimeTypeUtils.isVideo(data.mimeType)){
                mVideoIcon.setVisibility(VISIBLE);
            }else{
                mVideoIcon.setVisibility(GONE);
            }

            // The badge text is set in both branches, so a hidden badge already carries the index
            // and only its visibility follows isSelected. The index is shown as is; for example, 3
            // shows as "3".
            if(data.isSelected){
                mSelectedIndicatorText.setText(String.valueOf(data.selectionIndex));
                mSelectedIndicator.setVisibility(VISIBLE);
            }else{
                mSelectedIndicatorText.setText(String.valueOf(data.selectionIndex));
                mSelectedIndicator.setVisibility(GONE);
            }
        }

    }
}
