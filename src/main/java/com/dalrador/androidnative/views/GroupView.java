/*
 * Renders one group as a tappable list row showing its name, avatar and privacy, plus at most one
 * membership icon chosen from the group's membership state. setData is the single render path: it
 * stores the group, hides every icon, then picks one icon. Tapping an icon calls joinGroup
 * directly or opens a dialog whose buttons lead to requestMembership, acceptInvitation or a second
 * confirmation before declineInvitation. Each of these four actions sets mRequestInFlight, shows
 * the progress bar and posts to a URL built from a string resource and the group id. On success
 * the group state is replaced from the response and re-rendered; on failure the current group is
 * re-rendered, and both paths clear the flag and hide the spinner.
 */
package com.dalrador.androidnative.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.GroupDetailActivity;
import com.dalrador.androidnative.activities.GroupsActivity;
import com.dalrador.androidnative.activities.SubscriptionSelectActivity;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.responses.GroupAcceptInvitationResponse;
import com.dalrador.androidnative.models.responses.GroupJoinResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.LoginUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import okhttp3.Headers;

public class GroupView extends LinearLayout {
    private RoundedImageView mGroupAvatar;
    private TextView mGroupDisplayName;
    private TextView mGroupPrivacy;
    /**
     * Group currently rendered, or null after setData(null). Every click handler reads it, and
     * successful requests replace it or its membership with server data.
     */
    private Group mGroup;

    private ImageView mJoinGroupImage;
    private ImageView mRequestMembershipImage;
    private ImageView mViewInvitationOptionsImage;
    private ImageView mRequestPendingImage;
    private ProgressBar mMembershipProgressBar;

    /**
     * Shared guard for the four network actions: set before each post and cleared in onSuccess or
     * onFailureCompletion. While it is true, further join, request, accept or decline calls do
     * nothing, so one row never has two membership requests running at once.
     */
    private boolean mRequestInFlight = false;
    /**
     * Persists between renders: setData(Group) alone reuses whatever setData(Group, boolean) last
     * stored, and starts as true.
     */
    private boolean mShowJoinIcon = true;


