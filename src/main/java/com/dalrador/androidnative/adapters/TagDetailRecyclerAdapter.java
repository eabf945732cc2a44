/*
 * Shows a mixed list of tag results in a RecyclerView, one row per item, with the row chosen by
 * the item's model class. getItemViewType maps each item's runtime class to an integer view type,
 * onCreateViewHolder maps that integer to a matching view and holder, and onBindViewHolder hands
 * the raw item to that holder's setData. These three methods must agree: each class checked in
 * getItemViewType needs a branch in onCreateViewHolder whose holder accepts that model. Items of
 * any other class fall through to a no-content row.
 */
package com.dalrador.androidnative.adapters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.StoreItem;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.content.ContentComment;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.Forum;
import com.dalrador.androidnative.models.content.ForumDiscussion;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.viewholders.AnnouncementViewHolder;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.viewholders.CommentViewHolder;
import com.dalrador.androidnative.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.viewholders.EventViewHolder;
import com.dalrador.androidnative.viewholders.ForumDiscussionViewHolder;
import com.dalrador.androidnative.viewholders.ForumViewHolder;
import com.dalrador.androidnative.viewholders.GroupViewHolder;
import com.dalrador.androidnative.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.viewholders.PollViewHolder;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.viewholders.StoreItemViewHolder;
import com.dalrador.androidnative.viewholders.StreamViewHolder;
import com.dalrador.androidnative.viewholders.TagResultAlbumContentViewHolder;
import com.dalrador.androidnative.viewholders.TagResultAlbumViewHolder;
import com.dalrador.androidnative.views.AnnouncementView;
import com.dalrador.androidnative.views.ContentCommentView;
import com.dalrador.androidnative.views.DirectoryRowView;
import com.dalrador.androidnative.views.EventView;
import com.dalrador.androidnative.views.ForumDiscussionView;
import com.dalrador.androidnative.views.ForumView;
import com.dalrador.androidnative.views.GroupView;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.PollView;
import com.dalrador.androidnative.views.PostView;
import com.dalrador.androidnative.views.StoreItemView;
import com.dalrador.androidnative.views.TagResultAlbumContentView;
import com.dalrador.androidnative.views.TagResultAlbumView;
import com.dalrador.androidnative.views.media.StreamView;

import java.util.ArrayList;
import java.util.List;

public class TagDetailRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View-type codes act as keys for RecyclerView's recycling, so they only need to be distinct;
     * a holder created for one code is reused only for items that report the same code.
     */
    private static final int ITEM_TYPE_POST = 1;
    private static final int ITEM_TYPE_COMMENT = 2;
    private static final int ITEM_TYPE_ANNOUNCEMENT = 3;
    private static final int ITEM_TYPE_EVENT = 4;
    private static final int ITEM_TYPE_POLL = 5;
    private static final int ITEM_TYPE_ALBUM = 6;
    private static final int ITEM_TYPE_ALBUM_CONTENT = 7;
    private static final int ITEM_TYPE_STREAM = 8;
    private static final int ITEM_TYPE_PROFILE = 9;
    private static final int ITEM_TYPE_TOPIC = 10;
    private static final int ITEM_TYPE_DISCUSSION = 11;
    private static final int ITEM_TYPE_LISTING = 12;
    private static final int ITEM_TYPE_NO_CONTENT = 13;
    private static final int ITEM_TYPE_GROUP = 14;


    /**
     * Held by reference, not copied, so the caller's list is the adapter's data; after changing it
     * the caller must notify the adapter, or the count and positions go stale.
     */
    private List<Object> mDataset;

    public TagDetailRecyclerAdapter(ArrayList<Object> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each branch must build the holder whose setData accepts the model that getItemViewType
        // returns this code for. For example, a Membership item yields code 9, which builds a
        // DirectoryRowView inside a DirectoryViewHolder.
        if (viewType == ITEM_TYPE_POST) {
            return new PostViewHolder(
                    new PostView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_ANNOUNCEMENT) {
            return new AnnouncementViewHolder(
                    new AnnouncementView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_POLL) {
            return new PollViewHolder(
                    new PollView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_COMMENT) {
            return new CommentViewHolder(
                    new ContentCommentView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_EVENT) {
            return new EventViewHolder(
                    new EventView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_ALBUM) {
            return new TagResultAlbumViewHolder(
                    new TagResultAlbumView(parent.getContext())
            );
        } else  if (viewType == ITEM_TYPE_ALBUM_CONTENT) {
            return new TagResultAlbumContentViewHolder(
                    new TagResultAlbumContentView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_STREAM) {
            return new StreamViewHolder(
                    new StreamView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_PROFILE) {
            return new DirectoryViewHolder(
                    new DirectoryRowView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_GROUP) {
            return new GroupViewHolder(
                    new GroupView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_TOPIC) {
            return new ForumViewHolder(
                    new ForumView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_DISCUSSION) {
            return new ForumDiscussionViewHolder(
                    new ForumDiscussionView(parent.getContext())
            );
        } else if (viewType == ITEM_TYPE_LISTING) {
            return new StoreItemViewHolder(
                    new StoreItemView(parent.getContext())
            );
        } else {
            // Reached for ITEM_TYPE_NO_CONTENT and for any code not matched above. The title and
            // message are set once here at creation, not at bind, so every reused no-content row
            // shows the same text; the third setData argument is passed as null.
            Resources resources = parent.getContext().getResources();
            NoContentView noContentView = new NoContentView(parent.getContext());
            noContentView.setData(
                    resources.getString(R.string.tag_details_no_content_title),
                    resources.getString(R.string.tag_detail_no_content_message),
                    null);
            return new NoContentViewHolder(noContentView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Passes the item as a plain Object and leaves the cast to the holder, so this relies on
        // getItemViewType having routed this position to a holder of the matching model type.
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The checks run in order and the first match wins, so if one listed model extends
        // another, the earlier check decides its row. A null item matches none of them and gets
        // the no-content type.
        if (mDataset.get(position) instanceof Post) {
            return ITEM_TYPE_POST;
        } else if (mDataset.get(position) instanceof ContentComment) {
            return ITEM_TYPE_COMMENT;
        } else if (mDataset.get(position) instanceof Announcement) {
            return ITEM_TYPE_ANNOUNCEMENT;
        } else if (mDataset.get(position) instanceof Event) {
            return ITEM_TYPE_EVENT;
        } else if (mDataset.get(position) instanceof Poll) {
            return ITEM_TYPE_POLL;
        } else if (mDataset.get(position) instanceof Album){
            return ITEM_TYPE_ALBUM;
        } else if (mDataset.get(position) instanceof AlbumContent) {
            return ITEM_TYPE_ALBUM_CONTENT;
        } else if (mDataset.get(position) instanceof Stream) {
            return ITEM_TYPE_STREAM;
        } else if (mDataset.get(position) instanceof Membership)  {
            return ITEM_TYPE_PROFILE;
        } else if (mDataset.get(position) instanceof Group) {
            return ITEM_TYPE_GROUP;
        } else if (mDataset.get(position) instanceof Forum) {
            return ITEM_TYPE_TOPIC;
        } else if (mDataset.get(position) instanceof ForumDiscussion) {
            return ITEM_TYPE_DISCUSSION;
        } else if(mDataset.get(position) instanceof StoreItem) {
            return ITEM_TYPE_LISTING;
        } else {
            return ITEM_TYPE_NO_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows at all, because the no-content row appears only for an item
        // of an unlisted class.
        return mDataset.size();
    }
}
