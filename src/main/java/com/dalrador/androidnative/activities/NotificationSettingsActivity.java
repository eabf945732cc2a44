/*
 * Loads the notification preferences from the server, shows them as grouped rows, and posts the
 * edited values back. A membership id of -1 puts every step into anonymous mode: a different
 * endpoint, a hashed Firebase token sent as "uuid", and a single push toggle instead of
 * per-setting rows. onCreate runs initViews and then getData, and a successful fetch goes to
 * renderNotificationSettings, which builds one NotificationSettingSectionView per group and may
 * uncheck the three master checkboxes. Those master checkboxes push their value into every
 * section. The update menu action collects values through getNotificationSettings and POSTs them.
 * mUpdatingSettings keeps a second update from starting while one is running.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dailymotion.sdk.util.DigestUtils;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.NotificationSetting;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.views.NotificationSettingSectionView;
import com.dalrador.androidnative.views.OverlayLoader;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingsActivity extends BaseDalradorActivity {

    private OverlayLoader mOverlayLoader;
    private LinearLayout mNotificationViewsContainer;
    private CheckBox mToggleAllEmailCheckBox;
    private CheckBox mToggleAllSystemCheckBox;
    private CheckBox mToggleAllPushCheckBox;
    private TextView mToggleAllEmailLabel;
    private TextView mToggleAllSystemLabel;
    private TextView mToggleAllPushLabel;
    private CoordinatorLayout mCoordinatorLayout;
    /**
     * Set to true in onOptionsItemSelected and cleared only in the update callbacks (onSuccess or
     * onFailureCompletion), so taps on the update action are ignored while a POST is outstanding.
     */
    private boolean mUpdatingSettings = false;

    public static Intent newIntent(Context context) {
        return new Intent(context, NotificationSettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_settings);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_notification_settings_activity));
        initViews();
        // getData depends on mOverlayLoader, which initViews looks up. renderNotificationSettings
        // also depends on the container and checkboxes from initViews, so initViews has to run
        // first.
        getData();
    }

    private void initViews() {
        mOverlayLoader = (OverlayLoader) findViewById(R.id.notification_settings_overlay_loader);
        mNotificationViewsContainer = (LinearLayout) findViewById(R.id.notification_settings_view_container);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.notification_settings_coordinator_layout);

        mToggleAllEmailCheckBox = (CheckBox) findViewById(R.id.notification_setting_all_email_checkbox);
        mToggleAllSystemCheckBox = (CheckBox) findViewById(R.id.notification_setting_all_system_checkbox);
        mToggleAllPushCheckBox = (CheckBox) findViewById(R.id.notification_setting_all_push_checkbox);
        mToggleAllEmailLabel = (TextView) findViewById(R.id.notification_setting_all_email_label);
        mToggleAllSystemLabel = (TextView) findViewById(R.id.notification_setting_all_system_label);
        mToggleAllPushLabel = (TextView) findViewById(R.id.notification_setting_all_push_label);

        // Email and system settings are disabled for anonymous users
        if (Dalrador.getMembershipId() == -1) {
            mToggleAllEmailCheckBox.setEnabled(false);
            mToggleAllEmailCheckBox.setChecked(false);
            mToggleAllEmailLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.disabled_black, getTheme()));

            mToggleAllSystemCheckBox.setEnabled(false);
            mToggleAllSystemCheckBox.setChecked(false);
            mToggleAllSystemLabel.setTextColor(ResourcesCompat.getColor(getResources(), R.color.disabled_black, getTheme()));
        }

        // A CheckBox flips its own state before the click listener runs, so isChecked() here is
        // the new value, and that value is copied to every section.
        mToggleAllEmailCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllEmailSettings(mToggleAllEmailCheckBox.isChecked());
            }
        });

        mToggleAllSystemCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllSystemSettings(mToggleAllSystemCheckBox.isChecked());
            }
        });

        mToggleAllPushCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAllPushSettings(mToggleAllPushCheckBox.isChecked());
            }
        });
    }

    /**
     * Shows the loader while the request runs. On success the loader is hidden by
     * renderNotificationSettings after its delay. On failure a toast is shown and
     * onFailureCompletion hides the loader.
     */
    private void getData() {
        mOverlayLoader.show();

        String apiUrl = (Dalrador.getMembershipId() != -1) ?
                Endpoints.getNotificationSettings :
                Endpoints.getAnonymousNotificationSettings;
        HashMap<String, Object> params = new HashMap<>();

        if (Dalrador.getMembershipId() == -1) {
            String uuid = FirebaseInstanceId.getInstance().getToken();

            // getToken() can return null, for example before a token exists. In that case the
            // request goes out with no "uuid" parameter at all.
            if (uuid != null) {
                // Send only the MD5 hash of the token
                uuid = DigestUtils.getMd5Hash(uuid);
                params.put("uuid", uuid);
            }
        }

        Request.get(this, apiUrl, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                renderNotificationSettings(responseString);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("Could not retrieve notification settings.");
                DLog.e(responseString);
                Toast.makeText(
                        NotificationSettingsActivity.this,
                        R.string.error_get_notification_settings,
                        Toast.LENGTH_LONG
                ).show();
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Registered users get the union of every section's map, built with putAll in child order, so
     * if two sections use the same key the later section wins. Views in the container that are not
     * sections are skipped. Anonymous users get one entry whose value is "on" when the push master
     * is checked and an empty string otherwise.
     */
    private Map<String, Object> getNotificationSettings() {
        Map<String, Object> notificationSettings = new HashMap<>();

        if (Dalrador.getMembershipId() != -1) {
            for (int i = 0, count = mNotificationViewsContainer.getChildCount(); i < count; i++) {
                if (mNotificationViewsContainer.getChildAt(i) instanceof NotificationSettingSectionView) {
                    notificationSettings.putAll(
                            ((NotificationSettingSectionView) mNotificationViewsContainer.getChildAt(i)).getNotificationSettings());
                }
            }
        } else {
            // Anonymous notification settings
            notificationSettings.put("anonymous_notification_setting", (mToggleAllPushCheckBox.isChecked()) ? "on" : "");
        }

        return notificationSettings;
    }

    /**
     * A registered user's response is a JSON array of group objects. Each group has a "title" key,
     * and every other key holds a setting object that Gson reads. For example,
     * [{"title":"Posts","reply":{"email":true,"push":false}}] gives one section titled Posts with
     * a "reply" row, and the push master checkbox is unchecked.
     */
    private void renderNotificationSettings(String jsonString) {
        try {
            // Get JSON GROUP array if user is authenticated
            JSONArray notificationSettingGroupsData = new JSONArray(jsonString);

            for (int i = 0, length = notificationSettingGroupsData.length(); i < length; i++) {
                JSONObject settingsIndexData = notificationSettingGroupsData.getJSONObject(i);
                NotificationSettingSectionView sectionView = new NotificationSettingSectionView(this);
                // get("title") throws JSONException if the key is missing, which jumps to the
                // catch block below. Any sections added before that point stay in the container.
                sectionView.setTitle(settingsIndexData.get("title").toString());

                Iterator<String> keys = settingsIndexData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    if (!key.equals("title")) {
                        NotificationSetting setting =
                                Dalrador.mGson.fromJson(settingsIndexData.get(key).toString(), NotificationSetting.class);
                        sectionView.addNotificationSetting(key, setting);
                        // Set master label checkbox state depending on some setting being false
                        if (setting.email != null && !setting.email) {
                            mToggleAllEmailCheckBox.setChecked(false);
                        }
                        if (setting.system != null && !setting.system) {
                            mToggleAllSystemCheckBox.setChecked(false);
                        }
                        if (setting.push != null && !setting.push) {
                            mToggleAllPushCheckBox.setChecked(false);
                        }
                    }
                }

                mNotificationViewsContainer.addView(sectionView);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();

            // Anonymous users receive a single object toggle
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("anonymous_notification_settings")) {
                    mToggleAllPushCheckBox.setChecked(jsonObject.getBoolean("anonymous_notification_settings"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Hide the loader after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOverlayLoader.hide();
            }
        }, 150);
    }

    /**
     * Shows the loader and sends the current values to the update endpoint for the user's mode.
     * For anonymous users it adds the same hashed token as getData, and only when a token exists.
     * Success clears mUpdatingSettings, shows a confirmation snackbar and hides the loader.
     */
    private void updateNotificationSettings() {
        mOverlayLoader.show();

        String apiUrl = (Dalrador.getMembershipId() != -1) ?
                Endpoints.updateNotificationSettings :
                Endpoints.updateAnonymousNotificationSettings;
        Map<String, Object> params = new HashMap<>(getNotificationSettings());

        if (Dalrador.getMembershipId() == -1) {
            String uuid = FirebaseInstanceId.getInstance().getToken();

            if (uuid != null) {
                // Send only the MD5 hash of the token
                uuid = DigestUtils.getMd5Hash(uuid);
                params.put("uuid", uuid);
            }
        }

        Request.post(this, apiUrl, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseString) {
                mUpdatingSettings = false;
                // Inform user
                Snackbar snackbar = Snackbar.make(
                        mCoordinatorLayout,
                        R.string.snackbar_update_notification_settings,
                        Snackbar.LENGTH_SHORT
                );

                // The snackbar background and action text are recoloured from app resources. The
                // null theme argument means the colours are resolved without a theme.
                snackbar.getView().setBackgroundColor(
                        ResourcesCompat.getColor(getResources(), R.color.snackbar_background, null));
                snackbar.setActionTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                snackbar.show();

                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseString) {
                DLog.e("Could not update notification settings.");
                DLog.e(responseString);
                Toast.makeText(
                        NotificationSettingsActivity.this,
                        R.string.error_update_notification_settings,
                        Toast.LENGTH_LONG
                ).show();
            }

            @Override
            protected void onFailureCompletion() {
                // Clearing the flag here lets the user press update again after a failed attempt.
                mUpdatingSettings = false;
                mOverlayLoader.hide();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_notification_settings_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // item is checked for null because the parameter is marked @Nullable. The update only
        // starts when no update is already in progress.
        if (item != null && item.getItemId() == R.id.action_update && !mUpdatingSettings) {
            mUpdatingSettings = true;
            updateNotificationSettings();
        }

        // Every item, including action_update, is still passed to the base class, so its default
        // handling runs as well.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the value to each NotificationSettingSectionView in the container, which updates the
     * email column of that section. Other child views are skipped.
     */
    private void setAllEmailSettings(boolean value) {
        for (int i = 0, count = mNotificationViewsContainer.getChildCount(); i < count; i++) {
            if (mNotificationViewsContainer.getChildAt(i) instanceof NotificationSettingSectionView) {
                ((NotificationSettingSectionView) mNotificationViewsContainer.getChildAt(i))
                        .setAllEmailSettings(value);
            }
        }
    }

    /**
     * Does the same for the system column as setAllEmailSettings does for email.
     */
    private void setAllSystemSettings(boolean value) {
        for (int i = 0, count = mNotificationViewsContainer.getChildCount(); i < count; i++) {
            if (mNotificationViewsContainer.getChildAt(i) instanceof NotificationSettingSectionView) {
                ((NotificationSettingSectionView) mNotificationViewsContainer.getChildAt(i))
                        .setAllSystemSettings(value);
            }
        }
    }

    /**
     * Does the same for the push column. This is the only column anonymous users can change.
     */
    private void setAllPushSettings(boolean value) {
        for (int i = 0, count = mNotificationViewsContainer.getChildCount(); i < count; i++) {
            if (mNotificationViewsContainer.getChildAt(i) instanceof NotificationSettingSectionView) {
                ((NotificationSettingSectionView) mNotificationViewsContainer.getChildAt(i))
                        .setAllPushSettings(value);
            }
        }
    }
}
