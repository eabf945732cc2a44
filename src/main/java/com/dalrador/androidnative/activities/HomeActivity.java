package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.constants.IntentActions;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.BaseDalradorFragment;
import com.dalrador.androidnative.fragments.BrandProfileFragment;
import com.dalrador.androidnative.fragments.ExploreFragment;
import com.dalrador.androidnative.fragments.InboxFragment;
import com.dalrador.androidnative.fragments.MoreFragment;
import com.dalrador.androidnative.fragments.ProfileFragment;
import com.dalrador.androidnative.fragments.TabLayoutFeedFragment;
import com.dalrador.androidnative.interfaces.Callbacks;
import com.dalrador.androidnative.interfaces.DrawerItemClickedListener;
import com.dalrador.androidnative.interfaces.FloatingActionMenuChangedListener;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.util.DevicePermissionUtils;
import com.dalrador.androidnative.util.FeatureToggleUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.views.BottomNavigationItemView;
import com.dalrador.androidnative.views.BottomNavigationView;
import com.dalrador.androidnative.views.HomeNavigationLeftDrawer;
import com.dalrador.androidnative.views.NonSwipeableViewPager;

import java.util.ArrayList;

/**
 * The home screen opened after sign-in: the top-level tabs (home feed or brand profile, explore,
 * inbox, profile and more) in a pager driven by the bottom navigation, the left navigation drawer,
 * and the floating action menu of the selected tab.
 */
