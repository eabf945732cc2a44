/*
 * Loads a community's brand profile layout from the server and builds a screen with a swipeable
 * image header above a row of icon tabs, where each tab is a child fragment chosen by the tab's
 * type. getData sends the request; renderData fills the header image list and passes the tab list
 * to setNavigation, which builds the tab pager and its adapter on first use before adding
 * fragments. The header adapter and renderData share one list of image URLs. The tab adapter fills
 * mFragments and mFragmentIcons, which the back-button, floating-menu and permission callbacks
 * then read by position. A tab's own initialize runs only when its page is first selected.
 */
package com.dalrador.androidnative.fragments;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.classes.Api;
import com.dalrador.androidnative.enums.BrandProfileModuleTypes;
import com.dalrador.androidnative.interfaces.Callbacks;
import com.dalrador.androidnative.interfaces.FloatingActionMenuChangedListener;
import com.dalrador.androidnative.layout.RatioRelativeLayout;
import com.dalrador.androidnative.models.responses.BrandProfileResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.NonSwipeableViewPager;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import okhttp3.Headers;

/**
 * Receives permission and camera results on behalf of its tabs and forwards each result to every
 * child tab that implements the same interface.
 */
public class BrandProfileFragment extends BaseDalradorFragment implements Callbacks.DevicePermissionUtils, Callbacks.CameraUtils {
    private OverlayLoader mOverlayLoader;
    private LinearLayout mContentContainer;

    // Header
    private RatioRelativeLayout mHeaderContainer;
    private ViewPager mHeaderViewPager;
    private BrandProfileHeaderPagerAdapter mHeaderAdapter;
    /**
     * Shared by reference with mHeaderAdapter, so appending here and then calling
     * notifyDataSetChanged is how new header pages appear.
     */
    private ArrayList<String> mHeaderBackgroundImages;
    private CircleIndicator mHeaderCircleIndicator;

    // Navigation
    private NonSwipeableViewPager mViewPager;
    @Nullable
    private TabLayout mTabLayout;
    /**
     * Kept in a field so setNavigation can call it directly to select the first tab without a user
     * swipe.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener;
    @Nullable
    private BrandProfileViewPagerAdapter mAdapter;
    /**
     * Index i of mFragments matches index i of mFragmentIcons and tab i of mTabLayout; both lists
     * are created in the tab adapter's constructor.
     */
    private ArrayList<BaseDalradorFragment> mFragments;
    private ArrayList<Drawable> mFragmentIcons;
    /**
     * Notified on each real page change so the host can redraw the floating action button for the
     * newly shown tab.
     */
    private FloatingActionMenuChangedListener mFloatingActionMenuChangedListener;

    // Dataset
    @Nullable
    private BrandProfileResponse mBrandProfileResponse;
    /**
     * Starts at -1 so the first onPageSelected(0) counts as a change and initializes tab 0.
     */
    private int mCurrentPage = -1;


    public static BrandProfileFragment newInstance() {
        return new BrandProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment supplies a floating action menu; getFloatingActionMenu
        // fetches it from whichever tab is showing.
        setHasFloatingActionMenu(true);
        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_profile, container, false);
        mOverlayLoader = (OverlayLoader) view.findViewById(R.id.brand_profile_overlay_loader);
        mContentContainer = (LinearLayout) view.findViewById(R.id.brand_profile_content_container);

        // Header
        mHeaderContainer = (RatioRelativeLayout) view.findViewById(R.id.brand_profile_header_container);
        mHeaderCircleIndicator = (CircleIndicator) view.findViewById(R.id.brand_profile_header_pager_indicator);
        mHeaderViewPager = (ViewPager) view.findViewById(R.id.brand_profile_header_view_pager);
        mHeaderBackgroundImages = new ArrayList<>();
        // The adapter holds this same list instance, which starts empty, so the header pager shows
        // no pages until renderData fills it.
        mHeaderAdapter = new BrandProfileHeaderPagerAdapter(mHeaderBackgroundImages);
        mHeaderViewPager.setAdapter(mHeaderAdapter);
        mHeaderCircleIndicator.setViewPager(mHeaderViewPager);
        // Registering the indicator's observer makes its dots redraw whenever the header adapter's
        // data set changes.
        mHeaderAdapter.registerDataSetObserver(mHeaderCircleIndicator.getDataSetObserver());

