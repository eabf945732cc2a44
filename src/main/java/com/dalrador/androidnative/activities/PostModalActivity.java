/*
 * Lets the user create a post, or edit a post or scheduled post, in a modal screen that follows an
 * MVP split. The presenter validates and submits, and it reads the form through the ViewInterface
 * getters and flags here. It calls back to show loaders, toasts and result broadcasts. A row of
 * tabs switches between attachment panels: gallery media, drive file, location, schedule and
 * tagged roles. Tapping a tab can launch a picker activity whose result returns through
 * onActivityResult to fill the panel, set a flag and recolour the tab. The flags enforce that
 * gallery media excludes a drive file and a schedule, and the reverse. Media is uploaded by a
 * separate activity first, and its returned content ids are handed to the presenter's createPost.
 */
package com.dalrador.androidnative.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.classes.ScheduleData;
import com.dalrador.androidnative.enums.ContentAction;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.PostModalSelectedDataChangedListener;
import com.dalrador.androidnative.interfaces.contracts.PostModalContract;
import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Role;
import com.dalrador.androidnative.models.content.Location;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.ScheduledPost;
import com.dalrador.androidnative.presenters.PostModalPresenter;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.views.LocationSelectionView;
import com.dalrador.androidnative.views.MentioningEditText;
import com.dalrador.androidnative.views.RoleSelectionView;
import com.dalrador.androidnative.views.ScheduleSelectionView;
import com.dalrador.androidnative.views.postmodal.DriveSelectionView;
import com.dalrador.androidnative.views.postmodal.GallerySelectionView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

public class PostModalActivity extends BaseDalradorActivity implements PostModalContract.ViewInterface {

    /**
     * Intent extra for the ContentAction. onCreate throws when it is absent, so launches must set
     * it, as each newIntent helper does.
     */
    public static final String KEY_ACTION = "action";
    /**
     * This extra and the scheduled-post and group extras below carry objects as JSON strings
     * written with the shared Gson instance and parsed back in onCreate.
     */
    public static final String KEY_POST = "post";
    public static final String KEY_SCHEDULED_POST = "scheduled_post";
    public static final String KEY_GROUP = "group";
    /**
     * Content URI reserved in openCameraForResult and read back when the camera result arrives.
     * Being static, it outlives this activity instance within the process and is shared by all
     * instances.
     */
    private static Uri mTempCameraUri;
    /**
     * When true, onCreate selects the scheduling tab once setup is done.
     */
    public static final String KEY_IS_SCHEDULED = "is_scheduled";

    // Request codes
    private static final int REQUEST_PERMISSION_STORAGE = 0;
    /**
     * Permission request codes are matched only in onRequestPermissionsResult.
     */
    private static final int REQUEST_PERMISSION_CAMERA = 1;
    private static final int REQUEST_PERMISSION_LOCATION = 2;
    /**
     * Activity request codes are matched only in onActivityResult. REQUEST_PERMISSION_LOCATION and
     * this one share the value 2 but go to different callbacks.
     */
    private static final int REQUEST_CODE_SELECT_LOCATION = 2;
    /**
     * Checked in onActivityResult next to the codes taken from RequestCodes. The schedule screen
     * returns its edited network list under this code.
     */
    private static final int REQUEST_CODE_CREATE_SCHEDULE = 5;


    // Properties
    private ContentAction mAction;
    /**
     * Content ids returned by the upload activity. The whole list is replaced on the
     * UPLOAD_PROGRESS result and handed to the presenter through getAlbumContentIds.
     */
    private ArrayList<Integer> mAlbumContentIds;
    /**
     * Index 0 is the community schedule entry, seeded in onCreate when a membership exists.
     * getCommunityScheduleData and handleChangesForScheduling read only that index. The list is
     * replaced by the schedule screen's result.
     */
    private ArrayList<ScheduleData> mScheduledNetworks;

    // UI elements
    private MentioningEditText mMentionEditText;
    private TabLayout mAttachmentTabLayout;
    /**
     * A value of -1 means the tab was not added. showAttachmentBarLayout matches the selected
     * position against these indices to choose the panel.
     */
    private int mGalleryTabPosition = -1;
    private int mLocationTabPosition = -1;
    private int mSchedulingTabPosition = -1;
    private int mDriveTabPosition = -1;
    private int mRoleTabPosition = -1;
    /**
     * The panel most recently made visible by showAttachmentBarLayout.
     * openAssociatedWindowForSelectedTab dispatches on its runtime type, so it must be set before
     * that call.
     */
    private View mCurrentlyDisplayedAttachmentView;
    private LinearLayout mAttachmentBar;
    private EditText mTitleEditText;
    private TabLayout.Tab mGalleryTab;
    private TabLayout.Tab mLocationTab;
    private TabLayout.Tab mSchedulingTab;
    private TabLayout.Tab mDriveTab;
    private TabLayout.Tab mRoleTab;
    private FrameLayout mLoaderOverlay;
    private GallerySelectionView mSelectedGalleryView;
    private LocationSelectionView mSelectedLocationView;
    private ScheduleSelectionView mSelectedScheduleView;
    private AppCompatImageView mPinPostButton;
    private FrameLayout mUnpinPostButton;
    private FrameLayout mPinPostContainer;
    private DriveSelectionView mDriveSelectionView;
    private RoleSelectionView mRoleSelectionView;
    /**
     * Roles to tag, whose ids getSelectedRoleIds hands out. The role selector's result replaces
     * it, and it is emptied when the role panel reports all data removed.
     */
    private ArrayList<Role> mTaggedRoles;
    /**
     * Set through the pin confirmation dialog or from an edited post's pin field, and read by the
     * presenter through isPinned.
     */
    private boolean mIsPinned;
    /**
     * These flags mirror what is attached and drive the exclusion rules. Gallery media blocks
     * drive and scheduling, while a drive file or an active schedule blocks the gallery. The
     * presenter reads them through the is...Selected getters.
     */
    private boolean mGalleryItemSelected = false;
    private boolean mLocationItemSelected = false;
    private boolean mDriveItemSelected = false;
    private boolean mRoleItemSelected = false;
    private boolean mIsScheduled = false;
    /**
     * Public for tests. Its clicks are forwarded to the presenter's onTabLayoutMinimizeIconClick.
     */
    @VisibleForTesting
    public ImageView mTabLayoutMinimizeIcon;


    // Data
    @Nullable
    private Post mPost;
    /**
     * Set only when the activity is launched with KEY_SCHEDULED_POST.
     */
    @Nullable
    private ScheduledPost mScheduledPost;
    /**
     * Null outside a group. It selects the group create endpoint, feeds the album permission check
     * and is passed on to the drive, upload and scheduled-posts screens.
     */
    @Nullable
    private Group mGroup;
    @Nullable
    Role mRole;
    /**
     * Network id of the single community ScheduleData entry kept at index 0.
     */
    private static final int NETWORK_ID_COMMUNITY = 0;

