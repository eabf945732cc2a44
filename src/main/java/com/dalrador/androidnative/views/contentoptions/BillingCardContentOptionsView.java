/*
 * Builds the options dialog content for one saved billing card, which arrives as JSON under the
 * "content" param. It always shows a single remove row, whatever the card data. Confirming marks
 * the card busy, posts the delete request and dismisses the fragment. Results are not broadcast;
 * they go straight to the hosting BillingCardsActivity, so any other host never sees them.
 */
package com.dalrador.androidnative.views.contentoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.BillingCardsActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.models.BillingCard;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.views.ContentOptionView;
import com.dalrador.androidnative.views.ContentOptionsView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.Headers;

public class BillingCardContentOptionsView extends ContentOptionsView {

	// region Class variables
	private WeakReference<FragmentActivity> mActivity;
	private ContentOptionsDialogFragment mFragment;
	/**
	 * Null when params lack "content", which turns removeCard and showLoadingOnCard into no-ops.
	 */
	private BillingCard mData;
	private HashMap<String, Object> mParams;
	// endregion

	public BillingCardContentOptionsView(@NonNull ContentOptionsDialogFragment fragment, @Nullable HashMap<String, Object> params) {
		super(fragment.getContext());
		mParams = params;
		initView(fragment);
	}

	public BillingCardContentOptionsView(Context context) {
		super(context);
	}

	// region Initializers
	private void initView(@NonNull ContentOptionsDialogFragment fragment){
		mFragment = fragment;
		// The host activity is held weakly and checked before each callback into it.
		mActivity = new WeakReference<>(mFragment.getActivity());

		if(mParams != null && mParams.containsKey("content")){
			mData = Dalrador.mGson.fromJson((String) mParams.get("content"), BillingCard.class);
		}

		createOptionViews();
	}
	// endregion

	private void createOptionViews(){
		// Added with no options check, unlike the album and announcement views.
		ContentOptionView optionView = new ContentOptionView(mFragment.getContext());
		optionView.setTitle(getContext().getString(R.string.content_options_remove_billing_card));
		optionView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {showRemoveCardDialog();}
		});
		addView(optionView);
	}

	// region UI Handling
	private void showRemoveCardDialog(){
		new AlertDialog.Builder(mFragment.getContext())
				.setTitle(R.string.remove_billing_card_alert_title)
				.setMessage(R.string.remove_billing_card_alert_message)
				.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {removeCard();}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}
	// endregion

	private void removeCard(){
		// Only the card id is sent; the endpoint carries it and the body is null.
		if(mData != null){
			showLoadingOnCard(true);
			Request.post(getContext(), Endpoints.deleteBillingCreditCard(mData.id), null, new CustomHttpResponseHandler() {
				@Override
				protected void onSuccess(int statusCode, Headers headers, String response) {

					// Success is only relayed when the host still exists and is a
					// BillingCardsActivity; the busy flag is not cleared here, since the activity
					// is told the card is gone.
					if(mActivity.get() != null && mActivity.get() instanceof BillingCardsActivity){
						((BillingCardsActivity)mActivity.get()).handleCardRemoved(mData.id);
					}
				}

				@Override
				protected void onFailure(int statusCode, Headers headers, String response) {
					// Clears the busy flag first, so the activity redraws the card as usable
					// before the error toast.
					showLoadingOnCard(false);
					DLog.e(response);
					Toast.makeText(getContext(), R.string.error_remove_billing_card,Toast.LENGTH_SHORT).show();
				}

				@Override
				protected void onFailureCompletion() {

				}
			});
			// Dismisses as soon as the request is queued, not when it answers.
			mFragment.dismiss();
		}
	}

	private void showLoadingOnCard(boolean status){
		// Skips silently when the weak reference was never set, the activity is gone or there is
		// no card. The flag is stored on mData, and that same object is passed to the activity.
		if(mActivity != null && mActivity.get() != null && mData != null) {
			mData.setPerformingContentOptionsAction(status);

			if (mActivity.get() instanceof BillingCardsActivity){
				((BillingCardsActivity)mActivity.get()).handleCardUpdated(mData);
			}
		}
	}
}
