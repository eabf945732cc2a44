package com.dalrador.androidnative.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MediaGalleryRecyclerAdapter;
import com.dalrador.androidnative.adapters.MediaGallerySpinnerAdapter;
import com.dalrador.androidnative.classes.AlbumCollection;
import com.dalrador.androidnative.classes.AlbumMediaCollection;
import com.dalrador.androidnative.classes.MediaAlbum;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.interfaces.MediaGalleryItemClickListener;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.views.FeedDividerItemDecoration;
import com.dalrador.androidnative.views.GridPaddingItemDecoration;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Activity that will list all the media from the gallery.
 * <p>
 * Listener initialized for every single callback will be destroyed and put to null when activity will get destroyed.
 */
public class MediaGalleryActivity extends BaseDalradorActivity
{
	/**
	 * Key for the boolean value if the gallery should show images or not.
	 */
	public static final String KEY_SHOW_IMAGES = "show_images";
	
	/**
	 * Key for the boolean value if the gallery should show videos or not.
	 */
	public static final String KEY_SHOW_VIDEOS = "show_videos";
	
	/**
	 * Only select one item and close the activity.
	 */
	public static final int MODE_SINGLE_SELECT = 0;
	
	/**
	 * Select multiple items.
	 */
	public static final int MODE_MULTI_SELECT = 1;
	
	/**
	 * Key for the integer select mode (single or multiple items).
	 */
	public static final String KEY_SELECT_MODE = "select_mode";
	
	/**
	 * Key for the integer value of the maximum item count for selection.
	 */
	public static final String KEY_MAX_SELECTED_ITEMS = "max_items";
	
	/**
	 * Size of the limit for cacheing the contents.
	 */
	private static final int MEDIA_CACHE_SIZE = 60;
	
	/**
	 * Number of columns in the grid view.
	 */
	private static final int NUM_COLUMNS = 3;
	
	/**
	 * Unique ID used as request code for
	 * storage permissions.
	 */
	private static final int REQUEST_PERMISSION_STORAGE = 0;
	
	/**
	 * The current album shown in the recycler view.
	 */
	private MediaAlbum mCurrentMediaAlbum;
	
	/**
	 * List of albums.
	 */
	private ArrayList<MediaAlbum> mAlbums;
	
	/**
	 * The content list of an album.
	 */
	private ArrayList<MediaAlbumContent> mAlbumContents;
	
	/**
	 * The list of selected items from all the selected albums.
	 * Used to show the selected items in order the user selected them.
	 */
	private ArrayList<MediaAlbumContent> mSelectedItems;
	
	
	/**
	 * Adapter used for the recycler view to display data.
	 */
	private MediaGalleryRecyclerAdapter mAdapter;
	
	/**
	 * Adapter for the spinner in the action bar, with a list of all albums.
	 */
	private MediaGallerySpinnerAdapter mSpinnerAdapter;
	
	/**
	 * Album loader callback implementation.
	 */
	private AlbumCollection.AlbumCallbacks mAlbumListener;
	
	/**
	 * Album loader private instance.
	 */
	private AlbumCollection mAlbumCollection;
	
	/**
	 * Album content loader callback implementation.
	 */
	private AlbumMediaCollection.AlbumCallbacks mAlbumMediaListener;
	
	/**
	 * Album content loader private instance.
	 */
	private AlbumMediaCollection mAlbumMediaCollection;
	
	/**
	 * Implementation of {@link MediaGalleryItemClickListener} interface.
	 * <p>
	 * Manages the clicked items and updates the values of selection for every element.
	 */
	private MediaGalleryItemClickListener mGalleryRecyclerAdapterListener;
	
	/**
	 * The spinner inside the action bar where all the albums are displayed.
	 */
	private Spinner mSpinner;
	
	/**
	 * Snackbar showing the number of selected items, with a preview action.
	 */
	private Snackbar mSnackbar;
	
	/**
	 * Whether images are shown.
	 */
	private boolean mShowImages = true;
	
	/**
	 * Whether videos are shown.
	 */
	private boolean mShowVideos = true;
	
	/**
	 * Activity mode. Select a single element or multiple elements.
	 */
	private int mSelectMode = MODE_MULTI_SELECT;
	
