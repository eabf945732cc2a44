/*
 * Builds the options dialog content for one announcement, which arrives as JSON under the
 * "content" param. It adds only a delete row, and only when AnnouncementContentOptionsUtils allows
 * it. Confirming posts to the group or personal delete endpoint and dismisses the fragment at
 * once. Success shows a toast and broadcasts the deleted announcement's JSON; failure shows only a
 * toast. Unlike the album view, no busy state is broadcast.
 */
package com.dalrador.androidnative.views.contentoptions;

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
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.content.Announcement;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.contentoptions.AnnouncementContentOptionsUtils;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

public class AnnouncementContentOptionsView extends ContentOptionsView {

	// region Class variables
	private WeakReference<FragmentActivity> mActivity;
	/**
	 * Supplies the child rows' context and is dismissed once the delete request is queued.
	 */
	private ContentOptionsDialogFragment mFragment;
	/**
	 * Stays null when params lack "content"; deleteAnnouncement then does nothing.
	 */
	private Announcement mData;
	private HashMap<String, Object> mParams;
	// endregion

	public AnnouncementContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
		super(fragment.getContext());
		mParams = params;
		initView(fragment);
	}

	public AnnouncementContentOptionsView(Context context) {
		super(context);
	}

	// region Initializers
	private void initView(@NonNull ContentOptionsDialogFragment fragment){
		mFragment = fragment;
		// Held weakly; the dialog, the request and the toasts all get their context from it.
		mActivity = new WeakReference<>(mFragment.getActivity());

		if(mParams != null && mParams.containsKey("content")){
			mData = Dalrador.mGson.fromJson((String)mParams.get("content"), Announcement.class);
		}

		createOptionViews();
	}
	// endregion

	private void createOptionViews(){
		// Get the actions available on the content.
		for (AnnouncementContentOptionsUtils.AnnouncementContentOptions option: AnnouncementContentOptionsUtils.getContentOptions(mData)) {
			// DELETE is the only option with a row; any other returned option is ignored.
			switch (option){
				case DELETE:
					ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
					optionView.setTitle(getContext().getString(R.string.action_delete_announcement));
					optionView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {showDeleteConfirmationDialog();}
					});
					addView(optionView);
					break;
			}
		}
	}

	// region UI handling
	private void showDeleteConfirmationDialog(){
		// Needs the activity to still be alive, because a null reference from get() would be
		// handed to the builder.
		new AlertDialog.Builder(mActivity.get())
				.setTitle(R.string.delete_announcement_alert_title)
				.setMessage(R.string.delete_announcement_alert_message)
				.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {deleteAnnouncement();}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	// endregion

	private void deleteAnnouncement(){

		if (mData != null) {
			String deleteEndpoint;
			// A group announcement uses the group route with both ids; otherwise only the
			// announcement id is sent.
			if(mData.group != null)
				deleteEndpoint = Endpoints.deleteGroupAnnouncement(mData.group.id, mData.id);
			else
				deleteEndpoint = Endpoints.deleteAnnouncement(mData.id);

			Request.post(mActivity.get(), deleteEndpoint, null, new CustomHttpResponseHandler() {
				@Override
				protected void onSuccess(int statusCode, Headers headers, String response) {
					Toast.makeText(mActivity.get(), R.string.content_options_announcement_deleted, Toast.LENGTH_SHORT).show();

					Intent intent = new Intent("com.dalrador.announcement.deleted");								// Broadcast that the announcement was deleted.
					intent.putExtra("data", Dalrador.mGson.toJson(mData));
					LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
				}

				@Override
				protected void onFailure(int statusCode, Headers headers, String response) {
					// Failure is only reported to the user; nothing is logged or broadcast.
					Toast.makeText(mActivity.get(),R.string.content_options_announcement_delete_error, Toast.LENGTH_SHORT).show();
				}

				// Left empty because no loading state was set that needs resetting.
				@Override
				protected void onFailureCompletion() {

				}
			});

			// Dismisses right after queuing the request, so the result arrives after the dialog
			// has closed.
			mFragment.dismiss();
		}
	}

}
