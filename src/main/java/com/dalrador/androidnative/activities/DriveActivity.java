/*
 * Shows a browsable list of drive files and folders for one of four scopes: a group, the
 * community, another member, or the user's own home. getData picks the endpoint for that scope,
 * clears the list the adapter shares and fills it from the server's reply. Moving into or out of
 * folders updates mCurrentFolderKey and a breadcrumb trail, then reloads the listing. Gallery or
 * camera picks go to an upload screen, and the list is reloaded when it returns. Public handlers
 * let other screens patch single items in place without a reload.
 */
package com.dalrador.androidnative.activities;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.DriveRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.BreadcrumbSelectedListener;
import com.dalrador.androidnative.interfaces.DriveFolderNameDialogListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.responses.DriveResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.ImageUtils;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.BreadCrumbItemView;
import com.dalrador.androidnative.views.DriveFolderNameDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class DriveActivity extends RecyclerDalradorActivity {
	/**
	 * Intent extra keys written by newIntent and read back in onCreate.
	 */
	public static final String KEY_DRIVE_MODE = "is_select_mode";
	public static final String KEY_GROUP = "group_id";
	public static final String KEY_IS_COMMUNITY = "is_community";
	public static final String KEY_MEMBERSHIP_ID = "membership_id";
	private static final int REQUEST_PERMISSION_STORAGE = 0;
	private static final int REQUEST_PERMISSION_CAMERA = 1;
	/**
	 * True when the screen was opened to pick a file; finishWithDriveFile then hands the chosen
	 * file back to the caller.
	 */
	public boolean mIsDriveSelectMode;
	/**
	 * Backing list handed to DriveRecyclerAdapter in onCreate. It is only ever cleared and
	 * refilled, never replaced, so the adapter keeps seeing the same list.
	 */
	private ArrayList<DriveFile> mDataset;
	/**
	 * Last non-negative first-visible position, used by the scroll listener to tell scrolling down
	 * from scrolling up.
	 */
	private int mPreviousVisibleItem;
	private FloatingActionButton mCreateFolderFab;
	private FloatingActionButton mUploadFileFab;
	private PreCachingLayoutManager mRecyclerViewManager;
	private FloatingActionMenu mFloatingActionMenu;
	private HorizontalScrollView mBreadcrumbScrollView;
	private LinearLayout mBreadcrumbParentContainerView;
	private LinearLayout mBreadcrumbChildView;
	/**
	 * Folder trail from the home entry (id -1) to the current folder. Entry i always matches child
	 * view i of mBreadcrumbChildView, and the index-based removals in handleBreadcrumbSelected
	 * depend on that.
	 */
	private ArrayList<DriveFile> mBreadcrumbs;
	private BreadcrumbSelectedListener mBreadcrumbSelectedListener;
	@Nullable
	private Group mGroup;
	private boolean mIsCommunity;
	/**
	 * Member whose drive is shown. -1 means the user's own drive, and onCreate also turns the
	 * user's own membership id into -1.
	 */
	private int mMembershipId = -1;
	/**
	 * Id of the folder being shown, or -1 for the scope's root. It is sent as folder_key when
	 * listing files and when creating folders, and it is passed to the upload screen.
	 */
	private int mCurrentFolderKey = -1;
	/**
	 * Uri the camera writes its photo into. It is static, so the value lives on the class rather
	 * than on one activity instance.
	 */
	private static Uri mTempCameraUri;

	/**
	 * Builds the launch intent. The group is stored as Gson JSON, and onCreate parses it back into
	 * a Group.
	 */
	public static Intent newIntent(Context context, boolean isSelectMode, int membershipId, @Nullable Group group, boolean isCommunity) {
		Intent intent = new Intent(context, DriveActivity.class);
		intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
		intent.putExtra(KEY_DRIVE_MODE, isSelectMode);
		intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
		intent.putExtra(KEY_MEMBERSHIP_ID, membershipId);
		if (group != null) {
			intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drive);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_drive_activity));
		if (getIntent().hasExtra(KEY_DRIVE_MODE)) {
			mIsDriveSelectMode = getIntent().getBooleanExtra(KEY_DRIVE_MODE, false);
		}
		if (getIntent().hasExtra(KEY_IS_COMMUNITY)) {
			mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);
		}
		if (getIntent().hasExtra(KEY_GROUP)) {
			mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
		}
		if (getIntent().hasExtra(KEY_MEMBERSHIP_ID)) {
			mMembershipId = getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1);
			// Viewing your own membership is treated like the home drive, so getData uses the home
			// path and the action menu stays visible.
			if (mMembershipId == Dalrador.getMembershipId()) {
				mMembershipId = -1;
			}
		}
		mDataset = new ArrayList<>();
		mAdapter = new DriveRecyclerAdapter(mDataset, mGroup, mIsCommunity);
		mBreadcrumbs = new ArrayList<>();
		mBreadcrumbSelectedListener = new BreadcrumbSelectedListener() {
			@Override
			public void onBreadcrumbSelected(DriveFile breadcrumb) {
				handleBreadcrumbSelected(breadcrumb);
			}
		};
		initViews();
		finishViewInit();
		getData();
	}

	private void initViews() {
		mFloatingActionMenu = (FloatingActionMenu) findViewById(R.id.drive_floating_action_menu);
		// Upload and create actions are hidden unless the user may edit this drive. In a group
		// that requires an admin membership; in the community they are always hidden; for another
		// member's drive they are hidden too.
		if (mGroup != null) {
			if (mGroup.membership == null || mGroup.membership.isAdmin == false) {
				mFloatingActionMenu.setVisibility(View.GONE);
			}
		} else if (mIsCommunity) {
			mFloatingActionMenu.setVisibility(View.GONE);
		} else if (mMembershipId != -1 && mMembershipId != Dalrador.getMembershipId()) {
			mFloatingActionMenu.setVisibility(View.GONE);
		}

		mRecyclerLayout = (RecyclerLayout) findViewById(R.id.drive_recycler_layout);
		mRecyclerViewManager = (PreCachingLayoutManager) mRecyclerLayout.getRecyclerViewManager();

		mCreateFolderFab = (FloatingActionButton) findViewById(R.id.drive_create_folder_fab);
		mUploadFileFab = (FloatingActionButton) findViewById(R.id.drive_upload_file_fab);
		mBreadcrumbScrollView = (HorizontalScrollView) findViewById(R.id.drive_breadscrumb_scrollview);
		mBreadcrumbParentContainerView = (LinearLayout) findViewById(R.id.drive_breadcrumb_container_parent_view);
		// Breadcrumbs stay hidden until onFolderSelected adds the first folder.
		mBreadcrumbParentContainerView.setVisibility(View.GONE);
		mBreadcrumbChildView = (LinearLayout) findViewById(R.id.drive_breadcrumb_view);

		// Click Listeners
		mCreateFolderFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCreateFolderDialog();
				mFloatingActionMenu.close(true);
			}
		});

		mUploadFileFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The dialog needs an AppCompatActivity's fragment manager. If the view's context
				// does not lead to one, the error is reported instead of showing the dialog.
				AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
				if (activity != null) {
					FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
					ContentOptionsDialogFragment.newInstance(ContextContentTypes.upload_file_fab, null).show(transaction, "dialog");
				} else {
					RavenUtils.reportError(new Exception(getString(R.string.drive_upload_dialog_error)), null);
				}
				mFloatingActionMenu.close(true);
			}
		});

		// Asks the layout manager to lay out rows two screen heights beyond the visible area, so
		// rows are ready before they scroll in. For example, a 1920 px tall display gives 3840 px
		// of extra space.
		DisplayMetrics metrics = new DisplayMetrics();
		final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (windowManager != null) {
			windowManager.getDefaultDisplay().getMetrics(metrics);
			mRecyclerViewManager.setExtraLayoutSpace(metrics.heightPixels * 2);
		}

		// Divider inset is 12 density-independent pixels turned into pixels, so density 2.0 gives
		// a 24 px margin.
		mRecyclerLayout.getRecyclerView().addItemDecoration(
				new HorizontalDividerItemDecoration.Builder(this)
						.margin((int) (Dalrador.mDensity * 12.0f))
						.colorResId(R.color.divider_black)
						.showLastDivider()
						.build());

		mRecyclerLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Closes an open action menu as soon as the user starts dragging the list.
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mFloatingActionMenu.isOpened()) {
					mFloatingActionMenu.toggle(true);
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				int firstVisibleItem = mRecyclerViewManager.findFirstVisibleItemPosition();
				// Compares the first visible position with the previous one: a higher position
				// hides the menu button, a lower one shows it, and an equal one leaves it as it
				// is.
				if (firstVisibleItem > mPreviousVisibleItem) {//scrolling down
					mFloatingActionMenu.hideMenuButton(true);
				} else if (firstVisibleItem < mPreviousVisibleItem) {//scrolling up
					mFloatingActionMenu.showMenuButton(true);
				}
				if (firstVisibleItem >= 0) { // Prevent issue where mPreviousVisibleItem gets set to a negative value
					mPreviousVisibleItem = firstVisibleItem;
				}
			}
		});
	}

	/**
	 * From Android M on, camera and storage permissions are requested at runtime, and
	 * onRequestPermissionsResult opens the camera only if both are granted. Older versions grant
	 * them at install, so the camera opens at once.
	 */
	public void checkPermissionsForCamera() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_CAMERA);
		} else {
			openCameraForResult(RequestCodes.CREATE_MEDIA.getCode());
		}
	}

	private void openCameraForResult(int requestCodeCreateMedia) {

		// Inserts an empty MediaStore image row titled with the current epoch milliseconds, which
		// gives a content Uri for the camera app to write into through EXTRA_OUTPUT.
		// onActivityResult later uploads that Uri.
		String name = "IMG_" + new Date().getTime();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, name);
		mTempCameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempCameraUri);
		values.clear();
		startActivityForResult(intent, requestCodeCreateMedia);
	}

	@Override
	protected void finishViewInit() {
		super.finishViewInit();
	}

	private void showCreateFolderDialog() {
		DriveFolderNameDialog dialog = new DriveFolderNameDialog(this);
		dialog.setAffirmativeCallback(new DriveFolderNameDialogListener() {
			@Override
			public void onAffirmativeCallback(String folderName) {
				// Creates the folder inside the current folder. folder_key is left out at the
				// root, and the endpoint follows the same group, community, personal order as
				// getData.
				Map<String, Object> params = new HashMap<>();
				params.put("name", folderName);
				if (mCurrentFolderKey != -1) {
					params.put("folder_key", mCurrentFolderKey);
				}

				String url;
				if (mGroup != null) {
					url = Endpoints.createGroupFolder(mGroup.id);
				} else if (mIsCommunity) {
					url = Endpoints.createCommunityFolder();
				} else {
					url = Endpoints.createFolder();
				}

				Request.post(DriveActivity.this, url, params, new CustomHttpResponseHandler() {
					@Override
					protected void onSuccess(int statusCode, Headers headers, String responseString) {
						// The server's reply is parsed as the new folder and put into the list
						// locally, with no reload.
						DriveFile driveFile = Dalrador.mGson.fromJson(responseString, DriveFile.class);
						handleFolderCreated(driveFile);
					}

					@Override
					protected void onFailure(int statusCode, Headers headers, String error) {
						Toast.makeText(DriveActivity.this, R.string.activity_drive_folder_create_error_toast, Toast.LENGTH_SHORT).show();
					}

					@Override
					protected void onFailureCompletion() {
					}
				});
			}
		});
		dialog.show();
	}

	public void openGalleryForResult(int requestCode) {
		// Opens the in-app gallery picker; the result arrives in onActivityResult under
		// requestCode.
		Intent intent = MediaGalleryActivity.newIntent(this, 1);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSION_CAMERA) {
			// Results are checked in the order requested: index 0 is CAMERA and index 1 is
			// WRITE_EXTERNAL_STORAGE.
			if (grantResults.length > 1) {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					openCameraForResult(RequestCodes.CREATE_MEDIA.getCode());
				}
			}
		}
	}

	private void handleFolderCreated(DriveFile driveFile) {
		if (mRecyclerLayout != null) {
			mRecyclerLayout.hideNoContentView();
		}
		// Inserts the new folder just before the first item of type "file", so folders stay ahead
		// of files. For example, [folder A, file b] becomes [folder A, new, file b]. If there is
		// no file, the folder is added at the end.
		boolean foundIndex = false;
		int size = mDataset.size();
		for (int i = 0; i < size; i++) {
			if (mDataset.get(i).type.equals("file")) {
				mDataset.add(i, driveFile);
				mAdapter.notifyDataSetChanged();
				foundIndex = true;
				break;
			}
		}

		if (!foundIndex) {
			mDataset.add(driveFile);
			mAdapter.notifyDataSetChanged();
		}
		showSnackbar(getResources().getString(R.string.drive_snackbar_folder_created));
	}

	@Override
	protected void getData() {
		super.getData();
		if (mRecyclerLayout != null) {
			mRecyclerLayout.showLoader();
		}
		mDataset.clear();
		mAdapter.notifyDataSetChanged();
		Map<String, Object> params = getBaseRequestParams();
		String url;
		if (mGroup != null) {
			url = Endpoints.getGroupFiles(mGroup.id);
		} else if (mIsCommunity) {
			url = Endpoints.getCommunityFiles();
		} else if (mMembershipId != -1) {
			url = Endpoints.getMemberFiles(mMembershipId);
		} else {
			url = "filebrowser/files/home/";
		}

		if (mCurrentFolderKey != -1) {
			params.put("folder_key", mCurrentFolderKey);
		}

		Request.get(this, url, params, new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String responseString) {
				DriveResponse driveResponse = Dalrador.mGson.fromJson(responseString, DriveResponse.class);
				renderData(driveResponse);
			}

			@Override
			protected void onFailure(int statusCode, Headers headers, String error) {
				Toast.makeText(DriveActivity.this, R.string.activity_drive_get_data_error_toast, Toast.LENGTH_LONG).show();
			}

			@Override
			protected void onFailureCompletion() {
				if (mRecyclerLayout != null) {
					mRecyclerLayout.setLoadingData(false);
					mRecyclerLayout.hideLoader();
				}
			}
		});
	}

	/**
	 * Jumps back to an earlier folder in the trail. Selecting the home entry (id -1) empties the
	 * trail and its views and hides the bar.
	 */
	private void handleBreadcrumbSelected(DriveFile breadcrumb) {
		// When you click a breadcrumb which is already active the function does nothing
		if (breadcrumb.id == mCurrentFolderKey) {
			return;
		}
		if (breadcrumb.id == -1) {
			mBreadcrumbParentContainerView.setVisibility(View.GONE);
			mCurrentFolderKey = -1;
			mBreadcrumbs.clear();
			int size = mBreadcrumbChildView.getChildCount();
			// Removing index 0 once per original child empties the container, because each removal
			// shifts the rest down.
			for (int i = 0; i < size; i++) {
				mBreadcrumbChildView.removeViewAt(0);
			}

			getData();
		} else {
			mCurrentFolderKey = breadcrumb.id;

			// Trims everything after the chosen entry from both the list and the views, using the
			// index match between the two. For example, with trail Home, A, B, C, choosing A
			// removes C then B, marks A active and loads A's contents.
			int breadcrumbIndex = mBreadcrumbs.indexOf(breadcrumb);
			if (breadcrumbIndex != -1) {
				for (int i = mBreadcrumbs.size() - 1; i > breadcrumbIndex; i--) {
					mBreadcrumbs.remove(i);
					mBreadcrumbChildView.removeViewAt(i);
				}
			}

			BreadCrumbItemView bcv = (BreadCrumbItemView) mBreadcrumbChildView.getChildAt(mBreadcrumbChildView.getChildCount() - 1);
			bcv.setIsActiveBreadcrumb(true);

			getData();
		}
	}

	/**
	 * Opens a folder tapped in the list. On the first visit it adds a home entry whose name
	 * depends on the scope, then marks the previous last crumb inactive and adds the new folder as
	 * the active one.
	 */
	public void onFolderSelected(DriveFile driveFile) {
		if (driveFile != null) {
			mCurrentFolderKey = driveFile.id;

			if (mBreadcrumbs.size() == 0) {
				DriveFile homeBreadcrumb = new DriveFile();
				homeBreadcrumb.id = -1;
				if (mGroup != null) {
					homeBreadcrumb.name = getResources().getString(R.string.drive_group_home_folder_name);
				} else if (mIsCommunity) {
					homeBreadcrumb.name = getResources().getString(R.string.drive_community_home_folder_name);
				} else {
					homeBreadcrumb.name = getResources().getString(R.string.drive_personal_home_folder_name);
				}
				mBreadcrumbs.add(homeBreadcrumb);

				BreadCrumbItemView bcv = new BreadCrumbItemView(this);
				bcv.setOnBreadcrumbSelectedListener(mBreadcrumbSelectedListener);
				bcv.setData(homeBreadcrumb);
				bcv.setIsFirstBreadcrumb();
				bcv.setIsActiveBreadcrumb(false);
				mBreadcrumbChildView.addView(bcv);
			}


			if (mBreadcrumbChildView.getChildCount() != 0) {
				if (mBreadcrumbChildView.getChildAt(mBreadcrumbChildView.getChildCount() - 1) instanceof BreadCrumbItemView) {
					BreadCrumbItemView bcv = (BreadCrumbItemView) mBreadcrumbChildView.getChildAt(mBreadcrumbChildView.getChildCount() - 1);
					bcv.setIsActiveBreadcrumb(false); // Remove active state from previous child element
				}
			}
			mBreadcrumbs.add(driveFile);

			BreadCrumbItemView bcv = new BreadCrumbItemView(this);
			bcv.setOnBreadcrumbSelectedListener(mBreadcrumbSelectedListener);
			bcv.setData(driveFile);
			bcv.setIsActiveBreadcrumb(true);
			mBreadcrumbChildView.addView(bcv);

			mBreadcrumbParentContainerView.setVisibility(View.VISIBLE);

			getData();

			// Scrolls the breadcrumb bar to its right end after a 100 ms delay, so the new crumb
			// is on screen.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mBreadcrumbScrollView.fullScroll(View.FOCUS_RIGHT);
				}
			}, 100);
		}
	}


	/**
	 * Left empty, so no further pages are loaded after the first listing.
	 */
	@Override
	public void onNextPage() {

	}

	public void showSnackbar(String text) {
		Snackbar snackbar = Snackbar.make((CoordinatorLayout) findViewById(R.id.drive_activity_coordinator_layout), text, Snackbar.LENGTH_SHORT);
		snackbar.getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.snackbar_background, null));
		snackbar.show();
	}

	@Override
	public void onBackPressed() {
		// Back goes up one folder, to the second-to-last crumb. With Home and A, it selects Home,
		// which resets to the root. Once the trail is empty, the activity closes.
		if (mBreadcrumbs.size() > 1) {
			handleBreadcrumbSelected(mBreadcrumbs.get(mBreadcrumbs.size() - 2));
		} else {
			finish();
		}

	}

	/**
	 * Appends the response items to the list that getData emptied, then shows the empty-content
	 * view only if the adapter has no items.
	 */
	private void renderData(DriveResponse driveResponse) {
		mDataset.addAll(driveResponse.data);
		mAdapter.notifyDataSetChanged();

		if (mRecyclerLayout != null) {
			mRecyclerLayout.setLoadingData(false);
			mRecyclerLayout.hideLoader();

			if (mAdapter.getItemCount() == 0) {
				mRecyclerLayout.showNoContentView();
			} else {
				mRecyclerLayout.hideNoContentView();
			}
		}
	}

	public boolean isDriveSelectMode() {
		return mIsDriveSelectMode;
	}

	/**
	 * Returns the picked file to the caller as Gson JSON under the "data" extra with RESULT_OK.
	 */
	public void finishWithDriveFile(DriveFile file) {
		Intent intent = new Intent();
		intent.putExtra("data", Dalrador.mGson.toJson(file));
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are handled after a 100 ms delay. The camera branch waits another 100 ms, so the
		// upload starts at least 200 ms after the result arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Back from the upload screen, whatever the result code: the listing is reloaded
				// and temporary files in the cache directory are removed.
				if (requestCode == RequestCodes.UPLOAD_PROGRESS.getCode()) {
					refresh();
					ImageUtils.deleteTempFiles(getCacheDir());
				} else if (requestCode == RequestCodes.SELECT_MEDIA.getCode()) {
					if (resultCode == Activity.RESULT_OK) {
						ArrayList<MediaAlbumContent> albumContentList = data.getParcelableArrayListExtra("data");

						ArrayList<Uri> uriList = new ArrayList<>();
						// Videos and images use different content Uris, chosen by each item's MIME
						// type, before everything is handed to the upload screen.
						for (MediaAlbumContent mediaAlbumContent : albumContentList) {
							if (MimeTypeUtils.isVideo(mediaAlbumContent.mimeType)) {
								uriList.add(mediaAlbumContent.getVideoContentUri());
							} else {
								uriList.add(mediaAlbumContent.getContentUri());
							}
						}
						launchUploadActivity(uriList);
					}
				} else if (requestCode == RequestCodes.CREATE_MEDIA.getCode()) {
					if (resultCode == RESULT_OK) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								ArrayList<Uri> uriArrayList = new ArrayList<>();
								// Uploads the photo the camera wrote into the Uri created in
								// openCameraForResult.
								uriArrayList.add(mTempCameraUri);
								launchUploadActivity(uriArrayList);
							}
						}, 100);
					}
				}
			}
		}, 100);
	}

	private void launchUploadActivity(ArrayList<Uri> uriArrayList) {
		// The upload goes into the current scope and folder, and its result comes back as
		// UPLOAD_PROGRESS.
		Intent intent = AlbumDetailUploadDialogActivity.newIntent(this, uriArrayList, mGroup, mIsCommunity, mCurrentFolderKey);
		startActivityForResult(intent, RequestCodes.UPLOAD_PROGRESS.getCode());
	}

	@Override
	public void refresh() {
		super.refresh();
		mDataset.clear();
		mAdapter.notifyDataSetChanged();
		getData();
	}

	@Nullable
	private DriveFile findFileWithId(int fileId) {
		int size = mDataset.size();
		for (int i = 0; i < size; i++) {
			if (fileId == mDataset.get(i).id) {
				return mDataset.get(i);
			}
		}
		return null;
	}

	/**
	 * Copies only the new public flag onto the list item. The snackbar shows even when the file is
	 * not in the current listing.
	 */
	public void handleFilePrivacyChanged(DriveFile file) {
		DriveFile originalFile = findFileWithId(file.id);
		if (originalFile != null) {
			originalFile.isPublic = file.isPublic;
			mAdapter.notifyDataSetChanged();
		}

		showSnackbar(getResources().getString(R.string.drive_snackbar_private_updated));
	}

	public void handleFileRenamed(DriveFile file) {
		DriveFile originalFile = findFileWithId(file.id);
		if (originalFile != null) {
			originalFile.name = file.name;
			mAdapter.notifyDataSetChanged();
		}

		if (file.type.equals("folder")) {
			showSnackbar(getResources().getString(R.string.drive_snackbar_folder_renamed));
		} else {
			showSnackbar(getResources().getString(R.string.drive_snackbar_file_renamed));
		}
	}

	/**
	 * Removes the item with a single-item notification so the list can animate the removal, then
	 * updates the empty-content view. Nothing happens, not even a snackbar, if the id is not in
	 * the current listing.
	 */
	public void handleFileDeleted(int fileId) {
		DriveFile originalFile = findFileWithId(fileId);
		if (originalFile != null) {
			int index = mDataset.indexOf(originalFile);
			mDataset.remove(index);
			mAdapter.notifyItemRemoved(index);
			if (mRecyclerLayout != null) {
				if (mAdapter.getItemCount() == 0) {
					mRecyclerLayout.showNoContentView();
				} else {
					mRecyclerLayout.hideNoContentView();
				}
			}

			if (originalFile.type.equals("folder")) {
				showSnackbar(getResources().getString(R.string.drive_snackbar_folder_deleted));
			} else {
				showSnackbar(getResources().getString(R.string.drive_snackbar_file_deleted));
			}

		}
	}
}
