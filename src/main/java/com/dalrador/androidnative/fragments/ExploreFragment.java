/*
 * Hosts the explore screen as a tab bar over a ViewPager whose pages are the streams, events,
 * polls, forums and groups lists the user may see. initialize fills mFragments once from feature
 * toggles and read permissions, letting anonymous users through, and ExploreAdapter reads that
 * list live, so the adapter is notified after the list is built. Each tab's own initialize runs
 * lazily the first time its page is selected, and the first tab is started by hand. Permission
 * callbacks, camera callbacks and back presses received here are passed on to the tabs that handle
 * them. onCreateView must run before initialize, which uses the views, listener and adapter it
 * creates.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.interfaces.Callbacks;
import com.dalrador.androidnative.util.FeatureToggleUtils;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class ExploreFragment
        extends BaseDalradorFragment
        implements Callbacks.CameraUtils, Callbacks.DevicePermissionUtils
{
    /**
     * Tab started by initialize, since the pager does not report its starting page as a selection.
     */
    private static final int INITIAL_TAB = 0;

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private ExploreAdapter mAdapter;
    private ViewPager.OnPageChangeListener mOnPageChangedListener;

    /**
     * Tab fragments in display order; filled only in initialize and read by ExploreAdapter on
     * every call.
     */
    private ArrayList<BaseDalradorFragment> mFragments;

    public static ExploreFragment newInstance()
    {
        return new ExploreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        mFragments = new ArrayList<>();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_explore, container, false);
        mViewPager = view.findViewById(R.id.explore_view_pager);
        mTabLayout = view.findViewById(R.id.explore_tab_layout);
        // Linking before the adapter is set works because TabLayout follows the pager's adapter
        // changes and takes tab titles from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        mOnPageChangedListener = new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position)
            {
                // Starts a tab's data loading only the first time it becomes visible.
                if (!mFragments.get(position).isInitialized())
                {
                    mFragments.get(position).initialize();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        };
        mViewPager.addOnPageChangeListener(mOnPageChangedListener);

        if (getActivity() != null)
        {
            // The adapter keeps the tab fragments in the activity's fragment manager.
            mAdapter = new ExploreAdapter(getActivity().getSupportFragmentManager());
            mViewPager.setAdapter(mAdapter);
        }

        return view;
    }

    @Override
    public int getTitle()
    {
        return R.string.title_activity_explore;
    }

    @Override
    public void initialize()
    {
        // Only the first call builds the tabs; a second pass would add every tab again.
        if (mIsInitialized)
        {
            return;
        }
        mIsInitialized = true;

        // A tab is added when its feature is toggled on and the user is anonymous or a read
        // permission check passes; both argument forms of canReadStreams are tried.
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.STREAMS) &&
                (Dalrador.isUserAnonymous() || PermissionUtils.canReadStreams(null,true) || PermissionUtils.canReadStreams(null, false)))
        {
            mFragments.add(StreamsFragment.newInstance());
        }
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.EVENTS) &&
                (Dalrador.isUserAnonymous() || PermissionUtils.canReadEvents(null)))
        {
            // Embedded events, forums and groups tabs have their filter pickers turned off before
            // they are ever initialized.
            EventsFragment eventsFragment = EventsFragment.newInstance();
            eventsFragment.disableFilterView();
            mFragments.add(eventsFragment);
        }
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.POLLS) &&
                (Dalrador.isUserAnonymous() || PermissionUtils.canReadPolls(null, true) || PermissionUtils.canReadPolls(null, false)))
        {
            mFragments.add(PollsFragment.newInstance());
        }
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.FORUMS) &&
                (Dalrador.isUserAnonymous() || PermissionUtils.canReadForums()))
        {
            ForumsFragment forumsFragment = ForumsFragment.newInstance();
            forumsFragment.disableFilterView();
            mFragments.add(forumsFragment);
        }
        if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.GROUPS) &&
                (Dalrador.isUserAnonymous() || PermissionUtils.canReadGroups()))
        {
            GroupsFragment groupsFragment = GroupsFragment.newInstance();
            groupsFragment.disableFilterSelectView();
            mFragments.add(groupsFragment);
        }

        // A single tab hides the tab bar. With no tabs the bar stays visible.
        if (mFragments.size() == 1)
        {
            mTabLayout.setVisibility(View.GONE);
        }
        else
        {
            mTabLayout.setVisibility(View.VISIBLE);
        }

        // The adapter reads mFragments directly, so it must be notified after the list is filled.
        mAdapter.notifyDataSetChanged();
        // The offscreen limit equals the tab count, so every tab page stays alive once created.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        if (!mFragments.isEmpty())
        {
            // Calls the listener directly so the first tab initializes even though no page change
            // happened.
            mOnPageChangedListener.onPageSelected(INITIAL_TAB);
        }
    }

    @Override
    public void handleCameraPermissionSuccess()
    {
        // Forwards to each tab that implements the permission interface; the other tabs are
        // skipped.
        for (BaseDalradorFragment fragment : mFragments)
        {
            if (fragment instanceof Callbacks.DevicePermissionUtils)
            {
                ((Callbacks.DevicePermissionUtils)fragment).handleCameraPermissionSuccess();
            }
        }
    }

    @Override
    public void handleMicrophonePermissionSuccess()
    {
        for (BaseDalradorFragment fragment : mFragments)
        {
            if (fragment instanceof Callbacks.DevicePermissionUtils)
            {
                ((Callbacks.DevicePermissionUtils)fragment).handleMicrophonePermissionSuccess();
            }
        }
    }

    @Override
    public void handlePermissionsCheckError()
    {
        for (BaseDalradorFragment fragment : mFragments)
        {
            if (fragment instanceof Callbacks.DevicePermissionUtils)
            {
                ((Callbacks.DevicePermissionUtils)fragment).handlePermissionsCheckError();
            }
        }
    }

    @Override
    public void onCheckCameraSuccess()
    {
        // Camera check results go only to tabs implementing Callbacks.CameraUtils.
        for (BaseDalradorFragment fragment : mFragments)
        {
            if (fragment instanceof Callbacks.CameraUtils)
            {
                ((Callbacks.CameraUtils) fragment).onCheckCameraSuccess();
            }
        }
    }

    @Override
    public void onCheckCameraError()
    {
        for (BaseDalradorFragment fragment : mFragments)
        {
            if (fragment instanceof Callbacks.CameraUtils)
            {
                ((Callbacks.CameraUtils) fragment).onCheckCameraError();
            }
        }
    }

    public void handleBackButtonPressed()
    {
        // Dispatches to the visible tab's own handler; with no tabs, get throws
        // IndexOutOfBoundsException.
        Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
        if (fragment instanceof StreamsFragment)
        {
            ((StreamsFragment) fragment).handleBackButtonPressed();
        }
        else if (fragment instanceof EventsFragment)
        {
            ((EventsFragment) fragment).handleBackButtonPressed();
        }
        else if (fragment instanceof PollsFragment)
        {
            ((PollsFragment) fragment).handleBackButtonPressed();
        }
        else if (fragment instanceof ForumsFragment)
        {
            ((ForumsFragment) fragment).handleBackButtonPressed();
        }
        else if (fragment instanceof GroupsFragment)
        {
            ((GroupsFragment) fragment).handleBackButtonPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // Clear out menu items from super() for our ExploreFragment.
        menu.clear();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);

        // Clear out menu items from super() for our ExploreFragment.
        menu.clear();
    }

    /**
     * Pager adapter over mFragments; page count and contents follow that list at each call.
     */
    public class ExploreAdapter extends FragmentPagerAdapter
    {
        ExploreAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        @Override
        public int getCount()
        {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int i)
        {
            if (i < mFragments.size())
            {
                return mFragments.get(i);
            }

            // An index past the list gets a blank Fragment instead of an exception.
            return new Fragment();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            if (position < mFragments.size() && getContext() != null)
            {
                return getContext().getResources().getString(mFragments.get(position).getTitle());
            }
            // Titles fall back to an empty string when out of range or when no context is
            // attached.
            return "";
        }
    }
}
