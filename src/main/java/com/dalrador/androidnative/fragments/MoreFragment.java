/*
 * Builds the "More" menu screen, a fixed list of rows that each open another screen. onCreateView
 * first looks up every row, then sets each row's visibility from permission checks and feature
 * toggles, then gives each row a click listener. Both of those later steps read the row fields, so
 * they must run after the lookups. The screen loads no data, so initialize only sets the inherited
 * flag, and getTitle supplies the tab label.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AlbumsActivity;
import com.dalrador.androidnative.activities.CheckinsActivity;
import com.dalrador.androidnative.activities.CommunityPostsActivity;
import com.dalrador.androidnative.activities.DirectoryActivity;
import com.dalrador.androidnative.activities.DriveActivity;
import com.dalrador.androidnative.activities.EventsActivity;
import com.dalrador.androidnative.activities.ForumsActivity;
import com.dalrador.androidnative.activities.GroupsActivity;
import com.dalrador.androidnative.activities.LeaderboardsActivity;
import com.dalrador.androidnative.activities.PollsActivity;
import com.dalrador.androidnative.activities.ScheduledPostsActivity;
import com.dalrador.androidnative.activities.StoreActivity;
import com.dalrador.androidnative.activities.TagsActivity;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.util.FeatureToggleUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.views.ListItemView;

public class MoreFragment extends BaseDalradorFragment
{
    /**
     * Row views are assigned in onCreateView and are null before it runs. The directory row's
     * visibility is never set here, so it keeps whatever the layout defines.
     */
    private ListItemView mCommunityPostsRow;
    private ListItemView mCommunityScheduledPostsRow;
    private ListItemView mAlbumsRow;
    private ListItemView mDriveRow;
    private ListItemView mEventsRow;
    private ListItemView mCheckinsRow;
    private ListItemView mPollsRow;
    private ListItemView mForumsRow;
    private ListItemView mGroupsRow;
    private ListItemView mDirectoryRow;
    private ListItemView mLeaderboardsRow;
    private ListItemView mTagsRow;
    private ListItemView mStoreRow;

    /**
     * Creates the fragment without an arguments Bundle, because the screen needs no input.
     */
    public static MoreFragment newInstance()
    {
        return new MoreFragment();
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // The screen adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        mCommunityPostsRow = (ListItemView) v.findViewById(R.id.more_community_posts_row);
        mCommunityScheduledPostsRow = (ListItemView) v.findViewById(R.id.more_community_scheduled_posts_row);
        mAlbumsRow = (ListItemView) v.findViewById(R.id.more_albums_row);
        mDriveRow = (ListItemView) v.findViewById(R.id.more_drive_row);
        mEventsRow = (ListItemView) v.findViewById(R.id.more_events_row);
        mCheckinsRow = (ListItemView) v.findViewById(R.id.more_checkins_row);
        mPollsRow = (ListItemView) v.findViewById(R.id.more_community_polls_row);
        mForumsRow = (ListItemView) v.findViewById(R.id.more_forums_row);
        mGroupsRow = (ListItemView) v.findViewById(R.id.more_groups_row);
        mDirectoryRow = (ListItemView) v.findViewById(R.id.more_directory_row);
        mLeaderboardsRow = (ListItemView) v.findViewById(R.id.more_leaderboards_row);
        mTagsRow = (ListItemView) v.findViewById(R.id.more_tags_row);
        mStoreRow = (ListItemView) v.findViewById(R.id.more_store_row);

        // Visibility is set before the listeners are attached. Rows set to GONE still get
        // listeners, but they cannot be tapped while hidden.
        setRowVisibility();
        initViewClickListeners();

        return v;
    }

    /**
     * Shows the row only when the feature toggle is on. GONE is used rather than INVISIBLE so that
     * hidden rows take no space in the list. Only the store row uses this helper; the other rows
     * do the same check inline.
     */
    private void setRowVisibility( ListItemView view, FeatureTypes featureType )
    {
        if ( FeatureToggleUtils.isFeatureEnabled(featureType) )
        {
            view.setVisibility(View.VISIBLE);
        }
        else view.setVisibility(View.GONE);
    }

    /**
     * Each row gets one of three rules: permission only, feature toggle only, or permission and
     * toggle together. With &&, the toggle is read only when the permission check passes, and both
     * must be true for the row to show.
     */
    private void setRowVisibility()
    {
        // Community posts depend only on read permission, with no feature toggle.
        if ( PermissionUtils.canReadCommunityPosts() ) mCommunityPostsRow.setVisibility(View.VISIBLE);
        else mCommunityPostsRow.setVisibility(View.GONE);
        // Scheduled posts need create permission and the app running as a community. If either is
        // false, the row is hidden.
        if ( PermissionUtils.canCreateCommunityPosts() && Dalrador.isUsingAsCommunity() ) mCommunityScheduledPostsRow.setVisibility(View.VISIBLE);
        else mCommunityScheduledPostsRow.setVisibility(View.GONE);

        // Albums need both the read permission check and the ALBUMS toggle.
        if ( PermissionUtils.canReadAlbums(null, true) && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.ALBUMS) ) mAlbumsRow.setVisibility(View.VISIBLE);
        else mAlbumsRow.setVisibility(View.GONE);

        // Drive depends on its toggle alone, with no permission check.
        if ( FeatureToggleUtils.isFeatureEnabled(FeatureTypes.DRIVE) ) mDriveRow.setVisibility(View.VISIBLE);
        else mDriveRow.setVisibility(View.GONE);

        if ( PermissionUtils.canReadEvents(null) && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.EVENTS) ) mEventsRow.setVisibility(View.VISIBLE);
        else mEventsRow.setVisibility(View.GONE);

        // Check-ins depend on their toggle alone.
        if (  FeatureToggleUtils.isFeatureEnabled(FeatureTypes.CHECKINS) ) mCheckinsRow.setVisibility(View.VISIBLE);
        else mCheckinsRow.setVisibility(View.GONE);

        // Polls need the read permission and the POLLS toggle.
        if ( PermissionUtils.canReadPolls(null, true) && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.POLLS) ) mPollsRow.setVisibility(View.VISIBLE);
        else mPollsRow.setVisibility(View.GONE);

        if ( PermissionUtils.canReadForums() && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.FORUMS) ) mForumsRow.setVisibility(View.VISIBLE);
        else mForumsRow.setVisibility(View.GONE);

        if ( PermissionUtils.canReadGroups() && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.GROUPS) ) mGroupsRow.setVisibility(View.VISIBLE);
        else mGroupsRow.setVisibility(View.GONE);

        // Leaderboards depend on their toggle alone.
        if ( FeatureToggleUtils.isFeatureEnabled(FeatureTypes.LEADERBOARDS) ) mLeaderboardsRow.setVisibility(View.VISIBLE);
        else mLeaderboardsRow.setVisibility(View.GONE);

        // The tags row is gated by the HASHTAGS toggle.
        if ( FeatureToggleUtils.isFeatureEnabled(FeatureTypes.HASHTAGS) ) mTagsRow.setVisibility(View.VISIBLE);
        else mTagsRow.setVisibility(View.GONE);

        // Same effect as the inline pattern above: the store row is visible only when the STORE
        // toggle is on.
        setRowVisibility(mStoreRow, FeatureTypes.STORE);
    }

    /**
     * Each listener builds its Intent from the target activity's static newIntent factory using
     * getContext(), then starts it from this fragment. The factories take different argument
     * lists, which are passed as they stand.
     */
    private void initViewClickListeners()
    {
        mCommunityPostsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(CommunityPostsActivity.newIntent(getContext()));
            }
        });
        mCommunityScheduledPostsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(ScheduledPostsActivity.newIntent(getContext()));
            }
        });
        mAlbumsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(AlbumsActivity.newIntent(getContext(), null));
            }
        });
        mDriveRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Drive takes the most arguments of any row; they are fixed values, the same on
                // every tap.
                startActivity(DriveActivity.newIntent(getContext(), false, -1, null, true));
            }
        });
        mEventsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(EventsActivity.newIntent(getContext(), null));
            }
        });
        mCheckinsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(CheckinsActivity.newIntent(getContext()));
            }
        });
        mPollsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // Polls opens with -1 and true as fixed arguments.
                startActivity(PollsActivity.newIntent(getContext(), -1, true));
            }
        });
        mForumsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(ForumsActivity.newIntent(getContext()));
            }
        });
        mGroupsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(GroupsActivity.newIntent(getContext()));
            }
        });
        mDirectoryRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                // The directory row always gets a listener, since its visibility is never changed
                // in this class.
                startActivity(DirectoryActivity.newIntent(getContext(), null));
            }
        });
        mLeaderboardsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(LeaderboardsActivity.newIntent(getContext()));
            }
        });
        mTagsRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(TagsActivity.newIntent(getContext()));
            }
        });
        mStoreRow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                startActivity(StoreActivity.newIntent(getContext()));
            }
        });
    }

    /**
     * There is nothing to fetch, so initialization only marks the fragment as initialized.
     */
    @Override
    public void initialize()
    {
        mIsInitialized = true;
    }

    @Override
    public int getTitle()
    {
        // This string resource is used as the label for this home tab.
        return R.string.home_tab_more;
    }
}
