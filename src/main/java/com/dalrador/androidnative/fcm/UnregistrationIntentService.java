/*
 * Unregisters this device from push notifications and tells the caller when it is done.
 * onHandleIntent loads the token saved at registration; if there is one, it posts the unregister
 * request on the main looper, otherwise it completes at once. Whether the request succeeds or ends
 * in failure, the stored token is removed and the optional ResultReceiver from the intent's
 * "onCompleteReceiver" extra is signalled.
 */
package com.dalrador.androidnative.fcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.os.ResultReceiver;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class UnregistrationIntentService extends IntentService {
	/**
	 * May be null when the starting intent carries no receiver; sendOnComplete then does nothing.
	 */
	private ResultReceiver mReceiver;
	private SecurePreferences mSecurePrefs;
	private String mToken;
	private Context mContext;

	public UnregistrationIntentService() {
		super("UnregistrationIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		mContext = this;
		mReceiver = intent.getParcelableExtra("onCompleteReceiver");
		// get device token
		mSecurePrefs = new SecurePreferences(mContext);
		mToken = mSecurePrefs.getString(getResources().getString(R.string.shared_pref_device_token), "");
		// The empty string is the default when no token is stored, so no request is made when
		// nothing was registered.
		if (!mToken.equals(""))
			sendUnregistrationToServer();
		else
			sendOnComplete();
	}

	private void sendUnregistrationToServer() {
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> params = new HashMap<>();
				params.put("device_id", mToken);
				params.put("app_id", "com.dalrador.liberty.leopards");

				Request.post(getBaseContext(), getResources().getString(R.string.unregister_device), params, new CustomHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Headers headers, String responseBody) {
						clearDeviceToken();
						sendOnComplete();
					}

					// Nothing happens here; clearing the token and sending the completion signal
					// are done in onFailureCompletion instead.
					@Override
					public void onFailure(int statusCode, Headers headers, String responseBody) {

					}

					@Override
					protected void onFailureCompletion() {
						clearDeviceToken();
						sendOnComplete();
					}
				});
			}
		});
	}

	private void clearDeviceToken() {
		SharedPreferences.Editor editor = mSecurePrefs.edit();
		editor.remove(getResources().getString(R.string.shared_pref_device_token));
		editor.commit();
	}

	private void sendOnComplete() {
		if (mReceiver != null) {
			Bundle b = new Bundle();
			// Result code 0 with an empty bundle, so the receiver gets only the completion signal
			// and no data.
			mReceiver.send(0, b);
		}
	}
}
