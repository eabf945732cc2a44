/*
 * Shows one member's profile screen: a header with avatar, cover photo, name, title, role,
 * follower counts and follow and message actions, above a four-tab pager of child fragments. The
 * membership id comes from the arguments, from setMembershipId, or from the signed-in member.
 * initialize renders any cached Membership at once and then fetches the profile; renderData
 * redraws the header from whichever Membership arrives. Child fragments are collected in
 * mFragments as the pager creates or restores them, and each gets its data and is initialized the
 * first time its page is selected. Follow, mute, block, report and image uploads are sent as
 * requests whose callbacks update the shown Membership, while a local broadcast and public handler
 * methods let the host push updates in.
 */
package com.dalrador.androidnative.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.HomeActivity;
import com.dalrador.androidnative.activities.ImageDetailActivity;
import com.dalrador.androidnative.activities.MembershipListActivity;
import com.dalrador.androidnative.activities.MessageThreadCreateActivity;
import com.dalrador.androidnative.activities.MessageThreadsActivity;
import com.dalrador.androidnative.activities.ProfileMoreActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaUpload;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.enums.FeatureTypes;
import com.dalrador.androidnative.enums.MembershipActivityTypes;
import com.dalrador.androidnative.enums.ReportContent;
import com.dalrador.androidnative.interfaces.ReportContentListener;
import com.dalrador.androidnative.layout.RatioRelativeLayout;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.responses.AvatarResponse;
import com.dalrador.androidnative.models.responses.CoverPhotoUpdateResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContentOptionsUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.FeatureToggleUtils;
import com.dalrador.androidnative.util.ImageUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.ExpandableLinkifiedTextView;
import com.dalrador.androidnative.views.NonSwipeableViewPager;
import com.dalrador.androidnative.views.OverlayLoader;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

public class ProfileFragment extends BaseDalradorFragment {

    /**
     * Argument keys read in onCreate, where a membership stored as JSON under KEY_MEMBERSHIP takes
     * precedence over a bare id stored under KEY_MEMBERSHIP_ID.
     */
    private static final String KEY_MEMBERSHIP = "membership";
    private static final String KEY_MEMBERSHIP_ID = "membership_id";

    /**
     * Page positions also index TAB_LAYOUT_ICONS and, once every page has been created in position
     * order, mFragments. The More position never stays selected, because selecting it launches an
     * activity and then jumps back to the previous tab.
     */
    private static final int INITIAL_TAB = 0;
    private static final int FEED_FRAGMENT_POSITION = 0;
    private static final int STREAMS_ALBUMS_FRAGMENT_POSITION = 1;
    private static final int INFO_FRAGMENT_POSITION = 2;
    private static final int MORE_FRAGMENT_POSITION = 3;

    /**
     * Used as the adapter's page count, the bound of the tab icon loop and the offscreen page
     * limit, so it must equal the length of TAB_LAYOUT_ICONS or the icon loop indexes past the
     * array.
     */
    private static final int NUM_TABS = 4;

    private RatioRelativeLayout mCoverPhotoContainer;
    private ImageView mCoverPhotoView;
    private RoundedImageView mAvatarImageView;
    private TabLayout mTabLayout;
    private ExpandableLinkifiedTextView mDescriptionText;
    private TextView mRoleText;
    private TextView mDisplayNameText;
    private TextView mTitleText;
    private LinearLayout mUserTitleRoleView;
    private TextView mFollowersCountText;
    private TextView mFollowingCountText;
    private TextView mFollowActionText;
    private TextView mMessageActionText;
    private LinearLayout mActionView;
    private LinearLayout mFollowActionView;
    private LinearLayout mMessageActionView;
    private ImageView mFollowActionIcon;
    private ImageView mMessageActionIcon;
    private OverlayLoader mOverlayLoader;
    private NonSwipeableViewPager mViewPager;
    private CoordinatorLayout mCoordinatorLayout;
    private View mFollowersFollowingDivider;

    private ProfileAdapter mAdapter;
    /**
     * Created and registered in onCreateView, unregistered in onDestroy; each broadcast it
     * receives calls handleInfoUpdated.
     */
    private BroadcastReceiver mMembershipInfoUpdatedReceiver;
    /**
     * Filled by ProfileAdapter.getItem and instantiateItem, and read by the page listener,
     * refreshProfile, the album handlers and handleBackButtonPressed; onDestroy replaces it with
     * an empty list.
     */
    private ArrayList<BaseDalradorFragment> mFragments;
    /**
     * Menu items looked up in onCreateOptionsMenu; each stays null when its menu was not inflated,
     * and onPrepareOptionsMenu only adjusts the non-null ones.
     */
    private MenuItem mMuteButton;
    private MenuItem mMessagesButton;
    private MenuItem mBlockButton;

    /**
     * Icons in page order (feed, albums, info, more); entry i is set on tab i after the tabs are
     * built from the adapter.
     */
    private final int[] TAB_LAYOUT_ICONS = {
            R.drawable.ic_tab_activity_24dp,
            R.drawable.ic_tab_albums_24dp,
            com.dalrador.androidnative.R.drawable.ic_tab_info_24dp,
            R.drawable.ic_menu_24dp};

    /**
     * -1 means no membership is known yet; onCreate then falls back to the signed-in member's id.
     * The feed and More pages, the profile request and the follow, mute and block endpoints all
     * use this id.
     */
    private int mMembershipId = -1;
    /**
     * Latest profile shown, replaced by each renderData call and changed in place by the follow,
     * mute and upload callbacks. It stays null until arguments, the signed-in membership or the
     * profile response supply one, and several actions do nothing while it is null.
     */
    private @Nullable Membership mMembership;
    /**
     * Raised before a follow or unfollow request and cleared when that request ends, so further
     * taps on the follow action are ignored in the meantime.
     */
    private boolean mFollowRequestInFlight = false;
    /**
     * Last selected tab other than More; the tab listener returns to it after launching the More
     * activity.
     */
    private int mPreviousTab = INITIAL_TAB;
    /**
     * Each flag blocks a second mute or block request while one is running; they are cleared in
     * the request callbacks.
     */
    private boolean mMuteRequestPending = false;
    private boolean mBlockRequestPending = false;

