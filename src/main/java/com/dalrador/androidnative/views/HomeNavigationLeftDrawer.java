/*
 * Builds the app's left navigation drawer from the profile_nav_drawer layout. It fills the header
 * and rows according to the identity mode held in the static Dalrador state: anonymous, member,
 * page or community administrator. Tapping the header's name area opens a page switcher panel,
 * which fetches the account's pages from Endpoints.getPages, lists every page except the current
 * one, and posts to Endpoints.switchIdentity when a page or the community administrator identity
 * is chosen. Successful switches update Dalrador's state and call fireMembershipChangedListeners,
 * and other code calls handleAvatarUpdated or handleInfoUpdated to redraw the header. Navigation
 * rows start activities and then notify the static DrawerItemClickedListener.
 */
package com.dalrador.androidnative.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.AboutActivity;
import com.dalrador.androidnative.activities.AlbumsActivity;
import com.dalrador.androidnative.activities.BaseDalradorActivity;
import com.dalrador.androidnative.activities.CommunityPostsActivity;
import com.dalrador.androidnative.activities.CommunityProfileActivity;
import com.dalrador.androidnative.activities.DriveActivity;
import com.dalrador.androidnative.activities.LoginActivity;
import com.dalrador.androidnative.activities.MemberGroupsActivity;
import com.dalrador.androidnative.activities.MembershipAlbumsActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.activities.SettingsActivity;
import com.dalrador.androidnative.interfaces.DrawerItemClickedListener;
import com.dalrador.androidnative.interfaces.PageSwitcherPageSelectedListener;
import com.dalrador.androidnative.models.Community;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

/**
 * The layout is inflated into this LinearLayout itself, so every findViewById in initView searches
 * those inflated children. Apart from the view references and two flags, all state is read from
 * and written to Dalrador.
 */
public class HomeNavigationLeftDrawer extends LinearLayout {
    /**
     * Handed to every page row that renderData builds, so tapping a row routes to
     * switchToPageAccount. It is assigned once in initView.
     */
    @Nullable
    private PageSwitcherPageSelectedListener mPageSwitcherPageSelectedListener;
    /**
     * Static, so one listener is shared by every drawer instance, and the latest
     * setDrawerItemClickedListener call on any instance replaces it for all of them.
     * onItemSelected skips the call while it is null.
     */
    public static DrawerItemClickedListener mListener;
    private LinearLayout mMainHeaderContainer;
    private LinearLayout mAnonymousHeaderContainer;
    private LinearLayout mDisplayNameContainer;
    private TextView mAnonymousHeaderText;
    private AppCompatButton mAnonymousHeaderButton;
    private RoundedImageView mAvatar;
    private TextView mDisplayNameText;
    private TextView mTitleText;
    private ScrollView mLeftNavScrollview;
    private LinearLayout mPersonalNavSection;
    private LinearLayout mPersonalProfileRow;
    private LinearLayout mPersonalGroupsRow;
    private LinearLayout mPersonalAlbumsRow;
    private TextView mCommunityHeaderText;
    private LinearLayout mCommunityPostsRow;
    private LinearLayout mCommunityProfileLayout;
    private LinearLayout mCommunityDriveRow;
    private LinearLayout mCommunityAlbumsRow;
    private FrameLayout mFaqsRow;
    private FrameLayout mSettingsRow;
    private FrameLayout mLogoutRow;
    private FrameLayout mPageSwitcherView;
    private SwipeRefreshLayout mPageSwitcherSwipeRefreshLayout;
    private LinearLayout mPageSwitcherPageListContainer;
    private FrameLayout mPageSwitcherUserAccountLayout;
    private FrameLayout mPageSwitcherCommunityAdminLayout;
    private TextView mPageSwitcherUserAccountText;
    private TextView mPageSwitcherCommunityAdminText;
    private FrameLayout mPageSwitcherCancelLayout;
    private ImageView mExpandButton;
    private OverlayLoader mPageSwitcherOverlayLoader;
    /**
     * True while the page switcher panel is shown in place of the navigation scroll view. The name
     * container toggles it and the cancel row clears it.
     */
    private boolean mIsPageSwitcherExpanded = false;
    /**
     * Set on the first expansion so the page list is fetched automatically only once. Later loads
     * come from the swipe-to-refresh gesture or from a successful page switch.
     */
    private boolean mInitialPagesRetrieved = false;

