package com.dalrador.androidnative.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalrador.androidnative.AppTest;
import com.dalrador.androidnative.fcm.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Push registration after sign-in. The device's Google Play services are checked first: where they
 * are missing, as here, the registration is skipped and Home still opens.
 */
public class PushRegistrationTest extends AppTest {

    @Test
    public void withoutPlayServicesTheSignInSkipsTheRegistrationAndOpensHome() {
        signIn(BOB, BOB_PASSWORD, HomeActivity.class);

        Intent service;
        // Drains every service the sign-in started, so the registration service fails the test
        // whatever its place in the queue.
        while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            assertNotEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
        }
        // The server holds no device either, so the skip is not only on the client.
        assertEquals(0, server.list("devices").size());
    }
}
