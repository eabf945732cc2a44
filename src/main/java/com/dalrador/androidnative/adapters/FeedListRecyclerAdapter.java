package com.dalrador.androidnative.adapters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.content.CondensedPost;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.facebook.FacebookPost;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.content.twitter.Tweet;
import com.dalrador.androidnative.viewholders.AnnouncementViewHolder;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.viewholders.CommunityPostViewHolder;
import com.dalrador.androidnative.viewholders.CondensedPostViewHolder;
import com.dalrador.androidnative.viewholders.FacebookPostViewHolder;
import com.dalrador.androidnative.viewholders.FeaturedContentViewHolder;
import com.dalrador.androidnative.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.viewholders.PollViewHolder;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.viewholders.StreamViewHolder;
import com.dalrador.androidnative.viewholders.TweetViewHolder;
import com.dalrador.androidnative.viewholders.WhatYouMissedViewHolder;
import com.dalrador.androidnative.views.AnnouncementView;
import com.dalrador.androidnative.views.CommunityPostView;
import com.dalrador.androidnative.views.CondensedPostView;
import com.dalrador.androidnative.views.FacebookPostView;
import com.dalrador.androidnative.views.FeaturedContentView;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.PollView;
import com.dalrador.androidnative.views.PostView;
import com.dalrador.androidnative.views.TweetView;
import com.dalrador.androidnative.views.WhatYouMissedView;
import com.dalrador.androidnative.views.media.StreamView;

import java.util.ArrayList;

/**
 * Feed adapter mixing the header cards of the first page (live stream, pinned post, announcement,
 * Facebook post, tweet, poll, featured content, what you missed), the feed items (posts, polls and
 * condensed posts) and an empty-feed row in one list of plain Objects. The view type of each row
 * is worked out from the class of its item.
 */
public class FeedListRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * The values only need to be distinct. NO_CONTENT is what getItemViewType falls back to, and
     * onCreateViewHolder builds a no-content row for it and for any value it does not list.
     */
    private static final int ITEM_TYPE_NO_CONTENT = 0;
    private static final int ITEM_TYPE_POST = 1;
    /**
     * A post without an author is the community's own post and gets the community post row.
     */
    private static final int ITEM_TYPE_COMMUNITY_POST = 2;
    private static final int ITEM_TYPE_CONDENSED_POST = 3;
    private static final int ITEM_TYPE_POLL = 4;
    private static final int ITEM_TYPE_ANNOUNCEMENT = 5;
    private static final int ITEM_TYPE_STREAM = 6;
    private static final int ITEM_TYPE_FACEBOOK_POST = 7;
    private static final int ITEM_TYPE_TWEET = 8;
    private static final int ITEM_TYPE_FEATURED_CONTENT = 9;
    private static final int ITEM_TYPE_WHAT_YOU_MISSED = 10;

    /**
     * Held by reference, so the caller must call the notify methods after changing this list.
     */
    private ArrayList<Object> mDataset;

    /**
     * The list is kept, not copied. A null list fails on the first getItemCount.
     */
    public FeedListRecyclerAdapter(ArrayList<Object> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;

        // These branches must match the values getItemViewType returns. A new row type needs a
        // return there and a branch here, or its items get the no-content row.
        if (viewType == ITEM_TYPE_POST) {
            viewHolder = new PostViewHolder(new PostView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_COMMUNITY_POST) {
            viewHolder = new CommunityPostViewHolder(new CommunityPostView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_CONDENSED_POST) {
            viewHolder = new CondensedPostViewHolder(new CondensedPostView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_POLL) {
            viewHolder = new PollViewHolder(new PollView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_ANNOUNCEMENT) {
            viewHolder = new AnnouncementViewHolder(new AnnouncementView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_STREAM) {
            viewHolder = new StreamViewHolder(new StreamView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_FACEBOOK_POST) {
            viewHolder = new FacebookPostViewHolder(new FacebookPostView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_TWEET) {
            viewHolder = new TweetViewHolder(new TweetView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_FEATURED_CONTENT) {
            viewHolder = new FeaturedContentViewHolder(new FeaturedContentView(parent.getContext()));
        } else if (viewType == ITEM_TYPE_WHAT_YOU_MISSED) {
            viewHolder = new WhatYouMissedViewHolder(new WhatYouMissedView(parent.getContext()));
        } else {
            // The fragments add an empty NoContentModel, so the empty-feed row gets its text here,
            // once at creation, and onBindViewHolder has nothing to set for it.
            Resources resources = parent.getContext().getResources();
            NoContentView noContentView = new NoContentView(parent.getContext());
            noContentView.setData(resources.getString(R.string.feed_no_content_title),
                    resources.getString(R.string.feed_no_content_message), null);
            viewHolder = new NoContentViewHolder(noContentView);
        }

        // Code-built rows get no layout params from the RecyclerView, so each is set to fill the
        // width of the list.
        viewHolder.itemView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The item behind a no-content row can be any object getItemViewType did not recognise, so
        // it is never handed to the holder. The row's text was already set when the row was
        // created.
        if (holder instanceof NoContentViewHolder) {
            return;
        }

        // Each holder's setData casts the item to its own model type, which getItemViewType
        // picked from that same item's class.
        holder.setData(mDataset.get(position));
    }

    /**
     * Order matters for the arrays: a Post[] (what you missed) is also a FeaturedContent[], so it
     * is tested first. Anything not recognised, such as a NoContentModel, becomes the no-content
     * row.
     */
    @Override
    public int getItemViewType(int position) {
        // The RecyclerView passes a position below getItemCount, so the list must not change size
        // without a notify call.
        Object item = mDataset.get(position);

        // The author decides between two row types for the same class. A post whose author is set
        // or cleared later needs a notify call so its view type is worked out again.
        if (item instanceof Post) {
            if (((Post) item).author == null) {
                return ITEM_TYPE_COMMUNITY_POST;
            }
            return ITEM_TYPE_POST;
        } else if (item instanceof CondensedPost) {
            return ITEM_TYPE_CONDENSED_POST;
        } else if (item instanceof Poll) {
            return ITEM_TYPE_POLL;
        } else if (item instanceof Announcement) {
            return ITEM_TYPE_ANNOUNCEMENT;
        } else if (item instanceof Stream) {
            return ITEM_TYPE_STREAM;
        } else if (item instanceof FacebookPost) {
            return ITEM_TYPE_FACEBOOK_POST;
        } else if (item instanceof Tweet) {
            return ITEM_TYPE_TWEET;
        } else if (item instanceof Post[]) {
            // Arrays are matched by their runtime array type. A header item must be created as a
            // Post[] to get this row; a FeaturedContent[] that holds posts gets the featured row.
            return ITEM_TYPE_WHAT_YOU_MISSED;
        } else if (item instanceof FeaturedContent[]) {
            return ITEM_TYPE_FEATURED_CONTENT;
        } else {
            // A null item also ends here, since instanceof is false for null.
            return ITEM_TYPE_NO_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
