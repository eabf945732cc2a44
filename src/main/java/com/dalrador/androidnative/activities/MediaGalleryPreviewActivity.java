package com.dalrador.androidnative.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MediaGalleryPreviewContentPagerAdapter;
import com.dalrador.androidnative.classes.MediaAlbumContent;

import java.util.ArrayList;

/**
 * Preview all the media selected by the user in full screen.
 */
public class MediaGalleryPreviewActivity extends BaseDalradorActivity
{
	/**
	 * The adapter for the ViewPager used to show the selected items in full screen.
	 */
	private MediaGalleryPreviewContentPagerAdapter mAdapter;
	
	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_media_gallery_preview);
		
		final Toolbar toolbar = findViewById(R.id.toolbar_media_gallery_preview_activity);
		setSupportActionBar(toolbar);
		
		// Without the "data" extra the adapter stays null and the pager is shown empty.
		if(getIntent().hasExtra("data"))
		{
			final ArrayList<MediaAlbumContent> data = getIntent().getParcelableArrayListExtra("data");
			
			mAdapter = new MediaGalleryPreviewContentPagerAdapter(this, data);
		}
		
		// Setup views.
		initViews();
	}
	
	/**
	 * Initialize and show all the views.
	 */
	private void initViews()
	{
		final ViewPager previewPager = findViewById(R.id.media_gallery_preview_view_pager);
		// Up to five pages on each side stay alive, which keeps swiping smooth at the cost of
		// memory for full-screen media.
		previewPager.setOffscreenPageLimit(5);
		previewPager.setAdapter(mAdapter);
	}
}
