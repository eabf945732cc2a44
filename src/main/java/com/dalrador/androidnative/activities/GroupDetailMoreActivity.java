/*
 * Shows a group's secondary screen: a header with avatar, name and a public or private label, rows
 * that open the group's sub-screens, and a leave-group action. The group arrives as JSON under
 * KEY_GROUP and is parsed once in onCreate. Every row's click passes mGroup, which may be null, to
 * the next screen. Seven rows are shown only when the current membership's community has the
 * matching feature. The scheduled posts, members and drive rows keep their layout visibility.
 * Leaving asks for confirmation, posts to a member-removal URL, broadcasts the response and
 * finishes.
 */
package com.dalrador.androidnative.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.ListItemView;
import com.dalrador.androidnative.views.OverlayLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

public class GroupDetailMoreActivity extends BaseDalradorActivity {

    /**
     * Shared by newIntent when writing the extra and by onCreate when reading it.
     */
    private static final String KEY_GROUP = "group";
    private RoundedImageView mAvatar;
    private TextView mDisplayName;
    private TextView mPrivacyLabel;
    private ListItemView mNotificationsRow;
    private ListItemView mScheduledPostsRow;
    private ListItemView mStreamsRow;
    private ListItemView mTagsRow;
    private ListItemView mAnnouncementsRow;
    private ListItemView mCheckinsRow;
    private ListItemView mAlbumsRow;
    private ListItemView mEventsRow;
    private ListItemView mMembersRow;
    private ListItemView mDriveRow;
    /**
     * Blocks a second leave request while one is pending. It is cleared only in
     * onFailureCompletion; on success the activity finishes.
     */
    private boolean mRequestInFlight = false;
    private FrameLayout mLeaveGroupRow;
    private @Nullable Group mGroup;
    private OverlayLoader mOverlayLoader;

