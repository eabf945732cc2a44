package com.dalrador.androidnative.adapters;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.viewholders.AnnouncementViewHolder;
import com.dalrador.androidnative.viewholders.NoContentViewHolder;
import com.dalrador.androidnative.viewholders.PollViewHolder;
import com.dalrador.androidnative.viewholders.PostViewHolder;
import com.dalrador.androidnative.views.AnnouncementView;
import com.dalrador.androidnative.views.GroupDetailHeaderView;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.PollView;
import com.dalrador.androidnative.views.PostView;

import java.util.List;

/**
 * Feed adapter mixing a header row, posts, polls, announcements and an empty-feed row in one list
 * of plain Objects. The view type of each row is worked out from the class of its item.
 */
public class GroupDetailRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	// Used in View creation as well as determining how to populate view items
	private static final int ITEM_TYPE_HEADER = 0; // Header for Group Detail
	private static final int ITEM_TYPE_POST = 1; // Post for Group Detail Feed.
	private static final int ITEM_TYPE_POLL = 2; // Poll for Group Detail Feed.
	private static final int ITEM_TYPE_NO_CONTENT = 3; // Empty view for Group Detail Feed
	private static final int ITEM_TYPE_ANNOUNCEMENT = 4; //Announcement entry.

	// The dataset backing this adapters View objects.
	private List<Object> mDataset;

	/**
	 * Requires that we pass in our dataset during construction.
	 * @param dataset The dataset of data for group detail.
	 */
	public GroupDetailRecyclerAdapter(List<Object> dataset)
	{
		// The list is kept by reference, so a change made to it elsewhere shows up only after a
		// notify call on this adapter.
		mDataset = dataset;
	}

	/**
	 * onCreateViewHolder called to create the Views that are displayed in those shown
	 * on the screen. View recycling is implemented for performance reasons.
	 */
	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// These view types must match the values returned by getItemViewType, or a holder of the
		// wrong class reaches the cast in onBindViewHolder.
		if (viewType == ITEM_TYPE_HEADER)
		{
			// Setup the Holder class with our classes.
			GroupDetailHeaderViewHolder holder = new GroupDetailHeaderViewHolder(new GroupDetailHeaderView(parent.getContext()), true);
			return holder;
		}
		else if(viewType == ITEM_TYPE_ANNOUNCEMENT)
		{
			AnnouncementView view = new AnnouncementView(parent.getContext());
			return new AnnouncementViewHolder(view);
		}
		else if (viewType == ITEM_TYPE_POLL)
		{
			// Return the new ViewHolder instance.
			return new PollViewHolder(new PollView(parent.getContext()));
		}
		else if (viewType == ITEM_TYPE_POST)
		{
			// Return the new ViewHolder instance.
			return new PostViewHolder(new PostView(parent.getContext()));
		}
		else
		{
			// If no options are provided, send an empty view holder
			final Resources resources = parent.getContext().getResources();
			NoContentView view = new NoContentView(parent.getContext());

			// The empty-feed row gets its text here, once at creation, so onBindViewHolder has
			// nothing to set for it.
			view.setData(resources.getString(R.string.group_feed_no_content_title),
					resources.getString(R.string.group_feed_no_content_message), null);

			// Return the new ViewHolder instance.
			return new NoContentViewHolder(view);
		}
	}

	/**
	 * onBindViewHolder is called on the scroll of a drag action of the RecyclerView
	 * and sets the view for the layout parameters, etc...
	 */
	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
	{
		// We check for the something in onCreate, so we need to check that information here.
		int viewType = getItemViewType(position);

		// The holder is cast to match the view type, so the order of checks in getItemViewType
		// decides which cast runs here.
		if (viewType == ITEM_TYPE_HEADER) // The Group Detail Header
		{
			// This row will show the Group Detail Header
			Group data;
			data = (Group)mDataset.get(position);

			// The header holder keeps the group and also passes it to its view, so both must be
			// updated together.
			GroupDetailHeaderViewHolder mholder = (GroupDetailHeaderViewHolder)holder;
			mholder.setData(data);
			mholder.mView.setData(data);
		}
		else if (viewType == ITEM_TYPE_ANNOUNCEMENT) // Announcement post
		{
			Announcement data;
			data = (Announcement) mDataset.get(position);

			AnnouncementViewHolder mHolder = (AnnouncementViewHolder) holder;
			mHolder.setData(data);
		}
		else if (viewType == ITEM_TYPE_POLL) // Poll post
		{
			Poll data;
			data = (Poll) mDataset.get(position);

			PollViewHolder pHolder = (PollViewHolder)holder;
			pHolder.setData(data);
		}
		else if (viewType == ITEM_TYPE_POST) // Post post
		{
			Post data;
			data = (Post) mDataset.get(position);

			PostViewHolder pHolder = (PostViewHolder)holder;
			pHolder.setData(data);
		}
	}

	/**
	 * If multiple view types are being handled then you'll want to
	 * override getItemViewType and return something that helps you specify which
	 * view type it is. You can see below we are using instanceof to determine
	 * the type of the item.
	 * @param position Item position.
	 * @return The item view type or default if it hits any problems.
	 */
	@Override
	public int getItemViewType(int position)
	{
		// Content classes are checked before position, so a Post, Announcement or Poll at index 0
		// is shown as content, not as the header.
		if (mDataset.get(position) instanceof Post) return ITEM_TYPE_POST;
		if (mDataset.get(position) instanceof Announcement) return ITEM_TYPE_ANNOUNCEMENT;
		if (mDataset.get(position) instanceof Poll) return ITEM_TYPE_POLL;

		// Any other object at index 0 is treated as the header and later cast to Group. Anything
		// else unknown becomes the no-content row.
		if (position == 0)
		{
			return ITEM_TYPE_HEADER;
		}
		else
		{
			return ITEM_TYPE_NO_CONTENT;
		}

	}

	@Override
	public int getItemCount()
	{
		return mDataset.size();
	}

	/**
	 * View holder specifically built for our header type.
	 */
	public class GroupDetailHeaderViewHolder extends RecyclerView.ViewHolder
	{
		// The group detail header view layout for our Groups Detail header
		public GroupDetailHeaderView mView;

		// The group data
		private Group mData;

		public GroupDetailHeaderViewHolder(View itemView)
		{
			super(itemView);
			mView = (GroupDetailHeaderView)itemView;
		}

		/**
		 * The show flag is accepted but not read. This constructor behaves the same as the
		 * one-argument constructor.
		 */
		public GroupDetailHeaderViewHolder(View itemView, boolean show)
		{
			super(itemView);
			mView = (GroupDetailHeaderView)itemView;
		}

		public void setData(Group data)
		{
			mData = data;
		}
	}
}
