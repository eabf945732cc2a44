package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.interfaces.GroupInviteRowSelectedListener;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.views.GroupInviteView;

import java.util.List;

/**
 * Adapter for pending group invitations. Each row reports toggles through the listener set with
 * setListener.
 */
public class GroupInvitesRecyclerAdapter extends RecyclerView.Adapter<GroupInvitesRecyclerAdapter.ViewHolder>
{
	// The listener that will be relaying information back to the activity that implemented it
	private GroupInviteRowSelectedListener mGroupInviteSelectedListener;

	// The dataset backing this adapters View objects.
	private List<Membership> mDataset;

	/**
	 * Requires that we pass in our dataset during construction.
	 * @param dataset The dataset of group invite memberships.
	 */
	public GroupInvitesRecyclerAdapter(List<Membership> dataset)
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
		return new ViewHolder(new GroupInviteView(parent.getContext()));
	}

	/**
	 * This must be set before the rows are bound. Rows bound earlier keep whatever listener they
	 * were given, null included.
	 */
	public void setListener(GroupInviteRowSelectedListener listener)
	{
		mGroupInviteSelectedListener = listener;
	}

	/**
	 * onBindViewHolder is called on the scroll of a drag action of the RecyclerView
	 * and sets the view for the layout parameters, etc...
	 */
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{
		// This row will show the Group invite item
		Membership data = mDataset.get(position);
		holder.mInvitationView.setData(data);
		// The listener is passed again on every bind, so recycled rows pick up the latest one and
		// never keep a stale one.
		holder.mInvitationView.setCheckToggleListener(mGroupInviteSelectedListener);
		// The holder keeps its own membership reference next to the view's data, so the two must
		// stay in step.
		holder.setData(data);
	}

	@Override
	public int getItemCount()
	{
		return mDataset.size();
	}

	/**
	 * View holder specifically built for our group invite type. The row passed
	 * in will be the GroupInviteView.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		// The row passed in from onCreateViewHolder.
		public GroupInviteView mInvitationView;

		// The membership data
		public Membership mMembership;

		public ViewHolder(View itemView)
		{
			super(itemView);
			mInvitationView = (GroupInviteView)itemView;
		}

		public void setData(Membership membership)
		{
			// Set our membership
			mMembership = membership;

		}
	}
}