    /**
     * Kept in a field so initialize can call onPageSelected directly for the first page.
     */
    private ViewPager.OnPageChangeListener mOnPageChangedListener;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a profile fragment without arguments.
     */
    public static ProfileFragment newInstance() {
        // With no arguments, onCreate keeps an id set earlier through setMembershipId, and
        // otherwise uses the signed-in member's profile.
        return new ProfileFragment();
    }

    /**
     * Creates a profile fragment for a known membership.
     */
    public static ProfileFragment newInstance(Membership membership) {
        Bundle args = new Bundle();
        // The whole Membership travels as a Gson JSON string, so the header can render from it
        // before the profile request returns.
        args.putString(KEY_MEMBERSHIP, Dalrador.mGson.toJson(membership));

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a profile fragment for a known membership id.
     */
    public static ProfileFragment newInstance(int membershipId) {
        Bundle args = new Bundle();
        // Only the id is known here; the header stays empty until the response from getData
        // arrives.
        args.putInt(KEY_MEMBERSHIP_ID, membershipId);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Every view must be bound before initViews, which attaches the pager, tabs and click
        // listeners to them.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        mCoordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.profile_fragment_coordinator_layout);
        mCoverPhotoContainer = (RatioRelativeLayout) view.findViewById(R.id.profile_cover_photo_container);
        mCoverPhotoView = (ImageView) view.findViewById(R.id.profile_cover_photo);
        mAvatarImageView = (RoundedImageView) view.findViewById(R.id.profile_avatar);
        mDisplayNameText = (TextView) view.findViewById(R.id.profile_display_name_text);
        mTitleText = (TextView) view.findViewById(R.id.profile_title_text);
        mRoleText = (TextView) view.findViewById(R.id.profile_role_text);
        mUserTitleRoleView = (LinearLayout) view.findViewById(R.id.profile_title_role_view);
        mFollowersCountText = (TextView) view.findViewById(R.id.profile_follower_count_text);
        mFollowingCountText = (TextView) view.findViewById(R.id.profile_following_count_text);
        mFollowersFollowingDivider = view.findViewById(R.id.profile_followers_following_divider);
        mDescriptionText = (ExpandableLinkifiedTextView) view.findViewById(R.id.profile_description_text);
        // Long descriptions start collapsed to three lines in the expandable text view.
        mDescriptionText.setMaxLines(3);
        mActionView = (LinearLayout) view.findViewById(R.id.profile_action_container);
        mFollowActionView = (LinearLayout) view.findViewById(R.id.profile_follow_container);
        mMessageActionView = (LinearLayout) view.findViewById(R.id.profile_message_container);
        mFollowActionIcon = (ImageView) view.findViewById(R.id.profile_follow_icon);
        mMessageActionIcon = (ImageView) view.findViewById(R.id.profile_message_icon);
        mFollowActionText = (TextView) view.findViewById(R.id.profile_follow_text);
        mMessageActionText = (TextView) view.findViewById(R.id.profile_message_text);
        mOverlayLoader = (OverlayLoader) view.findViewById(R.id.profile_overlay_loader);
        mViewPager = (NonSwipeableViewPager) view.findViewById(R.id.profile_view_pager);
        mTabLayout = (TabLayout) view.findViewById(R.id.profile_tab_layout);

        initViews();

        // Registered on the app's LocalBroadcastManager for the membership-info-updated action.
        // Nothing is registered when there is no context, and onDestroy then skips unregistering
        // it.
        mMembershipInfoUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handleInfoUpdated();
            }
        };

        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(
                            mMembershipInfoUpdatedReceiver,
                            new IntentFilter("com.dalrador.membership.info.updated"));
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mFragments = new ArrayList<>();

        // Precedence: a JSON membership argument wins and supplies both the object and its id;
        // otherwise an id argument other than -1 is used.
        if (getArguments() != null) {
            if (getArguments().getString(KEY_MEMBERSHIP) != null) {
                mMembership = Dalrador.mGson.fromJson(getArguments().getString(KEY_MEMBERSHIP), Membership.class);
                mMembershipId = mMembership.id;
            } else if (getArguments().getInt(KEY_MEMBERSHIP_ID, -1) != -1) {
                mMembershipId = getArguments().getInt(KEY_MEMBERSHIP_ID, -1);
            }
        }

