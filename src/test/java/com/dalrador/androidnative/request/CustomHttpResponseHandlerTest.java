/*
 * Each test routes one GET on the stub server to a chosen status and body and sends it through
 * Request.get. The handler records which callbacks ran, and the test checks what the shared error
 * handling did. The outcomes are an explaining dialog, a logout that starts the unregistration
 * service and then the login screen, or the error reaching the caller's onFailure. Robolectric
 * does not run started services by itself, so the logout tests run the unregistration by hand
 * between their two waits.
 */
package com.dalrador.androidnative.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.fcm.UnregistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import okhttp3.Headers;
import stubs.api.ApiServer;

/**
 * The API errors that every request handles the same way: an expired grant, a broken 401 and a
 * forbidden request.
 */
public class CustomHttpResponseHandlerTest extends AppTest {
    /**
     * Both flags are set from the anonymous handler's callbacks; JUnit builds a new test instance
     * for each test, so both start false.
     */
    private final boolean[] mFailed = new boolean[1];
    private final boolean[] mCompleted = new boolean[1];

    private void get(Activity activity, int status, String body) {
        // The status and body length in the path give each case its own route; a 401 with the
        // 8-character body not json goes to errors/401/8/.
        server.route("GET", "errors/" + status + "/" + body.length() + "/", call -> new ApiServer.Reply(status, body));
        Request.get(activity, "errors/" + status + "/" + body.length() + "/", null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                // This records that the error was passed on to the caller rather than handled by
                // the shared code.
                mFailed[0] = true;
            }

            @Override
            protected void onFailureCompletion() {
                mCompleted[0] = true;
            }
        });
        // The wait is on completion, not on failure, because the tests expect onFailureCompletion
        // to run even in the cases where onFailure must not.
        waitFor("the answer", () -> mCompleted[0]);
    }

    /**
     * getNextStartedActivity removes each intent it returns, so this drains the queue up to the
     * first LoginActivity and discards the intents before it; it returns null once the queue is
     * empty.
     */
    private static String loginActivityStarted() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    /** Runs the unregistration that the logout starts, as Android would run the service. */
    private static void runStartedUnregistration() {
        // Taking the next started service consumes it, and the assertion makes sure the logout
        // started the unregistration and that no other service came first.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UnregistrationIntentService.class.getName(), service.getComponent().getClassName());
        // The service is built and its onHandleIntent is called directly on the test thread,
        // standing in for Android running it.
        Robolectric.buildIntentService(UnregistrationIntentService.class, service).create().get().onHandleIntent(service);
    }

    @Test
    public void anExpiredGrantIsExplainedThenSignsOut() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        get(activity, 401, "{\"errors\":[{\"code\":\"invalid_grant\"}]}");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error_auth_invalid_grant_title), shadowOf(dialog).getTitle().toString());
        // The dialog handles the expired grant, so the caller's onFailure is not called.
        assertFalse(mFailed[0]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // peekNextStartedService leaves the intent queued, so runStartedUnregistration can still
        // take it.
        waitFor("the logout", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedUnregistration();
        waitFor("the login screen", () -> loginActivityStarted() != null);
    }

    @Test
    public void anUnreadable401SignsOutAtOnce() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        get(activity, 401, "not json");

        // An unreadable 401 goes straight to the logout, with no dialog step and no onFailure.
        assertFalse(mFailed[0]);
        waitFor("the logout", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedUnregistration();
        waitFor("the login screen", () -> loginActivityStarted() != null);
    }

    @Test
    public void anotherCodeOf401ReachesTheCaller() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        get(activity, 401, "{\"errors\":[{\"code\":\"not_authenticated\"}]}");

        assertTrue(mFailed[0]);
        // No dialog appears, so the shared code left this 401 entirely to the caller.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aForbiddenRequestIsExplainedAndNotPassedOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        get(activity, 403, "{}");

        // A 403 is explained by a dialog and kept from the caller's onFailure.
        assertFalse(mFailed[0]);
        assertEquals(activity.getString(R.string.error_request_forbidden_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
