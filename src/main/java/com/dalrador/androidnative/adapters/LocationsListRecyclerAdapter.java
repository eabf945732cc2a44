package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.interfaces.LocationsListItemClickListener;
import com.dalrador.androidnative.models.content.Location;
import com.dalrador.androidnative.views.LocationSelectView;

import java.util.List;

/**
 * Adapter for the Locations List Screen.
 */
public class LocationsListRecyclerAdapter extends RecyclerView.Adapter<LocationsListRecyclerAdapter.ViewHolder>
{
	// The dataset backing this adapters View objects.
	private List<Location.Google.Place.Data> mDataset;

	// The listener for clicks.
	private LocationsListItemClickListener mListener;

	/**
	 * Requires that we pass in our dataset during construction.
	 *
	 * @param dataset
	 *            The dataset of places.
	 */
	public LocationsListRecyclerAdapter(List<Location.Google.Place.Data> dataset)
	{
		// The list is held by reference and changed in place by insert and remove.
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
		LocationSelectView view = new LocationSelectView(parent.getContext());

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
		// This row will show the location item
		final Location.Google.Place.Data data = mDataset.get(position);
		holder.setData(data);
		holder.mLocationSelectView.setData(data);
	}

	@Override
	public int getItemCount()
	{
		return mDataset.size();
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView)
	{
		super.onAttachedToRecyclerView(recyclerView);
	}

	/**
	 * Inserts the specified data into the place at index.
	 * @param index The postition int the list to insert the element.
	 * @param data The data to insert.
	 */
	public void insert(int index, Location.Google.Place.Data data)
	{
		// The index must lie between 0 and the size inclusive, or add throws.
		mDataset.add(index, data);
		notifyItemInserted(index);
	}

	/**
	 * Removes the data passed in from the adapter.
	 * @param data The data to remove.
	 */
	public void remove(Location.Google.Place.Data data)
	{
		// If the item is missing, indexOf returns -1 and remove(-1) throws. Only the first equal
		// item is removed.
		int position = mDataset.indexOf(data);
		mDataset.remove(position);
		notifyItemRemoved(position);
	}

	/**
	 * Sets the locations list item click listener.
	 * @param listener The listener for this adapter.
	 */
	public void setListener(LocationsListItemClickListener listener)
	{
		// The listener belongs to this adapter instance. It stays referenced until it is replaced
		// or the adapter is released.
		mListener = listener;
	}

	/**
	 * View holder specifically built for our location row type. The row passed in will be the LocationSelectView.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		// The row passed in from onCreateViewHolder.
		private LocationSelectView mLocationSelectView;

		// The holder data.
		private Location.Google.Place.Data mData;

		public ViewHolder(View itemView)
		{
			super(itemView);
			mLocationSelectView = (LocationSelectView) itemView;
			mLocationSelectView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v)
		{
			// If the listener is set then we can broadcast the data.
			if (mListener != null) mListener.onItemClicked(mData);
		}

		/**
		 * Sets the data for this view and will notify the listener once the item
		 * has been clicked.
		 * @param data The data associated with the item being clicked on.
		 */
		public void setData(Location.Google.Place.Data data)
		{
			mData = data;
		}
	}
}