    /**
     * All three constructors call initView after super, so the layout is inflated and bound the
     * same way whether the view is created from code or from XML.
     */
    public HomeNavigationLeftDrawer(Context context) {
        super(context);
        initView();
    }

    public HomeNavigationLeftDrawer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeNavigationLeftDrawer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // Passing this as the root attaches the layout's children directly to the drawer, so the
        // findViewById calls below must come after this line.
        inflate(getContext(), R.layout.profile_nav_drawer, this);
        mMainHeaderContainer = findViewById(R.id.left_nav_drawer_main_header);
        mAnonymousHeaderContainer = findViewById(R.id.left_nav_drawer_anonymous_header);
        mAnonymousHeaderText = findViewById(R.id.left_nav_drawer_anonymous_get_access_text);
        mAnonymousHeaderButton = findViewById(R.id.left_nav_drawer_anonymous_get_access_button);
        mAnonymousHeaderButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts LoginActivity with its boolean argument set to true. This button does not
                // notify the drawer listener.
                getContext().startActivity(LoginActivity.newIntent(getContext(), true));
            }
        });
        mAvatar = findViewById(R.id.left_nav_drawer_avatar_image_view);
        mDisplayNameText = findViewById(R.id.left_nav_drawer_username_text_view);
        mExpandButton = findViewById(R.id.left_nav_drawer_accounts_dropdown_arrow);
        mDisplayNameContainer = findViewById(R.id.left_nav_drawer_display_name_container);
        mTitleText = findViewById(R.id.left_nav_drawer_title_text);
        mLeftNavScrollview = findViewById(R.id.left_nav_drawer_scrollview);
        mPersonalNavSection = findViewById(R.id.left_nav_drawer_personal_nav_section);
        mPersonalProfileRow = findViewById(R.id.left_nav_drawer_my_profile_row);
        mPersonalAlbumsRow = findViewById(R.id.left_nav_drawer_my_albums_row);
        mPersonalGroupsRow = findViewById(R.id.left_nav_drawer_my_groups_row);
        mCommunityHeaderText = findViewById(R.id.left_nav_drawer_community_header_text);
        mCommunityPostsRow = findViewById(R.id.left_nav_drawer_community_community_posts_row);
        // The posts permission is read only here at construction. The refresh methods further down
        // never touch this row's visibility.
        if (PermissionUtils.canReadCommunityPosts()) {
            mCommunityPostsRow.setVisibility(VISIBLE);
        } else {
            mCommunityPostsRow.setVisibility(GONE);
        }
        mCommunityDriveRow = findViewById(R.id.left_nav_drawer_community_drive_row);
        mCommunityAlbumsRow = findViewById(R.id.left_nav_drawer_community_albums_row);
        mCommunityProfileLayout = findViewById(R.id.left_nav_drawer_community_profile_row);
        // The community header text is replaced only when a membership with a community exists;
        // otherwise the text from the layout stays.
        if (Dalrador.getMembership() != null && Dalrador.getMembership().community != null) {
            mCommunityHeaderText.setText(Dalrador.getMembership().community.name);
        }
        mFaqsRow = findViewById(R.id.left_nav_drawer_faqs_view);
        mSettingsRow = findViewById(R.id.left_nav_drawer_settings_view);
        mLogoutRow = findViewById(R.id.left_nav_drawer_logout_view);
        mPageSwitcherView = findViewById(R.id.left_nav_drawer_page_switcher_view);
        mPageSwitcherSwipeRefreshLayout = findViewById(R.id.left_nav_drawer_page_switcher_swipe_refresh_layout);
        mPageSwitcherOverlayLoader = findViewById(R.id.left_nav_drawer_page_switcher_overlay_loader);
        mPageSwitcherPageListContainer = findViewById(R.id.left_nav_drawer_page_switcher_page_container);
        mPageSwitcherUserAccountLayout = findViewById(R.id.left_nav_drawer_page_switcher_personal_account_view);
        mPageSwitcherCommunityAdminLayout = findViewById(R.id.left_nav_drawer_page_switcher_community_admin_view);
        mPageSwitcherUserAccountText = findViewById(R.id.left_nav_drawer_page_switcher_personal_account_text);
        mPageSwitcherCommunityAdminText = findViewById(R.id.left_nav_drawer_page_switcher_community_admin_text);
        mPageSwitcherCancelLayout = findViewById(R.id.left_nav_drawer_page_switcher_cancel_layout);

        mPageSwitcherSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryLight);

        // Pulling the switcher list reloads the pages through getData, the same path the first
        // expansion uses.
        mPageSwitcherSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        // Each PageSwitcherPageView created in renderData reports the tapped page here.
        mPageSwitcherPageSelectedListener = new PageSwitcherPageSelectedListener() {
            @Override
            public void onPageSwitcherPageSelected(DalradorMembership page) {
                switchToPageAccount(page);
            }
        };

        mPageSwitcherUserAccountLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToUserAccount();
            }
        });

        mPageSwitcherCommunityAdminLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCommunityAccount();
            }
        });

        initClickListeners();

        // The mode is chosen in a fixed order: anonymous first, then member, then page, with
        // community administrator as the fallback when neither member nor page mode is set. The
        // switcher labels are built only for signed-in users.
        if (Dalrador.isUserAnonymous()) {
            setDataForAnonymousUser();
        } else {
            setUserAccountText();
            setCommunityAdminText();

            if (Dalrador.isUsingAsMember()) {
                setDataForUserAccount();
            } else if (Dalrador.isUsingAsPage()) {
                setDataForPageAccount();
            } else {
                setDataForCommunityAccount();
            }
        }
    }

    /**
     * Loads the account's pages for the switcher. It saves the page and community flags, forces
     * member mode while the request is issued, and writes both flags back once Request.get
     * returns, so the caller's mode is what remains afterwards. The overlay loader covers the list
     * until renderData or onFailureCompletion hides it.
     */
    private void getData() {
        boolean usingAsPage = Dalrador.isUsingAsPage();
        boolean usingAsCommunity = Dalrador.isUsingAsCommunity();

        if (!Dalrador.isUsingAsMember()) {
            Dalrador.setUsingAsMember();
        }

        // The swipe spinner is stopped at once because the overlay loader takes over as the
        // progress indicator.
        mPageSwitcherSwipeRefreshLayout.setRefreshing(false);
        mPageSwitcherOverlayLoader.show();

        String url = Endpoints.getPages;
        Request.get(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(final int statusCode, final Headers headers, final String response) {
                // The response is parsed as a JSON array of memberships, one per page.
                DalradorMembership[] pages = Dalrador.mGson.fromJson(response, DalradorMembership[].class);
                renderData(pages);
            }

            @Override
            protected void onFailure(final int statusCode, final Headers headers, final String response) {
                // On failure the user gets a long toast, and the raw server response is attached
                // to the error report under the key server_error.
                Toast.makeText(getContext(), R.string.left_drawer_pages_error_toast, Toast.LENGTH_LONG).show();
                HashMap<String, String> contexts = new HashMap<>();
                contexts.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error loading pages for the account"),
                        contexts);
            }

            @Override
            protected void onFailureCompletion() {
                mPageSwitcherOverlayLoader.hide();
            }
        });

        Dalrador.setUsingAsPage(usingAsPage);
        Dalrador.setUsingAsCommunity(usingAsCommunity);
    }

    /**
     * Rebuilds the page list from scratch. Pages whose membership id equals the current page's are
     * left out so the active identity is not offered again, and when there is no current page
     * every page is listed. When a current page is set, a page is also skipped if its own
     * membership or the current page's membership is null. For example, with current page id 7 and
     * pages 3, 7 and 9, rows are added for 3 and 9 only.
     */
    private void renderData(DalradorMembership[] pages) {
        // Clearing first keeps repeated refreshes from stacking duplicate rows.
        mPageSwitcherPageListContainer.removeAllViews();
        if (pages != null) {
            DalradorMembership currentPage = Dalrador.getCurrentPage();
            for (DalradorMembership page : pages) {
                if (currentPage == null || (page.membership != null && currentPage.membership != null && page.membership.id != currentPage.membership.id)) {
                    PageSwitcherPageView pageSwitchView = new PageSwitcherPageView(getContext());
                    pageSwitchView.setData(page);
                    pageSwitchView.setOnPageSelectedListener(mPageSwitcherPageSelectedListener);
                    mPageSwitcherPageListContainer.addView(pageSwitchView);
                }
            }
        }

        // A null array, an empty array, or a list that held only the current page all end with the
        // single no-content view.
        if (mPageSwitcherPageListContainer.getChildCount() == 0) {
            mPageSwitcherPageListContainer.addView(new PageSwitcherNoContentView(getContext()));
        }

        mPageSwitcherOverlayLoader.hide();
    }

    /**
     * Wires every header and row tap. Each navigation row starts its activity and then calls
     * onItemSelected so the host can react, for example by closing the drawer.
     */
    private void initClickListeners() {
        // Tapping the name area toggles between the navigation list and the switcher and flips the
        // arrow icon to match. Only the first expansion calls getData.
        mDisplayNameContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mDisplayNameContainer onClick: ");
                if (mIsPageSwitcherExpanded) {
                    mIsPageSwitcherExpanded = false;
                    hidePageSwitcherView();
                    showLeftNavScrollView();
                    mExpandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_small_arrow_down_24dp));
                } else {

                    mIsPageSwitcherExpanded = true;
                    hideLeftNavScrollView();
                    showPageSwitcherView();
                    mExpandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_small_arrow_up_24dp));

                    if (!mInitialPagesRetrieved) {
                        mInitialPagesRetrieved = true;
                        getData();
                    }
                }
            }
        });

        // Cancel always collapses the panel, whatever the current state, and leaves the loaded
        // page list in place for the next expansion.
        mPageSwitcherCancelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mPageSwitcherCancelLayout onClick: ");
                mIsPageSwitcherExpanded = false;
                showLeftNavScrollView();
                hidePageSwitcherView();
                mExpandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_small_arrow_down_24dp));
            }
        });

        // The avatar opens the profile only outside community administrator mode. In that mode the
        // tap does nothing and the listener is not notified.
        mAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mAvatar onClick: ");
                if (!Dalrador.isUsingAsCommunity()) {
                    getContext().startActivity(ProfileActivity.newIntent(getContext()));
                    onItemSelected();
                }
            }
        });

        mPersonalProfileRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mPersonalProfileRow onClick: ");
                getContext().startActivity(ProfileActivity.newIntent(getContext()));
                onItemSelected();
            }
        });

        mPersonalGroupsRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mPersonalGroupsRow onClick: ");
                // Groups and albums below are opened for Dalrador's current membership id, which
                // depends on the active identity.
                getContext().startActivity(MemberGroupsActivity.newIntent(getContext(), Dalrador.getMembershipId()));
                onItemSelected();
            }
        });

        mPersonalAlbumsRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mPersonalAlbumsRow onClick: ");
                getContext().startActivity(MembershipAlbumsActivity.newIntent(getContext(), Dalrador.getMembershipId()));
                onItemSelected();
            }
        });

        mCommunityProfileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mCommunityProfileLayout onClick: ");
                getContext().startActivity(CommunityProfileActivity.newIntent(getContext()));
                onItemSelected();
            }
        });

        mCommunityPostsRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mCommunityPostsRow onClick: ");
                getContext().startActivity(CommunityPostsActivity.newIntent(getContext()));
                onItemSelected();
            }
        });

        mCommunityAlbumsRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mCommunityAlbumsRow onClick: ");
                getContext().startActivity(AlbumsActivity.newIntent(getContext(), null, true));
                onItemSelected();
            }
        });

        mCommunityDriveRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mCommunityDriveRow onClick: ");
                getContext().startActivity(DriveActivity.newIntent(getContext(), false, -1, null, true));
                onItemSelected();
            }
        });

        mFaqsRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mFaqsRow onClick: ");
                getContext().startActivity(AboutActivity.newIntent(getContext()));
                onItemSelected();
            }
        });

        mSettingsRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mSettingsRow onClick: ");
                getContext().startActivity(SettingsActivity.newIntent(getContext()));
                onItemSelected();
            }
        });

        // confirmLogout only shows the dialog and returns, so onItemSelected runs right away,
        // before the user answers.
        mLogoutRow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.v("mLogoutRow onClick: ");
                confirmLogout();
                onItemSelected();
            }
        });
    }

    /**
     * Logout runs only from the positive button, which casts the drawer's context to
     * BaseDalradorActivity, so the drawer must be hosted in such an activity. The negative button
     * just dismisses the dialog.
     */
    private void confirmLogout() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.logout_alert_title)
                .setMessage(R.string.logout_confirm_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((BaseDalradorActivity) getContext()).logout();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Shows the anonymous header with its sign-in prompt instead of the account header, hides the
     * personal navigation and the logout row, and keeps settings visible. The prompt text is
     * rewritten only when a community display name is available.
     */
    private void setDataForAnonymousUser() {
        String communityDisplayName = Dalrador.getCommunityDisplayName();
        if (communityDisplayName != null) {
            String desc = String.format(getResources().getString(R.string.left_drawer_anon_header_text), communityDisplayName);
            // The bold span runs from the first occurrence of the name in the formatted text for
            // the name's length. If the name starts at index 12 and has 5 characters, indices 12
            // to 16 are bold. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge from
            // being bolded.
            Spannable spannableString = new SpannableString(desc);
            // styling a section of text in the string
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    desc.indexOf(communityDisplayName),
                    desc.indexOf(communityDisplayName) + communityDisplayName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mAnonymousHeaderText.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
        mAnonymousHeaderContainer.setVisibility(VISIBLE);
        mMainHeaderContainer.setVisibility(GONE);
        mPersonalNavSection.setVisibility(GONE);
        mSettingsRow.setVisibility(VISIBLE);
        mLogoutRow.setVisibility(GONE);
    }

    /**
     * Fills the header from the user's own membership: the display name, the small avatar loaded
     * through Glide with the default avatar as placeholder, and the title, which is hidden when
     * empty. The avatar is loaded only when a non-empty small URL exists; otherwise the image view
     * keeps whatever it showed before.
     */
    private void setDataForUserAccount() {
        DalradorMembership userAccountMembership = Dalrador.getUserAccountMembership();
        if (userAccountMembership != null && userAccountMembership.membership != null) {
            mDisplayNameText.setText(userAccountMembership.membership.displayName);

            if (userAccountMembership.membership.avatar != null && userAccountMembership.membership.avatar.small != null && !userAccountMembership.membership.avatar.small.isEmpty()) {
                GlideApp.with(getContext()).load(userAccountMembership.membership.avatar.small).placeholder(R.drawable.default_avatar).into(mAvatar);
            }

            if (!userAccountMembership.membership.title.isEmpty()) {
                mTitleText.setText(userAccountMembership.membership.title);
                mTitleText.setVisibility(VISIBLE);
            } else {
                mTitleText.setVisibility(GONE);
            }
        }

        mAnonymousHeaderContainer.setVisibility(GONE);
        mMainHeaderContainer.setVisibility(VISIBLE);

        // The community administrator option is only ever made visible here; when the flag is
        // false its visibility is left as it was. The user account option is hidden because that
        // account is already active.
        if (userAccountMembership != null && userAccountMembership.membership != null && userAccountMembership.membership.canActAsCommunity) {
            mPageSwitcherCommunityAdminLayout.setVisibility(VISIBLE);
        }
        mPageSwitcherUserAccountLayout.setVisibility(GONE);

        mPersonalNavSection.setVisibility(VISIBLE);
        mSettingsRow.setVisibility(VISIBLE);
        mLogoutRow.setVisibility(VISIBLE);
    }

    /**
     * Fills the header the same way as setDataForUserAccount, but from the current page's
     * membership. The switcher then offers a way back to the user account. Whether the
     * administrator option appears depends on the user account's canActAsCommunity flag, not on
     * the page.
     */
    private void setDataForPageAccount() {
        DalradorMembership currentPage = Dalrador.getCurrentPage();
        if (currentPage != null && currentPage.membership != null) {
            mDisplayNameText.setText(currentPage.membership.displayName);

            if (currentPage.membership.avatar != null && currentPage.membership.avatar.small != null && !currentPage.membership.avatar.small.isEmpty()) {
                GlideApp.with(getContext()).load(currentPage.membership.avatar.small).placeholder(R.drawable.default_avatar).into(mAvatar);
            }

            if (!currentPage.membership.title.isEmpty()) {
                mTitleText.setText(currentPage.membership.title);
                mTitleText.setVisibility(VISIBLE);
            } else {
                mTitleText.setVisibility(GONE);
            }
        }

        mAnonymousHeaderContainer.setVisibility(GONE);
        mMainHeaderContainer.setVisibility(VISIBLE);

        // The page membership is not consulted here; only the user account's flag controls whether
        // the administrator option appears.
        DalradorMembership userAccountMembership = Dalrador.getUserAccountMembership();
        if (userAccountMembership != null && userAccountMembership.membership != null && userAccountMembership.membership.canActAsCommunity) {
            mPageSwitcherCommunityAdminLayout.setVisibility(VISIBLE);
        }
        mPageSwitcherUserAccountLayout.setVisibility(VISIBLE);

        mPersonalNavSection.setVisibility(VISIBLE);
        mSettingsRow.setVisibility(VISIBLE);
        mLogoutRow.setVisibility(VISIBLE);
    }

    /**
     * Shows the community's name and icon in the header, with a title made by inserting the
     * membership's display name into the administrator format string. Personal navigation and
     * settings are hidden and logout stays visible. The switcher offers only the user account.
     */
    private void setDataForCommunityAccount() {
        if (Dalrador.getMembership() != null) {
            Community community = Dalrador.getMembership().community;
            if (community != null) {
                mDisplayNameText.setText(community.name);
                if (community.icon != null && !community.icon.isEmpty()) {
                    GlideApp.with(getContext()).load(community.icon).placeholder(R.drawable.default_avatar).into(mAvatar);
                }
                mTitleText.setVisibility(VISIBLE);
                if (Dalrador.getMembership() != null) {
                    mTitleText.setText(String.format(getResources().getString(R.string.left_nav_drawer_as_administrator_title), Dalrador.getMembership().getMembershipDisplayName()));
                }
            }
        }

        mAnonymousHeaderContainer.setVisibility(GONE);
        mMainHeaderContainer.setVisibility(VISIBLE);

        mPageSwitcherCommunityAdminLayout.setVisibility(GONE);
        mPageSwitcherUserAccountLayout.setVisibility(VISIBLE);

        mPersonalNavSection.setVisibility(GONE);
        mSettingsRow.setVisibility(GONE);
        mLogoutRow.setVisibility(VISIBLE);
    }

    /**
     * Notifies the shared static listener, if one is set, after a navigation row has been used.
     */
    private void onItemSelected() {
        if (mListener != null) {
            mListener.onItemClicked();
        }
    }

    /**
     * Builds the switcher's user account label by inserting the user's display name into the
     * format string and bolding the name. The label is left unchanged when there is no user
     * account membership.
     */
    private void setUserAccountText() {
        if (Dalrador.getUserAccountMembership() != null) {
            String displayName = Dalrador.getUserAccountMembership().getMembershipDisplayName();
            String userText = String.format(getResources().getString(R.string.page_switcher_user_format), displayName);
            Spannable spannableString = new SpannableString(userText);
            // styling a section of text in the string
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    userText.indexOf(displayName),
                    userText.indexOf(displayName) + displayName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPageSwitcherUserAccountText.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Uses the same bolding as setUserAccountText, but with the community display name of the
     * current membership.
     */
    private void setCommunityAdminText() {
        if (Dalrador.getMembership() != null) {
            String displayName = Dalrador.getMembership().getCommunityDisplayName();
            String communityAdminText = String.format(getResources().getString(R.string.page_switcher_community_admin_format), displayName);
            Spannable spannableString = new SpannableString(communityAdminText);
            // styling a section of text in the string
            spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                    communityAdminText.indexOf(displayName),
                    communityAdminText.indexOf(displayName) + displayName.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mPageSwitcherCommunityAdminText.setText(spannableString, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Posts page_membership_id to Endpoints.switchIdentity, leaving it out when the page or its
     * membership is null. On success it reloads the page list, stores the page as current, sets
     * page mode and fires the membership listeners. onFailureCompletion puts the app back into
     * member mode.
     */
    private void switchToPageAccount(final DalradorMembership page) {
        // Member mode is in effect while the switch request is sent. The flags move to page mode
        // only in the success callback.
        if (!Dalrador.isUsingAsMember()) {
            Dalrador.setUsingAsMember();
        }

        HashMap<String, Object> params = new HashMap<>();
        if (page != null && page.membership != null) {
            params.put("page_membership_id", page.membership.id);
        }

        String url = Endpoints.switchIdentity;
        Request.post(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(final int statusCode, final Headers headers, final String response) {
                // getData runs before setCurrentPage, so its save-and-restore of the mode flags
                // happens while the app is still in member mode. setUsingAsPage then switches the
                // mode.
                getData();
                Dalrador.setCurrentPage(page);
                Dalrador.setUsingAsPage(true);
                Dalrador.fireMembershipChangedListeners();
            }

            @Override
            protected void onFailure(final int statusCode, final Headers headers, final String response) {
                Toast.makeText(getContext(), R.string.error_switching_page, Toast.LENGTH_SHORT).show();
                HashMap<String, String> contexts = new HashMap<>();
                contexts.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error switching pages"),
                        contexts);
            }

            @Override
            protected void onFailureCompletion() {
                Dalrador.setUsingAsMember();
            }
        });
    }

    /**
     * Acts purely locally and sends no request: it sets member mode, clears the current page and
     * fires the listeners so the registered views redraw.
     */
    private void switchToUserAccount() {
        Dalrador.setUsingAsMember();
        Dalrador.setCurrentPage(null);
        Dalrador.fireMembershipChangedListeners();
    }

    /**
     * Posts the community id with act_as_community set to "on". The response is parsed as a single
     * membership and stored as the current community membership before community mode is enabled
     * and the listeners fire. On failure it shows a toast, reports the server response and falls
     * back to member mode.
     */
    private void switchToCommunityAccount() {
        if (!Dalrador.isUsingAsMember()) {
            Dalrador.setUsingAsMember();
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("community_id", Dalrador.getCommunityId());
        params.put("act_as_community", "on");

        String url = Endpoints.switchIdentity;
        Request.post(getContext(), url, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(final int statusCode, final Headers headers, final String response) {
                DalradorMembership page = Dalrador.mGson.fromJson(response, DalradorMembership.class);
                Dalrador.setCurrentCommunityMembership(page);
                Dalrador.setUsingAsCommunity(true);
                Dalrador.fireMembershipChangedListeners();
            }

            @Override
            protected void onFailure(final int statusCode, final Headers headers, final String response) {
                Toast.makeText(getContext(), R.string.error_switching_community_admin, Toast.LENGTH_SHORT).show();
                HashMap<String, String> contexts = new HashMap<>();
                contexts.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error switching to a Community Admin actor"),
                        contexts);
            }

            @Override
            protected void onFailureCompletion() {
                Dalrador.setUsingAsMember();
            }
        });
    }

    /**
     * Fades the panel to full opacity over 200 ms and marks it VISIBLE only when the fade ends.
     * setListener replaces the listener on the view's one ViewPropertyAnimator, so a later show or
     * hide call on this view swaps out this end action.
     */
    private void showPageSwitcherView() {
        mPageSwitcherView.animate()
                .setDuration(200)
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPageSwitcherView.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Fades the panel out over 200 ms, then pins its alpha at 0 and sets it to GONE so it takes no
     * space in the layout.
     */
    private void hidePageSwitcherView() {
        mPageSwitcherView.animate()
                .setDuration(200)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mPageSwitcherView.setAlpha(0);
                        mPageSwitcherView.setVisibility(GONE);
                    }
                });
    }

    /**
     * Works like showPageSwitcherView but for the navigation scroll view. The callers drive the
     * two views together, so one fades in while the other fades out.
     */
    private void showLeftNavScrollView() {
        mLeftNavScrollview.animate()
                .setDuration(200)
                .alpha(1f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLeftNavScrollview.setVisibility(VISIBLE);
                    }
                });
    }

    /**
     * Works like hidePageSwitcherView but for the navigation scroll view.
     */
    private void hideLeftNavScrollView() {
        mLeftNavScrollview.animate()
                .setDuration(200)
                .alpha(0f)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mLeftNavScrollview.setAlpha(0);
                        mLeftNavScrollview.setVisibility(GONE);
                    }
                });
    }

    /**
     * Writes the static field, so the new listener applies to every drawer instance.
     */
    public void setDrawerItemClickedListener(DrawerItemClickedListener listener) {
        mListener = listener;
    }


    /**
     * Reruns the mode-specific header fill, which reloads the avatar, name and title. It checks
     * modes in the same member, page, community order as initView but has no anonymous branch.
     */
    public void handleAvatarUpdated() {
        if (Dalrador.isUsingAsMember()) {
            setDataForUserAccount();
        } else if (Dalrador.isUsingAsPage()) {
            setDataForPageAccount();
        } else {
            setDataForCommunityAccount();
        }
    }

    /**
     * Rebuilds the user account label first because the display name inside it may have changed,
     * then refills the header. The community administrator label is not rebuilt.
     */
    public void handleInfoUpdated() {
        setUserAccountText();
        if (Dalrador.isUsingAsMember()) {
            setDataForUserAccount();
        } else if (Dalrador.isUsingAsPage()) {
            setDataForPageAccount();
        } else {
            setDataForCommunityAccount();
        }
    }
}
