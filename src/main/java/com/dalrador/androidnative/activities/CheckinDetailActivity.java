/*
 * Fills every view from two fields, mCheckin and mLocation, which renderData reads afresh on each
 * call. onCreate picks the path from the intent. A check-in passed as JSON is drawn at once and
 * then reloaded by getCheckinData. A bare location id is fetched by getLocationData. With neither,
 * the empty state is drawn. Each request shows the overlay loader while it runs, replaces the
 * fields on success and calls renderData again. The directions link builds its navigation query
 * from the same mLocation at tap time.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.models.content.Location;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.views.OverlayLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * The place of a check-in: its name, its address and a way to get directions to it, with the
 * check-in itself (author, time and text) when one was passed in.
 *
 * Opened with a Checkin (CheckinView), which is shown at once and then reloaded, or with the id of
 * a location (a post's place, check-in notifications), whose details are loaded.
 */
public class CheckinDetailActivity extends BaseDalradorActivity {
    /**
     * Intent extra keys: a check-in travels as Gson JSON, and a location id travels as an int.
     */
    private static final String KEY_CHECKIN = "checkin";
    private static final String KEY_LOCATION_ID = "location_id";

    @Nullable
    private Checkin mCheckin;
    @Nullable
    private Location mLocation;
    /**
     * -1 means that no location id was passed; it is also the default given to getIntExtra.
     */
    private int mLocationId = -1;

    private OverlayLoader mOverlayLoader;
    private TextView mLocationNameText;
    private TextView mLocationAddressText;
    private TextView mDirectionsText;
    private LinearLayout mCheckinView;
    private RoundedImageView mAuthorAvatar;
    private TextView mAuthorNameText;
    private TextView mTimestampText;
    private TextView mCheckinText;

    /**
     * @param checkin the check-in to show; a null check-in leaves the screen empty
     */
    public static Intent newIntent(Context context, @Nullable Checkin checkin) {
        Intent intent = new Intent(context, CheckinDetailActivity.class);
        // Serialised with the app's shared Gson instance, which onCreate uses again to parse it
        // back.
        intent.putExtra(KEY_CHECKIN, Dalrador.mGson.toJson(checkin));
        return intent;
    }