	/**
	 * Inflated menu item for the button that finishes with the selection.
	 */
	private MenuItem mDoneMenuButton;
	
	/**
	 * The maximum number of items for selection.
	 */
	private int mMaxSelectedItems = -1;
	
	/**
	 * Show a loader overstack RecyclerView.
	 */
	private OverlayLoader mOverlayLoader;
	
	/**
	 * Builds an intent used to start the activity.
	 *
	 * @param context    The context of the caller.
	 * @param selectMode One of the select modes.
	 * @return {@link Intent} used to start the activity.
	 */
	public static Intent newIntent(final Context context, final int selectMode)
	{
		// Only the select mode is set, so the activity keeps its defaults: images and videos both
		// shown and no selection limit (-1).
		final Intent intent = new Intent(context, MediaGalleryActivity.class);
		
		intent.putExtra(KEY_SELECT_MODE, selectMode);
		
		return intent;
	}
	
	/**
	 * Builds an intent used to start the activity.
	 *
	 * @param context    The context of the caller.
	 * @param showImages Should show images.
	 * @param showVideos Should show videos.
	 * @param selectMode One of the select modes.
	 * @return {@link Intent} used to start the activity.
	 */
	public static Intent newIntent(final Context context, final boolean showImages, final boolean showVideos, final int selectMode)
	{
		// The selection limit is left at -1, which the click handler never equals, so multi select
		// has no cap.
		final Intent intent = new Intent(context, MediaGalleryActivity.class);
		
		intent.putExtra(KEY_SHOW_IMAGES, showImages);
		intent.putExtra(KEY_SHOW_VIDEOS, showVideos);
		intent.putExtra(KEY_SELECT_MODE, selectMode);
		
		return intent;
	}
	
	/**
	 * Builds an intent used to start the activity.
	 *
	 * @param context             The context of the caller.
	 * @param maxSelectedElements Max size of the selected items.
	 * @param selectMode          One of the select modes.
	 * @return {@link Intent} used to start the activity.
	 */
	public static Intent newIntent(final Context context, final int maxSelectedElements, final int selectMode)
	{
		// Both media types stay shown because their keys are absent and onCreate keeps the field
		// defaults.
		final Intent intent = new Intent(context, MediaGalleryActivity.class);
		
		intent.putExtra(KEY_MAX_SELECTED_ITEMS, maxSelectedElements);
		intent.putExtra(KEY_SELECT_MODE, selectMode);
		
		return intent;
	}
	
	/**
	 * Builds an intent used to start the activity.
	 *
	 * @param context             The context of the caller.
	 * @param showImages          Should show images.
	 * @param showVideos          Should show videos.
	 * @param maxSelectedElements Max size of the selected items.
	 * @param selectMode          One of the select modes.
	 * @return {@link Intent} used to start the activity.
	 */
	public static Intent newIntent(final Context context, final boolean showImages, final boolean showVideos, final int maxSelectedElements, final int selectMode)
	{
		final Intent intent = new Intent(context, MediaGalleryActivity.class);
		
		intent.putExtra(KEY_SHOW_IMAGES, showImages);
		intent.putExtra(KEY_SHOW_VIDEOS, showVideos);
		intent.putExtra(KEY_MAX_SELECTED_ITEMS, maxSelectedElements);
		intent.putExtra(KEY_SELECT_MODE, selectMode);
		
		return intent;
	}
	
	@Override
	protected void onCreate(@Nullable final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_media_gallery);
		
		final Toolbar toolbar = findViewById(R.id.toolbar_media_gallery_activity);
		
		setSupportActionBar(toolbar);
		
		if(getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		
		mAlbums = new ArrayList<>();
		mAlbumContents = new ArrayList<>();
		
		// Each extra is read only when present, so an absent key keeps the field default rather
		// than the getter's fallback.
		if(getIntent().hasExtra(KEY_SHOW_IMAGES))
		{
			mShowImages = getIntent().getBooleanExtra(KEY_SHOW_IMAGES, true);
		}
		
		if(getIntent().hasExtra(KEY_SHOW_VIDEOS))
		{
			mShowVideos = getIntent().getBooleanExtra(KEY_SHOW_VIDEOS, true);
		}
		
		if(getIntent().hasExtra(KEY_SELECT_MODE))
		{
			mSelectMode = getIntent().getIntExtra(KEY_SELECT_MODE, MODE_MULTI_SELECT);
		}
		
		if(getIntent().hasExtra(KEY_MAX_SELECTED_ITEMS))
		{
			mMaxSelectedItems = getIntent().getIntExtra(KEY_MAX_SELECTED_ITEMS, -1);
		}
		
		// Created before initViews, because the snackbar and click listeners built there read this
		// list.
		mSelectedItems = new ArrayList<>();
		
		initViews();
		
		requestPermissionsAndGetMedia();
	}
	
