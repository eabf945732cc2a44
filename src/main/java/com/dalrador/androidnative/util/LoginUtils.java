package com.dalrador.androidnative.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.enums.LoginAlerts;
import com.dalrador.androidnative.interfaces.OAuthInterface;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.LoginAlert;
import com.dalrador.androidnative.models.responses.OAuthLoginResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  A class to handle OAuth specific operations
 */
public class LoginUtils {
    /**
     * Tag attached to log output written by this class.
     */
    private static final String TAG = "LoginUtils";

    /**
     * Static-only utility; the throw also blocks reflective instantiation, not just callers
     * outside the class.
     */
    private LoginUtils() {
        throw new InstantiationError( "Instances of this class are not allowed." );
    }

    /**
     * Attempts the login of the users credentials on the server-side and broadcasts the response to its
     * intending activities (if any)
     *
     * @param context Context in which this method is called
     * @param url Server-side url to post the credentials to
     * @param username User entered username
     * @param password User entered password
     * @param listener callback to broadcast to the intending activity
     * @param sharedPrefs SharedPreferences to persist the oauth keys
     */
    public static void attemptLogin( Context context, String url, String username, String password, OAuthInterface listener, SharedPreferences sharedPrefs ) {
        // Password grant. All three login paths build a different parameter set but share
        // postLogin, so response handling and token storage stay identical across them.
        Map<String, Object> params = new HashMap<>();

        params.put( "username", username );
        params.put( "password", password );
        params.put( "grant_type", "password" );
        // Every login variant sends the same app_id; changing it here without the other two
        // methods would make the grants disagree.
        params.put( "app_id", "com.dalrador.liberty.leopards" );

        postLogin( context, url, params, listener, sharedPrefs );
    }

    /**
     *
     * Attempts a login to the oauth server using the stored refresh token
     *
     * @param context Context in which this method is called
     * @param url Server url to send the post
     * @param refreshToken Stored refresh token to use for authentication
     * @param listener callback to broadcast to the intending activity
     * @param sharedPrefs SharedPreferences to update the stored oauth keys
     */
    public static void attemptOAuthLogin( Context context, String url, String refreshToken, OAuthInterface listener, SharedPreferences sharedPrefs ) {
        // Refresh-token grant: the stored refresh token replaces username and password, and the
        // stored keys are overwritten with whatever the server returns.
        Map<String, Object> params = new HashMap<>();

        params.put( "refresh_token", refreshToken );
        params.put( "grant_type", "refresh_token" );
        params.put( "app_id", "com.dalrador.liberty.leopards" );

        postLogin( context, url, params, listener, sharedPrefs );
    }

    /**
     *
     * Attempts to log in the app as an unregistered user to gain limited access to various app features.
     *
     * @param context Context in which this method is called
     * @param url Server url to post to
     * @param listener callback for send oauth info to the calling activity
     * @param sharedPrefs shared preferences to persist the oauth keys
     */
    public static void attemptAnonymousLogin( Context context, String url, OAuthInterface listener, SharedPreferences sharedPrefs ) {
        // No grant_type is sent here; the device hash in unique_id is what identifies the
        // anonymous caller.
        Map<String, Object> params = new HashMap<>();

        params.put( "app_id", "com.dalrador.liberty.leopards" );
        params.put( "unique_id", DeviceUtils.getDeviceMD5Hash() );

        postLogin( context, url, params, listener, sharedPrefs );
    }

