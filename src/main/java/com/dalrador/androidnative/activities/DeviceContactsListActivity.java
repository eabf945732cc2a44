/*
 * Lets the user pick email addresses from the device contacts and hands the choices back to the
 * caller. onCreate sets up a list that does not page, then either starts loading at once or first
 * asks for READ_CONTACTS, closing the screen if the permission is refused. A CursorLoader queries
 * the contacts provider for email rows sorted by name, and onLoadFinished turns them into a
 * de-duplicated list for the adapter. The done menu item gathers the selected rows into the result
 * intent.
 */
package com.dalrador.androidnative.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.DeviceEmailContactListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.DeviceEmailContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Lists the device's contacts that have an email address, read from the contacts provider. Done
 * returns the checked addresses as a string list under "data"; leaving any other way returns
 * nothing.
 */
public class DeviceContactsListActivity extends BaseDalradorActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The request code and the loader id both hold 0 without clashing, since one identifies the
     * permission result and the other the loader.
     */
    private static final int REQUEST_PERMISSION_CONTACTS = 0;
    private static final int LOADER_EMAIL_CONTACTS = 0;

    /**
     * Only the name and address columns are read from each email row.
     */
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
            ContactsContract.CommonDataKinds.Email.ADDRESS
    };

    private RecyclerLayout mRecyclerLayout;
    private ArrayList<DeviceEmailContact> mDataset;
    private DeviceEmailContactListRecyclerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_contacts_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_device_contacts_list_activity));

        // The adapter holds this same list object, and it is refilled in place.
        mDataset = new ArrayList<>();
        mAdapter = new DeviceEmailContactListRecyclerAdapter(mDataset);

        mRecyclerLayout = findViewById(R.id.device_contacts_list_recycler_layout);
        // The whole list is read at once, so there is nothing to page or pull to refresh.
        mRecyclerLayout.setShouldMonitorScrollEvents(false);
        mRecyclerLayout.getSwipeRefreshLayout().setEnabled(false);
        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);

        // If the permission is already granted, loading starts now; otherwise it waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_PERMISSION_CONTACTS);
        }
    }

    private void loadContacts() {
        mRecyclerLayout.showLoader();
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, instead of querying again.
        LoaderManager.getInstance(this).initLoader(LOADER_EMAIL_CONTACTS, null, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_CONTACTS) {
            // An empty result array comes from a cancelled request and counts as a refusal; either
            // way the screen closes, because it has nothing to show.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadContacts();
            } else {
                Toast.makeText(this, R.string.permission_read_contacts_required, Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // With no selection every email row is read, sorted by display name using locale-aware
        // collation.
        return new CursorLoader(this,
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                PROJECTION,
                null,
                null,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY + " COLLATE LOCALIZED ASC");
    }

    /**
     * Rebuilds the list from the cursor. An address shared by several contacts is listed once.
     */
    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // Cleared first because the loader can deliver again when the contacts change.
        mDataset.clear();

        if (cursor != null && cursor.moveToFirst()) {
            HashSet<String> addedEmails = new HashSet<>();
            int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY);
            // getColumnIndex returns -1 for a missing column, and the checks below then treat that
            // value as null.
            int emailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS);

            do {
                String email = emailIndex >= 0 ? cursor.getString(emailIndex) : null;
                // Blank addresses are skipped; continue inside a do-while still reaches
                // moveToNext.
                if (email == null || email.trim().isEmpty()) {
                    continue;
                }
                email = email.trim();

                if (addedEmails.add(email.toLowerCase(Locale.US))) {
                    String name = nameIndex >= 0 ? cursor.getString(nameIndex) : null;
                    // mDataset.size() is the index the new contact takes in the list.
                    mDataset.add(new DeviceEmailContact(name, email, false, mDataset.size()));
                }
            } while (cursor.moveToNext());
        }

        mAdapter.notifyDataSetChanged();
        mRecyclerLayout.hideLoader();

        if (mDataset.isEmpty()) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_device_contacts_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            returnSelectedContacts();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the addresses of the checked contacts, in list order, as "data".
     */
    private void returnSelectedContacts() {
        // Example: with three contacts and the second and third checked, the result is [second,
        // third].
        ArrayList<String> selectedEmails = new ArrayList<>();
        for (DeviceEmailContact contact : mDataset) {
            if (contact.isSelected()) {
                selectedEmails.add(contact.getEmail());
            }
        }

        Intent intent = new Intent();
        intent.putStringArrayListExtra("data", selectedEmails);
        // RESULT_OK is set even when nothing is checked, in which case the list is empty.
        setResult(RESULT_OK, intent);
        finish();
    }
}