        return view;
    }

    @Override
    public void initialize() {
        // The flag stops a second call from sending another request and appending the header
        // images a second time.
        if (!mIsInitialized) {
            mIsInitialized = true;
            getData();
        }
    }

    /* DATA METHODS */

    private void getData() {
        // The loader view exists only after onCreateView, so this call may come before the view
        // has been built.
        if (mOverlayLoader != null) {
            mOverlayLoader.show();
        }
        Request.get(getContext(), Api.getBrandProfileLayout(Dalrador.getCommunityId()), null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                // Parsed with the shared Gson instance; renderData does nothing with a null
                // result.
                BrandProfileResponse brandProfileResponse = Dalrador.mGson.fromJson(responseBody, BrandProfileResponse.class);
                renderData(brandProfileResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.error_get_brand_profile, Toast.LENGTH_SHORT).show();
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("server_error", response);
                // The raw server response goes into the report parameters under server_error so it
                // is sent together with the warning.
                RavenUtils.reportWarning(new Exception("There was an error loading the Brand Profile"), params);
            }

            @Override
            protected void onFailureCompletion() {
                // Runs on failure only; on success the overlay is hidden by renderData after its
                // delay.
                mOverlayLoader.hide();
            }
        });
    }

    /**
     * Header items without an images object are skipped, while a null mobileLarge URL still
     * becomes a page, which instantiateItem leaves without a loaded image.
     */
    private void renderData(BrandProfileResponse brandProfileResponse) {
        if (brandProfileResponse != null) {
            mBrandProfileResponse = brandProfileResponse;
            if (mBrandProfileResponse.brandProfile != null) {
                // Header Items
                if (mBrandProfileResponse.brandProfile.header != null && mBrandProfileResponse.brandProfile.header.items != null) {

                    for (BrandProfileResponse.BrandProfile.Header.BrandProfileHeaderItem headerItem : mBrandProfileResponse.brandProfile.header.items) {
                        if (headerItem.images != null) {
                            mHeaderBackgroundImages.add(headerItem.images.mobileLarge);
                        }
                    }
                    mHeaderAdapter.notifyDataSetChanged();
                    // The limit equals the image count so every header page stays built; with 3
                    // images the limit is 3 and the indicator shows 3 dots.
                    mHeaderViewPager.setOffscreenPageLimit(mHeaderBackgroundImages.size());
                    // No images hides the whole header; a single image keeps the header but hides
                    // the indicator, since one dot has nothing to page between.
                    if (mHeaderBackgroundImages.size() == 0) {
                        mHeaderContainer.setVisibility(View.GONE);
                    } else if (mHeaderBackgroundImages.size() == 1) {
                        mHeaderCircleIndicator.setVisibility(View.GONE);
                    }
                }

                // Profile Tabs
                if (mBrandProfileResponse.brandProfile.tabs != null && mBrandProfileResponse.brandProfile.tabs.size() > 0) {
                    // Only a non-empty tab list reaches setNavigation, so the tab pager is never
                    // built for a profile with no tabs.
                    setNavigation(mBrandProfileResponse.brandProfile.tabs);
                }
            } else {
                RavenUtils.reportWarning(new Exception("`brandProfile` was null in response and could not be rendered."), null);
            }
            // Delay overlay removal
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hides the overlay 500 ms after rendering, and this also happens when
                    // brandProfile was null.
                    mOverlayLoader.hide();
                }
            }, 500);
        }
    }


    /* UI methods */

    private void addNavigationViewPager() {
        // Inflated with no parent and added to mContentContainer at the end of this method, so the
        // tab pager appears below the header.
        mViewPager = (NonSwipeableViewPager) getLayoutInflater().inflate(R.layout.non_swipeable_view_pager_layout, null);
        mViewPager.setBackgroundColor(getResources().getColor(R.color.window_background));
        mTabLayout = mViewPager.findViewById(R.id.view_pager_tab_layout);
        mTabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Linking the tabs to the pager makes the tab row rebuild from the adapter's count
        // whenever notifyDataSetChanged is called; setNavigation relies on that rebuild before it
        // sets icons.
        mTabLayout.setupWithViewPager(mViewPager);

        if (getActivity() != null) {
            // Building the adapter also creates fresh mFragments and mFragmentIcons lists, so this
            // must run before any addFragment call.
            mAdapter = new BrandProfileViewPagerAdapter(getChildFragmentManager());
            mViewPager.setAdapter(mAdapter);
        }

        mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // skip if this page is already the current one.
                if (mCurrentPage != position) {
                    mCurrentPage = position;

                    // whenever we change the page, we should also redraw the floating action button.
                    if (mFloatingActionMenuChangedListener != null) {
                        mFloatingActionMenuChangedListener.onMenuChanged();
                    }

                    // Each tab is initialized once, the first time its page is selected; the size
                    // check skips a position that has no fragment yet.
                    if (mFragments.size() > position && !mFragments.get(position).isInitialized()) {
                        mFragments.get(position).initialize();
                    }
                }
            }
        };
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        mContentContainer.addView(mViewPager);
    }

    public void setProfileTitle(String name) {
        // Reads the support action bar, so the host must be an AppCompatActivity; with no activity
        // attached the title is left unchanged.
        if (getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ActionBar navigationBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (navigationBar != null) {
                navigationBar.setTitle(name);
            }
        }
    }

    public void setNavigation(List<BrandProfileResponse.BrandProfile.NavigationItem> tabs) {
        // Builds the pager and adapter on the first call only; later calls add more tabs to the
        // same adapter.
        if (mTabLayout == null || mAdapter == null) {
            addNavigationViewPager();
        }

        // A single tab hides the tab row, leaving only that tab's content on screen.
        if (tabs.size() == 1) {
            mTabLayout.setVisibility(View.GONE);
        }

        for (BrandProfileResponse.BrandProfile.NavigationItem item : tabs) {
            // Types that fromString cannot map are reported and skipped, so they get no fragment
            // and no icon.
            BrandProfileModuleTypes moduleType = BrandProfileModuleTypes.fromString(item.type);

            if (moduleType == null) {
                RavenUtils.reportWarning(new Exception("Unsupported brand profile tab type: " + item.type), null);
                continue;
            }

            switch (moduleType) {
                case ACTIVITY: // Same thing as Announcements
                    AnnouncementsFragment announcementsFragment = AnnouncementsFragment.newInstance(null);
                    announcementsFragment.hideFloatingActionButton();
                    // The announcements screen is reused here with its floating action button
                    // hidden.
                    mAdapter.addFragment(announcementsFragment, getResources().getDrawable(R.drawable.ic_activity_24dp));
                    break;
                case COMMUNITY_FEED:
                    CommunityFeedFragment allCommunityFeedFragment = CommunityFeedFragment.newInstance();
                    // The same feed class serves both COMMUNITY_FEED and FEATURED_FEED; the locked
                    // content filter is what tells them apart.
                    allCommunityFeedFragment.lockContentFilter(getContext(), BrandProfileModuleTypes.COMMUNITY_FEED);
                    mAdapter.addFragment(allCommunityFeedFragment, getResources().getDrawable(R.drawable.ic_activity_24dp));
                    break;
                case FOLLOWING_FEED:
                    FollowingFeedFragment followingFeedFragment = FollowingFeedFragment.newInstance();
                    followingFeedFragment.lockContentFilter(getContext(), BrandProfileModuleTypes.FOLLOWING_FEED);
                    mAdapter.addFragment(followingFeedFragment, getResources().getDrawable(R.drawable.ic_following_24dp));
                    break;
                case SOCIAL:
                    // Unlike the other tabs, the social tab receives the navigation item itself.
                    mAdapter.addFragment(BrandProfileSocialFragment.newInstance(item), getResources().getDrawable(R.drawable.ic_social_24dp));
                    break;
                case FEATURED_FEED:
                    CommunityFeedFragment featuredCommunityFeedFragment = CommunityFeedFragment.newInstance();
                    featuredCommunityFeedFragment.lockContentFilter(getContext(), BrandProfileModuleTypes.FEATURED_FEED);
                    mAdapter.addFragment(featuredCommunityFeedFragment, getResources().getDrawable(R.drawable.ic_activity_24dp));
                    break;
                default:
                    break;
            }

            // Force tab selection to the FIRST tab once there is at least one tab.
            if (mAdapter.getCount() > 0) {
                // Posting defers the selection until the pager has handled its pending work. Every
                // added tab queues another post, but once the first run sets mCurrentPage to 0,
                // later runs with 0 do nothing while it stays 0.
                mViewPager.post(new Runnable() {
                    @Override
                    public void run() {
                        mOnPageChangeListener.onPageSelected(0);
                    }
                });
            }
        }

        mAdapter.notifyDataSetChanged();
        // The limit equals the tab count, so every tab page is kept alive and switching tabs never
        // destroys a tab's view.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                // Tab i takes icon i, which relies on the tab row having been rebuilt from the
                // adapter just above.
                Drawable icon = mFragmentIcons.get(i);
                // SRC_IN repaints every opaque pixel of the icon in primary_black and keeps the
                // icon's shape.
                icon.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.primary_black), PorterDuff.Mode.SRC_IN));
                tab.setIcon(icon);
            }
        }
    }

    @Override
    public int getTitle() {
        return R.string.home_tab_home;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing removes any items that others have added, so no options show while this
        // fragment is active.
        menu.clear();
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Cleared again at prepare time, which runs before each display of the menu, so items
        // added after creation are removed as well.
        menu.clear();
    }

    /* CALLBACK METHODS */

    public void handleBackButtonPressed() {
        // Until setNavigation has added a tab there is no list to scroll, and back closes the app.
        BaseDalradorFragment currentFragment = mFragments != null && mViewPager != null && mFragments.size() > mViewPager.getCurrentItem()
                ? mFragments.get(mViewPager.getCurrentItem()) : null;
        // With no current tab, scrolledToTop starts true and back closes the app; a tab of a type
        // not listed below keeps it false, and back does nothing here.
        boolean scrolledToTop = currentFragment == null;
        if (currentFragment instanceof AnnouncementsFragment) {
            scrolledToTop = ((AnnouncementsFragment) currentFragment).isScrolledToTop();
        } else if (currentFragment instanceof BaseFeedFragment) {
            scrolledToTop = ((BaseFeedFragment) currentFragment).isScrolledToTop();
        } else if (currentFragment instanceof BrandProfileSocialFragment) {
            scrolledToTop = ((BrandProfileSocialFragment) currentFragment).isScrolledToTop();
        }
        if (scrolledToTop) {
            // close app and go to Home screen.
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setShouldCloseAppOnBackPressed(true);
                // The flag is set before the press is forwarded, so the activity's own back
                // handling sees it.
                getActivity().onBackPressed();
            }
        } else if (currentFragment instanceof AnnouncementsFragment) {
            // scroll to top
            ((AnnouncementsFragment) currentFragment).scrollToTop();
        } else if (currentFragment instanceof BaseFeedFragment) {
            ((BaseFeedFragment) currentFragment).scrollToTop();
        } else if (currentFragment instanceof BrandProfileSocialFragment) {
            ((BrandProfileSocialFragment) currentFragment).scrollToTop();
        }
    }

    @Override
    public void handleCameraPermissionSuccess() {
        // Forwards the result to every tab that implements the callback, in tab order, whether or
        // not that tab is showing or initialized.
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.DevicePermissionUtils) {
                ((Callbacks.DevicePermissionUtils) fragment).handleCameraPermissionSuccess();
            }
        }
    }

    @Override
    public void handleMicrophonePermissionSuccess() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.DevicePermissionUtils) {
                ((Callbacks.DevicePermissionUtils) fragment).handleMicrophonePermissionSuccess();
            }
        }
    }

    @Override
    public void handlePermissionsCheckError() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.DevicePermissionUtils) {
                ((Callbacks.DevicePermissionUtils) fragment).handlePermissionsCheckError();
            }
        }
    }

    @Override
    public void onCheckCameraSuccess() {
        // Camera checks go only to tabs implementing CameraUtils, which need not be the same tabs
        // that handle permission results.
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.CameraUtils) {
                ((Callbacks.CameraUtils) fragment).onCheckCameraSuccess();
            }
        }
    }

    @Override
    public void onCheckCameraError() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.CameraUtils) {
                ((Callbacks.CameraUtils) fragment).onCheckCameraError();
            }
        }
    }


    /**
     * Returns the floating action menu of the current tab, if it has one.
     */
    @Override
    @Nullable
    public View getFloatingActionMenu() {
        // Both are null until a tab pager exists, so no menu is returned before setNavigation has
        // run.
        if (mViewPager != null && mFragments != null) {
            int position = mViewPager.getCurrentItem();

            if (mFragments.size() > position) {
                if (mFragments.get(position) != null && mFragments.get(position).hasFloatingActionMenu()) {
                    View floatingView = mFragments.get(position).getFloatingActionMenu();
                    if (floatingView != null) {
                        // A view can have only one parent, so the menu is detached before being
                        // returned for the host to add elsewhere; removeAllViews also clears any
                        // other children of that parent.
                        if (floatingView.getParent() != null) {
                            ((ViewGroup) floatingView.getParent()).removeAllViews();
                        }
                        return floatingView;
                    }
                    // A tab that claims a menu but returns none gives null, the same as a tab
                    // without a menu.
                    return null;
                }
            } else {
                // Logged when the pager's current index has no matching fragment, as with an empty
                // tab list.
                DLog.e("Invalid position provided for showFloatingActionMenu: " + position);
            }
        }
        return null;
    }

    public void setFloatingActionMenuChangedListener(FloatingActionMenuChangedListener floatingActionMenuChangedListener) {
        mFloatingActionMenuChangedListener = floatingActionMenuChangedListener;
    }

    /**
     * ADAPTER CLASSES
     */

    public class BrandProfileHeaderPagerAdapter extends PagerAdapter {
        /**
         * Same list instance as mHeaderBackgroundImages, so its size and contents change along
         * with renderData.
         */
        private ArrayList<String> mHeaderDataset;

        public BrandProfileHeaderPagerAdapter(ArrayList<String> headerDataset) {
            mHeaderDataset = headerDataset;
        }

        @Override
        public int getCount() {
            return mHeaderDataset.size();
        }

        @NonNull
        @Override
        public ImageView instantiateItem(@NonNull ViewGroup collection, int position) {
            // Inflated against mContentContainer only for its layout parameters; the view is
            // attached by collection.addView below.
            ImageView headerImage = (ImageView) getLayoutInflater().inflate(R.layout.brand_profile_header_image, mContentContainer, false);
            // The Glide load is skipped for a null URL, so that page shows an empty image view.
            if (mHeaderDataset.get(position) != null) {
                GlideApp.with(getContext())
                        .load(mHeaderDataset.get(position))
                        .into(headerImage);
            }
            collection.addView(headerImage);
            return headerImage;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object view) {
            // The object given here is the ImageView that instantiateItem returned, which
            // isViewFromObject compares by identity.
            container.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    public class BrandProfileViewPagerAdapter extends FragmentPagerAdapter {
        BrandProfileViewPagerAdapter(FragmentManager manager) {
            super(manager);
            // Creating the adapter also resets the fragment and icon lists, so mFragments and
            // mFragmentIcons stay null until addNavigationViewPager has run with an activity
            // attached. The permission callbacks read mFragments without a null check.
            mFragments = new ArrayList<>();
            mFragmentIcons = new ArrayList<>();
        }

        /**
         * Adds to both lists together, which keeps fragment i and icon i at the same index.
         */
        void addFragment(BaseDalradorFragment fragment, Drawable drawable) {
            mFragments.add(fragment);
            mFragmentIcons.add(drawable);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // An empty list yields a blank Fragment instead of an index error.
            if (mFragments.size() == 0) {
                return new Fragment();
            }
            //noinspection ConstantConditions
            return mFragments.get(position);
        }
    }
}