	/**
	 * Initialize and setup all the views necessary for the activity.
	 */
	private void initViews()
	{
		// coordinator layout / snackbar
		mSnackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.media_gallery_coordinator_layout), R.string.action_media_gallery_select, Snackbar.LENGTH_INDEFINITE);
		mSnackbar.getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.snackbar_background, null));
		mSnackbar.setActionTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
		mSnackbar.setAction(getResources().getString(R.string.action_media_gallery_preview), new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if(mSelectedItems.size() == 1 && MimeTypeUtils.isVideo(mSelectedItems.get(0).mimeType))
				{
					final Intent intent = MediaGalleryVideoViewerActivity.newIntent(MediaGalleryActivity.this, mSelectedItems.get(0));
					
					startActivity(intent);
				}
				
				else
				{
					final Intent intent = new Intent(MediaGalleryActivity.this, MediaGalleryPreviewActivity.class);
					intent.putExtra("data", mSelectedItems);
					
					startActivity(intent);
				}
			}
		});
		
		final RecyclerView feedRecyclerView = findViewById(R.id.media_gallery_recycler_view);
		mOverlayLoader = findViewById(R.id.media_gallery_overlay_loader);
		
		final PreCachingLayoutManager layoutManager = new PreCachingLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		layoutManager.setNumColumns(NUM_COLUMNS);
		feedRecyclerView.addItemDecoration(new GridPaddingItemDecoration(getResources().getDimensionPixelSize(R.dimen.albums_grid_padding), NUM_COLUMNS));
		
		feedRecyclerView.setLayoutManager(layoutManager);
		
		// The adapter holds the same list instance that the loader callbacks clear and refill, so
		// this list must never be reassigned.
		mAdapter = new MediaGalleryRecyclerAdapter(mAlbumContents);
		// Must run after the intent extras are read, or the adapter would get the default -1.
		mAdapter.setMaxSelectedItems(mMaxSelectedItems);
		
		mGalleryRecyclerAdapterListener = new MediaGalleryItemClickListener()
		{
			@Override
			public void onItemClicked(final MediaAlbumContent content)
			{
				// In single select mode the first click both selects and returns, so the result
				// always holds exactly one item.
				if(mSelectMode == MODE_SINGLE_SELECT)
				{
					mSelectedItems.add(content);
					
					finishActivityWithData();
				}
				
				else
				{
					// The guard only fires when the list is full and the item is already flagged
					// selected. With a limit of -1 the size never matches, so selection is
					// unbounded.
					if(content.isSelected && mSelectedItems.size() == mMaxSelectedItems)
					{
						Toast.makeText(MediaGalleryActivity.this, R.string.error_media_gallery_max_selected_items, Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The list is updated first, because the menu title and snackbar text are both
					// derived from its size.
					updateSelectedItemsList(content);
					updateMenuItems();
					updateSelectedItemsSnackbar();
				}
			}
		};
		
		mAdapter.setListener(mGalleryRecyclerAdapterListener);
		
		feedRecyclerView.addItemDecoration(new FeedDividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		feedRecyclerView.setAdapter(mAdapter);
		feedRecyclerView.setHasFixedSize(true);
		feedRecyclerView.setItemViewCacheSize(MEDIA_CACHE_SIZE);
		
		mSpinner = findViewById(R.id.media_gallery_spinner);
		
		// The spinner adapter is only created when an action bar exists. The album callback checks
		// the same condition before setting it on the spinner.
		if(getSupportActionBar() != null)
		{
			mSpinnerAdapter = new MediaGallerySpinnerAdapter(getSupportActionBar().getThemedContext(), R.layout.media_gallery_spinner_title, mAlbums);
		}
	}
	
	/**
	 * Read the albums from the device using CursorLoaders.
	 */
	private void getMedia()
	{
		mAlbumCollection = new AlbumCollection();
		
		mAlbumListener = new AlbumCollection.AlbumCallbacks()
		{
			@Override
			public void onAlbumLoad(final Cursor data)
			{
				// The album list is rebuilt by appending, so a second load without clearing
				// mAlbums would duplicate entries.
				data.moveToFirst();
				
				while(!data.isAfterLast())
				{
					final MediaAlbum album = MediaAlbum.valueOf(data);
					
					// The "all" album is moved to index 0 so spinner position 0 shows it and it
					// becomes the starting album.
					if(album.isAll())
					{
						mCurrentMediaAlbum = album;
						mAlbums.add(0, album);
					}
					
					else
					{
						mAlbums.add(album);
					}
					
					data.moveToNext();
				}
				
				if(getSupportActionBar() != null)
				{
					// Selecting 0 matches mCurrentMediaAlbum, so the first onItemSelected sees
					// equal ids and does not load the album a second time.
					mSpinner.setSelection(0);
					mSpinner.setAdapter(mSpinnerAdapter);
					mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
						{
							final MediaAlbum albumToShow = (MediaAlbum) mSpinner.getSelectedItem();
							
							// Comparing ids skips a reload when the same album is picked again.
							if(!albumToShow.getId().equals(mCurrentMediaAlbum.getId()))
							{
								mCurrentMediaAlbum = albumToShow;
								getMediaAlbum();
							}
						}
						
						@Override
						public void onNothingSelected(final AdapterView<?> adapterView)
						{
						
						}
					});
				}
				
				// If no "all" album exists, the first album is used. An empty cursor would make
				// get(0) throw here.
				if(mCurrentMediaAlbum == null)
				{
					mCurrentMediaAlbum = mAlbums.get(0);
				}
				
				// This is called exactly once per album load; spinner changes trigger any later
				// loads.
				getMediaAlbum();
			}
			
			@Override
			public void onAlbumReset()
			{
				DLog.i("Album Reset callback.");
			}
		};
		
		mAlbumCollection.onCreate(this, mAlbumListener);
		mAlbumCollection.setShowImages(mShowImages);
		mAlbumCollection.setShowVideos(mShowVideos);
		mAlbumCollection.loadAlbums();
	}
	
	/**
	 * Get/Read the content of the selected album.
	 */
	private void getMediaAlbum()
	{
		mOverlayLoader.show();
		
		// A new loader is created for each album switch, and onDestroy only releases the most
		// recent one.
		mAlbumMediaCollection = new AlbumMediaCollection();
		
		mAlbumMediaListener = new AlbumMediaCollection.AlbumCallbacks()
		{
			@Override
			public void onAlbumLoad(final Cursor data)
			{
				// Clear the old data.
				mAlbumContents.clear();
				
				data.moveToFirst();
				
				while(!data.isAfterLast())
				{
					// Zero-size entries are skipped. The row is parsed again on the next line, so
					// the stored object is a fresh instance.
					if(MediaAlbumContent.valueOf(data).size > 0)
					{
						mAlbumContents.add(MediaAlbumContent.valueOf(data));
					}
					
					data.moveToNext();
				}
				
				// Check for already selected contents and mark them as selected, again!
				for(MediaAlbumContent selectedContent : mSelectedItems)
				{
					for(int i = 0, size = mAlbumContents.size(); i < size; i++)
					{
						// Matching by id swaps in the instance already held in mSelectedItems, so
						// its selection flag and index carry over between albums.
						if(selectedContent.id == mAlbumContents.get(i).id)
						{
							mAlbumContents.set(i, selectedContent);
						}
					}
				}
				
				mAdapter.notifyDataSetChanged();
				mOverlayLoader.hide();
			}
			
			@Override
			public void onAlbumReset()
			{
			}
		};
		
		mAlbumMediaCollection.onCreate(this, mAlbumMediaListener, mCurrentMediaAlbum);
		mAlbumMediaCollection.setShowImages(mShowImages);
		mAlbumMediaCollection.setShowVideos(mShowVideos);
		mAlbumMediaCollection.loadAlbums();
	}
	
	/**
	 * Add or remove the content from the selection list.
	 *
	 * @param content The content that was clicked.
	 */
	private void updateSelectedItemsList(final MediaAlbumContent content)
	{
		if(mSelectedItems.contains(content))
		{
			// After the removal, every later item's index shifts down by one. Example: removing
			// index 2 from indices 1, 2, 3 leaves 1, 2.
			mSelectedItems.remove(content);
			
			for(final MediaAlbumContent selectedItem : mSelectedItems)
			{
				if(selectedItem.selectionIndex > content.selectionIndex)
				{
					selectedItem.selectionIndex--;
				}
			}
			
			// The whole set is refreshed because several visible cells may show changed index
			// numbers.
			mAdapter.notifyDataSetChanged();
		}
		
		else
		{
			mSelectedItems.add(content);
		}
	}
	
	/**
	 * Update the text of the snackbar (the number of items).
	 */
	private void updateSelectedItemsSnackbar()
	{
		mSnackbar.setText(getResources().getQuantityString(R.plurals.snackbar_media_gallery_items_selected, mSelectedItems.size(), mSelectedItems.size()));
		
		if(mSelectedItems.size() > 0)
		{
			// Calling show() again on a visible snackbar would re-animate it, so it is shown only
			// when hidden.
			if(!mSnackbar.isShown())
			{
				mSnackbar.show();
			}
		}
		
		else
		{
			mSnackbar.dismiss();
		}
	}
	
	/**
	 * Update the done menu item's title and visibility based on the selection.
	 */
	private void updateMenuItems()
	{
		// This relies on onCreateOptionsMenu having already set mDoneMenuButton before the first
		// click.
		if(mSelectedItems.size() == 0)
		{
			mDoneMenuButton.setVisible(false);
		}
		
		else
		{
			// The format string is expected to hold one integer placeholder for the selected
			// count.
			mDoneMenuButton.setTitle(String.format(Locale.US, getResources().getString(R.string.action_media_gallery_select), mSelectedItems.size()));
			mDoneMenuButton.setVisible(true);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		if(mAlbumCollection != null)
		{
			mAlbumCollection.onDestroy();
		}
		
		if(mAlbumMediaCollection != null)
		{
			mAlbumMediaCollection.onDestroy();
		}
		
		mAlbumListener = null;
		mAlbumMediaListener = null;
		mGalleryRecyclerAdapterListener = null;
		// This runs unconditionally, so mAdapter and mSpinner must have been set in onCreate.
		mAdapter.onDestroy();
		
		mSpinner.setAdapter(null);
		mSpinnerAdapter = null;
		
		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The snackbar is re-shown after returning from a preview only when items are selected; an
		// empty list leaves it alone.
		if(mSelectedItems.size() != 0)
		{
			updateSelectedItemsSnackbar();
		}
	}
	
	/**
	 * Finish the activity with the selected items.
	 */
	private void finishActivityWithData()
	{
		final Intent intent = new Intent();
		// "data" is the same key the preview activity reads; the caller receives the items in the
		// order they were selected.
		intent.putExtra("data", mSelectedItems);
		
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Request needed permissions.
	 */
	@SuppressWarnings("SameParameterValue")
	public void requestPermissionsAndGetMedia()
	{
		// From API 23 storage access is granted at runtime, so media loads only from the
		// permission result. Older versions load immediately.
		if(Build.VERSION.SDK_INT >= 23)
		{
			requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
		}
		
		else
		{
			getMedia();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		if(requestCode == REQUEST_PERMISSION_STORAGE)
		{
			// Both the read and write permissions must be granted. A denial, or a result with
			// fewer than two entries, closes the gallery.
			if(grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED))
			{
				getMedia();
			}
			
			else
			{
				Toast.makeText(this, R.string.permission_read_storage_required, Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_media_gallery, menu);
		mDoneMenuButton = menu.findItem(R.id.action_done);
		
		return true;
	}
	
	@SuppressLint("SwitchIntDef")
	@Override
	public boolean onOptionsItemSelected(@Nullable final MenuItem item)
	{
		if(item != null)
		{
			switch(item.getItemId())
			{
				case R.id.action_done:
					finishActivityWithData();
					break;
			}
		}
		
		return super.onOptionsItemSelected(item);
	}
}
