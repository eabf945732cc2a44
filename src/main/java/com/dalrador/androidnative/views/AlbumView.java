/*
 * Renders one album as a tappable vertical row. Tapping the row opens the album detail screen, and
 * tapping the options icon opens a content-options dialog that carries the album as JSON. initView
 * inflates the layout, caches the child views and installs both listeners once. setData later
 * stores the album in mAlbum, and both listeners read that field at click time, so they act on the
 * most recently bound album.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.AlbumContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

public class AlbumView extends LinearLayout {

    /**
     * Holds the album last passed to setData and is read by both click listeners. It is null
     * before the first bind.
     */
    private Album mAlbum;
    private TextView mAlbumItemCountLabel;
    private TextView mAlbumTitleLabel;
    private ImageView mAlbumThumbnail;
    private ContentOptionsCompoundIcon mContentOptions;

    public AlbumView(Context context) {
        super(context);
        initView();
    }

    public AlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public AlbumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.album_view, this);
        // The orientation is set in code after inflating, so the inflated children stack
        // vertically.
        setOrientation(LinearLayout.VERTICAL);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // mAlbum is read when the click happens, not when the listener is created, so a
                // reused row opens the album it currently shows.
                getContext().startActivity(AlbumDetailActivity.newIntent(getContext(), mAlbum));
            }
        });

        mAlbumTitleLabel = (TextView) findViewById(R.id.album_title_text);
        mAlbumThumbnail = (ImageView) findViewById(R.id.album_thumbnail);
        mAlbumItemCountLabel = (TextView) findViewById(R.id.album_count_text);
        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.album_view_content_options);

        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks before setData, or after binding null, do nothing.
                if (mAlbum != null) {

                    HashMap<String, Object> extras = new HashMap<>();
                    // The album is serialized by the app-wide Gson instance and passed under the
                    // key content.
                    extras.put("content", Dalrador.mGson.toJson(mAlbum));

                    // The dialog is shown through an AppCompatActivity's support fragment manager,
                    // which is found from the clicked view's context.
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());
                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment dialog = ContentOptionsDialogFragment.newInstance(ContextContentTypes.album, extras);
                        dialog.show(ft, "dialog");
                    } else {
                        // Without such an activity no dialog appears. The failure is reported
                        // through RavenUtils rather than thrown.
                        Exception exception = new Exception("An error occurred trying to open AlbumView content options dialog");
                        RavenUtils.reportError(exception, null);
                    }
                }
            }
        });
    }

    public void setData(Album album) {
        mAlbum = album;

        if (mAlbum != null) {
            // The options icon shows only when AlbumContentOptionsUtils returns at least one
            // option for this album. Otherwise it is GONE and is never given the album.
            if (AlbumContentOptionsUtils.getContentOptions(mAlbum).size() > 0) {
                mContentOptions.setData(mAlbum);
                mContentOptions.setVisibility(VISIBLE);
            } else {
                mContentOptions.setVisibility(GONE);
            }

            // A missing or empty name hides the title rather than showing a blank line.
            if (mAlbum.name != null && !mAlbum.name.isEmpty()) {
                mAlbumTitleLabel.setText(mAlbum.name);
                mAlbumTitleLabel.setVisibility(VISIBLE);
            } else {
                mAlbumTitleLabel.setVisibility(GONE);
            }

            mAlbumItemCountLabel.setText(getResources().getQuantityString(R.plurals.album_item_count, mAlbum.total, mAlbum.total));

            // The thumbnail loads only when a medium-size thumbnail exists. It loads at high
            // priority, with a grey placeholder while the image arrives.
            if (mAlbum.thumbnails != null && mAlbum.thumbnails.medium != null) {
                GlideApp.with(getContext())
                        .load(mAlbum.thumbnails.medium)
                        .priority(Priority.HIGH)
                        .placeholder(R.color.placeholder_grey)
                        .into(mAlbumThumbnail);
            }
        }
    }
}
