/*
 * Builds a profile's "more" menu: a column of rows that each open another activity, most of them
 * scoped to the membership id given through setMembershipId. onCreateView inflates the layout,
 * caches each row and wires its click handler, and initialize then shows or hides the rows. A
 * community feature row appears only when the current global membership has a community with that
 * feature. Scheduled posts, messages and settings appear only when the stored id equals the
 * current membership id. The rows are looked up in onCreateView, so initialize and the visibility
 * methods must run after it.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DriveActivity;
import com.dalrador.androidnative.activities.MembershipAlbumsActivity;
import com.dalrador.androidnative.activities.MembershipCheckinsActivity;
import com.dalrador.androidnative.activities.MembershipEventsActivity;
import com.dalrador.androidnative.activities.MembershipPollsActivity;
import com.dalrador.androidnative.activities.MembershipStoreActivity;
import com.dalrador.androidnative.activities.MembershipStreamsActivity;
import com.dalrador.androidnative.activities.MembershipTagsActivity;
import com.dalrador.androidnative.activities.MessageThreadsActivity;
import com.dalrador.androidnative.activities.ScheduledPostsActivity;
import com.dalrador.androidnative.activities.SettingsActivity;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.views.ListItemView;

public class ProfileMoreFragment extends BaseDalradorFragment {
    private ListItemView mMessagesRow;
    private ListItemView mEventRow;
    private ListItemView mCheckinsRow;
    private ListItemView mStreamsRow;
    private ListItemView mPollsRow;
    private ListItemView mAlbumsRow;
    private ListItemView mTagsRow;
    private ListItemView mStoreRow;
    private ListItemView mScheduledPostsRow;
    private ListItemView mSettingsRow;
    private ListItemView mDriveRow;

    /**
     * Stays -1 until setMembershipId is called; the value is passed unchanged into the
     * membership-scoped intents and compared with Dalrador.getMembershipId() to decide the
     * owner-only rows.
     */
    private int mMembershipId = -1;

    /**
     * Takes no arguments; the membership id has to be supplied separately through setMembershipId.
     */
    public static ProfileMoreFragment newInstance() {
        ProfileMoreFragment fragment = new ProfileMoreFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment's own getLayoutInflater is used rather than the inflater parameter;
        // attachToRoot is false, so the returned view is not added to the container here.
        View root = getLayoutInflater().inflate(R.layout.fragment_profile_more, container, false);

        mMessagesRow = (ListItemView) root.findViewById(R.id.profile_more_messages_row);
        mEventRow = (ListItemView) root.findViewById(R.id.profile_more_events_row);
        mCheckinsRow = (ListItemView) root.findViewById(R.id.profile_more_checkins_row);
        mStreamsRow = (ListItemView) root.findViewById(R.id.profile_more_streams_row);
        mPollsRow = (ListItemView) root.findViewById(R.id.profile_more_polls_row);
        mAlbumsRow = (ListItemView) root.findViewById(R.id.profile_more_albums_row);
        mTagsRow = (ListItemView) root.findViewById(R.id.profile_more_tags_row);
        mStoreRow = (ListItemView) root.findViewById(R.id.profile_more_store_row);
        mScheduledPostsRow = (ListItemView) root.findViewById(R.id.profile_more_scheduled_posts_row);
        mSettingsRow = (ListItemView) root.findViewById(R.id.profile_more_settings_row);
        mDriveRow = (ListItemView) root.findViewById(R.id.profile_more_drive_row);

        // Listeners are attached right after the lookups because each handler is set on a row
        // field that must already be non-null.
        initClickListeners();

        return root;
    }

    @Override
    public void initialize() {
        // Reads the row fields filled in onCreateView, so calling this before the view exists
        // would hit null rows.
        mIsInitialized = true;
        setViewVisibility();
    }

    /**
     * When there is no current membership or it has no community, the row is hidden, so a missing
     * membership never shows a feature row.
     */
    private void setViewVisibility(View row, FeatureTypes type) {
        final DalradorMembership currentMembership = Dalrador.getMembership();
        if(currentMembership != null && currentMembership.community != null) {
            if (currentMembership.community.hasFeature(type)) {
                row.setVisibility(View.VISIBLE);
            } else {
                row.setVisibility(View.GONE);
            }
        } else {
            row.setVisibility(View.GONE);
        }
    }

    private void setViewVisibility() {
        // The messages row gets a feature-based visibility here, but the id comparison below
        // always overwrites it, so only that comparison decides whether it shows.
        setViewVisibility(mMessagesRow, FeatureTypes.MESSAGES);
        setViewVisibility(mEventRow, FeatureTypes.EVENTS);
        setViewVisibility(mCheckinsRow, FeatureTypes.CHECKINS);
        setViewVisibility(mStreamsRow, FeatureTypes.STREAMS);
        setViewVisibility(mPollsRow, FeatureTypes.POLLS);
        setViewVisibility(mAlbumsRow, FeatureTypes.ALBUMS);
        setViewVisibility(mTagsRow, FeatureTypes.HASHTAGS);
        // The drive row is not handled in this method, so it keeps whatever visibility the layout
        // gives it.
        setViewVisibility(mStoreRow, FeatureTypes.STORE);

        // With the default -1 this only matches if Dalrador.getMembershipId() also returns -1.
        if(mMembershipId == Dalrador.getMembershipId()) {
            mScheduledPostsRow.setVisibility(View.VISIBLE);
            mMessagesRow.setVisibility(View.VISIBLE);
            mSettingsRow.setVisibility(View.VISIBLE);
        } else {
            mScheduledPostsRow.setVisibility(View.GONE);
            mMessagesRow.setVisibility(View.GONE);
            mSettingsRow.setVisibility(View.GONE);
        }
    }

    @Override
    public int getTitle() {
        // Returns a string resource id, not the text itself.
        return R.string.profile_more_title;
    }

    public void initClickListeners() {
        mMessagesRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Messages, scheduled posts and settings open without a membership id, unlike the
                // rows scoped to the viewed membership.
                startActivity(MessageThreadsActivity.newIntent(getContext()));
            }
        });

        mEventRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMembershipId is read when the click happens, not when the listener is created,
                // so a later setMembershipId call still reaches these intents.
                startActivity(MembershipEventsActivity.newIntent(getContext(), mMembershipId));
            }
        });

        mCheckinsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MembershipCheckinsActivity.newIntent(getContext(), mMembershipId));
            }
        });

        mStreamsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MembershipStreamsActivity.newIntent(getContext(), mMembershipId));
            }
        });

        mPollsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MembershipPollsActivity.newIntent(getContext(), mMembershipId));
            }
        });

        mAlbumsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MembershipAlbumsActivity.newIntent(getContext(), mMembershipId));
            }
        });

        mTagsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MembershipTagsActivity.newIntent(getContext(), mMembershipId));
            }
        });

        mStoreRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(MembershipStoreActivity.newIntent(getContext(), mMembershipId));
            }
        });

        mScheduledPostsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(ScheduledPostsActivity.newIntent(getContext()));
            }
        });

        mSettingsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsActivity.newIntent(getContext()));
            }
        });

        mDriveRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flags and null argument are passed as they stand; only the membership id
                // comes from this fragment.
                startActivity(DriveActivity.newIntent(getContext(), false, mMembershipId, null, false));
            }
        });
    }

    /**
     * Only stores the id and does not recompute row visibility, so it has to be called before
     * initialize for the owner-only rows to reflect it.
     */
    public void setMembershipId(int membershipId) {
        mMembershipId = membershipId;
    }
}
