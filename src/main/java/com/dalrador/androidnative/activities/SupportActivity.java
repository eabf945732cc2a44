/*
 * Shows the support contact details for the community returned by the support-info endpoint, under
 * a header chosen by the caller's flag. onCreate reads the flag, initViews wires the email, phone
 * and forgot-password taps, and getData requests the info and passes the parsed communities to
 * setData. setData fills the header and contact rows from the first community and hides rows that
 * have no value. It closes the screen with a toast when neither an email nor a phone number is
 * present. A failed request also ends the activity.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Community;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * Activity to show support contact info for the Community app
 */
public class SupportActivity extends BaseDalradorActivity {
    /**
     * Boolean extra: true shows the registration-disabled header and message, while false or
     * absent shows the generic ones.
     */
    private static final String KEY_SHOW_REGISTRATION_DISABLED_TEXT = "open_registration";

    private TextView mRequestMembershipHeaderText;
    private TextView mRequestMembershipExplanationText;
    private TextView mCommunityNameHeaderText;
    private LinearLayout mSupportPhoneNumberView;
    private LinearLayout mSupportEmailView;
    private TextView mSupportPhoneNumberText;
    private TextView mSupportEmailAddressText;
    private TextView mForgotPasswordText;
    private OverlayLoader mOverlayLoader;

    private boolean mShowRegistrationDisabledText = false;

    /**
     * Empty until setData copies a non-empty value from the response; the tap handlers read these
     * fields at click time, so they use whatever was loaded last.
     */
    private String mPhoneNumber = "";
    private String mEmailAddress = "";

    /**
     * Creates an Intent object for this activity
     */
    public static Intent newIntent(final Context context, final boolean showRegistrationDisabledText) {
        final Intent intent = new Intent(context, SupportActivity.class);
        intent.putExtra(KEY_SHOW_REGISTRATION_DISABLED_TEXT, showRegistrationDisabledText);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_support);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_support_activity));

        mShowRegistrationDisabledText = getIntent().getBooleanExtra(KEY_SHOW_REGISTRATION_DISABLED_TEXT, false);

        initViews();
        getData();
    }

    private void initViews() {
        mRequestMembershipHeaderText = (TextView) findViewById(R.id.support_request_membership_header_text);
        mRequestMembershipExplanationText = (TextView) findViewById(R.id.support_request_membership_description_text);

        // The flag is read in onCreate before initViews, so these texts are set once here and are
        // not changed later.
        if (mShowRegistrationDisabledText) {
            mRequestMembershipHeaderText.setText(getResources().getString(R.string.support_request_membership_header));
            mRequestMembershipExplanationText.setText(getResources().getString(R.string.support_request_membership_open_registration_disabled_message));
        } else {
            mRequestMembershipHeaderText.setText(getResources().getString(R.string.support_generic_header));
            mRequestMembershipExplanationText.setText(getResources().getString(R.string.support_generic_message));
        }

        mCommunityNameHeaderText = (TextView) findViewById(R.id.support_community_name_header);

        final View.OnClickListener emailClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Composes a message addressed to mEmailAddress, passed as the one-element array
                // that EXTRA_EMAIL expects, and lets the user pick an app through a chooser with
                // an empty title.
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("plain/text");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { mEmailAddress });
                startActivity(Intent.createChooser(intent, ""));
            }
        };

        mSupportEmailAddressText = (TextView) findViewById(R.id.support_email_address_text);
        // The text and its container share one listener, so a tap anywhere on the row opens the
        // composer.
        mSupportEmailAddressText.setOnClickListener(emailClickListener);
        mSupportEmailView = (LinearLayout) findViewById(R.id.support_email_address_container);
        mSupportEmailView.setOnClickListener(emailClickListener);

        final View.OnClickListener phoneClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                intent.setData(Uri.parse("tel:" + mPhoneNumber));
                startActivity(intent);
            }
        };

        mSupportPhoneNumberText = (TextView) findViewById(R.id.support_phone_number_text);
        mSupportPhoneNumberView = (LinearLayout) findViewById(R.id.support_phone_number_container);
        mSupportPhoneNumberText.setOnClickListener(phoneClickListener);
        mSupportPhoneNumberView.setOnClickListener(phoneClickListener);

        mForgotPasswordText = (TextView) findViewById(R.id.support_forgot_password_text);
        mForgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the URL held in the forgot_password_url string resource with whatever app
                // handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.forgot_password_url)));
                startActivity(intent);
            }
        });

        mOverlayLoader = (OverlayLoader) findViewById(R.id.support_overlay_loader);
    }

    /**
     * Calls the api to get the community support info
     */
    private void getData() {
        mOverlayLoader.show();

        final HashMap<String, Object> params = new HashMap<>();
        // The support info is looked up by this fixed app id.
        params.put("app_id", "com.dalrador.liberty.leopards");
        Request.get(this, Endpoints.getSupportInfo, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers responseHeaders, String responseText) {
                // An empty body skips setData, so the header and contact rows keep their layout
                // defaults and the screen stays open.
                if (responseText != null && !responseText.isEmpty()) {
                    setData(Dalrador.mGson.fromJson(responseText, Community[].class));
                }

                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers responseHeaders, String responseText) {
                DLog.e("onFailure for getSupportInfo: " + responseText);
                Toast.makeText(SupportActivity.this, R.string.get_support_info_error, Toast.LENGTH_SHORT).show();

                final HashMap<String, String> request = new HashMap<>();
                request.put("server_error", responseText);
                RavenUtils.reportError(new Exception("There was an error getting the support info"), request);
            }

            @Override
            protected void onFailureCompletion() {
                // Any failed request closes the screen after the toast, so the loader is not
                // hidden first.
                finish();
            }
        });
    }

    private void setData(final Community[] communities) {
        // Only the first community is used, and any others in the array are ignored.
        if (communities.length > 0 && communities[0] != null) {
            final Community firstCommunity = communities[0];
            mCommunityNameHeaderText.setText(communities[0].name);

            if (firstCommunity.support != null) {
                // A missing or empty email hides the whole email row; otherwise the address is
                // both shown and stored for the tap handler. The phone row below follows the same
                // rule.
                if (firstCommunity.support.email == null || firstCommunity.support.email.isEmpty()) {
                    mSupportEmailView.setVisibility(View.GONE);
                } else {
                    mEmailAddress = firstCommunity.support.email;
                    mSupportEmailAddressText.setText(firstCommunity.support.email);
                }

                if (firstCommunity.support.phoneNumber == null || firstCommunity.support.phoneNumber.isEmpty()) {
                    mSupportPhoneNumberView.setVisibility(View.GONE);
                } else {
                    mPhoneNumber = firstCommunity.support.phoneNumber;
                    mSupportPhoneNumberText.setText(firstCommunity.support.phoneNumber);
                }
            }
        }

        // if there are no support email addresses and phone numbers listed then there is no point to show the support activity.  Display a toast and return to previous activity
        if (communities.length == 0 || communities[0] == null || communities[0].support == null
                || ((communities[0].support.email == null || communities[0].support.email.isEmpty())
                && (communities[0].support.phoneNumber == null || communities[0].support.phoneNumber.isEmpty()))) {
            // Reached when the array is empty, when the first entry or its support block is null,
            // or when email and phone are both missing or empty. For example, an empty email with
            // a phone number set hides only the email row and keeps the screen open, while both
            // empty shows this toast and closes it.
            Toast.makeText(SupportActivity.this, R.string.support_no_support_info_found, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
