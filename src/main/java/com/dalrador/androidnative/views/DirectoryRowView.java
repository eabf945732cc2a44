/*
 * Renders one directory list row for a membership: its display name, an optional title, an avatar,
 * and at most one action control chosen by the current member action (follow toggle, group invite,
 * page-admin promotion or page-admin removal). Callers configure the row through the setters and
 * then call setData, which reads those settings, so the action, group and completed flag must be
 * set before setData to take effect. Each control click sends a POST through Request and switches
 * the control's button, spinner and done text from the handler callbacks. The follow and invite
 * buttons share mActionInFlight to refuse a second request while one is pending, and successful
 * invite, promotion and removal requests notify the optional listener. Tapping anywhere else on
 * the row opens the member's profile.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.MemberActions;
import com.dalrador.androidnative.interfaces.MembershipActionCompletedListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class DirectoryRowView extends LinearLayout {

    private TextView mDisplayNameTextView;
    private TextView mTitleTextView;
    private ImageView mAvatarImageView;
    private AppCompatButton mFollowButton;
    private AppCompatButton mGroupInviteButton;
    private TextView mGroupInviteActionCompletedText;
    private ProgressBar mGroupInviteProgressBar;
    private FrameLayout mGroupInviteButtonContainer;
    private FrameLayout mPageAdminPromoteContainer;
    private AppCompatButton mPageAdminPromoteButton;
    private TextView mPageAdminPromotedTextView;
    private ProgressBar mPageAdminPromoteProgressBar;
    private FrameLayout mPageAdminRemoveContainer;
    private AppCompatButton mPageAdminRemoveButton;
    private ProgressBar mPageAdminRemoveProgressBar;

    /**
     * Selects which control setData shows; initView sets it to FOLLOW, and a change only appears
     * at the next setData call.
     */
    private MemberActions mMemberAction;
    /**
     * The last non-null membership given to setData; every click handler reads its id and the row
     * click passes it to the profile screen.
     */
    private Membership mMembership;
    /**
     * Needed only for group invitations; createGroupInvitation sends nothing while this is null.
     */
    @Nullable private Group mGroup;
    /**
     * Set only by the caller and never by this view's own success handlers; setData reads it in
     * the GROUP_INVITE and PAGE_ADMIN_PROMOTION cases to show the done text instead of the button.
     */
    private boolean mIsActionCompleted;
    /**
     * Optional; every success path checks it for null before calling it.
     */
    private MembershipActionCompletedListener mMembershipActionCompletedListener;

    /**
     * Prevents the user from starting a follow or invite request
     * while a previous one is still waiting for the server.
     */
    private boolean mActionInFlight = false;

    /**
     * All three constructors end in initView, so the row is inflated and wired the same way
     * whichever constructor the framework or code uses.
     */
    public DirectoryRowView(Context context) {
        super(context);
        initView();
    }

    public DirectoryRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DirectoryRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflates the layout with this LinearLayout as parent, so the findViewById lookups below
        // find the children inside this view.
        inflate(getContext(), R.layout.directory_row_view, this);
        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMembership is still null here if setData has not yet received a non-null
                // membership.
                getContext().startActivity(ProfileActivity.newIntent(getContext(), mMembership));
            }
        });
        mMemberAction = MemberActions.FOLLOW;
        mDisplayNameTextView = findViewById(R.id.directory_row_display_name);
        mTitleTextView = findViewById(R.id.directory_row_title);
        mAvatarImageView = findViewById(R.id.directory_row_avatar);
        mFollowButton = findViewById(R.id.directory_row_follow_button);
        mGroupInviteButtonContainer = findViewById(R.id.directory_row_invite_container);
        mGroupInviteButton = findViewById(R.id.directory_row_invite_button);
        mGroupInviteProgressBar = findViewById(R.id.directory_row_invite_progress_bar);
        mGroupInviteActionCompletedText = findViewById(R.id.directory_row_invite_sent_text);
        mPageAdminPromoteContainer = findViewById(R.id.directory_row_page_admin_promote_container);
        mPageAdminPromoteButton = findViewById(R.id.directory_row_page_admin_promote_button);
        mPageAdminPromotedTextView = findViewById(R.id.directory_row_page_admin_promote_sent_text);
        mPageAdminPromoteProgressBar = findViewById(R.id.directory_row_page_admin_promote_progress_bar);
        mPageAdminRemoveContainer = findViewById(R.id.directory_row_page_admin_remove_container);
        mPageAdminRemoveButton = findViewById(R.id.directory_row_page_admin_remove_button);
        mPageAdminRemoveProgressBar = findViewById(R.id.directory_row_page_admin_remove_progress_bar);
        // Listeners are attached only after every lookup above, because the click handlers use
        // those view fields.
        initViewListeners();
    }

    private void initViewListeners() {
        mFollowButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row without data has no id to send, and a pending follow or invite request
                // blocks another tap.
                if(mMembership == null || mActionInFlight) {
                    return;
                }
                // Set before the request goes out and cleared in both the success and the
                // failure-completion callbacks of whichever branch runs.
                mActionInFlight = true;
                if(mMembership.isFollowing) {
                    // The resource string is a format pattern; the membership id is substituted
                    // into it to build the unfollow path.
                    String endpoint = String.format(getResources().getString(R.string.delete_membership_follower), mMembership.id);
                    mMembership.isFollowing = false;
                    // Optimistic update: the flag is flipped and the whole row is redrawn through
                    // setData before the server answers, so the button label changes at once. For
                    // example, a followed member (isFollowing true) shows "Follow" right after the
                    // tap.
                    setData(mMembership);
                    Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String jsonString) {
                            mActionInFlight = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, String jsonString) {
                            DLog.e("There was an error unfollowing the member.");
                            DLog.e(jsonString);
                            Toast.makeText(getContext(), getContext().getString(R.string.directory_row_unfollow_error), Toast.LENGTH_SHORT).show();
                            HashMap<String, String> errorMap = new HashMap<>();
                            errorMap.put("server_error", jsonString);
                            RavenUtils.reportError(new Exception("there was an error unfollowing this user"), errorMap);
                            }

                        @Override
                        protected void onFailureCompletion() {
                            // Rolls back the optimistic change: isFollowing goes back to true,
                            // setData redraws the "Following" label, and only then is a new tap
                            // allowed.
                            mMembership.isFollowing = true;
                            setData(mMembership);
                            mActionInFlight = false;
                        }
                    });
                } else {
                    // Same pattern as the unfollow branch, with the create path and the opposite
                    // optimistic value.
                    String endpoint = String.format(getResources().getString(R.string.create_membership_follower), mMembership.id);
                    mMembership.isFollowing = true;
                    setData(mMembership);
                    Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Headers headers, String jsonString) {
                            mActionInFlight = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Headers headers, String jsonString) {
                            DLog.e("There was an error following the member.");
                            DLog.e(jsonString);
                            Toast.makeText(getContext(), getContext().getString(R.string.directory_view_follow_error), Toast.LENGTH_SHORT).show();
                            HashMap<String, String> errorMap = new HashMap<>();
                            errorMap.put("server_error", jsonString);
                            RavenUtils.reportError(new Exception("There was an error following the user"), errorMap);
                        }

                        @Override
                        protected void onFailureCompletion() {
                            // Restores the not-following state after a failed follow, redraws the
                            // row, and releases the in-flight flag.
                            mMembership.isFollowing = false;
                            setData(mMembership);
                            mActionInFlight = false;
                        }
                    });
                }
            }
        });

        mGroupInviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mActionInFlight) {
                    return;
                }
                mActionInFlight = true;
                // INVISIBLE rather than GONE keeps the button's space in its container while the
                // spinner shows in its place.
                mGroupInviteButton.setVisibility(View.INVISIBLE);
                mGroupInviteProgressBar.setVisibility(View.VISIBLE);
                // Hides any earlier done text so that only the spinner is visible while the
                // invitation is pending.
                mGroupInviteActionCompletedText.setVisibility(View.GONE);
                createGroupInvitation();
            }
        });

        mPageAdminPromoteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPageAdminPromoteButton.setVisibility(View.INVISIBLE);
                mPageAdminPromoteProgressBar.setVisibility(View.VISIBLE);

                // The body holds a single-element id list under "membership_ids"; for a membership
                // id of 42 it is {"membership_ids": [42]}.
                Map<String, Object> inviteMap = new HashMap<>();
                List<Integer> membershipIds = new ArrayList<>();
                membershipIds.add(mMembership.id);
                inviteMap.put("membership_ids", membershipIds);

                Request.post(getContext(), Endpoints.promoteAdmins(), inviteMap, new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String jsonString) {
                        // On success the button stays invisible; the spinner is replaced by the
                        // promoted text.
                        mPageAdminPromotedTextView.setVisibility(View.VISIBLE);
                        mPageAdminPromoteProgressBar.setVisibility(View.GONE);
                        if(mMembershipActionCompletedListener != null) {
                            mMembershipActionCompletedListener.onActionCompletedSuccessfully(mMembership);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String jsonString) {
                        Toast.makeText(getContext(), R.string.page_admin_promote_error, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // After a failure the row returns to its unpromoted state with the button
                        // usable again.
                        mPageAdminPromoteProgressBar.setVisibility(View.GONE);
                        mPageAdminPromoteButton.setVisibility(View.VISIBLE);
                        mPageAdminPromotedTextView.setVisibility(View.GONE);
                    }
                });
            }
        });

        mPageAdminRemoveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remove button hides and the spinner takes its place for the duration of the
                // request.
                mPageAdminRemoveButton.setVisibility(View.INVISIBLE);
                mPageAdminRemoveProgressBar.setVisibility(View.VISIBLE);
                // The membership id goes into the path built by Endpoints.removeAdmin; no body is
                // sent.
                Request.post(getContext(), Endpoints.removeAdmin(mMembership.id), null, new CustomHttpResponseHandler() {
                    @Override
                    protected void onSuccess(int statusCode, Headers headers, String jsonString) {
                        // Success changes no visibility here; only the listener is told, with the
                        // removed membership.
                        if(mMembershipActionCompletedListener != null) {
                            mMembershipActionCompletedListener.onActionCompletedSuccessfully(mMembership);
                        }
                    }

                    @Override
                    protected void onFailure(int statusCode, Headers headers, String jsonString) {
                        Toast.makeText(getContext(), R.string.page_admin_remove_error, Toast.LENGTH_SHORT).show();
                        HashMap<String, String> errorMap = new HashMap<>();
                        errorMap.put("server_error", jsonString);
                        RavenUtils.reportError(new Exception("There was an error removing the page admin"), errorMap);
                    }

                    @Override
                    protected void onFailureCompletion() {
                        // A failed removal puts the button back and hides the spinner so the user
                        // can try again.
                        mPageAdminRemoveButton.setVisibility(View.VISIBLE);
                        mPageAdminRemoveProgressBar.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    private void createGroupInvitation() {
        // Without a group there is no invitation path to build, so no request is made.
        if(mGroup == null) {
            return;
        }

        // The path combines the group id and the invited membership id.
        String endpoint = Endpoints.createGroupInvite(mGroup.id, mMembership.id);
        Request.post(getContext(), endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(getContext(), R.string.group_invite_sent, Toast.LENGTH_SHORT).show();
                // Releases the shared flag so that the follow button and other invites can be used
                // again.
                mActionInFlight = false;
                // Leaves the row in the sent state: done text visible, button invisible, spinner
                // gone.
                mGroupInviteActionCompletedText.setVisibility(View.VISIBLE);
                mGroupInviteButton.setVisibility(View.INVISIBLE);
                mGroupInviteProgressBar.setVisibility(View.GONE);
                if(mMembershipActionCompletedListener != null) {
                    // The listener gets the same membership this row was showing when the request
                    // was sent.
                    mMembershipActionCompletedListener.onActionCompletedSuccessfully(mMembership);
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error sending the group invitation");
                DLog.e(response);
                Toast.makeText(getContext(), getResources().getString(R.string.error_group_send_invitation), Toast.LENGTH_SHORT).show();
                HashMap<String, String> errorMap = new HashMap<>();
                errorMap.put("server_error", response);
                RavenUtils.reportError(new Exception("There was an error sending the group invitation."), errorMap);
            }

            @Override
            protected void onFailureCompletion() {
                // Failure returns the invite control to its clickable state and frees the shared
                // in-flight flag.
                mGroupInviteActionCompletedText.setVisibility(View.GONE);
                mGroupInviteButton.setVisibility(View.VISIBLE);
                mGroupInviteProgressBar.setVisibility(View.GONE);
                mActionInFlight = false;
            }
        });
    }

    public void setMemberAction(@NonNull MemberActions memberAction) {
        mMemberAction = memberAction;
    }

    /**
     * Read only by setData, so it has no visible effect until the next setData call.
     */
    public void setIsActionCompleted(boolean isActionCompleted) {
        mIsActionCompleted = isActionCompleted;
    }

    public void setActionCompletedListener(MembershipActionCompletedListener listener) {
        mMembershipActionCompletedListener = listener;
    }

    public void setGroup(Group group) {
        mGroup = group;
    }

    /**
     * A null membership is ignored entirely, and the row keeps whatever it showed before.
     */
    public void setData(@Nullable Membership membership) {
        if(membership != null) {
            mMembership = membership;

            mDisplayNameTextView.setText(membership.displayName);

            // The title line is shown only for a non-null, non-empty title; otherwise it is GONE
            // so that no blank line takes up space.
            if(membership.title != null && !membership.title.isEmpty()) {
                mTitleTextView.setText(membership.title);
                mTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }

            if(membership.getSmallAvatar() != null) {
                try {
                    // Loads the small avatar at low priority, with the default avatar shown while
                    // loading and if the load fails.
                    GlideApp.with(getContext())
                            .load(membership.getSmallAvatar())
                            .priority(Priority.LOW)
                            .placeholder(R.drawable.default_avatar)
                            .error(R.drawable.default_avatar)
                            .into(mAvatarImageView);
                } catch(NullPointerException e) {
                    DLog.e("Post did not exist, skipping avatar retrieval");
                }
            } else {
                // Clearing cancels any Glide load still pending for this image view, so a reused
                // row cannot later receive another member's avatar before the default is set.
                GlideApp.with(getContext()).clear(mAvatarImageView);
                mAvatarImageView.setImageResource(R.drawable.default_avatar);
            }

            // Every case first calls hideAllContainers, so only the control for the current action
            // can end up visible.
            switch(mMemberAction) {
                case FOLLOW:
                        hideAllContainers();

                        // No follow button for a membership of type "G" or for the signed-in
                        // member's own membership, matched by id against Dalrador.getMembership().
                        if(membership.type.equals("G") || (Dalrador.getMembership() != null && membership.id == Dalrador.getMembership().getMembershipId())){
                            mFollowButton.setVisibility(View.GONE);
                        } else {
                            if (!membership.canFollow) {
                                mFollowButton.setVisibility(View.GONE);
                                // Returning here leaves setData early; nothing follows the switch,
                                // so the effect is the same as a break.
                                return;
                            }
                            mFollowButton.setVisibility(View.VISIBLE);
                            // The label and colour mirror isFollowing: primary colour with
                            // "Following" when already followed, black with the follow action
                            // otherwise.
                            if (membership.isFollowing) {
                                mFollowButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                                mFollowButton.setText(getResources().getString(R.string.following));
                            } else {
                                mFollowButton.setTextColor(getResources().getColor(R.color.primary_black));
                                mFollowButton.setText(getResources().getString(R.string.action_follow));
                            }
                        }
                    break;
                case GROUP_INVITE:
                        hideAllContainers();
                        // The container is shown first; the branches below may hide it again or
                        // choose between the button and the done text inside it.
                        mGroupInviteButtonContainer.setVisibility(View.VISIBLE);

                        // Existing members get no invite control. A completed action or a pending
                        // invitation with a non-empty key shows the sent text. Anything else shows
                        // the button.
                        if(membership.accountMembership != null && membership.accountMembership.isMember){
                            mGroupInviteButtonContainer.setVisibility(View.GONE);
                        } else if(mIsActionCompleted || (membership.accountMembership != null && membership.accountMembership.invitation != null && membership.accountMembership.invitation.key != null && !membership.accountMembership.invitation.key.isEmpty())) {
                            mGroupInviteButton.setVisibility(View.INVISIBLE);
                            mGroupInviteActionCompletedText.setVisibility(View.VISIBLE);
                        } else {
                            mGroupInviteActionCompletedText.setVisibility(View.GONE);
                            mGroupInviteButton.setVisibility(View.VISIBLE);
                        }
                    break;
                case PAGE_ADMIN_PROMOTION:
                        hideAllContainers();
                        // No promote control when there is no signed-in account membership, or
                        // when this row is the signed-in member.
                        if(Dalrador.getUserAccountMembership() == null || Dalrador.getUserAccountMembership().getMembershipId() == mMembership.id) {
                            mPageAdminPromoteContainer.setVisibility(View.GONE);
                        } else if(mIsActionCompleted) {
                            // When the caller marked the action completed, the container shows the
                            // promoted text in place of the button and spinner.
                            mPageAdminPromoteContainer.setVisibility(View.VISIBLE);
                            mPageAdminPromoteButton.setVisibility(View.INVISIBLE);
                            mPageAdminPromoteProgressBar.setVisibility(View.GONE);
                            mPageAdminPromotedTextView.setVisibility(View.VISIBLE);
                        } else {
                            mPageAdminPromoteContainer.setVisibility(View.VISIBLE);
                            mPageAdminPromoteButton.setVisibility(View.VISIBLE);
                            mPageAdminPromoteProgressBar.setVisibility(View.GONE);
                            mPageAdminPromotedTextView.setVisibility(View.GONE);
                        }
                    break;
                case PAGE_ADMIN_REMOVAL:
                    hideAllContainers();
                    // Removal is offered only with a signed-in account membership, for another
                    // member, whose accountMembership exists and is not the owner.
                    if(Dalrador.getUserAccountMembership() == null || Dalrador.getUserAccountMembership().getMembershipId() == mMembership.id || mMembership.accountMembership == null || mMembership.accountMembership.isOwner) {
                        mPageAdminRemoveContainer.setVisibility(View.GONE);
                    } else {
                        mPageAdminRemoveContainer.setVisibility(View.VISIBLE);
                        // Each inner view's visibility is reset explicitly because a reused row
                        // may still have the spinner showing from an earlier request.
                        mPageAdminRemoveButton.setVisibility(View.VISIBLE);
                        mPageAdminRemoveProgressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Only the follow button and the three containers are hidden; the views inside each container
     * keep their own visibility, which is why each setData case sets those views itself.
     */
    private void hideAllContainers() {
        mFollowButton.setVisibility(View.GONE);
        mGroupInviteButtonContainer.setVisibility(View.GONE);
        mPageAdminPromoteContainer.setVisibility(View.GONE);
        mPageAdminRemoveContainer.setVisibility(View.GONE);
    }
}
