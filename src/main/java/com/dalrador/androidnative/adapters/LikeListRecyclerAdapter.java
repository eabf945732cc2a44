package com.dalrador.androidnative.adapters;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.views.DirectoryRowView;

import java.util.List;

/**
 * Adapter for the Like List Screen.
 */
public class LikeListRecyclerAdapter extends RecyclerView.Adapter<LikeListRecyclerAdapter.ViewHolder>
{
	// The dataset backing this adapters View objects.
	private List<Membership> mDataset;
	
	/**
	 * Requires that we pass in our dataset during construction.
	 * 
	 * @param dataset
	 *            The dataset of memberships who liked the item.
	 */
	public LikeListRecyclerAdapter(List<Membership> dataset)
	{
		// Each instance of this adapter keeps its own list.
		mDataset = dataset;
	}
	
	/**
	 * onCreateViewHolder called to create the Views that are displayed in those shown on the screen. View recycling
	 * is implemented for performance reasons.
	 */
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Setup the view and the layout parameters.
		DirectoryRowView view = new DirectoryRowView(parent.getContext());

		// Full width with wrap-content height. Without this, code-built views get no layout params
		// from the RecyclerView parent.
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		// Return the new ViewHolder instance.
		return new ViewHolder(view);
	}
	
	/**
	 * onBindViewHolder is called on the scroll of a drag action of the RecyclerView and sets the view for the layout
	 * parameters, etc...
	 */
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{
		// This row will show the membership item
		final Membership membership = mDataset.get(position);
		// The holder must receive the membership that onClick opens a profile for.
		holder.setData(membership);
		holder.mDirectoryRowView.setData(membership);
	}
	
	@Override
	public int getItemCount()
	{
		return mDataset.size();
	}
	
	/**
	 * View holder specifically built for our membership row type. The row passed in will be the DirectoryRowView.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		// The row passed in from onCreateViewHolder.
		private DirectoryRowView mDirectoryRowView;

		// The holder data.
		private Membership mMembership;
		
		private ViewHolder(View itemView)
		{
			super(itemView);
			mDirectoryRowView = (DirectoryRowView) itemView;
			mDirectoryRowView.setOnClickListener(this);
		}
		
		@Override
		public void onClick(View v)
		{
			// Opens the profile of the membership from the last bind. It is null if a click
			// arrives before any bind.
			Intent intent = ProfileActivity.newIntent(v.getContext(), mMembership);
			v.getContext().startActivity(intent);
		}
		
		public void setData(Membership data)
		{
			mMembership = data;
		}
	}
}
