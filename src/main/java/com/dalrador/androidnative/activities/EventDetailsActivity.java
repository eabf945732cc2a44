/*
 * Shows the details of one event, built either from an Event passed in as JSON or from an event
 * ID, with an optional group ID and community flag, that is then fetched from the server. onCreate
 * reads the intent extras into mEvent, mEventId, mGroupId and mIsCommunity. It then binds the
 * views with initViews and calls getData, whose response renderData draws and stores in mEvent.
 * Delete, report and share return early while mEvent is null. The attend toggle's listener is only
 * attached inside renderData. A mGroupId of -1 means no group and selects the plain event
 * endpoints instead of the group ones.
 */
package com.dalrador.androidnative.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.MembershipActivityTypes;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.enums.SharedContentTypes;
import com.dalrador.androidnative.enums.StatActionTypes;
import com.dalrador.androidnative.enums.StatContentTypes;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.layout.RatioRelativeLayout;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.LoginUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SharedContentActionUtils;
import com.dalrador.androidnative.util.StatUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.ToggleButton;

import java.util.HashMap;
import java.util.Objects;

import okhttp3.Headers;

public class EventDetailsActivity extends BaseDalradorActivity {

    /**
     * Intent extra keys. KEY_EVENT carries a whole Event as JSON, and the other three carry the
     * ID-based launch data.
     */
    private static final String KEY_EVENT = "event";
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_IS_COMMUNITY = "is_community";
    /**
     * Value of invitationOptions that marks an event as open, so that it can be attended.
     */
    final String OPEN = "O";
    private ImageView mHeaderImageView;
    private RatioRelativeLayout mHeaderImageContainer;
    private TextView mTitle, mAttending, mDate, mLocation, mDescription, mAddress;
    private RelativeLayout mAttendingContainer, mDateTimeView, mLocationRelativeLayout;
    private ImageView mDateTimeImage, mLocationImage;
    private ToggleButton mToggleButton;
    /**
     * Holds the last event received, either from the intent or from the most recent successful
     * fetch in renderData. It is null on the ID-based path until the first response arrives.
     */
    private Event mEvent;
    private OverlayLoader mOverlayLoader;
    /**
     * Only mGroupId starts at -1, the "no group" sentinel. mEventId keeps Java's default of 0
     * unless an intent extra sets it.
     */
    private int mEventId, mGroupId = -1;
    private boolean mIsCommunity = false;
    private LinearLayout mDescriptionLinearLayout;
    private View mTimeDivider, mLocationDivider;
    private boolean mLoadingData = false;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public EventDetailsActivity() {
    }

    /**
     * Use this when already holding an
     * instance of an {@link Event Event}.
     *
     * @param context The context of the caller.
     * @param event   An {@link Event Event} object.
     */
    public static Intent newIntent(Context context, Event event) {
        Intent intent = new Intent(context, EventDetailsActivity.class);
        // The Event travels as a Gson JSON string and is parsed back with the same Gson instance
        // in onCreate.
        intent.putExtra(KEY_EVENT, Dalrador.mGson.toJson(event));
        return intent;
    }

