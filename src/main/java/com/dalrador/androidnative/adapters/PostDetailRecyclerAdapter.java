/*
 * Feeds a RecyclerView that shows a post followed by its comments, with optional load-previous and
 * load-next paginator rows and a no-content placeholder. getItemViewType maps each dataset object
 * to an integer type by its runtime class, onCreateViewHolder builds the matching view and holder
 * for that type, and onBindViewHolder hands the object to the holder and then attaches the
 * listener that fits the holder's class. The list is kept by reference, so the caller owns it and
 * must notify the adapter after changing it. Comment rows read index 0 as their parent Post.
 */
package com.dalrador.androidnative.adapters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.PaginatorLoadNextButtonListener;
import com.dalrador.androidnative.interfaces.PaginatorLoadPreviousButtonListener;
import com.dalrador.androidnative.interfaces.PostUpdatedListener;
import com.dalrador.androidnative.models.LoadNextButtonModel;
import com.dalrador.androidnative.models.LoadPreviousButtonModel;
import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.viewholders.CommentViewHolder;
import com.dalrador.androidnative.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.viewholders.PaginatorLoadNextButtonViewHolder;
import com.dalrador.androidnative.viewholders.PaginatorLoadPreviousButtonViewHolder;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.views.ContentCommentView;
import com.dalrador.androidnative.views.LoadNextButtonView;
import com.dalrador.androidnative.views.LoadPreviousButtonView;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.PostView;

import java.util.List;

public class PostDetailRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; they only
     * need to be distinct from each other.
     */
    private static final int ITEM_TYPE_POST = 0;
    private static final int ITEM_TYPE_COMMENT = 1;
    private static final int ITEM_TYPE_NO_CONTENT = 2;
    private static final int ITEM_TYPE_LOAD_PREVIOUS_BUTTON = 4;
    private static final int ITEM_TYPE_LOAD_NEXT_BUTTON = 5;

    /**
     * Mixed list of Post, ContentComment, NoContentModel and paginator button models; when
     * comments are present, index 0 must hold a Post or the cast in onBindViewHolder throws
     * ClassCastException.
     */
    private List<Object> mDataset;

    /**
     * These stay null when the one-argument constructor is used, and onBindViewHolder then skips
     * attaching them.
     */
    private PostUpdatedListener mPostUpdatedListener;
    private PaginatorLoadPreviousButtonListener mPreviousPaginatorListener;
    private PaginatorLoadNextButtonListener mNextPaginatorListener;

    public PostDetailRecyclerAdapter(List<Object> dataset) {
        mDataset = dataset;
    }

    /**
     * Keeps the dataset and the three listeners for later binds.
     */
    public PostDetailRecyclerAdapter(List<Object> dataset,
            PostUpdatedListener postUpdatedListener,
            PaginatorLoadPreviousButtonListener previousPaginatorListener,
            PaginatorLoadNextButtonListener nextPaginatorListener,
            boolean onlyLoadTwoPosts) {

        mDataset = dataset;
        mNextPaginatorListener = nextPaginatorListener;
        mPreviousPaginatorListener = previousPaginatorListener;
        mPostUpdatedListener = postUpdatedListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        // The post row is full width with wrapped height, gets a white background and is switched
        // into detail mode once, at creation, so every recycled post holder keeps those settings.
        if (viewType == ITEM_TYPE_POST) {
            PostView postView = new PostView(parent.getContext());

            postView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            int background = ResourcesCompat.getColor(parent.getContext().getResources(),
                    R.color.white, null);

            postView.setBackgroundColor(background);
            postView.setDetailModeEnabled();
            viewHolder = new PostViewHolder(postView, true);

        } else if (viewType == ITEM_TYPE_NO_CONTENT) {
            // The placeholder uses the comment-specific title and message strings and passes null
            // as the third argument.
            Resources resources = parent.getContext().getResources();

            NoContentView noContentView = new NoContentView(parent.getContext());
            noContentView.setData(resources.getString(R.string.comments_no_content_title),
                    resources.getString(R.string.comments_no_content_message), null);
            viewHolder = new NoContentViewHolder(noContentView);
            
        } else if (viewType == ITEM_TYPE_LOAD_PREVIOUS_BUTTON) {
            LoadPreviousButtonView loadPreviousButtonView
                    = new LoadPreviousButtonView(parent.getContext());
            viewHolder = new PaginatorLoadPreviousButtonViewHolder(loadPreviousButtonView);

        } else if(viewType == ITEM_TYPE_LOAD_NEXT_BUTTON) {
            LoadNextButtonView loadNextButtonView = new LoadNextButtonView(parent.getContext());
            viewHolder = new PaginatorLoadNextButtonViewHolder(loadNextButtonView);

        } else {
            ContentCommentView contentCommentView = new ContentCommentView(parent.getContext());
            viewHolder = new CommentViewHolder(contentCommentView);
        }
        
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Data is set before any listener, for every holder type.
        holder.setData(mDataset.get(position));

        if (holder instanceof PostViewHolder) {
            // Listeners are attached only when non-null; this bind does not clear a listener that
            // an earlier bind left on a recycled holder.
            if (mPostUpdatedListener != null) {
                ((PostViewHolder) holder).setListener(mPostUpdatedListener);
            }
        } else if (holder instanceof CommentViewHolder) {
            // The post the comments belong to is the first item of the dataset
            ((CommentViewHolder) holder).setParentData((Post) mDataset.get(0));
        } else if (holder instanceof PaginatorLoadNextButtonViewHolder) {
            if (mNextPaginatorListener != null) {
                ((PaginatorLoadNextButtonViewHolder) holder).setPaginatorLoadNextButtonListener(
                        mNextPaginatorListener);
            }
        } else if (holder instanceof PaginatorLoadPreviousButtonViewHolder) {
            if (mPreviousPaginatorListener != null) {
                ((PaginatorLoadPreviousButtonViewHolder) holder)
                        .setPaginatorLoadPreviousButtonListener(mPreviousPaginatorListener);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;

        // The checks run in order and the first match wins; an object matching none of them falls
        // through to a comment row. For example, a null entry fails every instanceof test and
        // becomes ITEM_TYPE_COMMENT.
        if (mDataset.get(position) instanceof Post) {
            viewType = ITEM_TYPE_POST;
        } else if (mDataset.get(position) instanceof NoContentModel) {
            viewType = ITEM_TYPE_NO_CONTENT;
        } else if (mDataset.get(position) instanceof ContentComment) {
            viewType = ITEM_TYPE_COMMENT;
        } else if (mDataset.get(position) instanceof LoadPreviousButtonModel) {
            viewType = ITEM_TYPE_LOAD_PREVIOUS_BUTTON;
        } else if (mDataset.get(position) instanceof LoadNextButtonModel) {
            viewType = ITEM_TYPE_LOAD_NEXT_BUTTON;
        } else {
            viewType = ITEM_TYPE_COMMENT;
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // The count follows the live list, so rows added by the caller show up once the adapter is
        // notified.
        return mDataset.size();
    }
}
