/*
 * Hosts up to two inbox pages, notifications and message threads, in a tabbed ViewPager, and uses
 * feature toggles and a permission check to decide which pages exist. onCreateView wires up the
 * pager, the tabs and a page-change listener, but pages are only added in initialize, which then
 * notifies the adapter. Each child page is initialized the first time it is selected, and page 0
 * is initialized by a delayed direct call to that same listener. Back presses go to the current
 * page: if it is already at the top the app closes, otherwise the page scrolls to the top.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.os.Handler;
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
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.util.FeatureToggleUtils;
import com.dalrador.androidnative.util.PermissionUtils;

import java.util.ArrayList;

public class InboxFragment extends BaseDalradorFragment {

    /**
     * The single list of pages used by the adapter, the listener and the back handler. It is
     * filled only inside initialize's once-only block.
     */
    private ArrayList<BaseDalradorFragment> mFragments;
    private InboxPagerAdapter mAdapter;

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    public static InboxFragment newInstance() {
        return new InboxFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        this.mFragments = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_inbox, container, false);
        mViewPager = (ViewPager) rootView.findViewById(R.id.inbox_view_pager);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.inbox_tab_layout);
        // The tabs take their labels from the adapter's getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);

        initViews();

        return rootView;
    }

    @Override
    public void initialize() {

        if(!mIsInitialized) {
            mIsInitialized = true;

            // The order of these checks sets the tab order: notifications first, then messages.
            if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.NOTIFICATIONS)) {
                mFragments.add(NotificationsFragment.newInstance());
            }
            if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.MESSAGES) && PermissionUtils.canReadMessages()) {
                mFragments.add(MessageThreadsFragment.newInstance());
            }

            // With a single page the tabs are hidden and that page's title becomes the toolbar
            // title. With no pages, the delayed selection below is skipped.
            if (mFragments.size() == 1) {
                mTabLayout.setVisibility(View.GONE);
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).setTitleToolbarTitle(mFragments.get(0).getTitle());
                }
            }

            this.mAdapter.notifyDataSetChanged();
            // The limit equals the page count, for example 2 with both pages, so no page is torn
            // down when the user switches tabs.
            mViewPager.setOffscreenPageLimit(mFragments.size());

            // ViewPager does not fire onPageSelected for its starting page, so page 0 is
            // initialized by calling the listener directly after 150 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mFragments.isEmpty()) {
                        mOnPageChangeListener.onPageSelected(0);
                    }
                }
            }, 150);

        }

    }

    private void initViews() {

        if (getActivity() == null) {
            return;
        }

        // Initializes each page on its first selection. The isInitialized check keeps a page from
        // being initialized twice.
        this.mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (!mFragments.get(position).isInitialized()) {
                    mFragments.get(position).initialize();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(this.mOnPageChangeListener);

        // The child fragment manager is used, so the pages belong to this fragment.
        this.mAdapter = new InboxPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(this.mAdapter);

    }

    public class InboxPagerAdapter extends FragmentPagerAdapter {

        InboxPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        /**
         * A position outside the list gets a blank Fragment instead of an exception.
         */
        @Override
        public Fragment getItem(int position) {
            if (position < mFragments.size()) {
                return mFragments.get(position);
            } else {
                return new Fragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Turning the title resource into text needs a context. Without one, or for a position
            // outside the list, the title is empty.
            if (position < mFragments.size() && getContext() != null) {
                return getContext().getResources().getString(mFragments.get(position).getTitle());
            } else {
                return "";
            }
        }
    }

    public void handleBackButtonPressed() {
        // With no pages there is no current page, and nothing is done here.
        Fragment fragment = mFragments.isEmpty() ? null : mFragments.get(this.mViewPager.getCurrentItem());
        // Only the two known page types report their scroll position. Any other page leaves this
        // false and falls through to the scroll branch, where nothing matches.
        boolean scrollToTop = false;

        if (fragment instanceof MessageThreadsFragment) {
            scrollToTop = ((MessageThreadsFragment) fragment).isScrolledToTop();
        } else if (fragment instanceof NotificationsFragment) {
            scrollToTop = ((NotificationsFragment) fragment).isScrolledToTop();
        }

        // The page reports whether it is at the top. If it is, HomeActivity is told to close the
        // app; if not, the page is only scrolled to the top.
        if (scrollToTop) {

            // Send close app event
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setShouldCloseAppOnBackPressed(true);
                getActivity().onBackPressed();
            }

        } else {
            if (fragment instanceof MessageThreadsFragment) {
                ((MessageThreadsFragment) fragment).scrollToTop();
            } else if (fragment instanceof NotificationsFragment) {
                ((NotificationsFragment) fragment).scrollToTop();
            }
        }

    }

    @Override
    public int getTitle() {
        return R.string.title_activity_inbox;
    }

}