    /**
     * @param locationId the id of the place checked in at
     * @param groupId    the group of the post or check-in, -1 for none; location details have no
     *                   group route, so it does not change the request
     */
    public static Intent newIntent(Context context, int locationId, int groupId) {
        Intent intent = new Intent(context, CheckinDetailActivity.class);
        intent.putExtra(KEY_LOCATION_ID, locationId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_checkin_detail_activity);
        toolbar.setTitle(R.string.title_activity_checkin_detail);
        setSupportActionBar(toolbar);

        // A JSON "null" parses to a null check-in.
        if (getIntent().hasExtra(KEY_CHECKIN)) {
            mCheckin = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_CHECKIN), Checkin.class);
        }
        // Read even when a check-in was passed, but the check-in branch below takes precedence, so
        // the id is used only when no check-in exists.
        mLocationId = getIntent().getIntExtra(KEY_LOCATION_ID, -1);

        initViews();

        // Drawing before the reload puts the passed check-in on screen at once; the overlay then
        // covers it until the fresh copy arrives.
        if (mCheckin != null) {
            mLocation = mCheckin.location;
            renderData();
            getCheckinData();
        } else if (mLocationId != -1) {
            getLocationData();
        } else {
            // With neither input, renderData shows the unknown-location name and hides the
            // address, the directions and the check-in section.
            renderData();
        }
    }

    private void initViews() {
        mOverlayLoader = (OverlayLoader) findViewById(R.id.checkin_detail_overlay_loader);
        mLocationNameText = (TextView) findViewById(R.id.checkin_detail_location_name_text);
        mLocationAddressText = (TextView) findViewById(R.id.checkin_detail_location_address_text);
        mDirectionsText = (TextView) findViewById(R.id.checkin_detail_directions_text);
        mCheckinView = (LinearLayout) findViewById(R.id.checkin_detail_checkin_view);
        mAuthorAvatar = (RoundedImageView) findViewById(R.id.checkin_detail_author_avatar);
        mAuthorNameText = (TextView) findViewById(R.id.checkin_detail_author_name_text);
        mTimestampText = (TextView) findViewById(R.id.checkin_detail_timestamp_text);
        mCheckinText = (TextView) findViewById(R.id.checkin_detail_text);

        mDirectionsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time, so the query reflects whatever mLocation the last finished
                // request left.
                String query = getNavigationQuery();
                if (query != null) {
                    // The same navigation intent the event and profile screens use for an address.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + query));
                    startActivity(intent);
                }
            }
        });

        // Avatar and name share one listener, which opens the profile only when the check-in has
        // an author; tapping a check-in posted by a group does nothing.
        View.OnClickListener authorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCheckin != null && mCheckin.author != null) {
                    startActivity(ProfileActivity.newIntent(CheckinDetailActivity.this, mCheckin.author.id));
                }
            }
        };
        mAuthorAvatar.setOnClickListener(authorClickListener);
        mAuthorNameText.setOnClickListener(authorClickListener);
    }

    /**
     * Reloads the check-in, which the API serves as a post of the community or of its group.
     */
    private void getCheckinData() {
        if (mCheckin == null) {
            return;
        }

        // A check-in tied to a group is reloaded through that group's route; for example, group 4
        // and check-in 9 give getGroupCheckinDetails(4, 9). Otherwise the community route takes
        // the check-in id alone.
        final String endpoint = (mCheckin.group != null)
                ? Endpoints.getGroupCheckinDetails(mCheckin.group.id, mCheckin.id)
                : Endpoints.getCheckinDetails(mCheckin.id);

        mOverlayLoader.show();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // If the body parses to null (Gson returns null for an empty body), the current
                // check-in is kept, and renderData still redraws from the existing fields.
                Checkin checkin = Dalrador.mGson.fromJson(response, Checkin.class);
                if (checkin != null) {
                    mCheckin = checkin;
                    // A reloaded check-in without a place keeps the place already shown.
                    if (checkin.location != null) {
                        mLocation = checkin.location;
                    }
                }
                renderData();
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // The check-in passed in stays on screen, so only the failure is reported.
                DLog.e("There was an error getting the check-in details.");
                DLog.e(response);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error getting the check-in details"), extra);
            }

            // Hides the overlay shown before the request; the check-in drawn in onCreate needs no
            // redraw.
            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Loads the place by mLocationId alone; mCheckin stays null on this path, so renderData hides
     * the check-in section.
     */
    private void getLocationData() {
        final String endpoint = Endpoints.getLocationDetails(mLocationId);

        mOverlayLoader.show();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // mLocation is replaced outright, so a null parse leaves the unknown-location text
                // and no directions.
                mLocation = Dalrador.mGson.fromJson(response, Location.class);
                renderData();
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error getting the location details: " + endpoint);
                DLog.e(response);
                // Nothing useful was drawn before this request, so unlike the check-in reload, the
                // failure is shown to the user as a long toast.
                Toast.makeText(CheckinDetailActivity.this, R.string.get_checkin_detail_error, Toast.LENGTH_LONG).show();
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error getting the location details"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
                // The first renderData on this path happens here after a failure, which puts the
                // unknown-location state on screen.
                renderData();
            }
        });
    }

    /**
     * The address when there is one, otherwise the place name; null when neither is known.
     */
    @Nullable
    private String getNavigationQuery() {
        // renderData also uses this to decide whether the directions link is visible, so the link
        // appears exactly when a tap on it would have a query. For example, a place named Hall
        // with no address yields Hall.
        if (mLocation != null) {
            if (mLocation.getLocationAddress() != null) {
                return mLocation.getLocationAddress();
            }
            return mLocation.getLocationName();
        }
        return null;
    }

    private void renderData() {
        // Place
        String name = (mLocation != null) ? mLocation.getLocationName() : null;
        String address = (mLocation != null) ? mLocation.getLocationAddress() : null;

        // A missing name falls back to a placeholder string and keeps its row, while a missing
        // address hides its row entirely.
        if (name != null) {
            mLocationNameText.setText(name);
        } else {
            mLocationNameText.setText(R.string.checkin_detail_unknown_location);
        }

        if (address != null) {
            mLocationAddressText.setText(address);
            mLocationAddressText.setVisibility(View.VISIBLE);
        } else {
            mLocationAddressText.setVisibility(View.GONE);
        }

        // Visible whenever the place has an address or a name.
        mDirectionsText.setVisibility(getNavigationQuery() != null ? View.VISIBLE : View.GONE);

        // Check-in
        if (mCheckin == null) {
            // Only the place is shown when no check-in exists, as on the location-id path.
            mCheckinView.setVisibility(View.GONE);
            return;
        }
        mCheckinView.setVisibility(View.VISIBLE);

        // An author takes precedence over a group. With neither, the name and the avatar are not
        // reset and keep whatever they showed before.
        if (mCheckin.author != null) {
            mAuthorNameText.setText(mCheckin.author.displayName);

            // Glide loads the small avatar at low priority and shows the default avatar while
            // loading and on error; without a URL the default avatar is set directly.
            if (mCheckin.author.getSmallAvatar() != null) {
                GlideApp.with(this)
                        .load(mCheckin.author.getSmallAvatar())
                        .priority(Priority.LOW)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAuthorAvatar);
            } else {
                mAuthorAvatar.setImageResource(R.drawable.default_avatar);
            }
        } else if (mCheckin.group != null) {
            // A check-in posted by a group shows the group's display name next to the default
            // avatar.
            mAuthorNameText.setText(mCheckin.group.displayName);
            mAuthorAvatar.setImageResource(R.drawable.default_avatar);
        }

        if (mCheckin.timestamp != null) {
            // Formatted as month, day and time by TimestampUtils; a missing timestamp hides the
            // row.
            mTimestampText.setText(TimestampUtils.getMonthDayTimeString(this, mCheckin.timestamp));
            mTimestampText.setVisibility(View.VISIBLE);
        } else {
            mTimestampText.setVisibility(View.GONE);
        }

        // Empty plain text counts as missing, so the text view is hidden rather than shown blank.
        if (mCheckin.text != null && mCheckin.text.plain != null && !mCheckin.text.plain.isEmpty()) {
            mCheckinText.setText(mCheckin.text.plain);
            mCheckinText.setVisibility(View.VISIBLE);
        } else {
            mCheckinText.setVisibility(View.GONE);
        }
    }
}
