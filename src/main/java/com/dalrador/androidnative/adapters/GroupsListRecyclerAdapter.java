package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.viewholders.GroupViewHolder;
import com.dalrador.androidnative.views.GroupView;

import java.util.List;

/**
 * RecyclerView adapter for showing a list of groups.
 */
public class GroupsListRecyclerAdapter extends RecyclerView.Adapter<GroupViewHolder>
{
	// The dataset backing this adapters View objects.
	private List<Group> mDataset;

	/**
	 * Requires that we pass in our dataset during construction.
	 * @param dataset The dataset of groups.
	 */
	public GroupsListRecyclerAdapter(List<Group> dataset)
	{
		// The list is held by reference. The caller must notify the adapter after changing it.
		mDataset = dataset;
	}

	/**
	 * onCreateViewHolder called to create the Views that are displayed in those shown
	 * on the screen. View recycling is implemented for performance reasons.
	 */
	@NonNull
	@Override
	public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Return the new ViewHolder instance.
		return new GroupViewHolder(new GroupView(parent.getContext()));
	}

	@Override
	public void onBindViewHolder(@NonNull GroupViewHolder holder, int position)
	{
		// Each row rebinds its whole group on every bind, so no state carries over between
		// recycled rows.
		holder.setData(mDataset.get(position));
	}

	@Override
	public int getItemCount()
	{
		return mDataset.size();
	}
}
