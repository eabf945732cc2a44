package com.dalrador.androidnative.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service that provides the Android AccountManager with a AbstractAccountAuthenticator
 */
public class AuthenticationService extends Service {

    /**
     * Each bind creates a new authenticator instance and returns its binder to the AccountManager.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return new AccountAuthenticator(this).getIBinder();
    }
}
