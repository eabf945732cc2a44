package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.LeaderboardMembership;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.views.LeaderboardDetailRowView;

import java.util.List;

/**
 * Adapter for leaderboard rows. Each row also receives its adapter position.
 */
public class LeaderboardDetailListRecyclerAdapter extends RecyclerView.Adapter<LeaderboardDetailListRecyclerAdapter.ViewHolder>
{
	// The dataset backing this adapters View objects.
	private List<LeaderboardMembership> mDataset;

	/**
	 * Requires that we pass in our dataset during construction.
	 * @param dataset The dataset of leaderboard memberships.
	 */
	public LeaderboardDetailListRecyclerAdapter(List<LeaderboardMembership> dataset)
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
		return new ViewHolder(new LeaderboardDetailRowView(parent.getContext()));
	}

	/**
	 * onBindViewHolder is called on the scroll of a drag action of the RecyclerView
	 * and sets the view for the layout parameters, etc...
	 */
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{
		// This row will show the leaderboard membership item
		holder.setData(mDataset.get(position));

		// Pass the adapter position on to the row view.
		holder.setPosition(position);
	}

	@Override
	public int getItemCount()
	{
		return mDataset.size();
	}

	/**
	 * View holder specifically built for our leaderboard row type. The row passed
	 * in will be the LeaderboardDetailRowView.
	 */
	public static class ViewHolder extends BaseViewHolder
	{
		// The row passed in from onCreateViewHolder.
		private LeaderboardDetailRowView mLeaderboardDetailRowView;

		public ViewHolder(View itemView)
		{
			super(itemView);
			mLeaderboardDetailRowView = (LeaderboardDetailRowView)itemView;
		}

		/**
		 * A wrong item type is reported and then swallowed instead of thrown, so the row keeps
		 * whatever it showed before.
		 */
		@Override
		public void setData(Object data) throws ClassCastException
		{
			try
			{
				mLeaderboardDetailRowView.setData((LeaderboardMembership) data);
			}
			catch (ClassCastException e)
			{
				RavenUtils.reportError(e, null);
			}
		}

		/**
		 * The position passed here is the one given at bind time, so it goes stale if items move
		 * without a rebind.
		 */
		public void setPosition(int position)
		{
			mLeaderboardDetailRowView.setPosition(position);
		}
	}
}
