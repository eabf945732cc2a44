package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.views.CustomButton;

/**
 * Shows a message alerting the user to check their email
 */
public class VerifyEmailActivity extends BaseDalradorActivity {
    /**
     * Tells the user a verification email was sent and shows the address in bold.
     */
    private static final String KEY_EMAIL = "email";

    private String mEmail;

    /**
     * Creates an Intent object for this activity
     * @param context Context this Intent will be launched from
     * @param email The email address that the validation email was sent to
     * @return A fully populated intent with which to launch this Vertify Email activity
     */
    public static Intent newIntent(final Context context, final String email) {
        final Intent intent = new Intent(context, VerifyEmailActivity.class);
        intent.putExtra(KEY_EMAIL, email);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_email);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_verify_email_activity));

        if (getIntent().hasExtra(KEY_EMAIL)) {
            mEmail = getIntent().getStringExtra(KEY_EMAIL);
        }

        initViews();
    }

    private void initViews() {
        final TextView description = (TextView) findViewById(R.id.verify_email_description_text);
        // Assumes the address is present: a null mEmail throws at indexOf or length.
        String descriptionText = String.format(getResources().getString(R.string.verify_email_description_message), mEmail);
        Spannable spannableText = new SpannableString(descriptionText);
        spannableText.setSpan(
                new StyleSpan(Typeface.BOLD),
                descriptionText.indexOf(mEmail),
                descriptionText.indexOf(mEmail) + mEmail.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        description.setText(spannableText, TextView.BufferType.SPANNABLE);

        final CustomButton button = (CustomButton) findViewById(R.id.verify_email_continue_button);
        button.setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {
               // RESULT_OK tells the caller the user acknowledged the message; it does not confirm
               // the email was verified.
               setResult(RESULT_OK);
               finish();
           }
        });
    }
}