public class HomeActivity extends BaseDalradorActivity
        implements Callbacks.DevicePermissionUtils, Callbacks.CameraUtils {

    /**
     * The tab fragments and their nested pagers load only once laid out, so a tab is initialized
     * this long after it is first shown.
     */
    private static final int INITIALIZE_DELAY = 100;
    /**
     * Index of the tab shown first. The home tab is always added first and addTab leaves only the
     * first item selected, so 0 keeps the pager and the bottom navigation in agreement.
     */
    private static final int INITIAL_TAB = 0;

    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private HomeNavigationLeftDrawer mLeftDrawer;
    private NonSwipeableViewPager mViewPager;
    private BottomNavigationView mBottomNavigationView;
    private FrameLayout mFloatingActionMenuContainer;

    private HomePagerAdapter mAdapter;
    /**
     * The tabs in pager order; the bottom navigation item at the same index selects the page.
     */
    private ArrayList<BaseDalradorFragment> mFragments;
    /**
     * Null when the user is a guest or the app is used as the community. Profile photo and account
     * results are then dropped.
     */
    @Nullable
    private ProfileFragment mProfileFragment;

    /**
     * Set by a tab that is already at the top of its list, so the next back press closes the app
     * instead of going to the tab.
     */
    private boolean mShouldCloseAppOnBackPressed = false;

    /**
     * Kept in a field so onDestroy can tell whether the drawer's static listener is still this
     * screen's.
     */
    private DrawerItemClickedListener mDrawerItemClickedListener;
    private Dalrador.MembershipChangedListener mMembershipChangedListener;
    private BroadcastReceiver mMembershipAvatarUpdatedReceiver;
    private BroadcastReceiver mMembershipInfoUpdatedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs and their nested pagers fill their fragment lists only from getItem, so
        // fragments restored by the FragmentManager would never be tracked: the screen is always
        // built fresh.
        super.onCreate(null);
        setContentView(R.layout.activity_home);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_home_activity);
        setSupportActionBar(toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.home_drawer_layout);
        mLeftDrawer = (HomeNavigationLeftDrawer) findViewById(R.id.home_left_drawer);
        mViewPager = (NonSwipeableViewPager) findViewById(R.id.home_view_pager);
        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.home_bottom_navigation_view);
        mFloatingActionMenuContainer = (FrameLayout) findViewById(R.id.home_floating_action_menu_container);

        // The toggle is also the drawer listener, so it animates the toolbar icon as the drawer
        // slides.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.home_drawer_open, R.string.home_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Every drawer row reports its click here; the row has already started its screen.
        mDrawerItemClickedListener = new DrawerItemClickedListener() {
            @Override
            public void onItemClicked() {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            }
        };
        mLeftDrawer.setDrawerItemClickedListener(mDrawerItemClickedListener);

        initTabs();
        initListeners();

        // ViewPager does not report the page it starts on, so the first tab is selected by hand
        // once the pager has laid out its pages.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The screen may start finishing within the delay. Initializing a tab then would
                // start loading for a screen that is closing.
                if (!isFinishing()) {
                    onTabSelected(mViewPager.getCurrentItem());
                }
            }
        }, INITIALIZE_DELAY);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Receivers and the membership listener are removed before super.onDestroy, so no update
        // reaches the drawer or the tabs of a destroyed screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMembershipAvatarUpdatedReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMembershipInfoUpdatedReceiver);
        unregisterMembershipChangedListener(mMembershipChangedListener);

        // The drawer's listener is static; it is cleared only if a later Home has not replaced it.
        if (HomeNavigationLeftDrawer.mListener == mDrawerItemClickedListener) {
            mLeftDrawer.setDrawerItemClickedListener(null);
        }

        super.onDestroy();
    }

    /**
     * Builds one tab per top-level fragment the community's features and the member's permissions
     * allow, with the same checks the tabs make for their own pages, so that no tab is left
     * without a page.
     */
    private void initTabs() {
        // Pager order is home, explore, inbox, profile, more. Home and more are always added, so
        // there are two to five tabs.
        mFragments = new ArrayList<>();

        // The home tab shows the brand profile when the community has one and shows it.
        if (isBrandHomeEnabled()) {
            BrandProfileFragment brandProfileFragment = BrandProfileFragment.newInstance();
            brandProfileFragment.setFloatingActionMenuChangedListener(new FloatingActionMenuChangedListener() {
                @Override
                public void onMenuChanged() {
                    updateFloatingActionMenu();
                }
            });
            addTab(brandProfileFragment, R.drawable.ic_home_tab_home_active,
                    R.drawable.ic_home_tab_home_inactive, R.string.home_tab_home);
        } else {
            TabLayoutFeedFragment tabLayoutFeedFragment = TabLayoutFeedFragment.newInstance();
            tabLayoutFeedFragment.setFloatingActionMenuChangedListener(new FloatingActionMenuChangedListener() {
                @Override
                public void onMenuChanged() {
                    updateFloatingActionMenu();
                }
            });
            addTab(tabLayoutFeedFragment, R.drawable.ic_home_tab_home_active,
                    R.drawable.ic_home_tab_home_inactive, R.string.home_tab_home);
        }

        // An explore tab with no permitted page is not added, rather than shown empty.
        if (hasExploreTabs()) {
            addTab(ExploreFragment.newInstance(), R.drawable.ic_home_tab_explore_active,
                    R.drawable.ic_home_tab_explore_inactive, R.string.title_activity_explore);
        }

        if (hasInboxTabs()) {
            addTab(InboxFragment.newInstance(), R.drawable.ic_home_tab_inbox_active,
                    R.drawable.ic_home_tab_inbox_inactive, R.string.title_activity_inbox);
        }

        // A guest, or the app used as the community, has no member profile to show.
        if (!Dalrador.isUserAnonymous() && !Dalrador.isUsingAsCommunity()) {
            mProfileFragment = ProfileFragment.newInstance();
            addTab(mProfileFragment, R.drawable.ic_home_tab_profile_active,
                    R.drawable.ic_home_tab_profile_inactive, R.string.home_tab_profile);
        }

        addTab(MoreFragment.newInstance(), R.drawable.ic_home_tab_more_active,
                R.drawable.ic_home_tab_more_inactive, R.string.home_tab_more);

        mAdapter = new HomePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Every tab stays alive, so a tab keeps what it loaded while another is shown.
        mViewPager.setOffscreenPageLimit(mFragments.size());
        mViewPager.setCurrentItem(INITIAL_TAB);
        // The bottom navigation items, added one per tab by addTab, match the pages by index.
        mBottomNavigationView.setupWithViewPager(mViewPager);

        // Added after setCurrentItem, so the first page is not reported here. The delayed post in
        // onCreate selects it instead.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });
    }

    /**
     * The bottom navigation selects the first item added; the others are shown inactive.
     */
    private void addTab(BaseDalradorFragment fragment, @DrawableRes int activeDrawable,
                        @DrawableRes int inactiveDrawable, @StringRes int title) {
        BottomNavigationItemView item = new BottomNavigationItemView(this);
        item.setActiveDrawable(activeDrawable);
        item.setInactiveDrawable(inactiveDrawable);
        item.setContentDescription(getString(title));

        if (!mFragments.isEmpty()) {
            item.setTabSelected(false);
        }

        mFragments.add(fragment);
        mBottomNavigationView.addMenuItem(item);
    }

    private boolean isBrandHomeEnabled() {
        DalradorMembership membership = Dalrador.getMembership();

        // Without a membership or a community the home tab is the feed.
        return membership != null
                && membership.community != null
                && membership.community.isBrandHomeVisible
                && FeatureToggleUtils.isFeatureEnabled(FeatureTypes.BRAND_PROFILE);
    }

    /**
     * The same checks ExploreFragment makes for its pages.
     */
    private boolean hasExploreTabs() {
        // A guest passes every permission check, so for a guest only the feature toggles decide.
        boolean anonymous = Dalrador.isUserAnonymous();

        return (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.STREAMS)
                        && (anonymous || PermissionUtils.canReadStreams(null, true) || PermissionUtils.canReadStreams(null, false)))
                || (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.EVENTS)
                        && (anonymous || PermissionUtils.canReadEvents(null)))
                || (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.POLLS)
                        && (anonymous || PermissionUtils.canReadPolls(null, true) || PermissionUtils.canReadPolls(null, false)))
                || (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.FORUMS)
                        && (anonymous || PermissionUtils.canReadForums()))
                || (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.GROUPS)
                        && (anonymous || PermissionUtils.canReadGroups()));
    }

    /**
     * The same checks InboxFragment makes for its pages.
     */
    private boolean hasInboxTabs() {
        // Notifications need only their feature; messages also need the read permission.
        return FeatureToggleUtils.isFeatureEnabled(FeatureTypes.NOTIFICATIONS)
                || (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.MESSAGES) && PermissionUtils.canReadMessages());
    }

    private void initListeners() {
        // The identity in use was switched from the drawer: its header, the tabs and their menus
        // follow the new membership.
        mMembershipChangedListener = new Dalrador.MembershipChangedListener() {
            @Override
            public void onMembershipChanged() {
                // The drawer header is refreshed only for a signed-in member.
                if (!Dalrador.isUserAnonymous()) {
                    mLeftDrawer.handleInfoUpdated();
                }

                // Every tab is told, whether or not it has been initialized.
                for (BaseDalradorFragment fragment : mFragments) {
                    fragment.onMembershipChanged();
                }

                // The toolbar menu is rebuilt for the new membership.
                invalidateOptionsMenu();
                updateFloatingActionMenu();
            }
        };
        registerMembershipChangedListener(mMembershipChangedListener);

        mMembershipAvatarUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!Dalrador.isUserAnonymous()) {
                    mLeftDrawer.handleAvatarUpdated();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mMembershipAvatarUpdatedReceiver,
                new IntentFilter(IntentActions.MEMBERSHIP_AVATAR_UPDATED));

        mMembershipInfoUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!Dalrador.isUserAnonymous()) {
                    mLeftDrawer.handleInfoUpdated();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mMembershipInfoUpdatedReceiver,
                new IntentFilter(IntentActions.MEMBERSHIP_INFO_UPDATED));
    }

    /**
     * The title is set before the tab initializes, so a tab may replace it while initializing.
     */
    private void onTabSelected(int position) {
        // A position outside the tab list is ignored.
        if (position < 0 || position >= mFragments.size()) {
            return;
        }

        BaseDalradorFragment fragment = mFragments.get(position);
        setTitleToolbarTitle(fragment.getTitle());

        // Tabs load lazily, the first time they are shown.
        if (!fragment.isInitialized()) {
            fragment.initialize();
        }

        // Called after initialize, since updateFloatingActionMenu skips a tab that is not yet
        // initialized.
        updateFloatingActionMenu();
    }

    @Nullable
    private BaseDalradorFragment getCurrentFragment() {
        int position = mViewPager.getCurrentItem();

        if (position >= 0 && position < mFragments.size()) {
            return mFragments.get(position);
        }

        return null;
    }

    /**
     * Shows the floating action menu of the selected tab, if it has one. The tabs inflate their
     * menus without a parent and leave them to this screen to place.
     */
    private void updateFloatingActionMenu() {
        // Cleared first, so a tab without a menu never shows the previous tab's menu.
        mFloatingActionMenuContainer.removeAllViews();

        BaseDalradorFragment fragment = getCurrentFragment();
        // An uninitialized tab's menu is never shown, even if the tab has one.
        if (fragment == null || !fragment.hasFloatingActionMenu() || !fragment.isInitialized()) {
            return;
        }

        View floatingActionMenu = fragment.getFloatingActionMenu();
        if (floatingActionMenu != null) {
            // A view can have only one parent, and addView throws IllegalStateException if it
            // already has one.
            if (floatingActionMenu.getParent() != null) {
                ((ViewGroup) floatingActionMenu.getParent()).removeView(floatingActionMenu);
            }

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | GravityCompat.END);
            mFloatingActionMenuContainer.addView(floatingActionMenu, params);
        }
    }

    public void setTitleToolbarTitle(@StringRes int title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setShouldCloseAppOnBackPressed(boolean shouldCloseAppOnBackPressed) {
        mShouldCloseAppOnBackPressed = shouldCloseAppOnBackPressed;
    }

    /**
     * An open drawer closes first. Otherwise the selected tab handles the press (it scrolls its
     * list to the top) and, once already at the top, sets the close flag and presses back again,
     * which closes the app.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        // The flag is reset before closing, so a returning tab starts with the scroll-to-top
        // behaviour again.
        if (mShouldCloseAppOnBackPressed) {
            mShouldCloseAppOnBackPressed = false;
            super.onBackPressed();
            return;
        }

        BaseDalradorFragment fragment = getCurrentFragment();
        // Each listed tab decides for itself whether to scroll up or set the close flag.
        if (fragment instanceof TabLayoutFeedFragment) {
            ((TabLayoutFeedFragment) fragment).handleBackButtonPressed();
        } else if (fragment instanceof BrandProfileFragment) {
            ((BrandProfileFragment) fragment).handleBackButtonPressed();
        } else if (fragment instanceof ExploreFragment) {
            ((ExploreFragment) fragment).handleBackButtonPressed();
        } else if (fragment instanceof InboxFragment) {
            ((InboxFragment) fragment).handleBackButtonPressed();
        } else if (fragment instanceof ProfileFragment) {
            ((ProfileFragment) fragment).handleBackButtonPressed();
        } else {
            // The more tab, and any tab not listed, closes the screen on the first press.
            super.onBackPressed();
        }
    }

    /**
     * The avatar and cover photo options of the profile tab start the gallery from this screen;
     * the picked image is cropped, then handed to the profile tab to upload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks and crops are ignored without a message.
        if (resultCode == RESULT_OK) {
            RequestCodes requestCodeType = RequestCodes.fromInt(requestCode);
            // Request codes not in RequestCodes are left to the super call above.
            if (requestCodeType == null) return;

            ArrayList<MediaAlbumContent> selectedMedia;
            switch (requestCodeType) {
                case SELECT_PROFILE_PHOTO_AND_CROP:
                    // Only the first selected item is cropped.
                    selectedMedia = data != null ? data.<MediaAlbumContent>getParcelableArrayListExtra("data") : null;
                    if (selectedMedia != null && !selectedMedia.isEmpty()) {
                        // A profile photo is cropped square; a cover photo 2.5 wide to 1 high.
                        startActivityForResult(ImageCropperActivity.newIntent(this, selectedMedia.get(0).getContentUri(), 1.0f),
                                RequestCodes.CROP_PROFILE_PHOTO.getCode());
                    }
                    break;
                case SELECT_COVER_PHOTO_AND_CROP:
                    selectedMedia = data != null ? data.<MediaAlbumContent>getParcelableArrayListExtra("data") : null;
                    if (selectedMedia != null && !selectedMedia.isEmpty()) {
                        startActivityForResult(ImageCropperActivity.newIntent(this, selectedMedia.get(0).getContentUri(), 2.5f),
                                RequestCodes.CROP_COVER_PHOTO.getCode());
                    }
                    break;
                case CROP_PROFILE_PHOTO:
                    // The cropper answers RESULT_OK without "data" when it fails, which gives the
                    // error toast here.
                    if (data != null && data.getParcelableExtra("data") != null) {
                        // With no profile tab the cropped image is not uploaded.
                        if (mProfileFragment != null) {
                            mProfileFragment.uploadAvatar((Uri) data.getParcelableExtra("data"));
                        }
                    } else {
                        Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CROP_COVER_PHOTO:
                    if (data != null && data.getParcelableExtra("data") != null) {
                        if (mProfileFragment != null) {
                            mProfileFragment.uploadCoverPhoto((Uri) data.getParcelableExtra("data"));
                        }
                    } else {
                        Toast.makeText(this, R.string.error_cropping_image, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case EDIT_ACCOUNT_INFO:
                    if (mProfileFragment != null) {
                        mProfileFragment.onAccountInfoUpdated();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The tabs check the camera and microphone through this activity; a denied permission ends
     * the check with an error.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case DevicePermissionUtils.CAMERA_PERMISSION_REQUEST:
                // An interrupted request gives empty arrays and counts as a denial. Only the first
                // result is read.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleCameraPermissionSuccess();
                } else {
                    handlePermissionsCheckError();
                }
                break;

            case DevicePermissionUtils.MICROPHONE_PERMISSION_REQUEST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handleMicrophonePermissionSuccess();
                } else {
                    handlePermissionsCheckError();
                }
                break;

            default:
                break;
        }
    }

    // Permission and camera results are passed on to every tab that implements the callback.

    @Override
    public void handleMicrophonePermissionSuccess() {
        // Every implementing tab is told, whether or not it made the request, so each tab must
        // ignore results it did not ask for.
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.DevicePermissionUtils) {
                ((Callbacks.DevicePermissionUtils) fragment).handleMicrophonePermissionSuccess();
            }
        }
    }

    @Override
    public void handleCameraPermissionSuccess() {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof Callbacks.DevicePermissionUtils) {
                ((Callbacks.DevicePermissionUtils) fragment).handleCameraPermissionSuccess();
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
     * Serves the tabs built in initTabs. getItem is asked for a page only when the adapter has no
     * fragment for that position, so each tab is handed over once.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // getCount is the list size, so the blank fragment below is reached only for a
            // position past the list.
            if (position < mFragments.size()) {
                return mFragments.get(position);
            }

            return new Fragment();
        }
    }
}
