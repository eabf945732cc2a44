package com.dalrador.androidnative;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.dalrador.androidnative.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, run in its host, Robolectric, against the API stand-in on this machine:
 * launches the manifest's launcher activity as Android does, draws its screen into
 * target/screens/NN-Activity.png and prints the text that shows on it. Given a member's e-mail and
 * password, it signs in and does the same for each screen that follows:
 *
 *     mvn test -Dtest=Start -Demail=alice@riverside.example -Dpassword=correct-horse
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
    /**
     * Numbers the image files: the first screen of a run is written as 01-....png.
     */
    private int mScreens;

    @Test
    public void start() throws IOException {
        LoginActivity login = (LoginActivity) launch();
        waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        show(login);

        // Without -Demail only the login screen is drawn. The password defaults to empty.
        String email = System.getProperty("email");
        if (email == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_form_password_edit_text)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.email_sign_in_button).performClick();
        settle();
        show(login);

        // At most 10 screens are followed, so a chain of activities that keep starting others
        // still ends.
        for (int i = 0; i < 10; i++) {
            Intent intent = null;
            // Up to 20 settles for the next started activity.
            for (int wait = 0; wait < 20 && intent == null; wait++) {
                settle();
                intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The walk ends when nothing more starts, or at an intent with no component, which
            // cannot be started here.
            if (intent == null || intent.getComponent() == null) {
                return;
            }
            Activity screen = start(intent);
            settle();
            settle();
            show(screen);
        }
    }

    /** Draws the activity's window into a PNG under target/screens and prints its visible text. */
    private void show(Activity activity) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // At least 1x1, since createBitmap throws on a zero size, as before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // %02d keeps the files in screen order by name up to 99, e.g. 03-MainActivity.png.
        File file = new File(dir, String.format("%02d-%s.png", ++mScreens, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + file + ")");
        for (String text : visibleTexts(decor)) {
            // Newlines are flattened so each text prints as one line.
            System.out.println("   " + text.replace('\n', ' '));
        }
    }
}