        // Just go with the current profile if we can
        if (mMembershipId == -1) {
            // If the signed-in membership or its inner membership is null, the id stays -1 and
            // later requests use it as it is.
            DalradorMembership membership = Dalrador.getMembership();
            if (membership != null && membership.membership != null) {
                mMembership = membership.membership;
                mMembershipId = mMembership.id;
            }
        }
    }

    @Override
    public void initialize() {
        // Rendering the cached membership first fills the header at once; getData then shows the
        // loader and replaces it with the server copy.
        mIsInitialized = true;

        if (getActivity() != null) {
            if (mMembership != null) {
                renderData(mMembership);
            }

            getData();

            // addOnPageChangeListener does not report the page that is already current, so the
            // feed page is initialized by calling the listener directly. Posting the call defers
            // it until the pager has run its pending work, and it relies on initViews having set
            // mOnPageChangedListener.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    mOnPageChangedListener.onPageSelected(FEED_FRAGMENT_POSITION);
                }
            });
        }
    }

    private void initViews() {
        if (getActivity() != null) {
            // The adapter uses the activity's fragment manager rather than this fragment's child
            // manager. Without an activity the adapter stays null and the pager is given none.
            mAdapter = new ProfileAdapter(getActivity().getSupportFragmentManager());
        }
        mViewPager.setAdapter(mAdapter);
        // A limit equal to NUM_TABS keeps all four pages created and retained, which the one-time
        // initialization of each page and the position-based lookups in mFragments depend on.
        mViewPager.setOffscreenPageLimit(NUM_TABS);
        mViewPager.setCurrentItem(FEED_FRAGMENT_POSITION);
        // setupWithViewPager rebuilds the tabs from the adapter, so icons can only be set after
        // this call.
        mTabLayout.setupWithViewPager(mViewPager);
        for (int i=0; i < NUM_TABS; i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setIcon(ResourcesCompat.getDrawable(getResources(), TAB_LAYOUT_ICONS[i], null));
            }
        }
        updateTabsForPage(FEED_FRAGMENT_POSITION);

        mOnPageChangedListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabsForPage(position);

                // Each child is initialized once, on the first selection of its page. Albums and
                // info also need mMembership, so if the profile has not loaded yet they stay
                // uninitialized until their page is selected again later; feed and More only need
                // the id.
                if (position == INFO_FRAGMENT_POSITION) {
                    for (BaseDalradorFragment fragment : mFragments) {
                        if (fragment instanceof ProfileInfoFragment && !fragment.isInitialized() && mMembership != null) {
                            ((ProfileInfoFragment) fragment).setData(mMembership);
                            fragment.initialize();
                        }
                    }
                } else if (position == STREAMS_ALBUMS_FRAGMENT_POSITION) {
                    for (BaseDalradorFragment fragment : mFragments) {
                        if (fragment instanceof ProfileAlbumsFragment && !fragment.isInitialized() && mMembership != null) {
                            ((ProfileAlbumsFragment) fragment).setData(mMembership);
                            fragment.initialize();
                        }
                    }
                } else if (position == FEED_FRAGMENT_POSITION) {
                    // The feed fragment was already given the id in getItem; passing it again here
                    // covers a fragment restored through instantiateItem.
                    for (BaseDalradorFragment fragment : mFragments) {
                        if (fragment instanceof MembershipPostsFragment && !fragment.isInitialized()) {
                            ((MembershipPostsFragment) fragment).setData(mMembershipId);
                            fragment.initialize();
                        }
                    }
                } else if (position == MORE_FRAGMENT_POSITION) {
                    for (BaseDalradorFragment fragment : mFragments) {
                        if (fragment instanceof ProfileMoreFragment && !fragment.isInitialized()) {
                            ((ProfileMoreFragment) fragment).setMembershipId(mMembershipId);
                            fragment.initialize();
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mViewPager.addOnPageChangeListener(mOnPageChangedListener);

        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting More opens ProfileMoreActivity and then, in a runnable posted so the
                // current selection can finish first, selects mPreviousTab again. That reselection
                // comes back through this listener with a position other than More and simply
                // records it again.
                if (tab.getPosition() == MORE_FRAGMENT_POSITION) {
                    startActivity(ProfileMoreActivity.newIntent(ProfileFragment.this.getContext(), mMembershipId));

                    // Return to the previously selected tab after starting the activity
                    mTabLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            selectPreviousTab();
                        }
                    });
                } else {
                    mPreviousTab = tab.getPosition();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        mTabLayout.addOnTabSelectedListener(onTabSelectedListener);

        // Both count labels open the membership list, with FOLLOWING or FOLLOWERS as the list
        // type.
        mFollowingCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMembershipListActivityForType(MembershipActivityTypes.FOLLOWING);
            }
        });

        mFollowersCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startMembershipListActivityForType(MembershipActivityTypes.FOLLOWERS);
            }
        });

        mFollowActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following needs the follow permission, no request already running and a loaded
                // membership. The in-flight flag is raised before the call, so a second tap made
                // before the callback returns is dropped.
                if (PermissionUtils.canFollowContacts() && !mFollowRequestInFlight && mMembership != null) {
                    mFollowRequestInFlight = true;
                    // The current isFollowing value picks the direction: a followed member is
                    // unfollowed, anyone else is followed.
                    if (mMembership.isFollowing) {
                        unfollowMembership();
                    } else {
                        followMembership();
                    }
                }
            }
        });

        mMessageActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The thread-creation screen receives mMembership as it stands, which is still
                // null before any profile has loaded.
                if (PermissionUtils.canMessage()) {
                    startActivity(MessageThreadCreateActivity.newIntent(getContext(), mMembership));
                }
            }
        });

        mAvatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens without an original avatar URL. On the signed-in member's own
                // profile the tap opens the profile_avatar options dialog carrying the membership
                // JSON; on anyone else's profile it opens the original avatar full screen.
                if (mMembership != null && mMembership.getOriginalAvatar() != null && !mMembership.getOriginalAvatar().isEmpty()) {
                    if (Dalrador.getMembershipId() == mMembershipId) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("content", Dalrador.mGson.toJson(mMembership));

                        if (getActivity() != null) {
                            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                            ContentOptionsDialogFragment.newInstance(ContextContentTypes.profile_avatar, params).show(ft, "dialog");
                        }
                    } else {
                        startActivity(ImageDetailActivity.newIntent(getContext(), mMembership.getOriginalAvatar()));
                    }
                }
            }
        });

        // Do not allow the ability to change the photo here
        mCoverPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover photo only opens full screen when there is a non-empty URL.
                if (mMembership != null && mMembership.getCoverPhoto() != null && !mMembership.getCoverPhoto().isEmpty()) {
                    startActivity(ImageDetailActivity.newIntent(getContext(), mMembership.getCoverPhoto()));
                }
            }
        });
    }

    private void startMembershipListActivityForType(MembershipActivityTypes type) {
        // Nothing happens before the profile loads. The signed-in member's own list needs
        // canReadMembers and anyone else's needs canReadContacts; both then open the same list for
        // mMembership.id with the given type and -1.
        if (mMembership != null) {
            if (mMembership.id == Dalrador.getMembershipId()) {
                if (PermissionUtils.canReadMembers()) {
                    Intent intent = MembershipListActivity.newIntent(this.getContext(), mMembership.id, type, -1);
                    startActivity(intent);
                }
            } else {
                if (PermissionUtils.canReadContacts()) {
                    Intent intent = MembershipListActivity.newIntent(this.getContext(), mMembership.id, type, -1);
                    startActivity(intent);
                }
            }
        }
    }

    private void selectPreviousTab() {
        // The guard skips selection when the stored value is -1, and getTabAt returns null for an
        // index without a tab.
        if (mPreviousTab != -1) {
            TabLayout.Tab tab = mTabLayout.getTabAt(mPreviousTab);
            if (tab != null) {
                tab.select();
            }
        }
    }

    private void updateTabsForPage(int page) {
        // for any special handling to the tabs
    }

    private void getData() {
        // The loader shown here is hidden in onSuccess or in onFailureCompletion; the request
        // carries view=profile as a parameter.
        mOverlayLoader.show();

        HashMap<String, Object> params = new HashMap<>();
        params.put("view", "profile");

        String url = Endpoints.getProfile(mMembershipId);
        Request.get(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseBody) {
                // The body is parsed as a full Membership and rendered, which also replaces
                // mMembership.
                Membership membership = Dalrador.mGson.fromJson(responseBody, Membership.class);
                renderData(membership);

                mOverlayLoader.hide();
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("There was an error retrieving the profile data.");
                DLog.e(responseBody);
                // A failed fetch logs the body, shows a toast and finishes the host activity, so
                // the screen does not stay open without profile data.
                Toast.makeText(getContext(), R.string.profile_get_data_error, Toast.LENGTH_SHORT).show();

                // Finish the activity without the profile data
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }

            @Override
            protected void onFailureCompletion() {
                // Hides the loader when a request fails, since onFailure closes the screen without
                // hiding it.
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData(@Nullable Membership membership) {
        // Does nothing while detached from an activity or when given null; otherwise it stores the
        // membership and redraws every part of the header from it.
        if (getActivity() != null && membership != null) {
            this.mMembership = membership;

            // The action bar title only changes when the host is an AppCompatActivity that has a
            // support action bar.
            if (getContext() instanceof AppCompatActivity && ((AppCompatActivity) getContext()).getSupportActionBar() != null) {
                ((AppCompatActivity) getContext()).getSupportActionBar().setTitle(this.mMembership.displayName);
            }

            // avatar
            if (membership.getLargestAvatar() != null && !membership.getLargestAvatar().isEmpty()) {
                // Without a non-empty avatar URL no load starts and the view keeps its current
                // image.
                Glide.with(getContext()).load(membership.getLargestAvatar()).into(mAvatarImageView);
            }

            mDisplayNameText.setText(membership.displayName);

            // Title and role are each shown only when non-null, and the row holding them is hidden
            // only when both are null.
            if (membership.getTitle() != null) {
                mTitleText.setText(membership.title);
                mTitleText.setVisibility(View.VISIBLE);
            } else {
                mTitleText.setVisibility(View.GONE);
            }

            if (membership.getCommunityRole() != null) {
                mRoleText.setText(membership.getCommunityRole());
                mRoleText.setVisibility(View.VISIBLE);
            } else {
                mRoleText.setVisibility(View.GONE);
            }

            if (membership.getTitle() == null && membership.getCommunityRole() == null) {
                mUserTitleRoleView.setVisibility(View.GONE);
            } else {
                mUserTitleRoleView.setVisibility(View.VISIBLE);
            }

            // Both counts are shown with their digits in bold; see setFollowerCountText.
            setFollowerCountText(membership.getFollowerCount());

            setFollowingCountText(membership.getFollowingCount());

            if (membership.getInfo() != null) {
                mDescriptionText.setExpandableText(membership.getInfo());
                mDescriptionText.setVisibility(View.VISIBLE);
            } else {
                mDescriptionText.setVisibility(View.GONE);
            }

            // If the membership id matches your membership id, then this is your information, not someone elses
            if (membership.id == Dalrador.getMembershipId()) {
                // On the signed-in member's own profile the follow and message actions are hidden.
                mActionView.setVisibility(View.GONE);
            } else {
                mActionView.setVisibility(View.VISIBLE);

                // The follow action has three looks: primary colour, bold text and the "following"
                // label when following; black, normal text and the "follow" label when not; and
                // the disabled colour with the label left unchanged when the follow permission is
                // missing.
                if (PermissionUtils.canFollowContacts()) {
                    if (membership.isFollowing) {
                        mFollowActionIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
                        mFollowActionText.setTextColor(getResources().getColor(R.color.colorPrimary));
                        mFollowActionText.setText(getResources().getString(R.string.action_following));
                        mFollowActionText.setTypeface(Typeface.DEFAULT_BOLD);
                    } else {
                        mFollowActionIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.primary_black, null), PorterDuff.Mode.SRC_IN);
                        mFollowActionText.setTextColor(getResources().getColor(R.color.primary_black));
                        mFollowActionText.setText(getResources().getString(R.string.action_follow));
                        mFollowActionText.setTypeface(Typeface.DEFAULT);
                    }
                } else {
                    mFollowActionIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);
                    mFollowActionText.setTextColor(getResources().getColor(R.color.disabled_black));
                    mFollowActionText.setTypeface(Typeface.DEFAULT);
                }

                // Only the colour of the message action changes here; its click is gated
                // separately by canMessage in initViews.
                if (PermissionUtils.canMessage()) {
                    mMessageActionText.setTextColor(getResources().getColor(R.color.primary_black));
                    mMessageActionIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.primary_black, null), PorterDuff.Mode.SRC_IN);
                } else {
                    mMessageActionText.setTextColor(getResources().getColor(R.color.disabled_black));
                    mMessageActionIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);
                }
            }

            // Type "P" memberships get the page border, a visible cover photo area, the
            // official-page role label, and no title, following count or divider. Because this
            // block runs last, it overrides the title and role set above. Other types get the
            // member border and have the cover photo area hidden.
            if (membership.type.equals("P")) {
                mAvatarImageView.setBorderColor(getResources().getColor(R.color.white));
                mAvatarImageView.setBorderWidth(getResources().getDimension(R.dimen.profile_avatar_page_border_width));

                mCoverPhotoContainer.setVisibility(View.VISIBLE);
                mCoverPhotoView.setVisibility(View.VISIBLE);

                if (membership.getCoverPhoto() != null && !membership.getCoverPhoto().isEmpty()) {
                    // While the cover photo loads, or if loading fails, the view shows the primary
                    // colour.
                    GlideApp.with(getContext())
                            .load(membership.getCoverPhoto())
                            .placeholder(R.color.colorPrimary)
                            .error(R.color.colorPrimary)
                            .into(mCoverPhotoView);
                } else {
                    mCoverPhotoView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                }

                // This replaces any community role set earlier for a type "P" membership.
                mRoleText.setText(getResources().getString(R.string.profile_official_page));
                mRoleText.setVisibility(View.VISIBLE);

                mTitleText.setVisibility(View.GONE);

                mFollowingCountText.setVisibility(View.GONE);
                mFollowersFollowingDivider.setVisibility(View.GONE);
            } else {
                mAvatarImageView.setBorderColor(getResources().getColor(R.color.divider_black));
                mAvatarImageView.setBorderWidth(getResources().getDimension(R.dimen.profile_avatar_member_border_width));

                mCoverPhotoContainer.setVisibility(View.GONE);
                mCoverPhotoView.setVisibility(View.GONE);
            }
        }
    }

    private void setFollowerCountText(int followerCount) {
        // The localized plural text is built for the count, and every occurrence of the count's
        // digits in it is bolded. For example, with 12 and the text "12 followers", the pattern
        // "12" matches characters 0 to 2 and only those two become bold; if the digits appear
        // again in the text, each occurrence is bolded.
        String followersText = getResources().getQuantityString(R.plurals.profile_followers_count, followerCount, followerCount);

        Matcher matcher = Pattern.compile(String.valueOf(followerCount)).matcher(followersText);
        Spannable followersSpannable = new SpannableString(followersText);
        while (matcher.find()) {
            followersSpannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(0), matcher.end(0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mFollowersCountText.setText(followersSpannable, TextView.BufferType.SPANNABLE);
    }

    private void setFollowingCountText(int followingCount) {
        // Same as setFollowerCountText, but with the following plural; a count of 0 bolds each "0"
        // found in the text.
        String followingText = getResources().getQuantityString(R.plurals.profile_following_count, followingCount, followingCount);

        Matcher matcher = Pattern.compile(String.valueOf(followingCount)).matcher(followingText);
        Spannable followingSpannable = new SpannableString(followingText);
        while (matcher.find()) {
            followingSpannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(0), matcher.end(0), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        mFollowingCountText.setText(followingSpannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Optimistic: the flag flips and the header redraws before the request goes out. onFailure
     * flips it back, shows a toast and reports the server body, and the in-flight flag is cleared
     * in onSuccess or onFailureCompletion.
     */
    private void followMembership() {
        // Optimistically follow the membership until there is evidence otherwise
        if (mMembership != null) {
            mMembership.isFollowing = true;
            renderData(mMembership);
        }

        // The request uses mMembershipId even when mMembership is null.
        String url = Endpoints.createMembershipFollower(mMembershipId);
        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                mFollowRequestInFlight = false;
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // Revert the following
                if (mMembership != null) {
                    mMembership.isFollowing = false;
                    renderData(mMembership);
                }

                // The failure is logged, shown to the user and reported with the server body
                // attached as extra data.
                DLog.e("There was an error following the profile: " + responseBody);
                Toast.makeText(getContext(), R.string.error_profile_follow, Toast.LENGTH_SHORT).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error following the profile"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mFollowRequestInFlight = false;
            }
        });
    }

    /**
     * Mirror of followMembership: isFollowing is set to false first and restored to true if the
     * request fails. The delete-follower endpoint is also called with POST.
     */
    private void unfollowMembership() {
        // Optimistically unfollow the membership until there is evidence otherwise
        if (mMembership != null) {
            mMembership.isFollowing = false;
            renderData(mMembership);
        }

        String url = Endpoints.deleteMembershipFollower(mMembershipId);
        Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                mFollowRequestInFlight = false;
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // Revert the unfollowing
                if (mMembership != null) {
                    mMembership.isFollowing = true;
                    renderData(mMembership);
                }

                DLog.e("There was an error unfollowing the profile: " + responseBody);
                Toast.makeText(getContext(), R.string.error_profile_unfollow, Toast.LENGTH_SHORT).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error unfollowing the profile"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mFollowRequestInFlight = false;
            }
        });
    }

    /**
     * Public so the host can pass the URI of a picked image. The decoded image's bytes and the URI
     * are wrapped in a MediaUpload under "avatar". If the URI cannot be opened, the
     * FileNotFoundException is caught, nothing is sent and the avatar view is unchanged.
     */
    public void uploadAvatar(Uri imageUri) {
        Map<String, Object> params = new HashMap<>();
        try {
            Bitmap bitmap = ImageUtils.decodeBitmap(getContext(), imageUri, 200);
            params.put("avatar", new MediaUpload(getContext(), ImageUtils.getByteArray(bitmap), imageUri));

            // The drawable shown before the upload is kept both as the placeholder while the new
            // avatar loads and as the image to restore if the request fails.
            final Drawable currentAvatar = mAvatarImageView.getDrawable();

            Request.post(getContext(), Endpoints.updateAvatar, params, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseBody) {
                    AvatarResponse avatarResponse = Dalrador.mGson.fromJson(responseBody, AvatarResponse.class);

                    // The app-wide membership is updated before the local copy, so other screens
                    // reading Dalrador.getMembership see the new avatar.
                    Dalrador.updateMembershipAvatar(avatarResponse.avatar);

                    // The local copy is updated only after the app-wide one, and only when a
                    // membership is loaded.
                    if (mMembership != null) {
                        mMembership.avatar = avatarResponse.avatar;
                    }

                    // The new avatar's large image loads at low priority, with the old drawable
                    // shown until it arrives; a response without an avatar leaves the view as it
                    // is.
                    if (avatarResponse.avatar != null) {
                        GlideApp.with(getContext())
                                .load(avatarResponse.avatar.large)
                                .priority(Priority.LOW)
                                .placeholder(currentAvatar)
                                .into(mAvatarImageView);
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseBody) {
                    DLog.e("There was an error uploading the avatar.");
                    DLog.e(responseBody);
                    Toast.makeText(getContext(), R.string.error_upload_avatar, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("server_error", responseBody);
                    RavenUtils.reportError(new Exception("There was an error uploading the avatar"), extra);
                }

                @Override
                protected void onFailureCompletion() {
                    // Puts the saved drawable back so the avatar view does not keep a
                    // half-finished load after a failure.
                    GlideApp.with(getContext())
                            .load(currentAvatar)
                            .into(mAvatarImageView);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like uploadAvatar, but sends the bytes under "cover_photo" together with
     * cover_photo_set_mobile set to "on", and keeps the current cover drawable to show as
     * placeholder or to restore after a failure.
     */
    public void uploadCoverPhoto(Uri imageUri) {
        HashMap<String, Object> params = new HashMap<>();
        try {
            Bitmap bitmap = ImageUtils.decodeBitmap(getContext(), imageUri, 200);
            params.put("cover_photo", new MediaUpload(getContext(), ImageUtils.getByteArray(bitmap), imageUri));
            params.put("cover_photo_set_mobile", "on");

            final Drawable currentCoverPhoto = mCoverPhotoView.getDrawable();

            Request.post(getContext(), Endpoints.updateCoverPhoto, params, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String responseBody) {
                    CoverPhotoUpdateResponse coverPhotoUpdateResponse = Dalrador.mGson.fromJson(responseBody, CoverPhotoUpdateResponse.class);

                    // The local copy and the view are updated only when the response carries data
                    // with a cover photo; otherwise the old image stays and no error is shown.
                    if (coverPhotoUpdateResponse.data != null && coverPhotoUpdateResponse.data.getCoverPhoto() != null) {

                        if (mMembership != null) {
                            mMembership.setCoverPhoto(coverPhotoUpdateResponse.data.getCoverPhoto());
                        }

                        GlideApp.with(getContext())
                                .load(coverPhotoUpdateResponse.data.getCoverPhoto())
                                .priority(Priority.HIGH)
                                .placeholder(currentCoverPhoto)
                                .into(mCoverPhotoView);
                    }
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String responseBody) {
                    DLog.e("There was an error uploading the cover photo.");
                    DLog.e(responseBody);
                    Toast.makeText(getContext(), R.string.error_upload_cover_photo, Toast.LENGTH_SHORT).show();

                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("server_error", responseBody);
                    RavenUtils.reportError(new Exception("There was an error uploading the cover photo"), extra);
                }

                @Override
                protected void onFailureCompletion() {
                    // Restores the cover drawable that was shown before the upload began.
                    GlideApp.with(getContext())
                            .load(currentCoverPhoto)
                            .into(mCoverPhotoView);
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes every posts fragment created so far and then fetches the profile again. The albums
     * and info pages are not refreshed here, and getData shows the loader a second time.
     */
    private void refreshProfile() {
        mOverlayLoader.show();

        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof MembershipPostsFragment) {
                ((MembershipPostsFragment) fragment).refresh();
            }
        }

        getData();
    }

    private void muteMembership() {
        // Ignored while a mute request is running or before the profile has loaded.
        if (mMuteRequestPending) {
            return;
        }

        if (mMembership == null) {
            return;
        }

        mMuteRequestPending = true;

        // The current isMuted picks the unmute or mute endpoint. The local flag flips only after
        // success, so the snackbar reads the new state while onFailure's message reads the
        // unchanged one: a muted member that fails to unmute shows the unmute error.
        String url = mMembership.isMuted ? Endpoints.unmuteProfile(mMembershipId) : Endpoints.muteProfile(mMembershipId);

        Request.post(this.getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                mMembership.isMuted = !mMembership.isMuted;
                mMuteRequestPending = false;

                String snackbarMessage =
                        mMembership.isMuted ?
                                getResources().getString(R.string.snackbar_mute_profile_success) :
                                getResources().getString(R.string.snackbar_unmute_profile_success);

                Snackbar.make(mCoordinatorLayout, snackbarMessage, Snackbar.LENGTH_SHORT).show();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                // mMuteRequestPending is not reset here; onFailureCompletion clears it.
                if (mMembership.isMuted) {
                    Toast.makeText(getContext(), R.string.error_profile_unmute_membership, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.error_profile_mute_membership, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected void onFailureCompletion() {
                mMuteRequestPending = false;
            }
        });
    }

    /**
     * Needs only the id, so unlike mute it runs even before the profile loads. The pending flag is
     * cleared only in onFailureCompletion, so after a success further block taps are ignored until
     * the activity closes.
     */
    private void blockMembership() {
        if (mBlockRequestPending) {
            return;
        }

        mBlockRequestPending = true;

        String url = Endpoints.blockMembership(mMembershipId);
        Request.post(this.getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                Toast.makeText(getContext(), getResources().getString(R.string.profile_block_success_message), Toast.LENGTH_SHORT).show();
                // After the success toast, the host activity is finished 500 ms later if the
                // fragment is still attached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ProfileFragment.this.getActivity() != null) {
                            ProfileFragment.this.getActivity().finish();
                        }
                    }
                }, 500);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                DLog.e("onFailure for blockMembership: " + responseBody);
                if (getContext() != null) {
                    Toast.makeText(getContext(), getResources().getString(R.string.profile_block_error), Toast.LENGTH_SHORT).show();
                }

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", responseBody);
                RavenUtils.reportError(new Exception("There was an error blocking the membership"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                mBlockRequestPending = false;
            }
        });
    }


    /*** Dialogs ***/

    private void showReportContentDialog() {
        // Confirming calls reportMember; cancelling just dismisses the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.report_member_alert_title)
                .setMessage(R.string.report_member_alert_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportMember();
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

    private void reportMember() {
        if (mMembership == null) {
            return;
        }

        // Reports this member's id as ReportContent.MEMBERSHIP, with null as the extra argument,
        // and shows a toast for either outcome.
        ContentOptionsUtils.reportContent(getContext(), ReportContent.MEMBERSHIP, mMembership.id, null, new ReportContentListener() {
            @Override
            public void onSuccess() {
                Toast.makeText(getContext(), R.string.member_reported_toast, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getContext(), R.string.content_options_report_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the profile_edit content options with the membership as JSON, and only while attached
     * to an activity.
     */
    private void showProfileEditOptionsDialog() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("content", Dalrador.mGson.toJson(mMembership));

        if (getActivity() != null) {
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ContentOptionsDialogFragment.newInstance(ContextContentTypes.profile_edit, params).show(ft, "dialog");
        }
    }

    private void showBlockMembershipDialog() {
        // Blocking always goes through this confirmation; only its positive button calls
        // blockMembership.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.blocked_users_block_confirmation_title)
                .setMessage(R.string.blocked_users_block_confirmation_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        blockMembership();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /*** BroadcastReceiver handlers ***/

    private void handleInfoUpdated() {
        // Compares against the stored id rather than mMembership, so it also works before the
        // profile has loaded.
        if (Dalrador.getMembership() != null && mMembershipId == Dalrador.getMembershipId()) {
            // The broadcast carries no payload; the signed-in member's membership is rendered
            // only when this fragment is showing that member's own profile.
            renderData(Dalrador.getMembership().membership);
        }
    }

    /**
     * Forwards to every albums fragment in mFragments; nothing happens if the albums page has not
     * been created.
     */
    public void handleAlbumDeleted(int albumId) {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof ProfileAlbumsFragment) {
                ((ProfileAlbumsFragment)fragment).handleAlbumDeleted(albumId);
            }
        }
    }

    /**
     * Same routing as handleAlbumDeleted, passing the updated album to each albums fragment.
     */
    public void handleAlbumUpdated(Album album) {
        for (BaseDalradorFragment fragment : mFragments) {
            if (fragment instanceof ProfileAlbumsFragment) {
                ((ProfileAlbumsFragment)fragment).handleAlbumUpdated(album);
            }
        }
    }

    /**
     * Called by the host after account changes; it fetches the profile again, and getData shows
     * the loader a second time.
     */
    public void onAccountInfoUpdated() {
        mOverlayLoader.show();
        getData();
    }

    public void handleBackButtonPressed() {
        // This relies on mFragments holding one entry per tab in page order; after onDestroy
        // clears the list, or before the pager has built every page, no tab is treated as current.
        int currentItem = mViewPager.getCurrentItem();
        Fragment currentFragment = currentItem < mFragments.size() ? mFragments.get(currentItem) : null;

        boolean atTopOfList = false;

        // Only the feed, albums and info pages report a scroll position; for the More page or no
        // page, atTopOfList stays false and no scroll happens below.
        if (currentFragment instanceof MembershipPostsFragment) {
            atTopOfList = ((MembershipPostsFragment)currentFragment).isScrolledToTop();
        } else if (currentFragment instanceof ProfileAlbumsFragment) {
            atTopOfList = ((ProfileAlbumsFragment)currentFragment).isScrolledToTop();
        } else if (currentFragment instanceof ProfileInfoFragment) {
            atTopOfList = ((ProfileInfoFragment)currentFragment).isScrolledToTop();
        }

        // At the top, a HomeActivity host is told to close the app and is sent the back press;
        // with any other host nothing happens.
        if (atTopOfList) {
            if (getActivity() != null && getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).setShouldCloseAppOnBackPressed(true);
                getActivity().onBackPressed();
            }
            return;
        }

        // Otherwise the press only scrolls the current list to the top, so a second press then
        // reaches the branch above.
        if (currentFragment instanceof MembershipPostsFragment) {
            ((MembershipPostsFragment)currentFragment).scrollToTop();
        } else if (currentFragment instanceof ProfileAlbumsFragment) {
            ((ProfileAlbumsFragment)currentFragment).scrollToTop();
        } else if (currentFragment instanceof ProfileInfoFragment) {
            ((ProfileInfoFragment)currentFragment).scrollToTop();
        }
    }

    @Override
    public void onDestroy() {
        // Emptying the list drops the references to the child fragments before the adapter is told
        // its data changed.
        mFragments = new ArrayList<>();
        mAdapter.notifyDataSetChanged();

        // Unregisters the receiver registered in onCreateView; a receiver that was never
        // registered is skipped.
        if (mMembershipInfoUpdatedReceiver != null && getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMembershipInfoUpdatedReceiver);
        }

        super.onDestroy();
    }

    @Override
    public int getTitle() {
        return R.string.home_tab_profile;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The refresh and block menus are always inflated. The signed-in member's own profile adds
        // the personal menu with its messages item; any other profile adds the profile menu with
        // mute.
        inflater.inflate(R.menu.refresh, menu);

        // If this is your profile
        if (mMembershipId == Dalrador.getMembershipId()) {
            inflater.inflate(R.menu.menu_personal_profile_activity, menu);
            mMessagesButton = menu.findItem(R.id.action_view_messages);
        } else {
            inflater.inflate(R.menu.menu_profile_activity, menu);
            mMuteButton = menu.findItem(R.id.action_mute);
        }

        // inflate block button
        inflater.inflate(R.menu.menu_profile_block, menu);
        mBlockButton = menu.findItem(R.id.action_block);

        // Visibility and titles of the stored items are set later, in onPrepareOptionsMenu.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Mute is shown only with the mute permission and a loaded membership that is followed;
        // its title reads unmute when the member is already muted.
        if (mMuteButton != null) {
            // Only show the mute button if you follow the contact and have permission to mute
            if (!PermissionUtils.canMuteContacts()) {
                mMuteButton.setVisible(false);
            } else if (mMembership != null && mMembership.isFollowing) {
                mMuteButton.setVisible(true);
                if (mMembership.isMuted) {
                    mMuteButton.setTitle(getResources().getString(R.string.action_unmute));
                } else {
                    mMuteButton.setTitle(getResources().getString(R.string.action_mute));
                }
            } else {
                mMuteButton.setVisible(false);
            }
        }

        if (mBlockButton != null) {
            // Block is shown only when the loaded membership has canBlock set; before the profile
            // loads it stays hidden.
            if (mMembership != null && mMembership.canBlock) {
                mBlockButton.setVisible(true);
            } else {
                mBlockButton.setVisible(false);
            }
        }

        if (mMessagesButton != null) {
            // Messages needs both the MESSAGES feature toggle and the message permission.
            if (FeatureToggleUtils.isFeatureEnabled(FeatureTypes.MESSAGES) && PermissionUtils.canMessage()) {
                mMessagesButton.setVisible(true);
            } else {
                mMessagesButton.setVisible(false);
            }
        }

        colorMenuIcons(menu);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null) {
            // Mute toggles at once without confirmation, while block and report go through
            // confirmation dialogs; edit opens the options dialog and refresh reloads the profile.
            switch (item.getItemId()) {
                case R.id.action_mute:
                    muteMembership();
                    break;

                case R.id.action_block:
                    showBlockMembershipDialog();
                    break;

                case R.id.action_edit:
                    showProfileEditOptionsDialog();
                    break;

                case R.id.action_report:
                    showReportContentDialog();
                    break;

                case R.id.action_refresh:
                    refreshProfile();
                    break;

                case R.id.action_view_messages:
                    startActivity(MessageThreadsActivity.newIntent(getContext()));
                    break;

                default:
                    break;
            }
        }

        // The superclass result is returned whether or not an item was handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only stores the id and fetches nothing. It affects what loads only when called before
     * onCreate without arguments, because onCreate overwrites it when arguments are present; after
     * initialize, a new profile is only fetched by the next getData call.
     */
    public void setMembershipId(int membershipId) {
        mMembershipId = membershipId;
    }

    /**
     * Builds the four pages on demand and records each one in mFragments for the outer fragment.
     */
    public class ProfileAdapter extends FragmentPagerAdapter {
        ProfileAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The feed page gets the id here; the others are added without data and receive it on
         * their first selection. The other cases return mFragments.get(position), which is the
         * fragment just added only while pages are created in position order, for example 0, 1, 2,
         * 3 giving indexes 0 to 3.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case FEED_FRAGMENT_POSITION:
                    MembershipPostsFragment membershipPostsFragment = MembershipPostsFragment.newInstance();
                    membershipPostsFragment.setData(mMembershipId);
                    mFragments.add(membershipPostsFragment);
                    return membershipPostsFragment;
                case STREAMS_ALBUMS_FRAGMENT_POSITION:
                    mFragments.add(ProfileAlbumsFragment.newInstance());
                    return mFragments.get(position);
                case INFO_FRAGMENT_POSITION:
                    mFragments.add(ProfileInfoFragment.newInstance());
                    return mFragments.get(position);
                case MORE_FRAGMENT_POSITION:
                    mFragments.add(ProfileMoreFragment.newInstance());
                    return mFragments.get(position);
            }

            // Reached only for positions outside 0 to 3, which getCount never produces.
            return new Fragment();
        }

        @Override
        public int getCount() {
            // Fixed at four pages; the page listener and the tab icon loop assume this count.
            return NUM_TABS;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page created through getItem is already in mFragments, so the contains check keeps
            // it from being added a second time.
            Object item = super.instantiateItem(container, position);
            // Restored pages skip getItem, so they are tracked here as well.
            if (item instanceof BaseDalradorFragment && !mFragments.contains(item)) {
                mFragments.add((BaseDalradorFragment) item);
            }
            return item;
        }
    }

}
