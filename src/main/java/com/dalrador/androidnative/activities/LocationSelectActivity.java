/*
 * Lets the user pick a place from a server list near the device's location. onCreate builds the
 * list, adapter, location callback and fused location client, then calls getData. While no
 * location is known, getData starts the permission check and location lookup instead of a request.
 * The first fix, whether last-known or from an update, is stored in mLocation, stops updates and
 * calls getData again, which now sends latitude and longitude. Typing at least MIN_SEARCH_LENGTH
 * characters switches to searchLocations, which adds a "q" parameter. Clearing the text returns to
 * the nearby list. Replies are appended to mDataset and the paginator token is kept for
 * onNextPage. Tapping a row returns that place as JSON under "data" with RESULT_OK.
 */
package com.dalrador.androidnative.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.widget.EditText;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.LocationsListRecyclerAdapter;
import com.dalrador.androidnative.interfaces.LocationsListItemClickListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Location;
import com.dalrador.androidnative.models.responses.LocationsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class LocationSelectActivity extends RecyclerDalradorActivity {

    /**
     * A single typed character neither searches nor reloads; only 0 characters or 2 and more
     * trigger a request.
     */
    private static final int MIN_SEARCH_LENGTH = 2;
    /**
     * Matched in onRequestPermissionsResult to recognise the reply to this activity's location
     * request.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 0;

    /**
     * The same list object is handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<Location.Google.Place.Data> mDataset;
    /**
     * Null means the next request fetches the first page. It is reset on every text change and on
     * refresh.
     */
    private String mPaginatorToken;

    /**
     * Null until a fix arrives. getData and searchLocations both need it to build their query.
     */
    private android.location.Location mLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;

    private EditText mLocationSelectEditText;

    public static @NonNull Intent newIntent(Context context) {
        Intent i = new Intent(context, LocationSelectActivity.class);
        return i;
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_location_select);

        // Setup actionbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_location_select_activity));

        // Setup membership changed listener
        registerMembershipChangedListener(new Dalrador.MembershipChangedListener() {
            @Override
            public void onMembershipChanged() {
                // Do nothing
            }
        });

        // Create data source
        mDataset = new ArrayList<>();

        // Specify the adapter
        mAdapter = new LocationsListRecyclerAdapter(mDataset);

        // Setup item click listener
        ((LocationsListRecyclerAdapter)mAdapter).setListener(new LocationsListItemClickListener() {
            @Override
            public void onItemClicked(Location.Google.Place.Data location) {
                // The caller receives the chosen place as Gson JSON under "data" and must parse it
                // back into Location.Google.Place.Data.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("data", Dalrador.mGson.toJson(location));
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // Setup location callback for location updates
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                for (android.location.Location location : locationResult.getLocations()) {
                    mLocation = location;
                    // Remove updates and get data
                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                    getData();
                }
            }
        };

        // Initialize the fused location provider client for loading the location
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Initialize views
        initViews();

        // Finish view init
        finishViewInit();

        // Get nearby locations data
        getData();
    }

    protected void initViews() {
        mRecyclerLayout = findViewById(R.id.location_recycler_layout);
        mRecyclerView = mRecyclerLayout.getRecyclerView();
        ((PreCachingLayoutManager)mRecyclerLayout.getRecyclerViewManager()).setExtraLayoutSpace(0);

        // Draws 1-pixel anti-aliased divider lines between rows; showLastDivider also draws one
        // after the final row.
        Paint mPaint = new Paint();
        mPaint.setStrokeWidth(1);
        mPaint.setColor(getResources().getColor(R.color.divider_black));
        mPaint.setAntiAlias(true);

        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .paint(mPaint)
                .showLastDivider()
                .build());

        mLocationSelectEditText = findViewById(R.id.location_select_search_edit_text);
        mLocationSelectEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Any edit starts a new query, so paging restarts from the first page.
                mPaginatorToken = null;

                // For example, "ca" clears the list and searches. "c" changes nothing and sends no
                // request. Deleting everything clears the list and reloads nearby places.
                if (s.toString().length() >= MIN_SEARCH_LENGTH) {
                    mDataset.clear();
                    mAdapter.notifyDataSetChanged();
                    searchLocations(s.toString());
                } else if (s.toString().length() == 0) {
                    mDataset.clear();
                    mAdapter.notifyDataSetChanged();
                    getData();
                }
            }
        });
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    protected void getData() {
        super.getData();

        if (mLocation == null) {
            checkPermissionAndGetFusedLocation();
            return;
        }

        // Create our query parameters
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("latitude", Double.toString(mLocation.getLatitude()));
        queryParams.put("longitude", Double.toString(mLocation.getLongitude()));

        // We only want to provide a page param if it is not null
        if (mPaginatorToken != null) {
            queryParams.put("page", mPaginatorToken);
        }

        // Nearby and search requests share this endpoint; searchLocations differs only by adding
        // "q".
        final String endpoint = getResources().getString(R.string.search_locations);

        Request.get(
                this,
                endpoint,
                queryParams,
                new CustomHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        // Nearby replies that arrive once a search has started are dropped.
                        if (mLocationSelectEditText.getText().length() < MIN_SEARCH_LENGTH) {
                            LocationsResponse response = Dalrador.mGson.fromJson(responseString, LocationsResponse.class);
                            renderData(response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String responseString) {
                        onGetDataFailure(endpoint, statusCode, responseString, getResources().getString(R.string.get_location_error));
                    }

                    @Override
                    protected void onFailureCompletion() {
                        onGetDataFailureComplete();
                    }
                }
        );
    }

    /**
     * Unlike getData, a missing location just returns here without asking for permission or a fix.
     */
    private void searchLocations(final String search) {
        super.getData();

        if (mLocation == null) {
            return;
        }

        // Create our query parameters
        Map<String, Object> queryParams = new HashMap<>();
        queryParams.put("latitude", Double.toString(mLocation.getLatitude()));
        queryParams.put("longitude", Double.toString(mLocation.getLongitude()));
        queryParams.put("q", search);

        // We only want to provide a page param if it is not null
        if (mPaginatorToken != null) {
            queryParams.put("page", mPaginatorToken);
        }

        final String endpoint = getResources().getString(R.string.search_locations);

        Request.get(
                this,
                endpoint,
                queryParams,
                new CustomHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Headers headers, String responseString) {
                        // Drops stale replies. If "ca" is searched and the user then types "cat",
                        // the "ca" reply arrives while the text is "cat" and is ignored.
                        if (search.equals(mLocationSelectEditText.getText().toString())) {
                            LocationsResponse response = Dalrador.mGson.fromJson(responseString, LocationsResponse.class);
                            renderData(response);
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Headers headers, String responseString) {
                        onGetDataFailure(endpoint, statusCode, responseString, getResources().getString(R.string.get_location_error));
                    }

                    @Override
                    protected void onFailureCompletion() {
                        onGetDataFailureComplete();
                    }
                }
        );
    }

    /**
     * Appends rather than replaces, so successive pages accumulate; callers clear mDataset when a
     * new query starts.
     */
    protected void renderData(LocationsResponse response) {
        // Do not attempt to add data if the array length is 0
        if (response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        // Check for paging
        if (response.paginator != null && response.paginator.token != null) {
            mPaginatorToken = response.paginator.token;
            mRecyclerLayout.setPaginationEnded(false);
        } else {
            mRecyclerLayout.setPaginationEnded(true);
        }

        // Paging is enabled now we need to disable the loading lock state and hide the loader
        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.hideLoader();
    }

    @Override
    public void onNextPage() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // We want to search/get the next page when paginating
                if (mLocationSelectEditText.getText().length() >= MIN_SEARCH_LENGTH) {
                    searchLocations(mLocationSelectEditText.getText().toString());
                } else {
                    getData();
                }
            }
        }, 1000);
    }

    @Override
    public void refresh() {
        super.refresh();
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        mPaginatorToken = null;
        mLocationSelectEditText.setText("");
    }

    /**
     * Either coarse or fine permission is enough. It requests high-accuracy updates every 1000 ms
     * and also asks for the last known location. Whichever delivers a fix first stores it, removes
     * updates and calls getData. A null last location leaves the update stream to supply the fix.
     */
    private void checkPermissionAndGetFusedLocation() {
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)  == PackageManager.PERMISSION_GRANTED) {
            LocationRequest locationRequest = new LocationRequest().setInterval(1000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mFusedLocationClient.requestLocationUpdates(locationRequest, mLocationCallback, null);

            mFusedLocationClient.getLastLocation()
                    .addOnSuccessListener(this, new OnSuccessListener<android.location.Location>() {
                        @Override
                        public void onSuccess(android.location.Location location) {
                            if (location != null) {
                                mLocation = location;
                                // Remove updates and get data
                                mFusedLocationClient.removeLocationUpdates(mLocationCallback);
                                getData();
                            }
                        }
                    });
        } else {
            requestPermissionsForLocation();
        }
    }

    /**
     * Below Android M nothing is requested, so no permission result callback follows.
     */
    private void requestPermissionsForLocation() {
        // Runtime permission requests only exist from Android M on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[] {
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    REQUEST_PERMISSION_LOCATION
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSION_LOCATION) {
            // Needs at least two results with either granted. For example, {granted, denied}
            // reloads through getData, which now finds permission and starts the location lookup.
            // An empty array, as when the request is cancelled, falls to the dialog.
            if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                getData();
            } else {
                DLog.w("User does not have sufficient permissions to access device location.");

                // Explains that location access is needed and offers a button to this app's system
                // settings page, where the permission can be granted by hand.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.permission_device_location_title)
                        .setMessage(R.string.permission_device_location_message)
                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // A "package:" URI with this app's package name opens the details
                                // page for this app specifically.
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                // Settings opens in its own task, is not kept in history, and does
                                // not appear in the recents list.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        })
                        .create()
                        .show();
            }
        }
    }
}
