/*
 * Lists an album's contents under a header row in a RecyclerView. An Album entry becomes a header
 * drawn by the private AlbumDetailHeaderViewHolder. Every other entry becomes a vertical
 * AlbumContentListView. When index 0 holds an Album, each content row also gets that album, plus
 * its own adapter position as its page.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.AlbumContentViewHolder;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.views.AlbumContentListView;
import com.dalrador.androidnative.views.AlbumDetailHeaderView;

import java.util.ArrayList;

public class AlbumContentListRecyclerAdapter
        extends RecyclerView.Adapter<BaseViewHolder> {

    private static int ITEM_TYPE_HEADER = 0;
    private static int ITEM_TYPE_ALBUM_CONTENT = 1;

    private ArrayList<Object> mDataset;

    /**
     * The album argument is not stored; the header comes from the dataset itself.
     */
    public AlbumContentListRecyclerAdapter(@Nullable Album album, ArrayList<Object> dataset){
        mDataset = dataset;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than album content builds a header, so the header is the fallback row.
        if (viewType == ITEM_TYPE_ALBUM_CONTENT){
            AlbumContentListView view = new AlbumContentListView(parent.getContext());
            // Fills the width and wraps the height of its contents.
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            ));
            view.setOrientationMode(LinearLayoutManager.VERTICAL);
            return new AlbumContentViewHolder(view);
        }
        return new AlbumDetailHeaderViewHolder(new AlbumDetailHeaderView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
        // setPage gets the raw adapter position. With a header at index 0, the first content row
        // gets page 1, the next page 2, and so on.
        if (holder instanceof AlbumContentViewHolder){
            ((AlbumContentViewHolder)holder).setPage(position);
            // Only index 0 is checked for the album, so an Album at a later index is never passed
            // to content rows.
            if (mDataset.get(0) instanceof Album){
                ((AlbumContentViewHolder)holder).setAlbum((Album)mDataset.get(0));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataset.get(position) instanceof Album){
            return ITEM_TYPE_HEADER;
        } else {
            return ITEM_TYPE_ALBUM_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    private static class AlbumDetailHeaderViewHolder
            extends BaseViewHolder{

        private AlbumDetailHeaderView mView;

        private AlbumDetailHeaderViewHolder(View itemView) {
            super(itemView);
            mView = (AlbumDetailHeaderView)itemView;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            try {
                mView.setData((Album)data);
            } catch (ClassCastException e){
                RavenUtils.reportError(e, null);
            }
        }
    }
}