    /**
     * All three constructors end in initView, so a row built from XML or from code gets the same
     * layout, background and listeners.
     */
    public GroupView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initView();
    }

    public GroupView(Context context) {
        super(context);
        initView();
    }

    public GroupView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView();
    }

    /**
     * Inflates group_view into this LinearLayout itself, which is why the child views below can be
     * found with this view's findViewById. It must finish before setData, which uses every field
     * it assigns.
     */
    private void initView() {
        inflate(getContext(), R.layout.group_view, this);
        setOrientation(VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(),
                R.drawable.list_view_white_row_background_selector, null));

        // Payment-required memberships open subscription selection with a plain startActivity. Any
        // other tap opens the detail screen for a result under the VIEW_MORE code, which needs the
        // context to be an AppCompatActivity for the cast to succeed.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mGroup != null && mGroup.membership != null && mGroup.membership.isPaymentRequired) {
                    getContext().startActivity(SubscriptionSelectActivity.newIntent(getContext(), mGroup));
                } else {
                    ((AppCompatActivity) getContext()).startActivityForResult(
                            GroupDetailActivity.newIntent(getContext(), mGroup),
                            RequestCodes.VIEW_MORE.getCode());
                }
            }
        });

        mGroupDisplayName = (TextView) findViewById(R.id.group_row_display_name);
        mGroupPrivacy = (TextView) findViewById(R.id.group_row_privacy);
        mGroupAvatar = findViewById(R.id.group_row_avatar);
        mJoinGroupImage = findViewById(R.id.group_row_join_icon);
        mRequestMembershipImage = findViewById(R.id.group_row_request_membership_icon);
        mViewInvitationOptionsImage = findViewById(R.id.group_row_view_invitation_options_icon);
        mRequestPendingImage = findViewById(R.id.group_row_request_pending_icon);
        mMembershipProgressBar = findViewById(R.id.group_row_progress_bar);

        // SRC_ATOP keeps the spinner drawable's shape but paints it entirely in the primary
        // colour.
        mMembershipProgressBar.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(getContext(), R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP);

        // Runs after the lookups above so each icon field is already set when its listener is
        // attached.
        initViewListeners();
    }

    private void initViewListeners() {
        mJoinGroupImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anonymous users only get a registration prompt; no join request is sent.
                if (Dalrador.isUserAnonymous()) {
                    LoginUtils.showRegistrationAlert(
                            getContext(),
                            getResources().getString(R.string.anonymous_alert_dialog_message_join_group));
                } else {
                    joinGroup();
                }
            }
        });

        mRequestMembershipImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership requests are confirmed first; only the positive button posts, and
                // cancel just dismisses.
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getString(R.string.group_request_membership_dialog_title))
                        .setMessage(getResources().getString(R.string.group_request_membership_dialog_message))
                        .setPositiveButton(R.string.action_request_group_membership, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestMembership();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();

                dialog.show();
            }
        });

        // The invitation dialog offers accept, decline or cancel, and decline goes through a
        // second confirmation dialog rather than posting at once.
        mViewInvitationOptionsImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getString(R.string.group_invitation_dialog_title))
                        .setMessage(String.format(getResources().getString(R.string.group_invitation_dialog_message), mGroup.displayName))
                        .setPositiveButton(R.string.action_accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                acceptInvitation();
                            }
                        })
                        .setNegativeButton(R.string.action_decline, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                openDeclineInvitationConfirmationDialog();
                            }
                        })
                        .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();

                // getButton only returns the dialog's buttons once it is shown, so the button
                // colours are applied in onShow.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                                ResourcesCompat.getColor(getContext().getResources(), R.color.alert_dialog_positive_confirm_text, null));
                        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(
                                ResourcesCompat.getColor(getContext().getResources(), R.color.alert_dialog_cancel_text, null));
                        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                                ResourcesCompat.getColor(getContext().getResources(), R.color.alert_dialog_negative_confirm_text, null));
                    }
                });

                dialog.show();
            }
        });

        // The pending icon is informational only; its dialog has a single OK button and sends
        // nothing.
        mRequestPendingImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getString(R.string.group_request_pending_dialog_title))
                        .setMessage(getResources().getString(R.string.group_request_pending_dialog_message))
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .create();

                dialog.show();
            }
        });
    }

    /**
     * Set the data to the view
     *
     * @param group         The Dalrador Group
     * @param showJoinIcons A flag that tells the view whether to show the join icons to join the
     *                      group, request membership, or accept the invitation.
     */
    public void setData(Group group, boolean showJoinIcons) {
        // Stored before delegating so the render below already uses the new flag.
        mShowJoinIcon = showJoinIcons;
        setData(group);
    }

    /**
     * Set the data to the view
     *
     * @param group The Dalrador Group
     */
    public void setData(Group group) {
        // The group is stored even when null; in that case only the icons are hidden, and the
        // name, avatar and privacy keep whatever the previous group set.
        mGroup = group;
        hideAllMembershipIcons();

        if (group != null) {
            if (group.displayName != null) {
                mGroupDisplayName.setText(group.displayName);
                mGroupDisplayName.setVisibility(VISIBLE);
            } else {
                mGroupDisplayName.setVisibility(GONE);
            }


            // With no small avatar, any pending load is cancelled and the default avatar shows.
            if (group.getSmallAvatar() != null) {
                // Glide loads asynchronously and shows the default avatar until the image arrives.
                GlideApp.with(getContext())
                        .load(group.getSmallAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .into(mGroupAvatar);
            } else {
                GlideApp.with(getContext()).clear(mGroupAvatar);
                mGroupAvatar.setImageResource(R.drawable.default_avatar);
            }

            // Public groups get the primary-coloured public label; anything else is labelled
            // private in secondary black.
            if (group.isPublic) {
                mGroupPrivacy.setText(getResources().getString(R.string.privacy_public));
                mGroupPrivacy.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
            } else {
                mGroupPrivacy.setText(getResources().getString(R.string.privacy_private));
                mGroupPrivacy.setTextColor(ResourcesCompat.getColor(getResources(), R.color.secondary_black, null));
            }

            // An icon is considered only when join icons are enabled, the membership is known, the
            // user is not yet a member and the app is not in community mode. Otherwise every icon
            // stays hidden.
            if (mShowJoinIcon && group.membership != null && !group.membership.isMember && !Dalrador.isUsingAsCommunity()) {
                // These four are cleared again here, as hideAllMembershipIcons has already done.
                // This keeps a stale pending icon from showing alongside the one
                // chosen below.
                mViewInvitationOptionsImage.setVisibility(GONE);
                mJoinGroupImage.setVisibility(GONE);
                mRequestPendingImage.setVisibility(GONE);
                mRequestMembershipImage.setVisibility(GONE);

                // The first matching branch wins, and an empty key counts as no invitation. For
                // example, a public group holding an invitation key shows the invitation icon, not
                // join. A public group with a pending request still shows join. A private group
                // with no invitation, no pending request and requestsAllowed false shows no icon.
                if (group.membership.invitation != null && group.membership.invitation.key != null && !group.membership.invitation.key.isEmpty()) {
                    mViewInvitationOptionsImage.setVisibility(VISIBLE);
                } else if (group.isPublic) {
                    mJoinGroupImage.setVisibility(VISIBLE);
                } else if (group.membership.request != null && group.membership.request.pending) {
                    mRequestPendingImage.setVisibility(VISIBLE);
                } else if (group.requestsAllowed) {
                    mRequestMembershipImage.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * The progress bar is not changed here.
     */
    private void hideAllMembershipIcons() {
        // Called before each request so that no icon can be tapped again while one is running.
        mJoinGroupImage.setVisibility(GONE);
        mRequestPendingImage.setVisibility(GONE);
        mRequestMembershipImage.setVisibility(GONE);
        mViewInvitationOptionsImage.setVisibility(GONE);
    }

    /**
     * The join is optimistic: the group is marked as a member and re-rendered before the server
     * answers.
     */
    private void joinGroup() {
        if (mGroup != null && mGroup.membership != null && !mRequestInFlight) {
            mRequestInFlight = true;
            mGroup.membership.isMember = true; // Set as member to immediately show that the request has been received
            // With isMember now true, the render condition fails, so every membership icon stays
            // hidden while the spinner shows.
            setData(mGroup);
            mMembershipProgressBar.setVisibility(VISIBLE);

            // The join_group resource is a format string filled with the group id.
            String url = String.format(getResources().getString(R.string.join_group), mGroup.id);

            // The post sends no body; the URL alone identifies the group.
            Request.post(getContext(), url, null, new CustomHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    DLog.i("onSuccess for join group");
                    // If the response carries no group data, the optimistic mGroup with isMember
                    // true remains the row's state.
                    GroupJoinResponse groupJoinResponse = Dalrador.mGson.fromJson(response, GroupJoinResponse.class);

                    if (groupJoinResponse.data != null) {
                        mGroup = groupJoinResponse.data;
                    }

                    // The row is not re-rendered here; the icons stay hidden from the optimistic
                    // render.
                    mRequestInFlight = false;
                    mMembershipProgressBar.setVisibility(GONE);
                    // The message uses the display name of the current mGroup, which is the
                    // server's copy whenever data was returned.
                    showSnackbar(String.format(getResources().getString(R.string.snackbar_join_group_success), mGroup.displayName));
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String string) {
                    Toast.makeText(getContext(), R.string.error_group_join, Toast.LENGTH_LONG).show();
                    DLog.e("There was an error joining the group.");
                    DLog.e(string);
                }

                @Override
                protected void onFailureCompletion() {
                    // Reverses the optimistic flag. Re-rendering then brings back the join icon if
                    // the conditions still hold.
                    mGroup.membership.isMember = false;
                    setData(mGroup);
                    mRequestInFlight = false;
                    mMembershipProgressBar.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Unlike the join, this request is not optimistic: the icons are only hidden and the spinner
     * is shown until the reply arrives.
     */
    private void requestMembership() {
        if (mGroup != null && mGroup.membership != null && !mRequestInFlight) {
            mRequestInFlight = true;
            hideAllMembershipIcons();
            mMembershipProgressBar.setVisibility(VISIBLE);

            String url = String.format(getResources().getString(R.string.create_group_request), mGroup.id);

            Request.post(getContext(), url, null, new CustomHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    // The response body is parsed as a membership object and replaces the group's
                    // membership as a whole.
                    mGroup.membership = Dalrador.mGson.fromJson(response, Group.GroupMembership.class);
                    // Forcing pending makes the next render pick the pending icon. For example, a
                    // private group with requestsAllowed true showed the request icon before;
                    // after success it shows the pending icon instead.
                    if (mGroup.membership != null && mGroup.membership.request != null) {
                        mGroup.membership.request.pending = true;
                    }
                    setData(mGroup);
                    mRequestInFlight = false;
                    mMembershipProgressBar.setVisibility(GONE);
                    showSnackbar(getResources().getString(R.string.snackbar_request_group_membership_success));
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String string) {
                    Toast.makeText(getContext(), R.string.error_group_request_membership, Toast.LENGTH_LONG).show();
                    DLog.e("There was an error requesting membership to the group.");
                    DLog.e(string);
                }

                @Override
                protected void onFailureCompletion() {
                    // mGroup is unchanged on failure, so re-rendering restores the same icon the
                    // user tapped.
                    setData(mGroup);
                    mRequestInFlight = false;
                    mMembershipProgressBar.setVisibility(GONE);
                }
            });
        }
    }

    private void acceptInvitation() {
        if (mGroup != null && mGroup.membership != null && !mRequestInFlight) {
            mRequestInFlight = true;
            hideAllMembershipIcons();
            mMembershipProgressBar.setVisibility(VISIBLE);

            // With no invitation the key falls back to an empty string, so the URL gets an empty
            // segment rather than the text null.
            final String inviteKey = mGroup.membership.invitation != null ? mGroup.membership.invitation.key : "";
            // The accept_group_invite format takes two arguments, in order: the group id, then the
            // invitation key.
            String url = String.format(getResources().getString(R.string.accept_group_invite), mGroup.id, inviteKey);

            Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    GroupAcceptInvitationResponse groupAcceptInvitationResponse = Dalrador.mGson.fromJson(response, GroupAcceptInvitationResponse.class);

                    // Accept responses wrap the group in data. When data is absent the current
                    // group is kept, and the render below shows its icons again.
                    if (groupAcceptInvitationResponse.data != null) {
                        mGroup = groupAcceptInvitationResponse.data;
                    }

                    setData(mGroup);
                    mRequestInFlight = false;
                    mMembershipProgressBar.setVisibility(GONE);
                    // The snackbar names whichever group is current after the optional replacement
                    // above.
                    showSnackbar(String.format(getResources().getString(R.string.snackbar_accept_group_invitation_success), mGroup.displayName));
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String string) {
                    Toast.makeText(getContext(), R.string.error_group_accept_invitation, Toast.LENGTH_LONG).show();
                    DLog.e("There was an error accepting the invitation.");
                    DLog.e(string);
                }

                @Override
                protected void onFailureCompletion() {
                    // Re-renders the unchanged group, so the invitation icon comes back after a
                    // failed accept.
                    setData(mGroup);
                    mRequestInFlight = false;
                    mMembershipProgressBar.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * The positive button here is the destructive decline, so it takes the negative-confirm
     * colour, and cancel takes the cancel colour.
     */
    private void openDeclineInvitationConfirmationDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(getResources().getString(R.string.group_invitation_decline_confirmation_dialog_title))
                .setMessage(getResources().getString(R.string.group_invitation_decline_confirmation_dialog_message))
                .setPositiveButton(R.string.action_decline, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        declineInvitation();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        ResourcesCompat.getColor(getContext().getResources(), R.color.alert_dialog_negative_confirm_text, null));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        ResourcesCompat.getColor(getContext().getResources(), R.color.alert_dialog_cancel_text, null));
            }
        });

        dialog.show();
    }

    /**
     * Follows the same guard, spinner and URL scheme as acceptInvitation, with the
     * decline_group_invite format taking the group id and then the key.
     */
    private void declineInvitation() {
        if (mGroup != null && mGroup.membership != null && !mRequestInFlight) {
            mRequestInFlight = true;
            hideAllMembershipIcons();
            mMembershipProgressBar.setVisibility(VISIBLE);

            final String inviteKey = mGroup.membership.invitation != null ? mGroup.membership.invitation.key : "";
            String url = String.format(getResources().getString(R.string.decline_group_invite), mGroup.id, inviteKey);

            Request.post(getContext(), url, null, new CustomHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String response) {
                    // Unlike join and accept, the decline response body is parsed directly as a
                    // Group, not from a data wrapper, and it replaces mGroup outright.
                    mGroup = Dalrador.mGson.fromJson(response, Group.class);
                    setData(mGroup);
                    mRequestInFlight = false;
                    mMembershipProgressBar.setVisibility(GONE);
                    showSnackbar(getResources().getString(R.string.snackbar_decline_group_invitation_success));
                }

                @Override
                public void onFailure(int statusCode, Headers headers, String string) {
                    Toast.makeText(getContext(), R.string.error_group_decline_invitation, Toast.LENGTH_LONG).show();
                    DLog.e("There was an error declining the invitation.");
                    DLog.e(string);
                }

                @Override
                protected void onFailureCompletion() {
                    // Re-rendering the unchanged group restores the invitation icon after a failed
                    // decline.
                    setData(mGroup);
                    mRequestInFlight = false;
                    mMembershipProgressBar.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * A success message appears only when the row is hosted by GroupsActivity and that activity
     * has the group coordinator layout. In any other host the success is shown only by the changed
     * icons.
     */
    private void showSnackbar(String message) {
        CoordinatorLayout coordinatorLayout = null;

        if (getContext() instanceof GroupsActivity) {
            coordinatorLayout = ((GroupsActivity) getContext()).findViewById(R.id.group_coordinator_layout);
        }

        if (coordinatorLayout != null) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG);
            // The snackbar's background is recoloured from the app's resources before it is shown.
            snackbar.getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.snackbar_background, null));
            snackbar.show();
        }
    }
}
