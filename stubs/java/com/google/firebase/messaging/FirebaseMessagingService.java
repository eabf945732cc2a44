/* Stand-in for firebase-messaging's FirebaseMessagingService (not served here): push messaging is a
 * service, so nothing delivers messages here; the app's subclass runs as a plain Service. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