    /**
     * Use this if the current activity does not hold
     * an instance of {@link Event}.
     *
     * @param context        The context of the caller.
     * @param eventId        The ID of the event to be displayed.
     * @param groupId        The ID of the group the event belongs too if there is any.
     * @param isCommunityEvent Whether this is a community event or not.
     */
    public static Intent newIntent(Context context, int eventId, int groupId, boolean isCommunityEvent) {
        Intent intent = new Intent(context, EventDetailsActivity.class);
        // groupId should be -1 when there is no group, because -1 is the value onCreate and
        // getData treat as "no group".
        intent.putExtra(KEY_EVENT_ID, eventId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunityEvent);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_event_details_activity));

        // A full Event extra takes priority over the ID extras. If neither is present, mEventId
        // stays 0 and mGroupId stays -1.
        if (getIntent().hasExtra(KEY_EVENT)) {
            mEvent = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_EVENT), Event.class);
            mEventId = mEvent.id;
            if (mEvent.group != null) {
                // The group ID comes from the event's own group. When the event has no group,
                // mGroupId keeps -1 and the plain event endpoints are used.
                mGroupId = mEvent.group.id;
            }
        } else if (getIntent().hasExtra(KEY_EVENT_ID)) {
            mEventId = getIntent().getIntExtra(KEY_EVENT_ID, -1);
            if (getIntent().hasExtra(KEY_GROUP_ID)) {
                mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
            }
            if (getIntent().hasExtra(KEY_IS_COMMUNITY)) {
                mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);
            }
        }

        // initViews must run before getData, because getData shows mOverlayLoader. Even when an
        // Event was passed in, getData still fetches it, and nothing is drawn until renderData
        // runs on the response.
        initViews();
        getData();
        // Records an open statistic with the event ID and group ID, where the group ID is -1 when
        // there is no group.
        StatUtils.trackStat(this, StatContentTypes.EVENT, StatActionTypes.OPEN, mEventId, mGroupId);
    }

    public void initViews() {
        mHeaderImageContainer = findViewById(R.id.event_details_header_image_container);
        mHeaderImageView = findViewById(R.id.event_details_header_image);
        mTitle = findViewById(R.id.event_details_title);
        mAttending = findViewById(R.id.event_details_attending_text);
        mAttendingContainer = findViewById(R.id.event_details_attending_container);
        mDate = findViewById(R.id.event_details_date_text);
        mLocation = findViewById(R.id.event_details_location_text);
        mAddress = findViewById(R.id.event_details_address_text);
        mDescription = findViewById(R.id.event_details_description_text);
        mToggleButton = findViewById(R.id.event_details_attend_toggle_button);
        mDateTimeImage = findViewById(R.id.event_details_clock_image_view);
        mLocationImage = findViewById(R.id.event_details_location_image_view);
        mLocationRelativeLayout = findViewById(R.id.event_details_activity_location_relative_layout);
        // The active state means "attending", so it shows the unattend label. The inactive state
        // shows the attend label.
        mToggleButton.setActiveText(getString(R.string.event_view_unattend_button));
        mToggleButton.setInactiveText(getString(R.string.event_view_attend_button));
        mOverlayLoader = findViewById(R.id.event_details_overlay_loader);
        mDescriptionLinearLayout = findViewById(R.id.event_details_description_linear_layout);
        mDateTimeView = findViewById(R.id.event_details_datetime_view);
        mTimeDivider = findViewById(R.id.event_details_time_divider);
        mLocationDivider = findViewById(R.id.event_details_location_divider);
        mSwipeRefreshLayout = findViewById(R.id.event_details_swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark, R.color.colorPrimaryLight);

        mAttendingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses mEventId, which is set on both intent paths before any details have loaded.
                startActivity(MembershipListActivity
                        .newIntent(EventDetailsActivity.this, mEventId, MembershipActivityTypes.ATTENDEES, mGroupId));
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Opens a navigation view for mEvent.address through an ACTION_VIEW intent built on a
        // google.navigation URI. This reads mEvent when the row is tapped.
        mLocationRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri
                        .parse("google.navigation:q=" + mEvent.address));
                startActivity(intent);
            }
        });
    }

    /**
     * Runs a fresh fetch and stops the swipe spinner right away. While the request runs, progress
     * is shown by the overlay loader that getData displays.
     */
    private void refresh() {
        getData();
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public void getData() {
        mOverlayLoader.show();
        String endpoint;
        // Chooses the endpoint by group. For example, mGroupId 12 and mEventId 5 use the group
        // event details endpoint for (12, 5). With mGroupId -1, the plain event details endpoint
        // for 5 is used whatever mIsCommunity holds.
        if (mGroupId != -1) {
            endpoint = Endpoints.getGroupEventDetails(mGroupId, mEventId);
        } else if (mIsCommunity) {
            endpoint = Endpoints.getEventDetails(mEventId);
        } else {
            endpoint = Endpoints.getEventDetails(mEventId);
        }

        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // The response is parsed as an Event and rendered before the overlay is hidden. On
                // failure, the toast is shown and onFailureCompletion hides the overlay.
                Event event = Dalrador.mGson.fromJson(response, Event.class);
                renderData(event);
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String
                    errorResponse) {
                Toast.makeText(EventDetailsActivity.this, R.string.event_details_onfailure_message, Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.event_details_options, menu);
        // Inflates the event options menu, then lets the base activity add to or adjust it.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // A null item skips the switch and goes straight to the base class handling.
        if (item != null) {
            switch (item.getItemId()) {
                case R.id.action_event_delete:
                    showDeleteConfirmationDialog();
                    break;
                case R.id.action_event_report:
                    reportEvent();
                    break;
                case R.id.action_event_share:
                    shareEvent();
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void showDeleteConfirmationDialog() {
        // Only the confirm button calls deleteEvent. Cancel just dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_event_alert_title)
                .setMessage(R.string.delete_event_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteEvent();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void deleteEvent() {
        // Nothing can be deleted until an event is held, either from the intent or from a loaded
        // response.
        if (mEvent == null) {
            return;
        }
        mOverlayLoader.show();
        String endpoint = Endpoints.deleteEvent(mEvent.id);
        // Posts the delete request for the held event's ID, with no body, while the overlay loader
        // is shown.
        Request.post(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(EventDetailsActivity.this, R.string.event_deleted_toast, Toast.LENGTH_SHORT).show();
                // Send a broadcast to let all observing activities know about this change.
                Intent intent = new Intent("com.dalrador.event.deleted");
                // Observers receive the deleted event as JSON under "data" on the local broadcast
                // action, before this screen closes.
                intent.putExtra("data", Dalrador.mGson.toJson(mEvent));
                LocalBroadcastManager.getInstance(EventDetailsActivity.this).sendBroadcast(intent);
                finish();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String error) {
                // Let the user know there was an issue.
                Toast.makeText(EventDetailsActivity.this, R.string.event_content_options_delete_error, Toast.LENGTH_SHORT).show();
                // Send to crash reporting service as well.
                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", error);
                // The server's error text goes with the report as "server_error" extra data.
                RavenUtils.reportError(new Exception("There was an error deleting the event"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void reportEvent() {
        if (mEvent == null) {
            return;
        }
        // Reports the event by its ID together with its group, which is passed even when null. The
        // outcome is shown to the user as a toast.
        ContentOptionsUtils.reportContent(this, ReportContent.EVENT, mEvent.id,
                mEvent.group, new ReportContentListener() {
                    @Override
                    public void onSuccess() {
                        Toast.makeText(EventDetailsActivity.this, R.string
                                .content_options_event_reported_toast, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure() {
                        Toast.makeText(EventDetailsActivity.this, R.string
                                .content_options_report_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void shareEvent() {
        if (mEvent == null) {
            return;
        }
        // Anonymous users get a registration prompt instead of the share screen.
        if (Dalrador.isUserAnonymous()) {
            LoginUtils.showRegistrationAlert(EventDetailsActivity.this, getResources().getString(R.string.anonymous_alert_dialog_message_share_event));
        } else {
            // Passes the event's shared content, group, ID and the community flag to the share
            // flow.
            SharedContentActionUtils.openShareContentActivity(this, mEvent
                            .getSharedContent(), mEvent.group, SharedContentTypes.EVENT, mEvent.id,
                    mIsCommunity);
        }
    }

    /**
     * Decides whether the attend button should be visible.
     *
     * @param event Event object to be rendered.
     * @return Returns a boolean value whether the button should be shown.
     */
    private boolean shouldShowAttendButton(Event event) {
        // If this user is this event's host,
        // there is no reason to display the button.
        if (event.isHost) {
            // Hosts never see the attend button, whatever the invitation options are.
            return false;
        }

        // Only open events can be attended.
        return (Objects.equals(event.invitationOptions, OPEN));
    }

    public void renderData(Event event) {
        // Replaces the held event, so that later menu actions and taps use the freshest data.
        mEvent = event;

        if (shouldShowAttendButton(event))
            mToggleButton.setVisibility(View.VISIBLE);
        else {
            mToggleButton.setVisibility(View.GONE);
        }

        // A new listener is set on each render and replaces the one set before, so it always reads
        // the current mEvent.
        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String endpoint;

                // When not yet attending, posts to the attend endpoint: the group variant when
                // mGroupId is not -1, and the plain one otherwise.
                if (!mEvent.isFollowed()) {

                    if (mGroupId != -1) {
                        endpoint = Endpoints.attendGroupEvent(mEvent.getId(), mGroupId);
                    } else {
                        endpoint = Endpoints.attendEvent(mEvent.getId());
                    }

                    Request.post(EventDetailsActivity.this, endpoint, null, new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(int statusCode, Headers headers, String response) {
                            //Attending.
                            mToggleButton.setActive(true, true);
                            if(mEvent.attendees != null)
                                mEvent.attendees.membershipAttends = true;
                        }

                        @Override
                        protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                            Toast.makeText(EventDetailsActivity.this, R.string.event_view_attend_error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onFailureCompletion() {

                        }
                    });
                }
                // When already attending, posts to the matching unattend endpoint, chosen by
                // mGroupId in the same way.
                if (mEvent.isFollowed()) {

                    if (mGroupId != -1) {
                        endpoint = Endpoints.unattendGroupEvent(mEvent.getId(), mGroupId);
                    } else {
                        endpoint = Endpoints.unattendEvent(mEvent.getId());
                    }

                    Request.post(EventDetailsActivity.this, endpoint, null, new CustomHttpResponseHandler() {
                        @Override
                        protected void onSuccess(int statusCode, Headers headers, String response) {
                            //Unattending.
                            mToggleButton.setActive(false, true);
                            if(mEvent.attendees != null)
                                mEvent.attendees.membershipAttends = false;
                        }

                        @Override
                        protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                            Toast.makeText(EventDetailsActivity.this, R.string.event_view_unattend_error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        protected void onFailureCompletion() {

                        }
                    });
                }
            }
        });

        // The location icon, row and divider are shown or hidden together, based on whether the
        // event has a location.
        if (mEvent.location != null) {
            mLocationImage.setVisibility(View.VISIBLE);
            mLocationRelativeLayout.setVisibility(View.VISIBLE);
            mLocationDivider.setVisibility(View.VISIBLE);
        } else {
            mLocationImage.setVisibility(View.GONE);
            mLocationRelativeLayout.setVisibility(View.GONE);
            mLocationDivider.setVisibility(View.GONE);
        }

        // The date row and its divider appear only when a datetime is present.
        if (mEvent.datetime != null) {
            mDateTimeView.setVisibility(View.VISIBLE);
            mTimeDivider.setVisibility(View.VISIBLE);
        } else {
            mTimeDivider.setVisibility(View.GONE);
            mDateTimeView.setVisibility(View.GONE);
        }

        // Sets the toggle from the event's followed state, so that it matches the server after
        // each load.
        if (mEvent.isFollowed()) {
            mToggleButton.setActive(true, true);
        } else {
            mToggleButton.setActive(false, true);
        }

        // The header image appears only when image, images and thumbnails are all non-null. Glide
        // then loads the mobile thumbnail scaled with fitCenter.
        if (mEvent.image != null && mEvent.image.images != null && mEvent.image
                .images.thumbnails != null) {
            mHeaderImageContainer.setVisibility(View.VISIBLE);
            GlideApp.with(this)
                    .load(mEvent.image.images.thumbnails.mobile)
                    .fitCenter()
                    .into(mHeaderImageView);
        } else {
            mHeaderImageContainer.setVisibility(View.GONE);
        }

        mTitle.setText(mEvent.title);

        // Set people attending count.
        if (mEvent.attendees != null)
            mAttending.setText(String.format(getResources().getString(R.string.event_details_attending_count), mEvent.attendees.count));
        mLocation.setText(mEvent.locationName);

        // Render date.
        if (mEvent.datetime != null)
            mDate.setText(TimestampUtils.getEventDate(this, mEvent.datetime.getStartDatetime(), mEvent.isAllDay));

        mLocation.setText(mEvent.locationName);

        // The address is only written when a location object exists. Otherwise the hidden row
        // keeps its earlier text.
        if (mEvent.location != null) {
            mAddress.setText(mEvent.location.getLocationAddress());
        }

        // Set the description.
        if (mEvent.description != null && !mEvent.description.plain.isEmpty()) {
            mDescription.setText(mEvent.description.plain);
            mDescriptionLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mDescriptionLinearLayout.setVisibility(View.GONE);
        }
    }
}
