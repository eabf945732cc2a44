/*
 * Builds the settings screen as a list of rows, each opening its own activity when tapped. On
 * create it inflates the layout and toolbar, then initViews finds the seven rows, hides the ones
 * that don't apply to the current account mode read from Dalrador, and attaches a click listener
 * to every row. Rows set to GONE keep their listener but take no space and can't be tapped.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.views.ListItemView;

public class SettingsActivity extends BaseDalradorActivity {

    /**
     * Returns an explicit intent with no extras; callers start it themselves.
     */
    public static Intent newIntent(Context context){
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // The toolbar is looked up only after setContentView, because findViewById searches the
        // layout that call inflates.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_settings_activity));

        initViews();
    }

    /**
     * Visibility rules are checked in order: an anonymous user loses the password, account
     * information, billing, blocked users and email rows; otherwise page mode hides notifications,
     * password, email and billing and shows page admin, while member mode hides only page admin.
     * If neither page nor member mode is reported, page admin keeps whatever visibility the layout
     * gives it.
     */
    private void initViews(){
        ListItemView changePasswordView = findViewById(R.id.settings_change_password_row);
        ListItemView accountInformationView = findViewById(R.id.settings_account_information_row);
        ListItemView notificationSettingsView = findViewById(R.id.settings_notification_settings_row);
        ListItemView billingView = findViewById(R.id.settings_billing_row);
        ListItemView blockedUsersView = findViewById(R.id.settings_blocked_users_row);
        ListItemView changeEmailView = findViewById(R.id.settings_change_email_row);
        ListItemView pageAdminView = findViewById(R.id.settings_page_admin_row);

        // Hide some views if user is anonymous.
        if(Dalrador.isUserAnonymous()){
            changePasswordView.setVisibility(View.GONE);
            accountInformationView.setVisibility(View.GONE);
            billingView.setVisibility(View.GONE);
            blockedUsersView.setVisibility(View.GONE);
            changeEmailView.setVisibility(View.GONE);
        }else{
            // Hide unnecessary views if user is acting as a page.
            if(Dalrador.isUsingAsPage()){
                notificationSettingsView.setVisibility(View.GONE);
                changePasswordView.setVisibility(View.GONE);
                changeEmailView.setVisibility(View.GONE);
                billingView.setVisibility(View.GONE);
                // Page admin is set visible explicitly, so this branch doesn't depend on the
                // layout's default for that row.
                pageAdminView.setVisibility(View.VISIBLE);
            }else if(Dalrador.isUsingAsMember()){
                pageAdminView.setVisibility(View.GONE);
            }
        }

        // Listeners are attached in every mode; each one starts the target activity from that
        // activity's newIntent factory, with this activity as the context.
        changeEmailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.startActivity(ChangeEmailActivity.newIntent(SettingsActivity.this));
            }
        });

        changePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.startActivity(ChangePasswordActivity.newIntent(SettingsActivity.this));
            }
        });

        accountInformationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.startActivity(AccountInformationActivity.newIntent(SettingsActivity.this));
            }
        });

        notificationSettingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.startActivity(NotificationSettingsActivity.newIntent(SettingsActivity.this));
            }
        });

        billingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.startActivity(BillingCardsActivity.newIntent(SettingsActivity.this));
            }
        });

        blockedUsersView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.startActivity(BlockedUsersActivity.newIntent(SettingsActivity.this));
            }
        });

        // Only reachable when the row is shown: page mode forces it visible and member mode sets
        // it GONE.
        pageAdminView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.startActivity(PageAdminListActivity.newIntent(SettingsActivity.this));
            }
        });
    }
}
