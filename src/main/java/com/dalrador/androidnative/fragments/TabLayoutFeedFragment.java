/*
 * Hosts two feed pages in a pager paired with a tab strip, and passes back presses, title and
 * floating menu requests, and device and camera results on to those pages. The inner adapter
 * builds the first page as a CommunityFeedFragment and the second as a FollowingFeedFragment
 * locked to the following-feed content filter, and records each child in mFragments. The other
 * methods either index that list by tab or pager position or loop over it. Children are
 * initialized lazily: onPageSelected initializes a page the first time it is shown, and
 * initialize() feeds the first tab through that same listener. onCreateView must run before
 * initialize(), getTitle or any forwarding method, because they read the fields it sets.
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
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.enums.BrandProfileModuleTypes;
import com.dalrador.androidnative.interfaces.Callbacks;
import com.dalrador.androidnative.interfaces.FloatingActionMenuChangedListener;
import com.dalrador.androidnative.views.NonSwipeableViewPager;

import java.util.ArrayList;

/**
 * Fragment that contains ViewPager and TabLayout for displaying
 * the Community and Following feeds in tabs
 */
public class TabLayoutFeedFragment extends BaseDalradorFragment
                                   implements Callbacks.DevicePermissionUtils,
                                              Callbacks.CameraUtils {

    /**
     * String resource ids for the tab labels, indexed by tab position; the array needs at least
     * NUM_TABS entries for the labelling loop in onCreateView.
     */
    private final int[] TAB_LAYOUT_TITLES = new int[]{
            R.string.filter_feed_community,
            R.string.filter_feed_following };
    /**
     * Page count reported by the adapter, also used as the offscreen page limit and as the bound
     * of the tab-labelling loop.
     */
    private static final int NUM_TABS = 2;
    private static final int INITIAL_TAB = 0;

    private static final int COMMUNITY_FEED_FRAGMENT_POSITION = 0;
    private static final int FOLLOWING_FEED_FRAGMENT_POSITION = 1;

    private NonSwipeableViewPager mViewPager;
    private TabLayoutFeedAdapter mAdapter;
    private TabLayout mTabLayout;
    /**
     * Filled by the adapter as pages are instantiated, so index equals pager position only while pages are
     * created 0 then 1.
     */
    private ArrayList<BaseDalradorFragment> mFragments;

    /**
     * Kept in a field so initialize() can call its onPageSelected directly.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    /**
     * Optional; while it is null, a page change only initializes the page and notifies nobody.
     */
    private FloatingActionMenuChangedListener mFloatingActionMenuChangedListener;

    public static TabLayoutFeedFragment newInstance() {
        return new TabLayoutFeedFragment();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasFloatingActionMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new list each time the view is rebuilt; the adapter refills it with created or reused children.
        View v = inflater.inflate(R.layout.fragment_tab_layout_feed, container, false);
        mFragments = new ArrayList<>();

        mViewPager = (NonSwipeableViewPager) v.findViewById(R.id.tab_layout_feed_view_pager);
        mTabLayout = (TabLayout) v.findViewById(R.id.tab_layout_feed_tab_layout);
        if (getActivity() != null) {
            mAdapter = new TabLayoutFeedAdapter(getActivity().getSupportFragmentManager());
        }

        mViewPager.setAdapter(mAdapter);
        // With two pages, an offscreen limit of two keeps both pages alive, so switching tabs does
        // not destroy a child and its recorded entry stays usable.
        mViewPager.setOffscreenPageLimit(NUM_TABS);
        mViewPager.setCurrentItem(INITIAL_TAB);
        // setupWithViewPager builds the tabs from the adapter, which supplies no page titles, so
        // the labels are set in the loop below, after this call.
        mTabLayout.setupWithViewPager(mViewPager);

        for (int i=0; i<NUM_TABS; i++) {
            TabLayout.Tab curTab = mTabLayout.getTabAt(i);
            if (curTab != null) {
                curTab.setText(TAB_LAYOUT_TITLES[i]);
            }
        }

        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                // The size check skips initialization while the adapter has created no page yet;
                // otherwise the selected child is initialized once, on its first selection.
                if (mFragments.size() > 0 &&
                        !mFragments.get(position).isInitialized()) {
                    mFragments.get(position).initialize();
                }

                // Notifies on every selection, whether or not the page needed initializing.
                if (mFloatingActionMenuChangedListener != null) {
                    mFloatingActionMenuChangedListener.onMenuChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        };
        // The listener is attached after setCurrentItem(INITIAL_TAB), so it never hears the first
        // tab's selection; initialize() makes that call itself.
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);

        return v;
    }

    /**
     * Marks this fragment initialized and replays the first tab's selection, which initializes the
     * community page and notifies the menu listener. Requires onCreateView to have run, since
     * mOnPageChangeListener is created there.
     */
    @Override
    public void initialize() {
        mIsInitialized = true;
        mOnPageChangeListener.onPageSelected(INITIAL_TAB);
    }

    /**
     * Delegates to the child at the selected tab's position, relying on mFragments order matching
     * pager positions.
     */
    @Override
    public int getTitle() { return mFragments.get(mTabLayout.getSelectedTabPosition()).getTitle(); }

    /**
     * If the current child is scrolled to its top, the press is passed on to a HomeActivity after
     * its close-on-back flag is set; otherwise the press is absorbed by scrolling that child to
     * the top. A child of none of the four checked types, or an activity that is not a
     * HomeActivity when the child is at the top, leaves the press unhandled.
     */
    public void handleBackButtonPressed() {
        Fragment currentFragment = mFragments.get(mViewPager.getCurrentItem());
        // Each clause pairs an instanceof test with that type's isScrolledToTop, so only the four
        // listed types can report true.
        boolean isScrolledToTop = (currentFragment instanceof AnnouncementsFragment && ((AnnouncementsFragment)currentFragment).isScrolledToTop())
                                        || (currentFragment instanceof CommunityFeedFragment && ((CommunityFeedFragment)currentFragment).isScrolledToTop())
                                            || (currentFragment instanceof FollowingFeedFragment && ((FollowingFeedFragment)currentFragment).isScrolledToTop())
                                                || (currentFragment instanceof BrandProfileSocialFragment && ((BrandProfileSocialFragment)currentFragment).isScrolledToTop());
        if (isScrolledToTop) {
            // The flag is set before onBackPressed, so it is already in place while the activity
            // handles this press.
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity)getActivity()).setShouldCloseAppOnBackPressed(true);
                getActivity().onBackPressed();
            }
        } else {
            if (currentFragment instanceof AnnouncementsFragment) {
                ((AnnouncementsFragment)currentFragment).scrollToTop();
            } else if (currentFragment instanceof CommunityFeedFragment) {
                ((CommunityFeedFragment)currentFragment).scrollToTop();
            } else if (currentFragment instanceof FollowingFeedFragment) {
                ((FollowingFeedFragment)currentFragment).scrollToTop();
            } else if (currentFragment instanceof BrandProfileSocialFragment) {
                ((BrandProfileSocialFragment)currentFragment).scrollToTop();
            }
        }
    }

    /**
     * Like getTitle, returns the floating menu of the child at the selected tab's position.
     */
    @Override
    public View getFloatingActionMenu() {
        return mFragments.get(mTabLayout.getSelectedTabPosition()).getFloatingActionMenu();
    }

    /**
     * Pager adapter over the activity's support fragment manager; it creates the two feed children
     * and keeps mFragments in step with the pages it hands out.
     */
    public class TabLayoutFeedAdapter extends FragmentPagerAdapter {

        TabLayoutFeedAdapter(FragmentManager fm) { super(fm); }

        /**
         * Called only for positions with no existing page; the child is appended before it is
         * returned, so the contains check in instantiateItem sees it and does not add it twice.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case COMMUNITY_FEED_FRAGMENT_POSITION:
                    mFragments.add(CommunityFeedFragment.newInstance());
                    return mFragments.get(position);

                case FOLLOWING_FEED_FRAGMENT_POSITION:
                    FollowingFeedFragment followingFeedFragment = FollowingFeedFragment.newInstance();
                    // The following page is locked to the FOLLOWING_FEED content filter before it
                    // is recorded or shown.
                    followingFeedFragment.lockContentFilter(getContext(), BrandProfileModuleTypes.FOLLOWING_FEED);
                    mFragments.add(followingFeedFragment);
                    return mFragments.get(position);

                // Positions stay below getCount, so this branch is not reached with NUM_TABS at
                // two.
                default:
                    return new Fragment();
            }
        }

        @Override
        public int getCount() { return NUM_TABS; }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Fragments reused from the fragment manager skip getItem, so record them here too.
            if (item instanceof BaseDalradorFragment && !mFragments.contains(item)) {
                mFragments.add((BaseDalradorFragment) item);
            }
            return item;
        }
    }

    /**
     * Passing null turns the page-change notification off.
     */
    public void setFloatingActionMenuChangedListener(
            FloatingActionMenuChangedListener listener) {
        mFloatingActionMenuChangedListener = listener;
    }

    /**
     * Forwards the camera check result to every recorded child that implements CameraUtils; with
     * no children recorded it does nothing.
     */
    @Override
    public void onCheckCameraSuccess() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.CameraUtils)
                ((Callbacks.CameraUtils) fragment).onCheckCameraSuccess();
        }
    }

    @Override
    public void onCheckCameraError() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.CameraUtils)
                ((Callbacks.CameraUtils) fragment).onCheckCameraError();
        }
    }

    /**
     * The three permission results are passed on the same way, to every recorded child that
     * implements DevicePermissionUtils.
     */
    @Override
    public void handleMicrophonePermissionSuccess() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.DevicePermissionUtils)
                ((Callbacks.DevicePermissionUtils) fragment)
                        .handleMicrophonePermissionSuccess();
        }
    }

    @Override
    public void handleCameraPermissionSuccess() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.DevicePermissionUtils)
                ((Callbacks.DevicePermissionUtils) fragment)
                        .handleCameraPermissionSuccess();
        }
    }

    @Override
    public void handlePermissionsCheckError() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.DevicePermissionUtils)
                ((Callbacks.DevicePermissionUtils) fragment)
                        .handlePermissionsCheckError();
        }
    }
}
