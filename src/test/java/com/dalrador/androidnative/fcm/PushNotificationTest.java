/*
 * Feeds a push payload to MyFcmListenerService and follows the notification it posts. push()
 * builds the service with Robolectric and passes it a RemoteMessage whose only data key is
 * "custom". It then expects exactly one notification in the shadow NotificationManager. The tests
 * start the intent saved in that notification's content PendingIntent. When signed in, that intent
 * opens the message thread directly; when signed out, it opens LoginActivity, and signing in there
 * starts home and then the thread.
 */
package com.dalrador.androidnative.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.activities.MessageThreadDetailsActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A push message handed to the app's messaging service: the notification it shows and the screen
 * that the notification opens, through the login screen when signed out.
 */
public class PushNotificationTest extends AppTest {
    /**
     * The "a" object carries the title and alert text asserted below, the message type and thread
     * id 1.
     */
    private static final String MESSAGE_PUSH = "{\"i\": \"p-1\", \"a\": {\"title\": \"Bob Rivera\", \"alert\": \"Running late\", "
            + "\"type\": \"message\", \"id\": \"1\", \"community_id\": \"1\"}}";

    /** Hands the push to the service as Firebase would and returns the notification shown. */
    private static Notification push(String custom) {
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        // The payload travels as the string value of "custom", the one data entry the service is
        // given.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("custom", custom)));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification must be present, so each test pushes once.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void aMessagePushOpensItsThread() {
        signIn(ALICE, ALICE_PASSWORD, HomeActivity.class);
        Notification notification = push(MESSAGE_PUSH);
        // The notification must be posted on the app's default channel.
        assertEquals("DalradorDefaultChannel", notification.getChannelId());
        assertEquals("Bob Rivera", shadowOf(notification).getContentTitle().toString());
        assertEquals("Running late", shadowOf(notification).getContentText().toString());

        // Starts the PendingIntent's saved Intent directly, as tapping the notification would.
        Activity thread = start(shadowOf(notification.contentIntent).getSavedIntent());
        RecyclerView messages = thread.findViewById(R.id.message_thread_details_recycler_view);
        // The thread counts as open once its list holds the 25 seeded messages.
        waitFor("the thread", () -> messages.getAdapter().getItemCount() == 25);
    }

    @Test
    public void signedOutThePushOpensTheLoginScreenAndThenItsTarget() {
        Notification notification = push(MESSAGE_PUSH);
        // Signed out, the content intent targets the login screen rather than the thread.
        Intent login = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        LoginActivity activity = (LoginActivity) start(login);
        waitFor("the login form", () -> activity.findViewById(R.id.login_form_container).isShown());
        ((EditText) activity.findViewById(R.id.login_form_username_edit_text)).setText(ALICE);
        ((EditText) activity.findViewById(R.id.login_form_password_edit_text)).setText(ALICE_PASSWORD);
        activity.findViewById(R.id.email_sign_in_button).performClick();

        // Each poll drains getNextStartedActivity, which removes what it returns, into started;
        // the wait ends once at least two intents have arrived.
        List<Intent> started = new ArrayList<>();
        waitFor("the thread to be opened", () -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                started.add(intent);
            }
            return started.size() >= 2;
        });
        // The most recent comes first: the thread opens over the home screen.
        assertEquals(MessageThreadDetailsActivity.class.getName(), started.get(0).getComponent().getClassName());
        // The thread id extra comes from the payload's "id".
        assertEquals("1", started.get(0).getStringExtra("thread_id"));
        assertEquals(HomeActivity.class.getName(), started.get(1).getComponent().getClassName());
    }
}
