package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.interfaces.GroupInviteRowSelectedListener;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.views.GroupRequestView;

import java.util.List;

/**
 * Adapter for pending group join requests. It uses the same row-toggle listener type as the
 * invites adapter.
 */
public class GroupsRequestsRecyclerAdapter extends RecyclerView.Adapter<GroupsRequestsRecyclerAdapter.ViewHolder>
{
	// The listener that will be relaying information back to the activity that implemented it
	private GroupInviteRowSelectedListener mGroupInviteSelectedListener;

	// The dataset backing this adapters View objects.
	private List<Membership> mDataset;

	/**
	 * Requires that we pass in our dataset during construction.
	 * @param dataset The dataset of group request memberships.
	 */
	public GroupsRequestsRecyclerAdapter(List<Membership> dataset)
	{
		mDataset = dataset;
	}

	/**
	 * onCreateViewHolder called to create the Views that are displayed in those shown
	 * on the screen. View recycling is implemented for performance reasons.
	 */
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Return the new ViewHolder instance.
		return new ViewHolder(new GroupRequestView(parent.getContext()));
	}

	/**
	 * Used for setting the listener for clicked rows that we are passing back.
	 * @param listener The GroupInvite listener.
	 */
	public void setListener(GroupInviteRowSelectedListener listener)
	{
		// Set this before binding. The current value is handed to each row when it is bound.
		mGroupInviteSelectedListener = listener;
	}

	/**
	 * onBindViewHolder is called on the scroll of a drag action of the RecyclerView
	 * and sets the view for the layout parameters, etc...
	 */
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{
		// This row will show the Group request item
		Membership data = mDataset.get(position);
		holder.mRequestView.setData(data);
		// Reassigned on every bind, so recycled rows always use the current listener, which may be
		// null.
		holder.mRequestView.setCheckToggleListener(mGroupInviteSelectedListener);
		holder.setData(data);
	}

	@Override
	public int getItemCount()
	{
		return mDataset.size();
	}

	/**
	 * View holder specifically built for our group request type. The row passed
	 * in will be the GroupRequestView.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		// The row passed in from onCreateViewHolder.
		public GroupRequestView mRequestView;

		// The membership data
		public Membership mMembership;

		public ViewHolder(View itemView)
		{
			super(itemView);
			mRequestView = (GroupRequestView)itemView;
		}

		public void setData(Membership membership)
		{
			// Set our membership
			mMembership = membership;

		}
	}
}
