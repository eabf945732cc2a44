/*
 * Shows one album as a card: it inflates the album layout and fills a header with the album name,
 * an item count and a large thumbnail loaded through Glide. setData stores the album and pushes it
 * into the views. The content options icon's click handler reads that stored album, serializes it
 * with Gson and opens a ContentOptionsDialogFragment for the album content type. The count uses
 * album.total both to choose the plural string and as its format argument, so in English a total
 * of 1 picks the singular entry and 5 the plural one.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

/**
 * Every constructor routes through initView, so the child views and the click listener exist
 * whichever constructor the framework uses.
 */
public class ProfileAlbumView extends FrameLayout {

    /*
     * Member Variables
     */
    private Album mAlbum;

    /*
     * View Variables
     */
    private TextView mHeaderText;
    private TextView mDescriptionText;
    private ImageView mThumbnailImage;
    /**
     * Its click listener is set once in initView, and setData hands it the current album as well.
     */
    private ContentOptionsCompoundIcon mContentOptions;



    /*
     * Constructors
     */
    public ProfileAlbumView(@NonNull Context context) {
        super(context);
        // Called after super so getContext() is valid when the layout is inflated into this view.
        initView();
    }

    public ProfileAlbumView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ProfileAlbumView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
        mThumbnailImage = (ImageView) findViewById(R.id.profile_album_view_thumbnail);
        // These casts throw if the layout changes the widget type behind any of these ids.
        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.profile_album_view_content_options_icon);

        //  Set the onClick listener for the content options
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAlbum stays null until setData receives an album, so taps before then do
                // nothing.
                if (mAlbum != null) {
                    HashMap<String, Object> data = new HashMap<>();
                    // The album reaches the dialog as a JSON string under the content key, not as
                    // an object.
                    data.put("content", Dalrador.mGson.toJson(mAlbum));

                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
                    // Without an activity there is no fragment manager to show the dialog, so the
                    // failure is reported instead.
                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment fragment = ContentOptionsDialogFragment.newInstance(ContextContentTypes.album, data);
                        fragment.show(ft, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open ProfileAlbumView content options dialog"), null);
                    }



                }
            }
        });



    }




    /*
     * Interface Methods
     */
    public void setData(@Nullable Album album) {
        if (album != null) {
            // Kept so the options click handler serializes the latest album.
            mAlbum = album;

            //  Set the album on the content options
            mContentOptions.setData(album);

            //  Set the header
            mHeaderText.setText(album.name);

            //  Set the description
            mDescriptionText.setText(
                    getResources().getQuantityString(
                            R.plurals.profile_album_view_album_content_count,
                            album.total,
                            album.total
                    )
            );

            //  Load the thumbnail
            if ((album.thumbnails != null) && (album.thumbnails.large != null) && (!album.thumbnails.large.isEmpty())) {
                // With no usable large thumbnail no load is started, and a recycled row's
                // previous image is cleared.
                GlideApp
                        .with(getContext())
                        .load(album.thumbnails.large)
                        .into(mThumbnailImage);
            } else {
                // Clearing cancels any load still running for an earlier album, so that load
                // cannot overwrite the blank image set next.
                GlideApp.with(getContext()).clear(mThumbnailImage);
                mThumbnailImage.setImageDrawable(null);
            }

        }





    }



}
