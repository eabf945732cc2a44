/*
 * Shows an album item's comment list in a RecyclerView that mixes comment rows with "load
 * previous" and "load next" paginator buttons. Each entry's row kind is chosen from its runtime
 * class. getItemViewType maps the class to a type code, and onCreateViewHolder builds the matching
 * view for that code. onBindViewHolder then hands the entry to the holder and attaches either a
 * paginator listener or the parent album data. The list is held by reference, so callers that
 * change it must notify the adapter.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.interfaces.PaginatorLoadNextButtonListener;
import com.dalrador.androidnative.interfaces.PaginatorLoadPreviousButtonListener;
import com.dalrador.androidnative.models.LoadNextButtonModel;
import com.dalrador.androidnative.models.LoadPreviousButtonModel;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.viewholders.CommentViewHolder;
import com.dalrador.androidnative.viewholders.PaginatorLoadNextButtonViewHolder;
import com.dalrador.androidnative.viewholders.PaginatorLoadPreviousButtonViewHolder;
import com.dalrador.androidnative.views.ContentCommentView;
import com.dalrador.androidnative.views.LoadNextButtonView;
import com.dalrador.androidnative.views.LoadPreviousButtonView;

import java.util.ArrayList;

public class AlbumContentCommentListRecyclerAdapter
        extends RecyclerView.Adapter<BaseViewHolder>{

    /**
     * Type codes go out from getItemViewType and come back into onCreateViewHolder; they only need
     * to differ from each other.
     */
    private static final int ITEM_TYPE_COMMENT = 1;
    private static final int ITEM_TYPE_LOAD_PREVIOUS = 2;
    private static final int ITEM_TYPE_LOAD_NEXT = 3;

    /**
     * Holds ContentComment, LoadPreviousButtonModel and LoadNextButtonModel entries; an entry of
     * any other class is drawn as a comment row.
     */
    private ArrayList<Object> mDataset;
    /**
     * Stays null until setParentData is called, and is read only when a comment row is bound.
     */
    private Album mAlbum;
    private AlbumContent mAlbumContent;

    /**
     * Both listeners stay null when the one-argument constructor is used, so button rows are then
     * bound without a click listener.
     */
    private PaginatorLoadNextButtonListener mNextPaginatorListener;
    private PaginatorLoadPreviousButtonListener mPreviousPaginatorListener;

    public AlbumContentCommentListRecyclerAdapter(ArrayList<Object> dataset){
        mDataset = dataset;
    }

    public AlbumContentCommentListRecyclerAdapter(ArrayList<Object> dataset,
                                                  PaginatorLoadPreviousButtonListener previousPaginatorListener,
                                                  PaginatorLoadNextButtonListener nextButtonListener){
        mDataset = dataset;
        mNextPaginatorListener = nextButtonListener;
        mPreviousPaginatorListener = previousPaginatorListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Unknown codes fall through to a comment row, so this method never returns null.
        if (viewType == ITEM_TYPE_COMMENT){
            return new CommentViewHolder(new ContentCommentView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_LOAD_PREVIOUS) {
            return new PaginatorLoadPreviousButtonViewHolder(new LoadPreviousButtonView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_LOAD_NEXT) {
            return new PaginatorLoadNextButtonViewHolder(new LoadNextButtonView(parent.getContext()));
        }


        return new CommentViewHolder(new ContentCommentView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        int itemType = getItemViewType(position);

        // The entry is set first, whatever the holder kind, before the branch below adds the
        // listener or parent data.
        holder.setData(mDataset.get(position));

        if (holder instanceof PaginatorLoadPreviousButtonViewHolder){
            if (mPreviousPaginatorListener != null){
                ((PaginatorLoadPreviousButtonViewHolder)holder)
                        .setPaginatorLoadPreviousButtonListener(mPreviousPaginatorListener);
            }
        } else if (holder instanceof PaginatorLoadNextButtonViewHolder){
            if (mNextPaginatorListener != null){
                ((PaginatorLoadNextButtonViewHolder)holder)
                        .setPaginatorLoadNextButtonListener(mNextPaginatorListener);
            }
        } else if (holder instanceof CommentViewHolder){
            // Parent data is passed only when both values are set. Rows bound before setParentData
            // get none until they are bound again.
            if (mAlbum != null && mAlbumContent != null){
                ((CommentViewHolder)holder).setParentData(mAlbum, mAlbumContent);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that matches none of the three checks defaults to a comment, matching the
        // fallback in onCreateViewHolder.
        if (mDataset.get(position) instanceof ContentComment){
            return ITEM_TYPE_COMMENT;
        } else if (mDataset.get(position) instanceof LoadPreviousButtonModel){
            return ITEM_TYPE_LOAD_PREVIOUS;
        } else if (mDataset.get(position) instanceof LoadNextButtonModel){
            return ITEM_TYPE_LOAD_NEXT;
        }
        return ITEM_TYPE_COMMENT;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Takes effect on the next bind, not on comment rows already on screen.
     */
    public void setParentData(Album album, AlbumContent albumContent){
        mAlbum = album;
        mAlbumContent = albumContent;
    }
}
