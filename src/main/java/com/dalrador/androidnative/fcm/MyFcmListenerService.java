package com.dalrador.androidnative.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.PushTypes;
import com.dalrador.androidnative.models.PushNotificationContent;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.PushUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class MyFcmListenerService extends FirebaseMessagingService {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 0;
	private static final String CHANNEL_ID = "DalradorDefaultChannel";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		sendNotification(remoteMessage.getData());
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);

		DLog.d("Refreshed token: " + FirebaseInstanceId.getInstance().getToken());

		// The activity may be null when this runs from the service context; checkPlayServices
		// skips the dialog calls then.
		final Activity activity = ContextUtils.findActivity(getBaseContext());
		boolean playServicesReady = checkPlayServices(activity);

		// Registration needs both a membership and a community id other than -1.
		if (playServicesReady && Dalrador.getMembership() != null && Dalrador.getCommunityId() != -1) {
			// re-register the device for the signed-in member
			Intent registrationIntent = new Intent(this, RegistrationIntentService.class);
			startService(registrationIntent);
		}
	}

	/**
	 * Parse the custom field of the push data and create a push notification
	 *
	 * @param data RemoteMessage Data
	 */
	private void sendNotification(Map<String, String> data) {
		if (data == null || data.get("custom") == null) {
			// Unable to retrieve notification custom field - log error and discard message
			Map<String, String> extraContext = new HashMap<>();
			if (data != null) {
				extraContext.put("alert", data.get("alert"));
			}

			RavenUtils.reportError(new Exception("Unable to retrieve contents of push notification"), extraContext);
			return;
		}

		// Parse custom field
		PushNotificationContent pushContent = Dalrador.mGson.fromJson(data.get("custom"), PushNotificationContent.class);

		// Construct push intent
		Intent pushIntent;
		// Only when both ids are -1 is the user treated as signed out; either one set sends the
		// normal intent.
		if (Dalrador.getMembershipId() == -1 && Dalrador.getCommunityId() == -1) {
			// user is not logged in, get the special push login intent
			pushIntent = PushUtils.getLoginIntent(getApplicationContext(), pushContent);
		} else {
			pushIntent = PushUtils.getIntent(getApplicationContext(), pushContent);
		}

		if (pushIntent == null) {
			// Unhandled push type
			String pushType = "";
			if (pushContent != null && pushContent.data != null && pushContent.data.type != null) {
				pushType = pushContent.data.type;
			}

			// These two push types are expected to have no intent, so they are dropped without
			// reporting an error.
			if (!pushType.equals(PushTypes.favorite_upload_file.toString()) &&
				!pushType.equals(PushTypes.group_file.toString())) {
				Exception e = new Exception("Attempted to create pendingIntent for unhandled push type: " + pushType);
				RavenUtils.reportError(e, null);
			}

			return;
		}

		int uniqueNotificationsInt = new Random().nextInt();
		if (pushContent != null && pushContent.data != null) {
			// Use the alert id as the request code so each notification gets its own PendingIntent
			try {
				// A missing or non-numeric id keeps the random code; a numeric id reuses the same
				// PendingIntent slot, and FLAG_UPDATE_CURRENT replaces its extras.
				uniqueNotificationsInt = Integer.valueOf(pushContent.data.id);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Create the PendingIntent to be used for notification
		PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), uniqueNotificationsInt, pushIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Build the notification
		Random random = new Random();
		if (pushContent != null && pushContent.data != null) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
					.setContentTitle(pushContent.data.title)
					.setContentText(pushContent.data.alert)
					.setSmallIcon(R.drawable.notification_icon)
					.setColor(getResources().getColor(R.color.colorPrimary))
					.setAutoCancel(true)
					.setGroup(String.valueOf(random.nextInt()))
					.setContentIntent(intent);

			if (pushContent.data.vibrate != 1) {
				// Vibration is cleared unless the push sets vibrate to exactly 1.
				builder.setVibrate(null);
			}

			Notification notification = builder.build();

			if (pushContent.data.vibrate == 1) {
				// Add vibration when the push asks for it
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				// Channels exist only from Android O; creating one with an existing id again just
				// updates it, so doing this on every push is harmless.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					// Create the notification channel
					CharSequence name = getString(R.string.default_push_channel_name);
					String description = getString(R.string.default_push_channel_description);
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
					channel.setDescription(description);

					notificationManager.createNotificationChannel(channel);
				}

				// A random id means a new push never replaces an earlier notification.
				notificationManager.notify(random.nextInt(), notification);
			}
		}
	}

	/**
	 * Check the device to make sure it has Google Play Services available. If
	 * it doesn't, show the resolution dialog when the error is user resolvable,
	 * otherwise ask Play Services to make itself available.
	 */
	private boolean checkPlayServices(final Activity activity) {
		final GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
		final int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (apiAvailability.isUserResolvableError(resultCode)) {
				// Dialogs must be shown on the main thread, and this service runs off it.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (activity != null) {
							apiAvailability.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
						}
					}
				});
			} else {
				DLog.i("This device is not supported.");
				if (activity != null) {
					apiAvailability.makeGooglePlayServicesAvailable(activity);
				}
			}
			// Returns false even when a fix is offered, so the caller skips registration until a
			// later token refresh.
			return false;
		}
		return true;
	}
}
