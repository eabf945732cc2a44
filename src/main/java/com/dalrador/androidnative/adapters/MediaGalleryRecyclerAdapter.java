package com.dalrador.androidnative.adapters;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.activities.MediaGalleryPreviewActivity;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.interfaces.MediaGalleryItemClickListener;
import com.dalrador.androidnative.views.MediaGalleryAlbumItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery adapter for the gallery fragment and listing all media available for the
 * whole gallery. As well as the albums created.
 */
public class MediaGalleryRecyclerAdapter extends RecyclerView.Adapter<MediaGalleryRecyclerAdapter.ViewHolder>
{
	// The dataset backing this adapters View objects.
	private List<MediaAlbumContent> mDataset;
	
	// The maximum amount of items that can be selected, -1 is infinite
	private static int mMaxSelectedItems = -1;
	
	// The media album fragment listener
	private static MediaGalleryItemClickListener mListener;
	
	// The number of items selected.
	private static int mSelectedItems = 0;
	
	/**
	 * Requires that we pass in our dataset during construction.
	 *
	 * @param dataset The dataset of media album content.
	 */
	public MediaGalleryRecyclerAdapter(List<MediaAlbumContent> dataset)
	{
		// The counters are static and shared, so every new adapter resets them. Two galleries
		// alive at once would overwrite each other's counts.
		mSelectedItems = 0;
		mMaxSelectedItems = -1;
		mDataset = dataset;
	}
	
	// Set the listener.
	public void setListener(MediaGalleryItemClickListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Set the max amount of items allowed to be selected for this gallery. -1 is without filter.
	 *
	 * @param max the number of max items allowed.
	 */
	public void setMaxSelectedItems(int max)
	{
		// Any value other than -1 caps selections. With -1 the count never equals it, so there is
		// no limit.
		mMaxSelectedItems = max;
	}
	
	/**
	 * onCreateViewHolder called to create the Views that are displayed in those shown
	 * on the screen. View recycling is implemented for performance reasons.
	 */
	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		// Setup the view and the layout parameters.
		MediaGalleryAlbumItemView view = new MediaGalleryAlbumItemView(parent.getContext());
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		view.setLayoutParams(lp);
		
		// Return the new ViewHolder instance.
		return new ViewHolder(view);
	}
	
	/**
	 * onBindViewHolder is called on the scroll of a drag action of the RecyclerView
	 * and sets the view for the layout parameters, etc...
	 */
	@Override
	public void onBindViewHolder(@NonNull final ViewHolder holder, final int position)
	{
		MediaAlbumContent content = mDataset.get(position);
		holder.setData(content);
		// The holder keeps the item that click and long-click act on, so it must be set together
		// with the view.
		holder.mMediaGalleryAlbumItemView.setData(content);
	}

	@Override
	public int getItemCount()
	{
		return mDataset.size();
	}
	
	/**
	 * Set the listener to null.
	 */
	public void onDestroy()
	{
		// Clears the static listener so it does not outlive its screen. Clicks after this only
		// change the selection state.
		mListener = null;
	}

	/**
	 * View holder specifically built for our gallery item type. The row passed in will be the MediaGalleryAlbumItemView.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener
	{
		// The row passed in from onCreateViewHolder.
		private MediaGalleryAlbumItemView mMediaGalleryAlbumItemView;
		
		// The media content data
		private MediaAlbumContent mMediaAlbumContent;
		
		public ViewHolder(View itemView)
		{
			super(itemView);
			mMediaGalleryAlbumItemView = (MediaGalleryAlbumItemView) itemView;
			mMediaGalleryAlbumItemView.setOnClickListener(this);
			mMediaGalleryAlbumItemView.setOnLongClickListener(this);
		}
		
		public void setData(MediaAlbumContent data)
		{
			mMediaAlbumContent = data;
		}
		
		/**
		 * Called when a view has been clicked.
		 *
		 * @param v The view that was clicked.
		 */
		@Override
		public void onClick(View v)
		{
			// If someone clicks the gallery item
			if (v instanceof MediaGalleryAlbumItemView)
			{
				// Change the select state of the item
				if (mMediaAlbumContent.isSelected)
				{
					// Deselecting does not renumber the remaining items. For example, selecting A,
					// B, C gives 1, 2, 3, and removing B leaves A = 1 and C = 3 with a count of 2.
					mMediaAlbumContent.isSelected = false;
					((MediaGalleryAlbumItemView)v).setData(mMediaAlbumContent);
					
					// Remove one from the selected items
					mSelectedItems -= 1;
					
					// Fire off the information to the listener
					if (mListener != null)
					{
						mListener.onItemClicked(mMediaAlbumContent);
					}
				}
				else
				{
					// Selecting more items
					// If we are at our limit then just relay information
					if (mSelectedItems == mMaxSelectedItems)
					{
						// If the listener is set then relay the information
						if (mListener != null)
						{
							// Report the selection attempt without keeping the item selected
							mMediaAlbumContent.isSelected = true;
							// At the limit, the listener sees isSelected true for this call only.
							// The item is set back to false and stays unselected.
							mListener.onItemClicked(mMediaAlbumContent);
							mMediaAlbumContent.isSelected = false;
						}
					}
					
					// Check again to make sure we didn't hit the max
					if (mSelectedItems != mMaxSelectedItems)
					{
						// Select the item
						mSelectedItems += 1;
						mMediaAlbumContent.isSelected = true;
						// The selection index is the running count after this selection. The first
						// item gets 1.
						mMediaAlbumContent.selectionIndex = mSelectedItems;
						((MediaGalleryAlbumItemView)v).setData(mMediaAlbumContent);
						
						// Fire off the information to the listener
						if (mListener != null)
						{
							mListener.onItemClicked(mMediaAlbumContent);
						}
					}
				}
				
				
			}
		}
		
		/**
		 * Called when a view has been clicked and held.
		 *
		 * @param v The view that was clicked and held.
		 * @return true if the callback consumed the long click, false otherwise.
		 */
		@Override
		public boolean onLongClick(View v)
		{
			Intent intent = new Intent(v.getContext(), MediaGalleryPreviewActivity.class);
			ArrayList<MediaAlbumContent> data = new ArrayList<>();
			data.add(mMediaAlbumContent);
			// A one-item list is passed. MediaAlbumContent must be Serializable for this extra to
			// work.
			intent.putExtra("data", data);
			
			v.getContext().startActivity(intent);
			// Returns true, so the long press is marked as consumed.
			return true;
		}
	}
}
