/*
 * Shows an about screen that lists the app's package name, version name, Android release and
 * device model, and wires buttons that open web pages or start a support email. onCreate inflates
 * the layout, installs the toolbar as the action bar, fills the info views and then binds the
 * click listeners. The support button tries an email app first, prefilled with the current
 * membership's support address and a device summary, and opens the support web page when no app
 * can take it.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.views.AboutInfoView;

public class AboutActivity extends BaseDalradorActivity {
    private String ADMIN_URL = "https://admin.community-app.example/";
    private String SUPPORT_URL = "https://support.community-app.example/";
    private String TERMS_URL = "https://www.community-app.example/terms/";

    private String OS_VERSION = Build.VERSION.RELEASE;
    private String DEVICE_MODEL = Build.MODEL;

    private boolean mPushNotificationQueryInFlight = false;

    /**
     * Builds an explicit intent for callers that want to start this screen; it carries no extras.
     */
    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, AboutActivity.class);
        return i;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setValueText and bindEventListeners, because findViewById only finds
        // their views once this layout is set.
        setContentView(R.layout.activity_about);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_about_activity);

        setSupportActionBar(myToolbar);

        setValueText();

        bindEventListeners();
    }

    private void openUrl(String urlString) {
        // ACTION_VIEW lets the system choose which installed app handles the parsed URL.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        startActivity(intent);
    }

    private void openEmailClientOrSupportPage() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String deviceInfo = null;
        try {
            // Passes the app's version name, the OS release and the device model, in that order,
            // as the format arguments; if the package lookup throws, deviceInfo stays null and is
            // still put in the intent as the body text.
            deviceInfo = String.format(
                    getResources().getString(R.string.about_device_information),
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName,
                    OS_VERSION,
                    DEVICE_MODEL
            );
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A bare mailto: URI with ACTION_SENDTO limits the handlers to email apps; the recipient
        // goes in as an extra instead of the URI.
        intent.setData(Uri.parse("mailto:")); // only email apps should handle this

        DalradorMembership membership = Dalrador.getMembership();
        // The membership, its community and the support entry are each checked for null; if any is
        // missing, the email opens with no recipient.
        if (membership != null && membership.community != null && membership.community.support != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, membership.community.support.email);
        }

        intent.putExtra(Intent.EXTRA_TEXT, deviceInfo);
        // resolveActivity gives null when no installed app handles the intent, so the support page
        // opens instead of starting an activity that doesn't exist.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            openUrl(SUPPORT_URL);
        }
    }

    private void setValueText() {
        try {
            ((AboutInfoView)findViewById(R.id.app_bundle_info)).setValue(getPackageManager().getPackageInfo(getPackageName(), 0).packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            ((AboutInfoView)findViewById(R.id.app_version_info)).setValue(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((AboutInfoView)findViewById(R.id.os_version_info)).setValue(OS_VERSION);
        ((AboutInfoView)findViewById(R.id.device_model)).setValue(DEVICE_MODEL);
    }

    private void bindEventListeners() {
        findViewById(R.id.admin_panel_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(ADMIN_URL);
            }
        });

        findViewById(R.id.faqs_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(SUPPORT_URL);
            }
        });

        findViewById(R.id.support_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEmailClientOrSupportPage();
            }
        });

        findViewById(R.id.terms_info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openUrl(TERMS_URL);
            }
        });

        FrameLayout aboutTestPushNotificationHolder = (FrameLayout)findViewById(R.id.about_test_push_notifications_view);
        // Hidden unconditionally, so the test push notification section never shows on this
        // screen.
        aboutTestPushNotificationHolder.setVisibility(View.GONE);
    }
}
