/*
 * Builds the option rows of a content options dialog for one album, which arrives as JSON under
 * the "content" param. Construction parses the album and adds a report, delete or share row for
 * each option that AlbumContentOptionsUtils allows. Report and delete first ask for confirmation.
 * They then mark the album busy through "com.dalrador.album.updated" broadcasts, start a request
 * and dismiss the fragment at once, so the response callbacks run after the dialog is gone. Share
 * either prompts anonymous users to register or opens the share screen.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SharedContentActionUtils;
import com.dalrador.androidnative.util.contentoptions.AlbumContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

public class AlbumContentOptionsView extends ContentOptionsView {

	// region Class variables
	private WeakReference<FragmentActivity> mActivity;
	/**
	 * Supplies the context for rows and dialogs, and is dismissed after each action starts.
	 */
	private ContentOptionsDialogFragment mFragment;
	/**
	 * Stays null when params are null or have no "content" key.
	 */
	private Album mData;
	private HashMap<String, Object> mParams;
	// endregion

	public AlbumContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
		// The view is created with the fragment's context, so the fragment must already be
		// attached.
		super(fragment.getContext());
		mParams = params;
		// Must run after mParams is assigned, because initView reads it.
		initView(fragment);
	}

	/**
	 * This constructor sets no fragment or data and adds no option rows.
	 */
	public AlbumContentOptionsView(Context context) {
		super(context);
	}

	// region Initializers
	private void initView(@NonNull ContentOptionsDialogFragment fragment){
		mFragment = fragment;
		mActivity = new WeakReference<>(mFragment.getActivity());

		// The "content" value must be a String; any other stored type makes the cast throw
		// ClassCastException.
		if(mParams != null && mParams.containsKey("content")){
			mData = Dalrador.mGson.fromJson((String)mParams.get("content"), Album.class);
		}

		createOptionViews();
	}
	// endregion

	private void createOptionViews(){

		// Get the actions available on the content.
		for (AlbumContentOptionsUtils.AlbumContentOptions option: AlbumContentOptionsUtils.getContentOptions(mData)) {

			// Rows are added in the order getContentOptions returns them; an option with no case
			// here adds no row.
			switch (option){
				case REPORT:
					// optionView is declared in this case and reused by the later cases, since the
					// whole switch body is one scope.
					ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
					optionView.setTitle(getContext().getString(R.string.content_options_report_album));
					optionView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {showReportContentDialog();}
					});
					addView(optionView);
					break;
				case DELETE:
					optionView = new ContentOptionView(mFragment.getContext());
					optionView.setTitle(getContext().getString(R.string.album_content_options_delete));
					optionView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {showDeleteAlbumDialog();}
					});
					addView(optionView);
					break;
				case SHARE:
					optionView = new ContentOptionView(mFragment.getContext());
					optionView.setTitle(getContext().getString(R.string.content_options_share_album));
					optionView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {shareAlbumContent();}
					});
					addView(optionView);
					break;
			}
		}
	}

	private void deleteAlbum() {
		// Without album data, confirming delete does nothing and the dialog stays open.
		if (mData != null) {

			// Marks the album busy and broadcasts "com.dalrador.album.updated" before the request
			// starts, so listeners show it as loading.
			setLoadingOnAlbum(true);
			String deleteEndpoint;

			// Delete the album.
			if (mData.group != null)
				deleteEndpoint = Endpoints.deleteGroupAlbum(mData.group.id, mData.id);
			else if(mData.author == null)
				deleteEndpoint = Endpoints.deleteCommunityAlbum(mData.id);
			else
				deleteEndpoint = Endpoints.deleteAlbum(mData.id);

			// No request params are sent; the endpoint alone identifies the album.
			Request.post(getContext(), deleteEndpoint, null, new CustomHttpResponseHandler() {
				@Override
				protected void onSuccess(int statusCode, Headers headers, String response) {
					// Success only broadcasts "com.dalrador.album.deleted" with the album JSON. The
					// loading flag is not cleared here, because listeners are expected to drop the
					// album.
					Intent intent = new Intent("com.dalrador.album.deleted");
					intent.putExtra("data", Dalrador.mGson.toJson(mData));
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				}

				@Override
				protected void onFailure(int statusCode, Headers headers, String response) {
					// On failure the user sees a toast, and the server response goes to error
					// reporting as extra data.
					Toast.makeText(getContext(),R.string.album_content_options_delete_error, Toast.LENGTH_SHORT).show();

					HashMap<String, String> userData= new HashMap<>();
					userData.put("server_error", response);
					RavenUtils.reportError(new Exception("There was an error deleting the Album."), userData);
				}

				@Override
				protected void onFailureCompletion() {
					// Clears the busy flag after a failed delete, so listeners show the album as
					// usable again.
					setLoadingOnAlbum(false);
				}
			});

			// Runs right after the request is queued, not after it completes.
			mFragment.dismiss();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void reportAlbum(){
		// Uses mData without a null check, unlike deleteAlbum; the report row exists only when
		// getContentOptions returned REPORT for this data.
		setLoadingOnAlbum(true);
		// The album's group is passed with the id, so the report can be tied to a group album.
		// Both callbacks clear the busy flag.
		ContentOptionsUtils.reportContent(getContext(), ReportContent.ALBUM, mData.id, mData.group, new ReportContentListener() {
			@Override
			public void onSuccess() {
				setLoadingOnAlbum(false);
				Toast.makeText(getContext(), R.string.content_options_album_reported_toast, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure() {
				Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
				setLoadingOnAlbum(false);
			}
		});

		mFragment.dismiss();
	}

	// region UI handling
	private void showReportContentDialog(){
		// The confirmation is built on this view's context. Only the positive button triggers the
		// report.
		new AlertDialog.Builder(getContext())
				.setTitle(R.string.report_album_alert_title)
                .setMessage(R.string.report_album_alert_message)
				.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {reportAlbum();}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	// endregion

	public void shareAlbumContent(){

		// Anonymous users get a registration prompt and the options dialog stays open.
		if(Dalrador.isUserAnonymous()){
            LoginUtils.showRegistrationAlert(getContext(), getResources().getString(R.string.anonymous_alert_dialog_message_share_post));
		}
		else {
			// Fills the album's plural count text from total before its shared content is built;
			// the count is used both to pick the plural and as its format argument.
			mData.photoCountText = getContext().getResources().getQuantityString(R.plurals.album_item_count, mData.total, mData.total);
			// Same ownership rule as the delete endpoint: no author and no group means community
			// content.
			boolean isCommunityContent = mData.author == null && mData.group == null;
			// The view's context must be an Activity, or this cast throws.
			SharedContentActionUtils.openShareContentActivity((Activity)getContext(), mData.getSharedContent(), mData.group, SharedContentTypes.ALBUM, -1, isCommunityContent);
			mFragment.dismiss();
		}
	}

    private void showDeleteAlbumDialog(){
        // Confirming calls deleteAlbum; cancel only closes this alert, not the options fragment.
        new AlertDialog.Builder(mFragment.getContext())
                .setTitle(R.string.delete_album_alert_title)
                .setMessage(R.string.delete_album_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {deleteAlbum();}
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

	/**
	 * Stores the flag on the album and broadcasts the full album JSON as
	 * "com.dalrador.album.updated", so listeners replace their copy. mData must be non-null.
	 */
	private void setLoadingOnAlbum(boolean status){
		Intent intent = new Intent("com.dalrador.album.updated");
		mData.setPerformingContentOptionsAction(status);
		intent.putExtra("data", Dalrador.mGson.toJson(mData));
		LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}
}
