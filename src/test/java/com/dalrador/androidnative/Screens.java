package com.dalrador.androidnative;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.dalrador.androidnative.activities.LoginActivity;

/**
 * Steps that several account tests take: submitting the login form, and handing a finished
 * activity's result to the activity that started it, as Android does.
 */
public final class Screens {
    private Screens() {
    }

    /** Launches the app and submits the login form; returns the login screen, which runs the gates. */
    public static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = (LoginActivity) AppTest.launch();
        AppTest.waitFor("the login form", () -> login.findViewById(R.id.login_form_container).isShown());
        ((EditText) login.findViewById(R.id.login_form_username_edit_text)).setText(email);
        ((EditText) login.findViewById(R.id.login_form_password_edit_text)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    public static void deliver(Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }
}