    /**
     * The group travels as a Gson JSON string. A null group serializes to "null", which parses
     * back to null in onCreate.
     */
    public static Intent newIntent(Context context, @Nullable Group group) {
        Intent intent = new Intent(context, GroupDetailMoreActivity.class);
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_detail_more);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_group_detail_more_activity);
        setSupportActionBar(toolbar);
        // Without the extra, mGroup stays null: the header is left empty and the leave row stays
        // hidden.
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }
        // initViews must run first, because the visibility, listener and data steps all use the
        // view fields it fills.
        initViews();
        setViewVisibility();
        initViewListeners();
        setData();
    }

    private void initViews() {
        mAvatar = (RoundedImageView) findViewById(R.id.group_detail_more_avatar);
        mDisplayName = (TextView) findViewById(R.id.group_detail_more_display_name);
        mPrivacyLabel = (TextView) findViewById(R.id.group_detail_more_privacy_label);
        mNotificationsRow = (ListItemView) findViewById(R.id.group_detail_more_notifications_row);
        mScheduledPostsRow = (ListItemView) findViewById(R.id.group_detail_more_scheduled_posts_row);
        mStreamsRow = (ListItemView) findViewById(R.id.group_detail_more_streams_row);
        mTagsRow = (ListItemView) findViewById(R.id.group_detail_more_tags_row);
        mAnnouncementsRow = (ListItemView) findViewById(R.id.group_detail_more_announcements_row);
        mCheckinsRow = (ListItemView) findViewById(R.id.group_detail_more_checkins_row);
        mAlbumsRow = (ListItemView) findViewById(R.id.group_detail_more_albums_row);
        mEventsRow = (ListItemView) findViewById(R.id.group_detail_more_events_row);
        mMembersRow = (ListItemView) findViewById(R.id.group_detail_more_members_row);
        mDriveRow = (ListItemView) findViewById(R.id.group_detail_more_more_drive_row);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.group_detail_more_overlay_loader);
        mLeaveGroupRow = (FrameLayout) findViewById(R.id.group_detail_more_leave_group_row);
    }

    /**
     * The row is hidden when there is no membership or community, so features default to off
     * rather than on.
     */
    private void setViewVisibility(FrameLayout row, FeatureTypes type) {
        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null && membership.community != null) {
            if (membership.community.hasFeature(type)) {
                row.setVisibility(View.VISIBLE);
            } else {
                row.setVisibility(View.GONE);
            }
        } else {
            row.setVisibility(View.GONE);
        }
    }

    private void setViewVisibility() {
        setViewVisibility(mEventsRow, FeatureTypes.EVENTS);
        setViewVisibility(mStreamsRow, FeatureTypes.STREAMS);
        setViewVisibility(mCheckinsRow, FeatureTypes.CHECKINS);
        setViewVisibility(mAlbumsRow, FeatureTypes.ALBUMS);
        setViewVisibility(mNotificationsRow, FeatureTypes.NOTIFICATIONS);
        setViewVisibility(mAnnouncementsRow, FeatureTypes.ANNOUNCEMENTS);
        setViewVisibility(mTagsRow, FeatureTypes.HASHTAGS);
        // Hidden first, then shown only when every condition holds. For example, an owner who is
        // also a member never sees it, and neither does a member when canMembersLeave is false.
        mLeaveGroupRow.setVisibility(View.GONE);
        if (mGroup != null && mGroup.membership != null && !mGroup.membership.isOwner && mGroup.membership.isMember && mGroup.canMembersLeave) {
            mLeaveGroupRow.setVisibility(View.VISIBLE);
        }
    }

    private void initViewListeners() {
        mNotificationsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mGroup may be null here; the target screen's factory receives it as is.
                startActivity(NotificationsActivity.newIntent(GroupDetailMoreActivity.this, mGroup));
            }
        });

        mScheduledPostsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ScheduledPostsActivity.newIntent(GroupDetailMoreActivity.this, mGroup));
            }
        });

        mStreamsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = StreamsActivity.newIntent(GroupDetailMoreActivity.this, mGroup);
                startActivity(intent);
            }
        });

        mTagsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tags, announcements and checkins rows build their intents directly, with the
                // group JSON under a literal "group" key instead of a newIntent factory.
                Intent intent = new Intent(GroupDetailMoreActivity.this, TagsActivity.class);
                intent.putExtra("group", Dalrador.mGson.toJson(mGroup));
                startActivity(intent);
            }
        });

        mAnnouncementsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailMoreActivity.this, AnnouncementsActivity.class);
                intent.putExtra("group", Dalrador.mGson.toJson(mGroup));
                startActivity(intent);
            }
        });

        mCheckinsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupDetailMoreActivity.this, CheckinsActivity.class);
                intent.putExtra("group", Dalrador.mGson.toJson(mGroup));
                startActivity(intent);
            }
        });

        mAlbumsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(AlbumsActivity.newIntent(GroupDetailMoreActivity.this, mGroup));
            }
        });

        mEventsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(EventsActivity.newIntent(GroupDetailMoreActivity.this, mGroup));
            }
        });

        mMembersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(GroupMembersActivity.newIntent(GroupDetailMoreActivity.this, mGroup));
            }
        });

        mDriveRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(DriveActivity.newIntent(GroupDetailMoreActivity.this, false, -1, mGroup, true));
            }
        });

        mLeaveGroupRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button starts leaveGroup, and the negative button only dismisses
                // the dialog.
                final AlertDialog dialog = new AlertDialog.Builder(GroupDetailMoreActivity.this)
                        .setTitle(getResources().getString(R.string.group_leave_group_dialog_title))
                        .setMessage(getResources().getString(R.string.group_leave_group_dialog_message))
                        .setPositiveButton(R.string.action_leave_group, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                leaveGroup();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();

                // Button colours are set in onShow because AlertDialog creates its buttons only
                // when the dialog is shown, so getButton would return null earlier.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTextColor(ResourcesCompat.getColor(getResources(),
                                        R.color.alert_dialog_negative_confirm_text, null));
                        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                                .setTextColor(ResourcesCompat.getColor(getResources(),
                                        R.color.alert_dialog_cancel_text, null));
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Needs a group with a membership and no pending request; otherwise a tap does nothing. The
     * URL is formatted from a string resource with the group id and the current membership id, and
     * the post has no body parameters.
     */
    private void leaveGroup() {
        if (mGroup != null && mGroup.membership != null && !mRequestInFlight) {
            mRequestInFlight = true;
            mOverlayLoader.show();
            Request.post(this,
                    String.format(getResources().getString(R.string.delete_group_member), mGroup.id, Dalrador
                            .getMembershipId()), null, new CustomHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String responseBody) {
                            // The raw response body is broadcast under "data", so listeners
                            // receive whatever the server returned.
                            Intent intent = new Intent("com.dalrador.group.left");
                            intent.putExtra("data", responseBody);
                            LocalBroadcastManager.getInstance(GroupDetailMoreActivity.this)
                                    .sendBroadcast(intent);
                            finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, String responseBody) {
                            Toast.makeText(GroupDetailMoreActivity.this, R.string.error_group_leave, Toast
                                    .LENGTH_LONG)
                                    .show();
                            DLog.e("There was an error leaving the group.");
                            DLog.e(responseBody);
                            HashMap<String, String> context = new HashMap<>();
                            context.put("server_error", responseBody);
                            RavenUtils.reportError(new Exception("There was an error leaving the group."),
                                    context);
                        }

                        @Override
                        protected void onFailureCompletion() {
                            // Resetting the flag lets the user retry after a failure.
                            mRequestInFlight = false;
                            mOverlayLoader.hide();
                        }
                    });
        }
    }

    /**
     * Does nothing when mGroup is null. The avatar loads only when a small avatar URL exists;
     * Glide shows default_avatar while loading and on error.
     */
    private void setData() {
        if (mGroup != null) {
            if (mGroup.getSmallAvatar() != null) {
                GlideApp.with(this)
                        .load(mGroup.getSmallAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mAvatar);
            }
            mDisplayName.setText(mGroup.displayName);
            if (mGroup.isPublic) {
                mPrivacyLabel.setText(getResources().getString(R.string.privacy_public));
            } else {
                mPrivacyLabel.setText(getResources().getString(R.string.privacy_private));
            }
        }
    }
}
