/*
 * Sends the device's current Firebase token to the server's register-device endpoint and, once the
 * server accepts it, stores the token in secure preferences under the device-token key.
 * onHandleIntent reads the token on the service's worker thread, then sendRegistrationToServer
 * posts the request to the main looper, and the response handler records or reports the outcome.
 * UnregistrationIntentService later reads that stored token to unregister the device.
 */
package com.dalrador.androidnative.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.dailymotion.sdk.util.DigestUtils;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class RegistrationIntentService extends IntentService {
	/**
	 * Created for each intent in onHandleIntent and used later by the success callback to save the
	 * token.
	 */
	private SecurePreferences mSecurePrefs;

	public RegistrationIntentService() {
		super("RegIntentService");
	}

	@Override
	public void onHandleIntent(Intent intent) {
		DLog.i("RegistrationIntent started.");
		mSecurePrefs = new SecurePreferences(getApplicationContext());
		final String token = FirebaseInstanceId.getInstance().getToken();
		// send token to server in order to send the correct push notifications to this device
		// uses current token value.
		if (token != null) {
			sendRegistrationToServer(token);
		}
	}

	private void sendRegistrationToServer(final String token) {
		new Handler(getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final Map<String, Object> params = new HashMap<>();
				params.put("device_id", token);
				params.put("app_id", "com.dalrador.liberty.leopards");
				params.put("device_type", "android");
				// The uuid field is the MD5 hash of the token, so the same token always produces
				// the same uuid.
				params.put("uuid", DigestUtils.getMd5Hash(token));

				Request.post(getBaseContext(), getResources().getString(R.string.register_device), params, new CustomHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Headers headers, String responseBody) {
						DLog.i("onSuccess for registerDevice");
						SharedPreferences.Editor editor = mSecurePrefs.edit();
						// The token is saved only after a successful response, and this saved
						// value is the one that unregistration sends.
						editor.putString(getString(R.string.shared_pref_device_token), token);
						editor.commit();
					}

					@Override
					public void onFailure(int statusCode, Headers headers, String responseBody) {
						DLog.e("onFailure for registerDevice");
						DLog.e(responseBody);

						Map<String, String> extras = new HashMap<>();
						extras.put("server_error", responseBody);
						RavenUtils.reportError(new Exception("there was an error registering the user"), extras);
					}

					@Override
					protected void onFailureCompletion() {
					}
				});
			}
		});
	}
}
