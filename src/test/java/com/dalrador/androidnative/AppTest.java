package com.dalrador.androidnative;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.request.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.api.ApiServer;

/**
 * Runs the app as Android would, against the API stand-in: each test starts from a fresh state of
 * the stand-in and of the app's own static session.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String ALICE = "alice@riverside.example";
    protected static final String ALICE_PASSWORD = "correct-horse";
    protected static final String BOB = "bob@riverside.example";
    protected static final String BOB_PASSWORD = "battery-staple";

    /**
     * JUnit builds the class anew for each test method, so ApiServer.start runs once per test.
     */
    protected final ApiServer server = ApiServer.start();

    @Before
    public void resetSession() throws Exception {
        // Android creates the content providers that the manifest declares as the app starts
        // (FirebaseInitProvider sets up Firebase); Robolectric only on demand.
        android.content.pm.PackageInfo app = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS);
        // Each provider is created with its manifest ProviderInfo, as Android would do at app
        // start.
        for (android.content.pm.ProviderInfo provider : app.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
        }
        server.reset();
        Request.setOAuthAccessHeader(null);
        Dalrador.setMembership(null);
        Dalrador.setCurrentPage(null);
        Dalrador.setCurrentCommunityMembership(null);
        Dalrador.setUsingAsMember();
        // These fields have no setter here and are cleared by reflection. A renamed field makes
        // getDeclaredField throw, which fails every test.
        for (String name : new String[] {"sSessionId", "sUpgradeOptionalAlert"}) {
            Field field = Dalrador.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field listeners = Dalrador.class.getDeclaredField("sMembershipChangedListeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        // The screens of earlier tests are never destroyed: their receivers go with the
        // LocalBroadcastManager of those tests.
        Field broadcasts = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
    }

    /** Drops the requests still under way, so that their answers don't reach a later test. */
    @After
    public void cancelRequests() {
        // This cancels both queued and running calls on the shared OkHttp client.
        Request.client.dispatcher().cancelAll();
    }

    /** Runs the main looper, with the network and background tasks, until the condition holds. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        // The limit is 60 seconds of real time, and the condition is checked before each step.
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("Timed out waiting for " + what);
                }
                // Each step advances the main looper's clock by 50 ms, running what falls due. The
                // sleep gives network threads real time to post their results.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // The AssertionError from fail is an Error, not an Exception, so it passes through
            // unchanged. Only exceptions from the condition are wrapped here.
            throw new AssertionError(e);
        }
        // This runs whatever the last step posted for now.
        ShadowLooper.idleMainLooper();
    }

    /** Lets the app settle: half a second of the app's time and of real time for its requests. */
    public static void settle() {
        // Twenty-five rounds of 20 ms make half a second on both clocks.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the launcher activity as Android does from the home screen. */
    public static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("The manifest names no launcher activity", intent);
        return start(intent);
    }

    /** Creates, starts and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // The intent must name its component; an implicit intent fails here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs the activity through create, start, resume and making it visible.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the app asked to start last, once it has asked, and returns it. */
    public static Activity next(Class<? extends Activity> type) {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to be started", () -> {
            Intent intent;
            // All started intents are drained and the last one of the given type is kept; the
            // others are dropped.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                }
            }
            return started[0] != null;
        });
        return start(started[0]);
    }

    /** Signs in through the login screen that the launcher opens and returns the screen that follows. */
    public static Activity signIn(String email, String password, Class<? extends Activity> landing) {
        LoginActivity login = (LoginActivity) launch();
        // The form may appear only after the launcher's own start-up work, hence the wait.
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_form_password_edit_text)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return next(landing);
    }

    /** The text of the latest toast, or null. */
    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts of the views that show on the screen, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when any ancestor is hidden, so a whole hidden group is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Empty texts are left out of the list.
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
