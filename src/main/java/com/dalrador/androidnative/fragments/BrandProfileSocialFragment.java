/*
 * Shows a community's social feeds for one navigation item, either as a single child fragment
 * placed straight into the content container or, when the item has more than one tab, as a tab
 * strip over a view pager. The item arrives as JSON in the arguments and is parsed in onCreate.
 * initialize() then builds the UI, so onCreateView must already have set the content container.
 * The pager adapter and the page listener share the mFragments list, and each child is initialized
 * the first time its page is selected. Scroll queries go to whichever child is current.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.BrandProfileSocialTypes;
import com.dalrador.androidnative.models.responses.BrandProfileResponse;
import com.dalrador.androidnative.util.RavenUtils;

import java.util.ArrayList;

public class BrandProfileSocialFragment extends BaseDalradorFragment {

    /**
     * Argument key under which newInstance stores the serialized navigation item.
     */
    private static final String KEY_TABS = "community_id";

    // Member variables
    private BrandProfileResponse.BrandProfile.NavigationItem mItem;
    private LinearLayout mContentContainer;
    /**
     * Child fragments in page order, read by the page listener and the scroll methods. In pager
     * mode the adapter's constructor replaces this list; in single-tab mode renderTabs does.
     */
    private ArrayList<BaseDalradorFragment> mFragments;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Kept in a field so the posted runnables can call onPageSelected(0) directly.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;

    private BrandProfileSocialViewPagerAdapter mAdapter;
    /**
     * Tab titles, kept at the same index as the fragment they label in mFragments.
     */
    private ArrayList<String> mFragmentTitles;

    /**
     * Returns a new instance of this fragment for the given navigation item.
     */
    public static BrandProfileSocialFragment newInstance(BrandProfileResponse.BrandProfile.NavigationItem item) {
        BrandProfileSocialFragment fragment = new BrandProfileSocialFragment();
        Bundle args = new Bundle();
        // Stored as a Gson JSON string so that onCreate can rebuild the item from the arguments.
        args.putString(KEY_TABS, Dalrador.mGson.toJson(item));
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The item is parsed from the arguments, which are kept across a state restore.
        if (mItem == null) {
            if (getArguments() != null) {
                String serializedNavItem = getArguments().getString(KEY_TABS);
                mItem = Dalrador.mGson.fromJson(serializedNavItem, BrandProfileResponse.BrandProfile.NavigationItem.class);
            }

            // Reached when there were no arguments or the JSON parsed to null; the fragment cannot
            // render without an item.
            if (mItem == null) {
                throw new RuntimeException("A NavigationItem is required to set up the Social tab.");
            }
        }
    }

    @Override
    public void initialize() {
        // Marked first, then the tabs are built; the pager path adds views to mContentContainer,
        // so this must run after onCreateView.
        mIsInitialized = true;
        renderTabs();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brand_profile_social, container, false);
        mContentContainer = rootView.findViewById(R.id.brand_profile_social_content_container);

        return rootView;
    }

    /**
     * Renders either the appropriate fragment for the single tab, or an entire tab layout with the potential for more
     * than one tab.
     */
    private void renderTabs() {
        // Needs at least one tab with a non-null first entry; otherwise only an error is reported
        // and nothing is shown. For example, two tabs go to the pager and one tab is added
        // directly.
        if (mItem.tabs != null && mItem.tabs.size() > 0 && mItem.tabs.get(0) != null) {
            if (mItem.tabs.size() > 1) {
                addNavigationViewPager();
            } else {
                mFragments = new ArrayList<>();
                mFragmentTitles = new ArrayList<>();
                // Single-tab mode: the child goes straight into the content container and no pager
                // is created, so mViewPager stays null.
                BrandProfileSocialTypes socialType = BrandProfileSocialTypes.fromString(mItem.tabs.get(0).type);

                if (socialType != null) {
                    FragmentTransaction transaction;
                    switch (socialType) {
                        case TWITTER:
                            if (getActivity() != null) {
                                // commitNow attaches the child synchronously before initialize()
                                // runs, so the child already has its activity when it checks
                                // getActivity before loading.
                                transaction = getChildFragmentManager().beginTransaction();
                                BrandProfileTwitterFragment greenTwitterFragment = BrandProfileTwitterFragment.newInstance(Dalrador.getCommunityId());
                                mFragments.add(greenTwitterFragment);
                                transaction.add(R.id.brand_profile_social_content_container, greenTwitterFragment);
                                transaction.commitNow();
                                greenTwitterFragment.initialize();
                            }
                            break;

                        case FACEBOOK:
                            if (getActivity() != null) {
                                transaction = getChildFragmentManager().beginTransaction();
                                // In this branch the child is initialized before it is added, and
                                // the transaction is committed asynchronously.
                                BrandProfileFacebookFragment greenFacebookFragment = BrandProfileFacebookFragment.newInstance(Dalrador.getCommunityId());
                                greenFacebookFragment.initialize();
                                mFragments.add(greenFacebookFragment);
                                transaction.add(R.id.brand_profile_social_content_container, greenFacebookFragment);
                                transaction.commit();
                            }
                            break;
                    }
                } else {
                    // Reached when fromString yields null for the tab's type; the reported message
                    // includes the parent item's type.
                    reportSocialFragmentError();
                }
            }
        } else {
            RavenUtils.reportError(new Exception("BrandProfile Social tab was instantiated but there weren't any networks."), null);
        }
    }

    /**
     * This tab should render a social feed, and something went awry when looking at the type of the NavigationItem.
     */
    private void reportSocialFragmentError() {
        RavenUtils.reportError(new Exception("There was an error rendering BrandProfileSocialFragment with unknown type: " + mItem.type), null);
    }

    /**
     * Adds a view pager to support more than one tab item.
     */
    private void addNavigationViewPager() {
        // The pager is built only once; a later call reuses the existing tab layout and adapter
        // and appends more pages.
        if (mTabLayout == null || mAdapter == null) {
            createNewNavigationViewPager();
        }

        if (mItem != null && mItem.tabs != null) {
            // Tabs whose type is not recognised are skipped, so the page count can be lower than
            // the tab count.
            for (BrandProfileResponse.BrandProfile.NavigationItem item : mItem.tabs) {
                createFragmentForTab(item);
            }

            // Posted so it runs after the pager is laid out, which initializes page 0 without
            // waiting for a swipe. Repeats do no harm because onPageSelected skips children that
            // are already initialized.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mOnPageChangeListener.onPageSelected(0);
                }
            });

            mAdapter.notifyDataSetChanged();
            // Keeps every page alive: with three pages the limit is 3, so no child is destroyed
            // and reloaded when the user switches tabs.
            mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        }
    }

    /**
     * Hooks the tab layout up to the view pager.
     */
    private void createNewNavigationViewPager() {
        // Inflated without a parent and attached to mContentContainer at the end of this method;
        // the tab layout is found inside the pager's own layout.
        mViewPager = (ViewPager) getLayoutInflater().inflate(R.layout.view_pager_layout, null);
        mTabLayout = mViewPager.findViewById(R.id.view_pager_tab_layout);

        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        mTabLayout.setupWithViewPager(mViewPager);
        // The adapter constructor resets mFragments and mFragmentTitles, so from here on the
        // adapter fills those lists.
        if (getActivity() != null) {
            mAdapter = new BrandProfileSocialViewPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
        }

        mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Initialize the selected page the first time it is shown.
                if (mFragments.size() > position && !mFragments.get(position).isInitialized()) {
                    mFragments.get(position).initialize();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mContentContainer.addView(mViewPager);
    }

    /**
     * Creates the new fragment for the given navigation item.
     *
     * @param item The item to use to create the fragment
     */
    private void createFragmentForTab(BrandProfileResponse.BrandProfile.NavigationItem item) {
        BrandProfileSocialTypes socialType = BrandProfileSocialTypes.fromString(item.type);

        if (socialType != null) {
            switch (socialType) {
                case TWITTER:
                    mAdapter.addFragment(BrandProfileTwitterFragment.newInstance(Dalrador.getCommunityId()), item.name);
                    break;

                case FACEBOOK:
                    mAdapter.addFragment(BrandProfileFacebookFragment.newInstance(Dalrador.getCommunityId()), item.name);
                    break;
            }

            // Posted after each added tab. With two tabs this queues two calls, plus the one from
            // addNavigationViewPager, and the isInitialized check lets only the first initialize
            // page 0.
            if (mAdapter.getCount() > 0) {
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnPageChangeListener.onPageSelected(0);
                    }
                });
            }
        }
    }

    public class BrandProfileSocialViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Replaces the outer fragment's lists instead of keeping its own, so getCount and getItem
         * read the same mFragments that the page listener uses.
         */
        BrandProfileSocialViewPagerAdapter(FragmentManager fm) {
            super(fm);
            mFragments = new ArrayList<>();
            mFragmentTitles = new ArrayList<>();
        }

        void addFragment(BaseDalradorFragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // With no pages, a blank Fragment is returned instead of indexing into an empty list.
            if (mFragments.size() != 0) {
                return mFragments.get(position);
            }
            return new Fragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    public boolean isScrolledToTop() {
        // In single-tab mode mViewPager is never created, so the only child is used.
        Fragment currentChild = mFragments.get(mViewPager != null ? mViewPager.getCurrentItem() : 0);
        if (currentChild instanceof BrandProfileFacebookFragment) {
            return ((BrandProfileFacebookFragment) currentChild).isScrolledToTop();
        } else if (currentChild instanceof BrandProfileTwitterFragment) {
            return ((BrandProfileTwitterFragment) currentChild).isScrolledToTop();
        }

        // False for any current child that is neither the Facebook nor the Twitter fragment.
        return false;
    }

    public void scrollToTop() {
        // Same child lookup as isScrolledToTop; children of other types are ignored.
        Fragment currentChild = mFragments.get(mViewPager != null ? mViewPager.getCurrentItem() : 0);
        if (currentChild instanceof BrandProfileFacebookFragment) {
            ((BrandProfileFacebookFragment) currentChild).scrollToTop();
        } else if (currentChild instanceof BrandProfileTwitterFragment) {
            ((BrandProfileTwitterFragment) currentChild).scrollToTop();
        }
    }

    @Override
    public int getTitle() {
        return R.string.brand_profile_social_title;
    }
}
