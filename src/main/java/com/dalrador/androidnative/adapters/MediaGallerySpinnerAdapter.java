/*
 * Binds a list of MediaAlbum entries to a spinner, with one look for the closed spinner and
 * another for the open list. The closed spinner is a single title row: getView reuses a recycled
 * title view when given one, otherwise inflates the title layout, and in both cases sets the album
 * name and tints a trailing drop-down arrow. Each open drop-down entry goes through getCustomView,
 * which inflates a fresh row with a thumbnail, the album name and its item count, and asks Glide
 * to load the album cover when a cover path is present. Both paths read albums by position from
 * the list given to the constructor.
 */
package com.dalrador.androidnative.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbum;
import com.dalrador.androidnative.request.GlideApp;

import java.util.List;

public class MediaGallerySpinnerAdapter extends ArrayAdapter<MediaAlbum> {
    /**
     * The same list reference handed to the ArrayAdapter constructor, kept so rows can read albums
     * by position.
     */
    private List<MediaAlbum> mDataset;
    private Context context;

    public MediaGallerySpinnerAdapter(Context context, int textViewResourceId, List<MediaAlbum> objects) {
        super(context, textViewResourceId, objects);

        mDataset = objects;

        this.context = context;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Drop-down rows use a separate, richer layout from the closed spinner, so this delegates
        // to getCustomView rather than to getView.
        return getCustomView(position, convertView, parent);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View mView;

        // A recycled view already came from the title layout, so only its text and arrow need
        // setting again.
        if (convertView != null) {
            mView = convertView;

            TextView titleTextView = (TextView) mView.findViewById(R.id.media_gallery_spinner_title_text);
            titleTextView.setText(mDataset.get(position).getDisplayName(getContext()));

            addDrawableToTextView(titleTextView);
        } else {
            // No view to reuse, so the title layout is inflated against the parent without being
            // attached to it.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.media_gallery_spinner_title, parent, false);

            TextView titleTextView = (TextView) mView.findViewById(R.id.media_gallery_spinner_title_text);
            titleTextView.setText(mDataset.get(position).getDisplayName(getContext()));

            addDrawableToTextView(titleTextView);
        }

        return mView;
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored and a new row is inflated on each call, so a previous album's
        // thumbnail or text never carries over into this row.
        View mView = inflater.inflate(R.layout.media_gallery_spinner_dropdown, parent, false);

        ImageView thumbnailImageView = (ImageView) mView.findViewById(R.id.media_gallery_spinner_thumbnail);
        TextView titleTextView = (TextView) mView.findViewById(R.id.media_gallery_spinner_item_title);
        TextView subtitleTextView = (TextView) mView.findViewById(R.id.media_gallery_spinner_item_details);
        MediaAlbum mediaAlbum = mDataset.get(position);

        titleTextView.setText(mediaAlbum.getDisplayName(getContext()));

        // The count is cast to int both to pick the plural form and as the format argument; under
        // English plural rules a count of 1 selects the "one" form and 12 the "other" form, with
        // 12 filled in.
        String photoCountText = getContext().getResources().getQuantityString(R.plurals.media_gallery_album_item_count, (int) mediaAlbum.getCount(), (int) mediaAlbum.getCount());

        subtitleTextView.setText(photoCountText);

        // Albums whose cover path is null or empty keep the layout's default thumbnail and make no
        // Glide request.
        if (mediaAlbum.getCoverPath() != null && !mediaAlbum.getCoverPath().isEmpty()) {
            // Crops the cover to fill the thumbnail, shows a grey placeholder colour while
            // loading, and asks Glide to run this load ahead of normal-priority ones.
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .placeholder(R.color.placeholder_grey)
                    .priority(Priority.HIGH);

            // Once decoded, the cover cross-fades in over 200 ms in place of the placeholder.
            GlideApp
                    .with(getContext())
                    .load(mediaAlbum.getCoverPath())
                    .apply(requestOptions)
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .into(thumbnailImageView);
        }

        return mView;
    }

    private void addDrawableToTextView(TextView textView) {
        // Loads the drop-down arrow for the current theme and sets it as the end (right) drawable,
        // clearing the other three positions.
        Drawable img = ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ic_arrow_drop_down_black_24dp, getContext().getTheme());
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);

        // Left and top were just set to null, so the first non-null compound drawable is the
        // arrow; it alone is tinted with the primary colour, and SRC_ATOP keeps the icon's shape.
        if (textView.getCompoundDrawables().length > 0) {
            for (Drawable drawable : textView.getCompoundDrawables()) {
                if (drawable != null) {
                    int color = ResourcesCompat.getColor(getContext().getResources(), R.color.colorPrimary, getContext().getTheme());
                    drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
                    break;
                }
            }
        }
    }
}
