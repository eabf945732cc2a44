/*
 * Lets the user pick community roles from a server-loaded list and returns the picked set as JSON.
 * The caller's current selection arrives as JSON and is decoded into mSelectedRoles, which is also
 * handed to RolesListRecyclerAdapter. The adapter's row listener adds and removes entries,
 * matching them by id. Once roles load, each selected entry is swapped for the fetched role with
 * the same id. The submit menu item returns the selection under "data" unless it holds more than
 * 25 roles. Loading, paging, refreshing and failure display go through RecyclerDalradorActivity's
 * getData, finishRenderData and onGetDataFailure hooks.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.RolesListRecyclerAdapter;
import com.dalrador.androidnative.interfaces.RoleTaggingRowSelectedListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Role;
import com.dalrador.androidnative.models.responses.RolesResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.google.common.reflect.TypeToken;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

public class RoleSelectorActivity extends RecyclerDalradorActivity {

    /**
     * Key for the incoming selection only; the result uses "data".
     */
    private static final String KEY_SELECTED_ROLES = "selected_roles";

    private ArrayList<Role> mDataset;
    private ArrayList<Role> mSelectedRoles;

    /**
     * The roles travel as a Gson JSON string, not as parcelables.
     */
    public static Intent newIntent (Context context, ArrayList<Role> roles) {
        Intent intent = new Intent (context, RoleSelectorActivity.class);
        intent.putExtra (KEY_SELECTED_ROLES, Dalrador.mGson.toJson (roles));
        return intent;
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_role_selector);
        setSupportActionBar ((Toolbar) findViewById (R.id.toolbar_role_selector_activity));
        if (getSupportActionBar () != null) {
            getSupportActionBar ().setTitle (getResources ().getString (R.string.title_activity_role_selector));
        }
        mSelectedRoles = new ArrayList<> ();
        if (getIntent ().hasExtra (KEY_SELECTED_ROLES)) {
            // A TypeToken keeps the ArrayList<Role> element type, which a plain class literal
            // would lose to erasure.
            Type type = new TypeToken<ArrayList<Role>> () {}.getType ();
            mSelectedRoles = Dalrador.mGson.fromJson (getIntent ().getStringExtra (KEY_SELECTED_ROLES), type);
        }
        mDataset = new ArrayList<> ();
        // The same list instance is given to the adapter, so the listener's changes land in the
        // list the adapter holds.
        mAdapter = new RolesListRecyclerAdapter (mDataset, mSelectedRoles);
        ((RolesListRecyclerAdapter) mAdapter).setListener (new RoleTaggingRowSelectedListener () {
            @Override
            public void onRowSelected (Role role) {
                // An existing entry with the row's id is replaced by the row's object only if it
                // has a non-empty name; an unknown id is appended. For example, a selection of [id
                // 3 named "A"] becomes [row 3] when row 3 is selected, and its size stays 1.
                boolean alreadyHasRole = false;
                for (Role selectedRole : mSelectedRoles) {
                    if (selectedRole.id == role.id) {
                        if (selectedRole.name != null && !selectedRole.name.isEmpty ()) {
                            mSelectedRoles.set (mSelectedRoles.indexOf (selectedRole), role);
                        }
                        alreadyHasRole = true;
                        break;
                    }
                }
                if (alreadyHasRole == false) {
                    mSelectedRoles.add (role);
                }
            }

            @Override
            public void onRowDeselected (Role role) {
                // The break ends iteration right after the removal, so the for-each iterator never
                // advances over the modified list and no ConcurrentModificationException is
                // thrown.
                for (Role selectedRole : mSelectedRoles) {
                    if (selectedRole.id == role.id) {
                        mSelectedRoles.remove (selectedRole);
                        break;
                    }
                }
            }
        });
        // initViews assigns mRecyclerLayout before the base class's view setup and first fetch
        // run.
        initViews ();
        finishViewInit ();
        getData ();
    }

    private void initViews () {
        mRecyclerLayout = (RecyclerLayout) findViewById (R.id.role_selector_recycler_layout);
        mRecyclerLayout.getRecyclerView ().addItemDecoration (new HorizontalDividerItemDecoration.Builder (this).showLastDivider ().colorResId (R.color.divider_black).build ());
    }

    @Override
    protected void finishViewInit () {
        super.finishViewInit ();
    }

    @Override
    protected void getData () {
        super.getData ();

        Request.get (this, Endpoints.getCommunityRoles, getBaseRequestParams (), new CustomHttpResponseHandler () {
            @Override
            public void onSuccess (int statusCode, Headers headers, String body) {
                RolesResponse response = Dalrador.mGson.fromJson (body, RolesResponse.class);
                renderData (response);
            }

            @Override
            public void onFailure (int statusCode, Headers headers, String body) {
                onGetDataFailure (Endpoints.getCommunityRoles, statusCode, body, getResources ().getString (R.string.get_community_roles_error));
            }

            @Override
            protected void onFailureCompletion () {
                onGetDataFailureComplete ();
            }
        });
    }

    private void renderData (RolesResponse data) {
        // Each page of results is appended to the list rather than replacing it. A null or empty
        // page skips that step, but finishRenderData still runs.
        if (data.data != null && data.data.length != 0) {
            Collections.addAll (mDataset, data.data);
            mAdapter.notifyDataSetChanged ();
            // Replace each selected role with its full version from the dataset, if present
            for (int i = 0, size = mSelectedRoles.size (); i < size; i++) {
                for (Role fullRole : mDataset) {
                    if (mSelectedRoles.get (i).id == fullRole.id) {
                        mSelectedRoles.set (i, fullRole);
                    }
                }
            }
        }
        finishRenderData (data);
    }

    /**
     * Each further page reuses getData, and renderData appends the results.
     */
    @Override
    public void onNextPage () {
        getData ();
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_role, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (@Nullable MenuItem item) {
        if (item != null && item.getItemId() == R.id.action_submit) {
            validateRolesAndSubmit (mSelectedRoles);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void refresh () {
        super.refresh ();
        // The dataset is cleared before the refetch so fresh rows are not appended after stale
        // ones. The selection is kept.
        mDataset.clear ();
        mAdapter.notifyDataSetChanged ();
        getData ();
    }

    private void validateRolesAndSubmit (List<Role> roles) {
        // More than 25 shows a toast and keeps the screen open. Exactly 25, or an empty list
        // returned as "[]", is accepted.
        if (roles.size () > 25) {
            Toast.makeText (this, R.string.error_tagged_roles_max_number_message, Toast.LENGTH_SHORT).show ();
        } else {
            Intent result = new Intent ();
            result.putExtra ("data", Dalrador.mGson.toJson (roles));
            setResult (RESULT_OK, result);
            finish ();
        }
    }
}