    /**
     * Sends the post request to the server for any login attempt.
     *
     * @param context Context in which this method is called
     * @param url Server url to send the post
     * @param params the set of parameters needed depending on the type of the post
     * @param listener callback to broadcast to the intending activity
     * @param sharedPrefs SharedPreferences to update the stored oauth keys
     */
    private static void postLogin( Context context, String url, Map<String, Object> params, OAuthInterface listener, SharedPreferences sharedPrefs ) {
        // The listener is told of failure only through onFailure; onFailureCompletion is left
        // empty, so any cleanup after a failed request must happen in the listener.
        Request.postAuth( context, url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onFailureCompletion() { }

            @Override
            public void onSuccess( int statusCode, Headers headers, String response ) {
                // Success means only that the HTTP call succeeded; parseOAuthResponse may still
                // end in an upgrade prompt or an onOAuthLoginFailure.
                LoginUtils.parseOAuthResponse( context, response, listener, sharedPrefs );
            }

            @Override
            public void onFailure( int statusCode, Headers headers, String errorResponse ) {
                listener.onOAuthLoginFailure( errorResponse );
            }
        } );
    }

    /**
     * Parses the oauth response that has just been retrieved from server
     *
     * This method parses the retrieved oauth object and decides to take one of the following actions depending on the existence of any
     * alerts:
     *
     * If there are any mandatory upgrade alerts, then an alert is displayed to the user so the next
     * login attempt will be correct.
     * If the account has no memberships, an alert is shown and the login fails.
     * Otherwise this function sets the access header to the retrieved access token and stores the credentials.
     *
     * @param context the context in which this method is called
     * @param response the received oauth object from server in String format
     * @param listener the callback to invoke either an onOAuthLoginSuccess upon successful parsing or to onOAuthLoginFailure for failure
     * @param sharedPrefs the SharedPreferences object to store the credentials in
     */
    private static void parseOAuthResponse( final Context context, final String response, final OAuthInterface listener, final SharedPreferences sharedPrefs ) {
        // Assumes a parseable, non-null body; a null result from Gson would throw on the next
        // line.
        OAuthLoginResponse oAuthResponse = Dalrador.mGson.fromJson( response, OAuthLoginResponse.class );

        // Alerts take priority over the membership check, so an account with no memberships but
        // any alert is not rejected here.
        if( oAuthResponse.alerts != null && oAuthResponse.alerts.size() > 0 ) {
            ArrayList<LoginAlert> alerts = oAuthResponse.alerts;
            boolean requiresMandatoryUpgrade = false;
            LoginAlerts alertType;

            // Set up optional upgrade object so we can prompt the user later.
            for( int i = 0, numAlerts = alerts.size(); i < numAlerts; i++ ) {
                alertType = LoginAlerts.fromString( alerts.get( i ).type );
                if( alertType != null ) {
                    switch( alertType ) {
                        case UPGRADE_OPTIONAL:
                            // Only the last optional-upgrade alert survives if several are sent,
                            // since each call replaces the previous one.
                            Dalrador.setUpgradeOptionalAlert( alerts.get( i ) );
                            break;

                        case UPGRADE_MANDATORY:
                            requiresMandatoryUpgrade = true;
                            break;
                    }
                }
            }

            // With a mandatory upgrade no token is stored and the listener is never called, so the
            // caller must not wait on a callback in this case.
            if( requiresMandatoryUpgrade ) {
                // Display the alerts.
                for( int i = 0, numAlerts = alerts.size(); i < numAlerts; i++ ) {
                    // If this alert is a mandatory upgrade, use it. Otherwise skip it.
                    if( LoginAlerts.fromString( alerts.get( i ).type ) == LoginAlerts.UPGRADE_MANDATORY ) {
                        // Only the first mandatory alert is shown; the return right after stops
                        // any further dialogs.
                        new AlertDialog.Builder( context )
                                .setTitle( R.string.error_login_manadatory_upgrade_required_title )
                                .setMessage( alerts.get( i ).message )
                                .setPositiveButton( R.string.ok, new DialogInterface.OnClickListener() {
                                    // If they "ok", take them to the market link with the android package id.
                                    @Override
                                    public void onClick( DialogInterface dialog, int which ) {
                                        try {
                                            Intent intent = new Intent( Intent.ACTION_VIEW );
                                            intent.setData( Uri.parse( "market://details?id=com.dalrador.liberty.leopards" ) );
                                            // NEW_TASK is required because context may not be an
                                            // Activity.
                                            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                                            intent.addFlags( Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
                                            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                                            context.startActivity( intent );
                                        } catch( ActivityNotFoundException e ) {
                                            // Covers devices without a store app that can handle
                                            // market URIs.
                                            Toast.makeText( context, R.string.error_login_update_google_play_store_not_found, Toast.LENGTH_SHORT ).show();
                                        }
                                    }
                                } ).create().show();
                        return;
                    }
                }
            }
            else {
                // The header is set before storage finishes, so requests made right away already
                // carry the new token.
                Request.setOAuthAccessHeader( oAuthResponse.accessToken );
                storeOAuthCredentials( listener, response, sharedPrefs );
            }
        }
        else if( oAuthResponse.memberships != null && oAuthResponse.memberships.length == 0 ) {
            new AlertDialog.Builder( context )
                .setTitle( R.string.login_error_account_does_not_belong_title )
                .setMessage( R.string.login_error_account_does_not_belong_message )
                .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.dismiss();
                    }
                } )
                .create().show();
            // The empty string tells the listener there is no server error text; the dialog
            // already explains the reason.
            listener.onOAuthLoginFailure( "" );
        }
        else {
            // No alerts and at least one or unknown memberships: normal login.
            Request.setOAuthAccessHeader( oAuthResponse.accessToken );
            storeOAuthCredentials( listener, response, sharedPrefs );
        }
    }

    /**
     * Simple method to execute the asynchronous task to store the oauth object in the shared preferences
     *
     * @param listener the activity that instantiated the login attempt
     * @param response the OAuth response
     * @param sharedPrefs the shared preferences object to store the credentials in
     */
    private static void storeOAuthCredentials( OAuthInterface listener, String response, SharedPreferences sharedPrefs ) {
        // The listener's success callback fires only after the background write, from
        // onPostExecute.
        new StoreOAuthSecurePreferencesTask( listener, response, sharedPrefs ).execute();
    }

    /**
     * Asynchronous task to perform the persisting of the oauth response to storage
     */
    private static class StoreOAuthSecurePreferencesTask extends AsyncTask<Void, Integer, Long> {
            /**
             * Token fields are read from the response once in the constructor, on the calling
             * thread, so doInBackground does no JSON work.
             */
            private String             mAccessToken;
            private String             mRefreshToken;
            private long               mExpiresIn;
            private SharedPreferences  mSharedPrefs;
            private OAuthInterface     mListener;
            private String             mResponse;

        private StoreOAuthSecurePreferencesTask( OAuthInterface listener, String response, SharedPreferences sharedPrefs ) {
            // Parses the response a second time; the full raw string is still kept to pass back to
            // the listener.
            OAuthLoginResponse oAuthResponse = Dalrador.mGson.fromJson( response, OAuthLoginResponse.class );

            this.mAccessToken = oAuthResponse.accessToken;
            this.mRefreshToken = oAuthResponse.refreshToken;
            this.mExpiresIn = oAuthResponse.expiresIn;
            this.mSharedPrefs = sharedPrefs;
            this.mListener = listener;
            this.mResponse = response;
        }

        @Override
        protected Long doInBackground( Void... params ) {
            SharedPreferences.Editor editor = mSharedPrefs.edit();

            editor.putString( "access_token", mAccessToken );
            editor.putString( "refresh_token" , mRefreshToken );
            // Stores the server's relative lifetime, not an absolute expiry time.
            editor.putLong( "expires_in", mExpiresIn  );

            // apply writes to disk asynchronously, but the in-memory values are visible to readers
            // at once.
            editor.apply();

            // The Long result carries no data; it only triggers onPostExecute.
            return null;
        }

        @Override
        protected void onProgressUpdate( Integer... progress ) { }

        @Override
        protected void onPostExecute( Long results ) {
            // Runs on the main thread, so the listener can touch UI.
            mListener.onOAuthLoginSuccess(mResponse);
        }
    }

    /**
     * Gets the default membership from the activities' list of memberships.
     *
     * @param membershipStr a List of memberships as a String
     *
     * @return DalradorMembership object representing the default group
     */
    public static DalradorMembership getDefaultMembership( String membershipStr ) {
        // Expects an object with a "memberships" array. Returns null on malformed JSON or an empty
        // array, so callers must handle null.
        List<DalradorMembership> memberships = new ArrayList<>();
        try {
            JSONObject json = new JSONObject( membershipStr );
            JSONArray array = json.getJSONArray( "memberships" );

            int size = array.length();
            for (int i = 0; i < size; i++) {
                memberships.add( Dalrador.mGson.fromJson( array.getJSONObject( i ).toString(), DalradorMembership.class ) );
            }

            // The first membership flagged as default wins when several are flagged.
            for( DalradorMembership membership: memberships ) {
                if( membership.isDefaultMembership() ) {
                    return membership;
                }
            }

            // If there is no default membership, just return the first one we found.
            if( memberships.size() > 0 ) {
                return memberships.get( 0 );
            }
        } catch( JSONException e ) {
            Log.e( TAG, "Unable to parse memberships string to JSONArray" );
        }
        return null;
    }

    /**
     * Simple method that brings up an alert to prompt an anonymous user to register for an account
     * when they are trying to perform an action that requires registration.
     *
     * @param context the activity context in which this is being called
     */
    public static void showRegistrationAlert( Context context ) {
        // Uses the default message and title from resources.
        showRegistrationAlert( context,
            context.getResources().getString( R.string.anonymous_alert_dialog_default_message ),
            context.getResources().getString( R.string.anonymous_alert_dialog_default_title )
        );
    }
    /**
     * Custom message with the default title.
     */
    public static void showRegistrationAlert( final Context context, String message ) {
        showRegistrationAlert( context,
            message,
            context.getResources().getString( R.string.anonymous_alert_dialog_default_title )
        );
    }
    /**
     * The positive button opens the login screen with true passed to LoginActivity.newIntent; the
     * dialog is not dismissed first.
     */
    public static void showRegistrationAlert( final Context context, String message, String title ) {
        new AlertDialog.Builder( context )
                .setTitle( title )
                .setMessage( message )
                .setPositiveButton( R.string.anonymous_get_access_button_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        context.startActivity( LoginActivity.newIntent( context, true ) );
                    }
                } )
                .setNegativeButton( android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
