/*
 * Shows a profile's albums and streams in one list: entries that are Album get album rows, and
 * every other entry is treated as a Stream. Each holder keeps what its click handler needs, so a
 * tap opens either the album detail screen for that album or the stream screen for the adapter's
 * membership. A bind must set the holder's data as well as the view's data, because onClick reads
 * the holder field and not the view.
 */
package com.dalrador.androidnative.adapters;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.activities.AlbumDetailActivity;
import com.dalrador.androidnative.activities.MembershipStreamsActivity;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.views.ProfileAlbumView;
import com.dalrador.androidnative.views.ProfileStreamView;

import java.util.List;

public class ProfileAlbumsRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_TYPE_ALBUM = 0;
    private static final int ITEM_TYPE_STREAM = 1;

    /**
     * One membership shared by every stream row; it is drawn in each stream view and its id is
     * used when a stream row is tapped.
     */
    private Membership mMembership;
    /**
     * Any entry that is not an Album must be a Stream, because onBindViewHolder casts it to
     * Stream.
     */
    private List<Object> mDataset;

    public ProfileAlbumsRecyclerAdapter(Membership membership, List<Object> dataset) {
        mMembership = membership;
        mDataset = dataset;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == ITEM_TYPE_ALBUM) {
            ProfileAlbumView profileAlbumView = new ProfileAlbumView(parent.getContext());
            viewHolder = new ProfileAlbumViewHolder(profileAlbumView);
        } else {
            ProfileStreamView profileStreamView = new ProfileStreamView(parent.getContext());
            viewHolder = new ProfileStreamViewHolder(profileStreamView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The type is worked out again from the position, and it matches the holder's type because
        // RecyclerView only binds a holder to a position of the same view type.
        int viewType = getItemViewType(position);

        if (viewType == ITEM_TYPE_ALBUM) {
            Album album = (Album) mDataset.get(position);
            ProfileAlbumViewHolder albumViewHolder = (ProfileAlbumViewHolder) holder;
            // The holder keeps the album for onClick and the view draws it; both calls are needed
            // on every bind so a recycled row opens the album it now shows.
            albumViewHolder.setData(album);
            albumViewHolder.mProfileAlbumView.setData(album);
        } else if (viewType == ITEM_TYPE_STREAM) {
            Stream stream = (Stream) mDataset.get(position);
            ProfileStreamViewHolder streamViewHolder = (ProfileStreamViewHolder) holder;
            // Only the membership is kept on the holder, so tapping any stream row opens the same
            // membership stream screen, whichever stream was tapped.
            streamViewHolder.setData(mMembership);
            streamViewHolder.mProfileStreamView.setData(mMembership, stream);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Everything that is not an Album maps to the stream type, including null, which then
        // fails the Stream cast's later use.
        if (mDataset.get(position) instanceof Album) {
            return ITEM_TYPE_ALBUM;
        } else {
            return ITEM_TYPE_STREAM;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Inner holder for album rows that opens the album detail screen when its view is tapped.
     */
    public class ProfileAlbumViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        private Album mAlbum;
        public ProfileAlbumView mProfileAlbumView;

        public ProfileAlbumViewHolder(View itemView) {
            super(itemView);
            mProfileAlbumView = (ProfileAlbumView) itemView;
            // The listener is registered once at construction; the album it opens is read from
            // mAlbum at click time, so it follows the latest bind.
            mProfileAlbumView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = AlbumDetailActivity.newIntent(v.getContext(),
                    mAlbum);
            v.getContext().startActivity(intent);
        }

        public void setData(Album album) {
            mAlbum = album;
        }
    }

    /**
     * Inner holder for stream rows that opens the membership's stream screen when its view is
     * tapped.
     */
    public class ProfileStreamViewHolder
            extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public ProfileStreamView mProfileStreamView;
        private Membership mMembership;

        public ProfileStreamViewHolder(View itemView) {
            super(itemView);
            mProfileStreamView = (ProfileStreamView) itemView;
            mProfileStreamView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // setData must have run with a non-null membership before a tap, or reading id throws
            // NullPointerException.
            Intent intent = MembershipStreamsActivity.newIntent(v.getContext(),
                    mMembership.id);
            v.getContext().startActivity(intent);
        }

        public void setData(Membership membership) {
            mMembership = membership;
        }
    }
}
