package com.dalrador.androidnative.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.views.MediaGalleryPreviewView;

import java.util.List;

/**
 * Adapter or the actual preview of a gallery item, called a MediaGalleryPreviewView.
 */
public class MediaGalleryPreviewContentPagerAdapter extends PagerAdapter
{
	// The dataset backing this adapters View objects.
	private List<MediaAlbumContent> mDataset;
	
	// The context associated with the ViewPager
	private Context mContext;
	
	// Requires that we pass in our dataset during construction.
	public MediaGalleryPreviewContentPagerAdapter(Context context, List<MediaAlbumContent> dataset)
	{
		// Pager over media items. A new page view is built for each position and nothing is
		// reused.
		mDataset = dataset;
		mContext = context;
	}
	
	/**
	 * Create the page for the given position.  The adapter is responsible
	 * for adding the view to the container given here, although it only
	 * must ensure this is done by the time it returns from
	 * {@link #finishUpdate(ViewGroup)}.
	 *
	 * @param container The containing View in which the page will be shown.
	 * @param position  The page position to be instantiated.
	 * @return Returns an Object representing the new page.  This does not
	 * need to be a View, but can be some other container of the page.
	 */
	@NonNull
	@Override
	public MediaGalleryPreviewView instantiateItem(@NonNull ViewGroup container, int position)
	{
		// This will always return a new view when this is called.
		MediaGalleryPreviewView view = new MediaGalleryPreviewView(container.getContext());
		
		// Tag the view with its position.
		view.setTag(position);

		// A null entry still gets an empty page, so the page count stays equal to the list size.
		if (mDataset.get(position) != null)
		{
			view.setData(mDataset.get(position));
		}
		
		// add the view
		container.addView(view);
		
		return view;
	}
	
	/**
	 * Remove a page for the given position.  The adapter is responsible
	 * for removing the view from its container, although it only must ensure
	 * this is done by the time it returns from {@link #finishUpdate(ViewGroup)}.
	 *
	 * @param container The containing View from which the page will be removed.
	 * @param position  The page position to be removed.
	 * @param object    The same object that was returned by
	 *                  {@link #instantiateItem(View, int)}.
	 */
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
	{
		// Pages are the views themselves, which is why the key object is cast straight to View.
		container.removeView((View) object);
	}
	
	/**
	 * @return The number of views available.
	 */
	@Override
	public int getCount()
	{
		return mDataset.size();
	}
	
	/**
	 * This method may be called by the ViewPager to obtain a title string
	 * to describe the specified page.
	 *
	 * @param position The position of the title requested
	 * @return A title for the requested page
	 */
	@Override
	public CharSequence getPageTitle(int position)
	{
		// Every page returns the same title whatever its position.
		return mContext.getString(R.string.title_activity_album_content_detail);
	}
	
	/**
	 * Determines whether a page View is associated with a specific key object
	 * as returned by instantiateItem(ViewGroup, int). This method is
	 * required for a PagerAdapter to function properly.
	 *
	 * @param view   Page View to check for association with <code>object</code>
	 * @param object Object to check for association with <code>view</code>
	 * @return true if <code>view</code> is associated with the key object <code>object</code>
	 */
	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
	{
		// Identity check, valid because instantiateItem returns the view itself as the key.
		return view == object;
	}
}