    // MVP
    private PostModalContract.PresenterInterface mPresenter;

    /**
     * Static helper for creating new intent
     * @return the new intent
     */
    public static Intent newIntent(Context context, @Nullable Group group, boolean isScheduled) {
        // The create path. KEY_POST is never set, so onCreate leaves mPost null.
        Intent postModalIntent = new Intent(context, PostModalActivity.class);
        postModalIntent.putExtra(KEY_ACTION, ContentAction.CREATE);
        // When true, onCreate selects the scheduling tab. The tab listener then opens the schedule
        // screen if nothing is scheduled yet and no gallery media is attached.
        postModalIntent.putExtra(KEY_IS_SCHEDULED, isScheduled);

        if (group != null) {
            // The group is added only when present, so onCreate's hasExtra check leaves mGroup
            // null otherwise.
            postModalIntent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group, Group.class));
        }

        return postModalIntent;
    }

    /**
     * Static helper for ediitng a post
     * @return the edit intent
     */
    public static Intent newIntent(Context context, Post post, @Nullable Group group) {
        Intent postModalIntent = new Intent(context, PostModalActivity.class);

        // The edit path for a regular post. onCreate fills the body, title and pin state from it
        // and hides the attachment bar, because no scheduled post is present.
        postModalIntent.putExtra(KEY_ACTION, ContentAction.EDIT);
        postModalIntent.putExtra(KEY_POST, Dalrador.mGson.toJson(post, Post.class));

        if (group != null) {
            postModalIntent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group, Group.class));
        }

        return postModalIntent;
    }

    /**
     * Static helper for editing a scheduled post
     * @return the edit intent
     */
    public static Intent newIntent(Context context, ScheduledPost scheduledPost, @Nullable Group group) {
        Intent postModalIntent = new Intent(context, PostModalActivity.class);

        postModalIntent.putExtra(KEY_ACTION, ContentAction.EDIT);
        postModalIntent.putExtra(KEY_SCHEDULED_POST, Dalrador.mGson.toJson(scheduledPost, ScheduledPost.class));
        // Written even when group is null. Gson writes a null as the JSON literal null, which
        // parses back to a null mGroup.
        postModalIntent.putExtra(KEY_GROUP,  Dalrador.mGson.toJson(group));

        return postModalIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_modal);

        // Check for action
        if (!getIntent().hasExtra(KEY_ACTION)) {
            // Without an action neither the presenter nor the menu can choose between create and
            // edit, so a missing extra fails immediately.
            throw new RuntimeException("PostModal intent missing required action extra.");
        }

        // Store the action
        mAction = (ContentAction) getIntent().getSerializableExtra(KEY_ACTION);

        // Init presenter with action
        mPresenter = new PostModalPresenter(this, mAction);

        // Init album content id list
        mAlbumContentIds = new ArrayList<>();

        mScheduledNetworks = new ArrayList<>();
        mTaggedRoles = new ArrayList<>();
        // populate with the current dalrador
        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null) {
            mScheduledNetworks.add(new ScheduleData(NETWORK_ID_COMMUNITY, membership.getCommunityDisplayName(),
                    membership.getCommunityAvatar(), true));
        }


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_post_modal_activity);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The post must be parsed before initViews, which picks the body hint from mPost and
        // mAction.
        if (getIntent().hasExtra(KEY_POST)) {
            // Initialize the posts with the extra string
            mPost = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_POST), Post.class);
        }

        if (getIntent().hasExtra(KEY_SCHEDULED_POST)) {
            // Initialize the posts with the extra string
            mScheduledPost = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_SCHEDULED_POST), ScheduledPost.class);
            // A scheduled post's inner post overrides any KEY_POST value, and it leaves mPost null
            // if the scheduled post carries none.
            mPost = mScheduledPost.post;
        }

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        // Setup views.
        initViews();
        initViewListeners();

        updatePermissions();
        updateTabStates();

        if (mAction == ContentAction.EDIT) {
            // Gives the presenter the post being edited. On the scheduled path this is the
            // scheduled post's inner post.
            mPresenter.setPost(mPost);
            setTitle(R.string.title_activity_post_modal_edit);

            // Load the post and title content.
            if (mPost != null && mPost.getPlainText() != null) {
                mMentionEditText.setText(mPost.getPlainText());
                mTitleEditText.setText(mPost.title);
                // Restores the pinned state and shows the unpin control instead of the pin button,
                // matching what the pin dialog's OK button does.
                if (mPost.pin) {
                    mIsPinned = true;
                    mPinPostButton.setVisibility(View.GONE);
                    mUnpinPostButton.setVisibility(View.VISIBLE);
                }
            }

            // Only scheduled posts get their attachments restored. A regular edit falls to the
            // else branch and hides the attachment bar.
            if (mScheduledPost != null) {
                // have a dalrador scheduled in the future, for now, just community
                if (membership != null && mScheduledPost.dalrador != null && mScheduledPost.dalrador.datetimeTimezoneAware != null) {
                    // Marks the modal as scheduled, so the gallery tab now shows the scheduled
                    // warning instead of the media dialog.
                    mIsScheduled = true;
                    ScheduleData data = new ScheduleData(NETWORK_ID_COMMUNITY, membership.getCommunityDisplayName(),
                            membership.getCommunityAvatar(), false);
                    // The server stores a formatted wall-clock time plus a timezone name. The time
                    // is read in the device's zone, the zone the schedule pickers and the request
                    // keep that wall-clock time in; the timezone is kept beside it.
                    data.time = new Date(TimestampUtils.getScheduledEpochTime(mScheduledPost.dalrador.datetimeTimezoneAware.formatted, TimeZone.getDefault().getID()));
                    // The server's timezone name is turned into a TimeZone. TimeZone.getTimeZone
                    // returns GMT for an unknown id.
                    data.timezone = TimeZone.getTimeZone(mScheduledPost.dalrador.timezone);

                    // Replaces the community entry seeded earlier. Index 0 exists because the same
                    // membership check guarded the seeding.
                    mScheduledNetworks.set(0, data);
                    mSelectedScheduleView.setSelectedSchedule(data);
                    mSelectedScheduleView.setSelectionEnabled(true);
                    setPrimaryColorOnTab(mSchedulingTab);

                    // Disable the gallery
                    mSelectedGalleryView.setSelectionEnabled(false);
                    // Only the tab colour is dimmed. Tab taps are still blocked in
                    // openAssociatedWindowForSelectedTab because mIsScheduled is set.
                    disableTab(mGalleryTab);
                }

                if (mScheduledPost.post != null) {
                    mPost = mScheduledPost.post;
                    // Populate the form based on the scheduledPost.
                    if (mPost.location != null && mPost.location.google != null && mPost.location.google.place != null) {
                        mSelectedLocationView.setSelectedLocation(mPost.location.google.place.data);
                        mLocationItemSelected = true;
                        setPrimaryColorOnTab(mLocationTab);

                    }

                    // If we get a scheduled post, make sure to set the tagged roles if any exist
                    if (mPost.communityRoles != null
                            && mPost.communityRoles.ids != null) {
                        // Each tagged id becomes a bare Role carrying only its id.
                        ArrayList<Role> roles = new ArrayList<>();
                        int numRoles = mPost.communityRoles.ids.size();
                        for (int i = 0; i < numRoles; i++) {
                            Role role = new Role();
                            role.id = mPost.communityRoles.ids.get(i);
                            roles.add(role);
                        }
                        // If we have data in col roles, we can replace the depleted roles/ids entry with the full data set
                        if (mPost.communityRoles.data != null) {
                            int numFinalRoles = roles.size();
                            for (int i = 0; i < numFinalRoles; i++) {
                                // Only the one role held in data, matched by id, gets its full
                                // details. For example, ids [3, 7] with data.id 7 give [Role with
                                // id 3, full role 7].
                                if (roles.get(i).id == mPost.communityRoles.data.id) {
                                    roles.set(i, mPost.communityRoles.data);
                                }
                            }
                        }

                        // An empty id list leaves the role tab and mTaggedRoles unchanged.
                        if (roles.size() > 0) {
                            mTaggedRoles = roles;
                            mRoleSelectionView.setSelectedRoles(roles);
                            mRoleItemSelected = true;
                            setPrimaryColorOnTab(mRoleTab);
                        }

                    }

                    // Show the associated file
                    if(mPost.hasMedia() && mPost.getMedia().getMediaType().equals("file")) {
                        mDriveSelectionView.setSelectedDriveFile(((DriveFile)mPost.getMedia()));
                        mDriveItemSelected = true;
                        setPrimaryColorOnTab(mDriveTab);
                    }
                }
            } else {
                // For a regular post the whole attachment bar is hidden, so attachments can be
                // changed only on scheduled posts.
                hideCreateUi();
            }

            // The body text is set again after all the form state is restored. mPost may have been
            // replaced by the scheduled post's post above.
            if (mPost != null && mPost.getPlainText() != null) {
                mMentionEditText.setText(mPost.getPlainText());
            }


        }

        // Check if the modal was initialized with a scheduling flag
        if (getIntent() != null && getIntent().hasExtra(KEY_IS_SCHEDULED) && getIntent().getBooleanExtra(KEY_IS_SCHEDULED, false)) {
            // If post needs to be scheduled, invoke the schedule tab click listener
            if (mSchedulingTab != null) {
                mSchedulingTab.select();
            }
        }
    }

    /**
     * Initialize all of the view references of this activity
     */
    private void initViews() {

        // Text views
        mMentionEditText = (MentioningEditText) findViewById(R.id.post_modal_mentioning_edit_text);
        // Community mode and member mode show different body hints.
        if (Dalrador.isUsingAsCommunity()) {
            mMentionEditText.getEditText().setHint(R.string.hint_post_modal_community_post);
        } else {
            mMentionEditText.getEditText().setHint(R.string.hint_post_modal);
        }

        // An edited post that already has media gets a share-style hint instead.
        if (mAction == ContentAction.EDIT && mPost != null && mPost.media != null) {
            mMentionEditText.getEditText().setHint(R.string.hint_share_content);
        }

        // Gives the mention field the group, presumably so mentions are scoped to it. Without a
        // group it keeps its default.
        if (getGroup() != null) {
            mMentionEditText.setGroup(getGroup());
        }

        mTitleEditText = (EditText) findViewById(R.id.post_modal_title_mentioning_edit_text);
        mAttachmentBar = (LinearLayout) findViewById(R.id.post_modal_attachment_bar);
        mTabLayoutMinimizeIcon = (ImageView) findViewById(R.id.post_modal_tab_layout_minimize_icon);
        mAttachmentTabLayout = (TabLayout) findViewById(R.id.post_modal_tab_layout);
        mSelectedGalleryView = (GallerySelectionView) findViewById(R.id.post_modal_selected_gallery_view);
        mSelectedLocationView = (LocationSelectionView) findViewById(R.id.post_modal_selected_location_view);
        mSelectedScheduleView = (ScheduleSelectionView) findViewById(R.id.post_modal_selected_schedule_view);
        mDriveSelectionView = (DriveSelectionView) findViewById(R.id.post_modal_selected_drive_view);
        mRoleSelectionView = (RoleSelectionView) findViewById(R.id.post_modal_selected_role_view);
        mLoaderOverlay = (FrameLayout) findViewById(R.id.post_modal_loader_overlay);
        mPinPostButton = (AppCompatImageView) findViewById(R.id.post_modal_pin_button);
        mUnpinPostButton = (FrameLayout) findViewById(R.id.post_modal_unpin_button);
        mPinPostContainer = (FrameLayout) findViewById(R.id.post_modal_pin_button_container);

        // The pin control and title field exist only for community posting. getPostTitle still
        // reads the title field while it is hidden.
        if (Dalrador.isUsingAsCommunity()) {
            mPinPostContainer.setVisibility(View.VISIBLE);
            mTitleEditText.setVisibility(View.VISIBLE);
        } else {
            mPinPostContainer.setVisibility(View.GONE);
            mTitleEditText.setVisibility(View.GONE);
        }

        LinearLayout scrollViewChild = (LinearLayout)findViewById(R.id.post_modal_scrollview_child);
        // Taps on empty space in the scroll content focus the body field and ask the input method
        // to show the keyboard.
        scrollViewChild.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMentionEditText.getEditText().requestFocus();
                InputMethodManager imm = (InputMethodManager) PostModalActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(mMentionEditText.getEditText(), 0);
                }
            }
        });
    }

    /**
     * Init some view listeners (outside of tab layout click listener)
     */
    private void initViewListeners() {
        // Pinning needs confirmation, while unpinning below applies at once.
        mPinPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPinPostDialog();
            }
        });

        mUnpinPostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIsPinned = false;
                mPinPostButton.setVisibility(View.VISIBLE);
                mUnpinPostButton.setVisibility(View.GONE);
            }
        });

        mTabLayoutMinimizeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onTabLayoutMinimizeIconClick();
            }
        });

        // Only the all-removed callback matters. Clearing mTaggedRoles makes getSelectedRoleIds
        // return an empty list, and the tab goes back to its neutral colour.
        mRoleSelectionView.setDataChangedListener(new PostModalSelectedDataChangedListener() {
            @Override
            public void dataAdded() {
                // Do nothing
            }

            @Override
            public void dataRemoved() {
                // Do nothing
            }

            @Override
            public void allDataRemoved() {
                mRoleItemSelected = false;
                mTaggedRoles.clear();

                enableTab(mRoleTab);
                mRoleSelectionView.setSelectionEnabled(true);
            }
        });

        // When the last gallery item is removed, the gallery, drive and scheduling tabs return to
        // neutral. The drive panel accepts selections again, and the gallery flag clears.
        mSelectedGalleryView.setDataChangedListener(new PostModalSelectedDataChangedListener() {
            @Override
            public void dataAdded() {
                // Do nothing.
            }

            @Override
            public void dataRemoved() {
                // Do nothing
            }

            @Override
            public void allDataRemoved() {
                enableTab(mGalleryTab);
                enableTab(mDriveTab);
                enableTab(mSchedulingTab);
                mDriveSelectionView.setSelectionEnabled(true);
                mGalleryItemSelected = false;
            }
        });

        // Clearing the location only resets its tab colour and flag. Location has no exclusion
        // rules with other attachments.
        mSelectedLocationView.setDataChangedListener(new PostModalSelectedDataChangedListener() {
            @Override
            public void dataAdded() {
                // Do nothing.
            }

            @Override
            public void dataRemoved() {
                // Do nothing
            }

            @Override
            public void allDataRemoved() {
                enableTab(mLocationTab);
                mLocationItemSelected = false;
            }
        });

        // Removing the drive file unblocks the gallery tab and panel again.
        mDriveSelectionView.setDataChangedListener(new PostModalSelectedDataChangedListener() {
            @Override
            public void dataAdded() {
                // Do nothing.
            }

            @Override
            public void dataRemoved() {
                // Do nothing
            }

            @Override
            public void allDataRemoved() {
                enableTab(mDriveTab);
                enableTab(mGalleryTab);
                mSelectedGalleryView.setSelectionEnabled(true);
                mDriveItemSelected = false;
            }
        });
    }

    /**
     * The OK button sets mIsPinned and swaps the pin button for the unpin button. Cancel only
     * dismisses the dialog.
     */
    private void showPinPostDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.post_modal_pin_post_confirmation_title)
                .setMessage(R.string.post_modal_pin_post_confirmation_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        mIsPinned = true;
                        mPinPostButton.setVisibility(View.GONE);
                        mUnpinPostButton.setVisibility(View.VISIBLE);
                    }})
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // just dismiss the dialog
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Re-set the TabLayout's selected tab indicator's color to transparent.
     */
    @Override
    public void setSelectedTabIndicatorToTransparent() {
        // A transparent indicator means no tab looks active until the user taps one, which
        // switches the indicator to the primary colour.
        mAttachmentTabLayout.setSelectedTabIndicatorColor(ResourcesCompat.getColor(getResources(), android.R.color.transparent, null));
    }

    /**
     * Handle the on click event of the attachment bar.
     */
    private void updateTabStates() {
        // Set the original color states (all inactive)
        int tabCount = mAttachmentTabLayout.getTabCount();
        for (int i = 0; i < tabCount; i++) {
            enableTab(mAttachmentTabLayout.getTabAt(i));
        }

        // Handle the tab selection.
        mAttachmentTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showAttachmentBarLayout(tab.getPosition());
                mAttachmentTabLayout.setSelectedTabIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                openAssociatedWindowForSelectedTab();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                showAttachmentBarLayout(tab.getPosition());
                mAttachmentTabLayout.setSelectedTabIndicatorColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
                openAssociatedWindowForSelectedTab();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Do nothing
            }
        });
    }

    /**
     * Each panel opens its picker only while it is empty, so re-tapping a tab that already has a
     * selection just shows that selection. Role selection is the exception and always reopens with
     * the current roles.
     */
    private void openAssociatedWindowForSelectedTab() {
        if (mCurrentlyDisplayedAttachmentView instanceof GallerySelectionView) {
            if (((GallerySelectionView) mCurrentlyDisplayedAttachmentView).getSelectedMedia().size() == 0) {
                // With a schedule active, or a drive file chosen, a warning dialog replaces the
                // media-type dialog.
                if (mIsScheduled) {
                    showMediaNotAllowedAlert();
                } else if (mDriveItemSelected) {
                    showMediaNotAllowedWithDriveAlert();
                } else {
                    openMediaTypeDialog();
                }
            }
        } else if (mCurrentlyDisplayedAttachmentView instanceof LocationSelectionView) {
            if (((LocationSelectionView) mCurrentlyDisplayedAttachmentView).getSelectedLocation() == null) {
                // An empty location panel starts the permission flow, which opens the location
                // picker once access is granted.
                checkPermissionsForLocation();
            }
        } else if (mCurrentlyDisplayedAttachmentView instanceof ScheduleSelectionView) {
            // Nothing happens if a schedule already exists. With gallery media attached,
            // showMediaNotAllowedWithScheduledAlert shows its dialog because mGalleryItemSelected
            // is true here.
            if (!mIsScheduled) {
                if (mGalleryItemSelected) {
                    showMediaNotAllowedWithScheduledAlert();
                } else {
                    openSchedulingWindow();
                }
            }
        }  else if (mCurrentlyDisplayedAttachmentView instanceof DriveSelectionView) {
            if (((DriveSelectionView) mCurrentlyDisplayedAttachmentView).getSelectedDriveFile() == null) {
                // A drive file cannot be combined with gallery media, so the warning offers to
                // clear the media first.
                if (mGalleryItemSelected) {
                    showDriveNotAllowedWithMediaAlert();
                } else {
                    openDriveActivityForSelection();
                }
            }
        } else if (mCurrentlyDisplayedAttachmentView instanceof RoleSelectionView) {
            openRoleSelectionActivity();
        }
    }

    /**
     * Determine if the user has proper permissions to create new media
     */
    private void updatePermissions() {
        // Rebuilds the tabs. Whether the gallery tab appears depends on album-creation permission
        // for the current mode and group.
        configureAttachmentTabLayout();
    }

    /**
     * Create the Attachment Tab Layout (used for showing/hiding views), along with setting the position so
     * we know what view to display on the activity based on selected tab.
     */
    private void configureAttachmentTabLayout() {
        // Clearing first lets this run again without duplicate tabs. Each position is read from
        // getTabCount right after its tab is added.
        mAttachmentTabLayout.removeAllTabs();
        // The gallery tab is the only conditional one. When it is absent, mGalleryTab stays null
        // and the null-tolerant tab helpers skip it.
        if (PermissionUtils.canCreateAlbumContent(null, Dalrador.isUsingAsCommunity(), getGroup())) {
            mGalleryTab = mAttachmentTabLayout.newTab().setIcon(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_albums_24dp, null));
            mAttachmentTabLayout.addTab(mGalleryTab);
            mGalleryTabPosition = mAttachmentTabLayout.getTabCount() - 1;
        }

        // The drive, location, scheduling and role tabs are always added in that order after the
        // optional gallery tab. With the gallery tab the positions run from 0 to 4. Without it,
        // drive becomes 0 and role 3, and the gallery position stays -1.
        mDriveTab = mAttachmentTabLayout.newTab().setIcon(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_attachment_24dp, null));
            mAttachmentTabLayout.addTab(mDriveTab);
            mDriveTabPosition = mAttachmentTabLayout.getTabCount() - 1;

            mLocationTab = mAttachmentTabLayout.newTab().setIcon(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_location_24dp, null));
            mAttachmentTabLayout.addTab(mLocationTab);
            mLocationTabPosition = mAttachmentTabLayout.getTabCount() - 1;

            mSchedulingTab = mAttachmentTabLayout.newTab().setIcon(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_scheduled_posts_24dp, null));
            mAttachmentTabLayout.addTab(mSchedulingTab);
            mSchedulingTabPosition = mAttachmentTabLayout.getTabCount() - 1;

        mRoleTab = mAttachmentTabLayout.newTab().setIcon(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.ic_tagged_roles_bold_24dp, null));
            mAttachmentTabLayout.addTab(mRoleTab);
            mRoleTabPosition = mAttachmentTabLayout.getTabCount() - 1;


        // Adding tabs selects the first one, so the indicator is hidden again to keep every tab
        // looking inactive.
        setSelectedTabIndicatorToTransparent();
    }

    /**
     * Used while a schedule is active. The gallery panel refuses new selections and its tab is
     * dimmed.
     */
    private void disableMediaSelectViews() {
        mSelectedGalleryView.setSelectionEnabled(false);
        disableTab(mGalleryTab);
    }
        
    private void enableMediaSelectViews() {
        mSelectedGalleryView.setSelectionEnabled(true);
        enableTab(mGalleryTab);
    }

    /**
     * update the color of the provided tab to the primary Highlight color
     * @param tab
     */
    private void setPrimaryColorOnTab(@Nullable TabLayout.Tab tab) {
        // mutate gives this icon its own drawable state, so the filter does not spread to other
        // places using the same resource. SRC_ATOP paints the icon solid in the primary colour to
        // mark an attached item.
        if (tab != null && tab.getIcon() != null) {
            tab.getIcon().mutate().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void disableTab(@Nullable TabLayout.Tab tab) {
        // MULTIPLY with the disabled colour dims the icon. A tab's look is whatever filter was
        // applied to it last.
        if (tab != null && tab.getIcon() != null) {
            tab.getIcon().mutate().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.MULTIPLY);
        }
    }

    private void enableTab(@Nullable TabLayout.Tab tab) {
        if (tab != null && tab.getIcon() != null) {
            // MULTIPLY with primary_black is the neutral look that updateTabStates gives every tab
            // at start.
            tab.getIcon().mutate().setColorFilter(ResourcesCompat.getColor(getResources(), R.color.primary_black, null), PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Method used to show the view layout based on the selected attachment tab.
     *
     * @param position position of the tab clicked.
     */
    private void showAttachmentBarLayout(int position) {
        // Hiding the previous panel first keeps exactly one attachment panel visible.
        hideCurrentAttachmentViewLayout();

        // A position that matches none of the stored indices leaves the reference and visibility
        // unchanged after the hide above.
        if (position == mGalleryTabPosition) {
            mSelectedGalleryView.setVisibility(View.VISIBLE);
            mCurrentlyDisplayedAttachmentView = mSelectedGalleryView;
        } else if (position == mLocationTabPosition) {
            mSelectedLocationView.setVisibility(View.VISIBLE);
            mCurrentlyDisplayedAttachmentView = mSelectedLocationView;
        } else if (position == mSchedulingTabPosition) {
            mSelectedScheduleView.setVisibility(View.VISIBLE);
            mCurrentlyDisplayedAttachmentView = mSelectedScheduleView;
        } else if (position == mDriveTabPosition) {
            mDriveSelectionView.setVisibility(View.VISIBLE);
            mCurrentlyDisplayedAttachmentView = mDriveSelectionView;
        } else if (position == mRoleTabPosition) {
            mRoleSelectionView.setVisibility(View.VISIBLE);
            mCurrentlyDisplayedAttachmentView = mRoleSelectionView;
        }
    }

    /**
     * Helper method to hide the current selected view.
     */
    @Override
    public void hideCurrentAttachmentViewLayout() {
        // The reference is null before any tab is tapped.
        if (mCurrentlyDisplayedAttachmentView != null) {
            mCurrentlyDisplayedAttachmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Helper to check for read and write permissions.  Required to access device storage
     * when getting/creating ContentAlbum data.
     */
    public void checkPermissionsForGallery() {
        // On Android 6.0 and later this only requests access, and the gallery opens from
        // onRequestPermissionsResult when both are granted. Older versions grant at install time,
        // so the gallery opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_PERMISSION_STORAGE);
        } else {
            // permissions are ok, we can open the gallery.
            openGalleryForResult(RequestCodes.SELECT_MEDIA.getCode());
        }
    }

    public void checkPermissionsForCamera() {
        // Same flow as the gallery. The camera opens from onRequestPermissionsResult only if both
        // camera and storage access are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, REQUEST_PERMISSION_CAMERA);
        } else {
            // permissions are ok, we can open the camera.
            openCameraForResult(RequestCodes.CREATE_MEDIA.getCode());
        }
    }

    /**
     * Check permissions for location.  Should display a prompt for user response if users
     * do not have access to location.
     */
    public void checkPermissionsForLocation() {
        // Same pattern. The location picker opens once either the coarse or the fine location
        // permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, REQUEST_PERMISSION_LOCATION);
        } else {
            // Permissions are ok, we can open the location select activity
            openLocationSelectActivity();
        }
    }

    /**
     * Public entry points that go straight to the pickers, bypassing the empty-panel and exclusion
     * checks in openAssociatedWindowForSelectedTab.
     */
    public void onSelectDriveViewClicked() {
        openDriveActivityForSelection();
    }

    public void onSelectRoleViewClicked() {
        openRoleSelectionActivity();
    }

    private void openDriveActivityForSelection() {
        // The two launches differ only in the last argument, which follows community mode. The
        // chosen file returns under SELECT_DRIVE_FILE as JSON.
        if (Dalrador.isUsingAsCommunity()) {
            startActivityForResult(DriveActivity.newIntent(PostModalActivity.this, true, -1, null, true), RequestCodes.SELECT_DRIVE_FILE.getCode());
        } else {
            startActivityForResult(DriveActivity.newIntent(PostModalActivity.this, true, -1, null, false), RequestCodes.SELECT_DRIVE_FILE.getCode());
        }


    }

    /**
     * open the role selector activity
     */
    private void openRoleSelectionActivity() {
        // The current roles are passed in so the selector starts from them. Its result replaces
        // mTaggedRoles in onActivityResult.
        startActivityForResult(RoleSelectorActivity.newIntent(this, mRoleSelectionView.getSelectedRoles()), RequestCodes.SELECT_ROLES.getCode());
    }

    /**
     * Helper method to open a gallery with proper permissions
     * @param requestCode - a set request code, or random request code to be fired in Fragment
     *                    or Activity onActivityResult.
     */
    private void openGalleryForResult(int requestCode) {
        // The selection returns under the given request code. onActivityResult handles it only for
        // SELECT_MEDIA.
        Intent galleryIntent = MediaGalleryActivity.newIntent(this, 1);
        startActivityForResult(galleryIntent, requestCode);
    }

    private void openCameraForResult(int requestCode) {
        // The title comes from the current epoch milliseconds, so each capture gets a distinct
        // name.
        String filename = "IMG_" + new Date().getTime();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, filename);
        // The insert reserves a MediaStore entry and returns its URI. The camera writes the photo
        // there through EXTRA_OUTPUT, and the URI is kept in mTempCameraUri for the result
        // handler.
        mTempCameraUri =  getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mTempCameraUri);

        values.clear();

        startActivityForResult(intent, requestCode);
    }

    /**
     * Method to open the Location select activity with request code
     */
    private void openLocationSelectActivity() {
        // The picked place returns as JSON under REQUEST_CODE_SELECT_LOCATION.
        Intent locationSelectIntent = LocationSelectActivity.newIntent(this);
        startActivityForResult(locationSelectIntent, REQUEST_CODE_SELECT_LOCATION);
    }

    /**
     * Shows the loader overlay
     */
    @Override
    public void showLoader() {
        // The overlay stays up until hideLoader. uploadMedia shows it before starting the upload
        // activity.
        mLoaderOverlay.setVisibility(View.VISIBLE);
    }


    // MVP methods
    @Override
    public void setResultForPostCreateResponse(Post post) {
        // Results go out as local broadcasts rather than through setResult, so receivers in this
        // process get the post as JSON under "data".
        Intent intent = new Intent("com.dalrador.post.created");
        intent.putExtra("data", Dalrador.mGson.toJson(post));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void setResultForPostEditResponse(Post post) {
        Intent intent = new Intent("com.dalrador.post.updated");
        intent.putExtra("data", Dalrador.mGson.toJson(post));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void setResultForScheduledPostEditResponse(ScheduledPost post) {
        // An edited scheduled post is broadcast under its own action, so scheduled-post lists can
        // refresh separately from regular posts.
        Intent intent = new Intent("com.dalrador.scheduled.post.updated");
        intent.putExtra("data", Dalrador.mGson.toJson(post));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void startScheduledPostActivity() {
        // Creating a scheduled post broadcasts without data, then replaces this modal with the
        // scheduled posts list for the same group.
        Intent intent = new Intent("com.dalrador.scheduled.post.created");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        startActivity(ScheduledPostsActivity.newIntent(this, getGroup()));
        finish();
    }

    /**
     * Close the activity.
     */
    @Override
    public void closeActivity() {
        finish();
    }

    /**
     * If there is an error in the data response, show this toast.
     */
    @Override
    public void showCreateFailureToast() {
        Toast.makeText(this, R.string.error_create_post, Toast.LENGTH_LONG).show();
    }

    /**
     * If there is an error editing the post, show this toast.
     */
    @Override
    public void showEditFailureToast() {
        Toast.makeText(this, R.string.error_edit_post, Toast.LENGTH_LONG).show();
    }

    @Override
    public Group getGroup() { return mGroup; }

    @Override
    public GallerySelectionView getSelectedGalleryView() {
        return mSelectedGalleryView;
    }

    @Override
    public boolean isPinned() {
        return mIsPinned;
    }

    @Override
    public String getGroupPostCreateEndpoint() {
        // Returns null outside a group. Otherwise the resource string is a format pattern that is
        // filled with the group id.
        if (getGroup() != null) {
            return String.format(getResources().getString(R.string.create_group_post), getGroup().id);
        } else {
            return null;
        }
    }

    @Override
    public String getCommunityPostCreateEndpoint() {
        return getResources().getString(R.string.create_post);
    }

    /**
     * Gets the current post body and returns it.
     * @return returns the new post body.
     */
    @Override
    public String getPostBody() {
        // Read from the mentioning field's own getText, which returns a String rather than an
        // Editable.
        return mMentionEditText.getText();
    }

    @Override
    public String getPostTitle() {
        return mTitleEditText.getText().toString();
    }

    /**
     * gets the number of selected images in the gallery view
     * @return number of images selected
     */
    @Override
    public int getSelectedGalleryViewMediaSize() {
        // Counts picked gallery items plus camera captures. For example, 2 picked and 1 photo give
        // 3.
        return mSelectedGalleryView.getSelectedMedia().size() + mSelectedGalleryView.getSelectedCameraMedia().size();
    }

    /**
     * gets the current selected location place id
     * @return the place id
     */
    @Override
    public String getSelectedLocationPlaceId() {
        // The selected location is dereferenced, so this must be called only while one is
        // selected, which isLocationItemSelected reports.
        return mSelectedLocationView.getSelectedLocation().placeId;
    }

    @Override
    public ArrayList<Integer> getSelectedRoleIds() {
        // Ids are returned in the order of mTaggedRoles. An empty list means no roles are tagged.
        ArrayList<Integer> ids = new ArrayList<>();
        int count = mTaggedRoles.size();
        for (int i = 0; i < count; i++) {
            ids.add(mTaggedRoles.get(i).id);
        }
        return ids;
    }

    /**
     * Get the currently selected drive key, if any
     * @return the key if selected, otherwise null
     */
    @Nullable
    @Override
    public String getSelectedDriveId() {
        // Returns the key of the chosen drive file, not a numeric id.
        if (mDriveSelectionView.getSelectedDriveFile() != null) {
            return  mDriveSelectionView.getSelectedDriveFile().key;
        } else {
            return null;
        }
    }

    /**
     * Get the content ids that have been uploaded
     * @return list of content ids
     */
    @Override
    public ArrayList<Integer> getAlbumContentIds() {
        // Send through the list of ids that were uploaded
        return mAlbumContentIds;
    }

    /**
     * Does this post modal contain a location item
     * @return  true if a location is selected, false if not
     */
    @Override
    public boolean isLocationItemSelected() {
        return mLocationItemSelected;
    }

    /**
     * Does this post modal contain a media item
     * @return  true if a gallery is selected, false if not
     */
    @Override
    public boolean isGalleryItemSelected() {
        return mGalleryItemSelected;
    }

    @Override
    public boolean isDriveItemSelected() {
        return mDriveItemSelected;
    }

    @Override
    public boolean isRoleItemSelected() {
        return mRoleItemSelected;
    }


    /**
     * Get the selected location data
     * @return  location place data, null if none
     */
    @Override
    public Location.Google.Place.Data getSelectedLocation() {
        // Unlike getSelectedLocationPlaceId, this returns null when nothing is selected.
        return mSelectedLocationView.getSelectedLocation();
    }

    /**
     * Does this post modal contain a selected schedule item
     * @return schedule data
     */
    @Nullable
    @Override
    public ScheduleData  getCommunityScheduleData() {
        // Index 0 is the community entry. The list is empty when no membership existed in
        // onCreate, or when the schedule screen returned an empty list.
        if (mScheduledNetworks.size() > 0) {
            return mScheduledNetworks.get(0);
        } else {
            return null;
        }
    }

    /**
     * Get the current post data
     * @return post
     */
    @Override
    public Post getPost() {
        // On the create path this stays null, since neither post extra is set.
        return mPost;
    }


    /**
     * open the network scheduler activity
     */
    @Override
    public void openSchedulingWindow() {
        // first check if media is selected
        if (mGalleryItemSelected) {
            showMediaNotAllowedAlert();
        } else {
            startActivityForResult(ScheduleCreateActivity.newIntent(this, mScheduledNetworks), REQUEST_CODE_CREATE_SCHEDULE);
        }
    }

    /**
     * Trigger uploading the gallery media
     */
    @Override
    public void uploadMedia() {
        // Camera URIs are collected first, then picked items, with the video URI used for video
        // MIME types. For example, 1 photo plus a picked image and a picked video give three URIs.
        showLoader();
        // Retrieve the media ids of the uploaded media and store in member variable.
        ArrayList<Uri> uris = new ArrayList<>();

        if (mSelectedGalleryView.getSelectedCameraMedia().size() > 0) {
            uris.addAll(mSelectedGalleryView.getSelectedCameraMedia());
        }

        if (mSelectedGalleryView.getSelectedMedia().size() > 0) {
            // Handle the media uris
            for (MediaAlbumContent content : mSelectedGalleryView.getSelectedMedia()) {
                if (MimeTypeUtils.isVideo(content.mimeType)) {
                    uris.add(content.getVideoContentUri());
                } else {
                    uris.add(content.getContentUri());
                }
            }
        }

        Intent postMediaIntent = new Intent(this, PostMediaUploadDialogActivity.class);
        postMediaIntent.putExtra("uris", uris);
        // The upload target is fixed to the member album type. The group is added only when
        // present.
        postMediaIntent.putExtra("album_type", "member");

        if (getGroup() != null) {
            postMediaIntent.putExtra("group", Dalrador.mGson.toJson(getGroup()));
        }

        // The upload activity returns the created content ids under UPLOAD_PROGRESS, and
        // onActivityResult then starts the post creation.
        startActivityForResult(postMediaIntent, RequestCodes.UPLOAD_PROGRESS.getCode());
    }

    @Override
    public void showMediaNotAllowedAlert() {
        // A schedule takes precedence over a drive file when choosing which warning to show.
        if (mIsScheduled) {
            showMediaNotAllowedWithScheduledAlertDialog();
        } else if (mDriveItemSelected) {
            showMediaNotAllowedWithDriveAlert();
        }
    }
    public void showMediaNotAllowedWithScheduledAlert() {
        // The dialog is shown only while gallery media is attached.
        if (mGalleryItemSelected) {
            showMediaNotAllowedWithScheduledAlertDialog();
        }
    }

    private void showMediaNotAllowedWithScheduledAlertDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.warning_post_modal_media_not_allowed_title)
                .setMessage(R.string.warning_post_modal_media_not_allowed_message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.show();
    }

    /**
     * Continue drops the drive file and re-enables all three attachment kinds. It then reruns the
     * current tab's action, which for the gallery tab now reaches the media dialog unless a
     * schedule is active.
     */
    public void showMediaNotAllowedWithDriveAlert() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.warning_post_modal_media_not_allowed_with_drive_title)
                .setMessage(R.string.warning_post_modal_media_not_allowed_with_drive_message)
                .setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mDriveItemSelected = false;
                        mDriveSelectionView.setSelectedDriveFile(null);

                        mSelectedGalleryView.setSelectionEnabled(true);
                        mSelectedScheduleView.setSelectionEnabled(true);
                        mDriveSelectionView.setSelectionEnabled(true);
                        enableTab(mGalleryTab);
                        enableTab(mDriveTab);
                        enableTab(mSchedulingTab);
                        openAssociatedWindowForSelectedTab();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * The mirror of the drive warning. Continue clears the gallery media and reruns the tab
     * action, so the drive picker can open.
     */
    public void showDriveNotAllowedWithMediaAlert() {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.warning_post_modal_drive_not_allowed_with_media_title)
                .setMessage(R.string.warning_post_modal_drive_not_allowed_with_media_message)
                .setPositiveButton(R.string.action_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mGalleryItemSelected = false;
                        mSelectedGalleryView.clearSelectedMedia();

                        mSelectedGalleryView.setSelectionEnabled(true);
                        mSelectedScheduleView.setSelectionEnabled(true);
                        mDriveSelectionView.setSelectionEnabled(true);
                        enableTab(mGalleryTab);
                        enableTab(mDriveTab);
                        enableTab(mSchedulingTab);
                        openAssociatedWindowForSelectedTab();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Only the attachment bar is hidden. The tabs and panels keep their state.
     */
    private void hideCreateUi() {
        mAttachmentBar.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The create and edit menus are separate resources chosen by the action.
        if (mAction == ContentAction.CREATE) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_post_modal_activity_create, menu);
        } else {
            // We are on the edit path.
            getMenuInflater().inflate(R.menu.menu_post_modal_activity_edit, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null) {
            int id = item.getItemId();

            // Both submit items go to the presenter, which decides between creating and editing.
            if (id == R.id.action_create_post || id == R.id.action_edit_post) {
                mPresenter.onMenuItemActionClick();
            }
        }

        // Other items, including the home-as-up arrow, fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the form unchanged.
        if (resultCode == RESULT_OK) {
            // Check request code
            if (requestCode == RequestCodes.SELECT_MEDIA.getCode()) {
                // Get the media returned from gallery activity.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<MediaAlbumContent> contents = data.getParcelableArrayListExtra("data");
                        mSelectedGalleryView.addSelectedMedia(contents);
                        mGalleryItemSelected = true;

                        // Attaching media blocks scheduling and drive, dimming their tabs and
                        // disabling their panels.
                        disableTab(mSchedulingTab);
                        disableTab(mDriveTab);
                        mSelectedScheduleView.setSelectionEnabled(false);
                        mDriveSelectionView.setSelectionEnabled(false);
                        setPrimaryColorOnTab(mGalleryTab);
                    }
                }, 100);
            } else if (requestCode == RequestCodes.CREATE_MEDIA.getCode()) {
                // Append the captured image uri onto the camera media list
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Uri> uris = new ArrayList<>();
                        uris.add(mTempCameraUri);
                        mSelectedGalleryView.addSelectedCameraMedia(uris);
                        mGalleryItemSelected = true;

                        disableTab(mSchedulingTab);
                        disableTab(mDriveTab);
                        setPrimaryColorOnTab(mGalleryTab);
                    }
                }, 100);
            } else if (requestCode == REQUEST_CODE_SELECT_LOCATION) {
                // Get the location data from location select activity
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The picked place arrives as JSON under "data" and is also applied after
                        // a 100 ms delay.
                        Location.Google.Place.Data placeData =
                                Dalrador.mGson.fromJson(data.getStringExtra("data"), Location.Google.Place.Data.class);
                        mSelectedLocationView.setSelectedLocation(placeData);
                        mLocationItemSelected = true;
                        setPrimaryColorOnTab(mLocationTab);
                    }
                }, 100);
            } else if (requestCode == RequestCodes.UPLOAD_PROGRESS.getCode()) {
                // Keep a list of all content ids uploaded, to be sent later
                mAlbumContentIds = data.getIntegerArrayListExtra("ids");
                mPresenter.createPost();

            } else if (requestCode == REQUEST_CODE_CREATE_SCHEDULE) {
                mScheduledNetworks = data.getParcelableArrayListExtra("data");
                // The returned list replaces the seeded one, and handleChangesForScheduling then
                // derives mIsScheduled from its first entry.
                handleChangesForScheduling();
            } else if (requestCode == RequestCodes.SELECT_DRIVE_FILE.getCode()) {
                // Choosing a drive file blocks the gallery tab and panel.
                mDriveItemSelected = true;
                DriveFile file = Dalrador.mGson.fromJson(data.getStringExtra("data"), DriveFile.class);
                mDriveSelectionView.setSelectedDriveFile(file);
                mDriveItemSelected = true;
                setPrimaryColorOnTab(mDriveTab);

                disableTab(mGalleryTab);
                mSelectedGalleryView.setSelectionEnabled(false);
            } else if (requestCode == RequestCodes.SELECT_ROLES.getCode()) {
                // The selector returns a JSON array of roles. Clearing first makes the result
                // replace the selection, and an empty array resets the flag and tab.
                mTaggedRoles.clear();
                Collections.addAll(mTaggedRoles, Dalrador.mGson.fromJson(data.getStringExtra("data"), Role[].class));
                if (mTaggedRoles.size() > 0) {
                    mRoleItemSelected = true;
                    setPrimaryColorOnTab(mRoleTab);
                } else {
                    mRoleItemSelected = false;
                    enableTab(mRoleTab);
                }
                mRoleSelectionView.setSelectedRoles(mTaggedRoles);
            }
        }
    }

    /**
     * Handle the permission callback based on request code. Whether the user grants or denies
     * permissions for handling specific UI.
     * @param requestCode request code of the permission grant/denial
     * @param permissions permissions responded to
     * @param grantResults results
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE:
                // Both storage permissions must be granted. A denial only logs a warning, leaving
                // the tab shown with no picker opened.
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Open the gallery
                    openGalleryForResult(RequestCodes.SELECT_MEDIA.getCode());
                } else {
                    DLog.w("User does not have sufficient permissions to access device storage.");
                }
                break;
            case REQUEST_PERMISSION_CAMERA:
                if (grantResults.length > 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // The camera opens only when both camera and storage access are granted.
                    openCameraForResult(RequestCodes.CREATE_MEDIA.getCode());
                } else {
                    DLog.w("User does not have sufficient permissions to access device storage.");
                }
                break;
            case REQUEST_PERMISSION_LOCATION:
                // Either coarse or fine location access is enough to open the location picker.
                if (grantResults.length > 1
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    // Open the location select activity
                    openLocationSelectActivity();

                } else {
                    DLog.w("User does not have sufficient permissions to access device location.");
                }
                break;
        }
    }

    /**
     * Hides the loader overlay.
     */
    @Override
    public void hideLoader() {
        // Counterpart of showLoader, which uploadMedia calls before starting the upload.
        mLoaderOverlay.setVisibility(View.GONE);
    }

    // Validation failure callbacks.
    @Override
    public void onValidatePostBodyCreateFailure() {
        // This and the validation callbacks below each show a long toast from the presenter's
        // checks and leave the form unchanged.
        Toast.makeText(this, R.string.post_modal_create_error_empty_post, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onValidateCommunityPostBodyFailure() {
        Toast.makeText(this, R.string.post_modal_create_error_empty_community_body, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onValidatePostBodyEditFailure() {
        Toast.makeText(this, R.string.post_modal_edit_error_empty_post, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onValidatePostTitleFailure() {
        Toast.makeText(this, R.string.post_modal_create_error_empty_title, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onValidateNetworksSelectedCreateFailure() {
        Toast.makeText(this, R.string.post_modal_error_no_networks_enabled, Toast.LENGTH_LONG).show();
    }

    /**
     * The community entry is marked postNow instead of being removed, so index 0 stays present.
     * handleChangesForScheduling then treats the post as unscheduled.
     */
    public void onScheduleDataRemoved() {
        if (mScheduledNetworks.size() > 0) {
            mScheduledNetworks.get(0).postNow = true;
        }

        handleChangesForScheduling();
    }

    private void handleChangesForScheduling() {
        // A post counts as scheduled when a first entry exists with postNow false. For example, a
        // schedule result with postNow false dims the gallery, while removal sets postNow true and
        // re-enables it.
        if (mScheduledNetworks.size() > 0 && !mScheduledNetworks.get(0).postNow) {
            mIsScheduled = true;
            setPrimaryColorOnTab(mSchedulingTab);
            disableMediaSelectViews();
            mSelectedScheduleView.setSelectedSchedule(mScheduledNetworks.get(0));
        } else {
            mIsScheduled = false;
            enableMediaSelectViews();
            enableTab(mSchedulingTab);
        }
    }

    @Override
    public ScheduledPost getScheduledPost() {
        return mScheduledPost;
    }


    /**
     * Open the media type dialog
     */
    public void openMediaTypeDialog() {
        // Shows the media-type options dialog under the tag "dialog".
        // handleChooseExistingOptionSelected and handleCreateNewOptionSelected lead to the gallery
        // and the camera through their permission checks.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ContentOptionsDialogFragment dialogFragment = ContentOptionsDialogFragment.newInstance(
                ContextContentTypes.post_modal_media_select, null);
        dialogFragment.show(ft, "dialog");
    }
    public void handleChooseExistingOptionSelected() {
        checkPermissionsForGallery();
    }

    public void handleCreateNewOptionSelected() {
        checkPermissionsForCamera();
    }

}
