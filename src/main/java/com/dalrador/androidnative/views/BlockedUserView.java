/*
 * Shows one blocked member with display name, optional title and avatar, and lets the user unblock
 * them. Tapping the row opens that member's profile. Tapping the remove button asks for
 * confirmation, then posts an unblock request for the member's id. On success a hosting
 * BlockedUsersActivity is told which member was removed; on failure a toast is shown and the error
 * is reported.
 */
package com.dalrador.androidnative.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.BlockedUsersActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;

import okhttp3.Headers;

public class BlockedUserView extends FrameLayout {

    private TextView mDisplayNameText;
    private TextView mTitleText;
    private RoundedImageView mAvatar;
    /**
     * The member bound by setData. It is null until a non-null membership is bound.
     */
    @Nullable
    private Membership mMembership;
    /**
     * Set once the unblock is confirmed. It is cleared when the server call succeeds or when
     * failure handling completes, and the remove button ignores taps while it is set.
     */
    private boolean mRemoveRequestInFlight = false;

    public BlockedUserView(@NonNull Context context) {
        super(context);
        initView();
    }

    public BlockedUserView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BlockedUserView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.blocked_user_view, this);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the profile of the membership bound at the moment of the click.
                getContext().startActivity(ProfileActivity.newIntent(getContext(), mMembership));
            }
        });

        mDisplayNameText = (TextView) findViewById(R.id.block_user_display_name_text);
        mTitleText = (TextView) findViewById(R.id.block_user_title_text);
        mAvatar = (RoundedImageView) findViewById(R.id.blocked_user_avatar);

        AppCompatButton removeUserButton = (AppCompatButton) findViewById(R.id.blocked_user_remove_button);
        removeUserButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A pending request blocks a new confirmation dialog, so the same member cannot be
                // unblocked twice at the same time.
                if (!mRemoveRequestInFlight) {
                    showRemoveUserConfirmationDialog();
                }
            }
        });
    }

    /**
     * Builds and shows a two-button dialog. Only the positive button calls removeUser; cancel just
     * dismisses the dialog.
     */
    private void showRemoveUserConfirmationDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.blocked_users_unblock_confirmation_title)
                .setMessage(R.string.blocked_users_unblock_confirmation_message)
                .setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeUser();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    private void removeUser() {
        // The flag is raised before the request is sent, so taps during the network call open no
        // new dialog.
        mRemoveRequestInFlight = true;

        if (mMembership != null) {
            // Posts with no body to the unblock endpoint built from the member's id. The callbacks
            // below run when the response arrives.
            Request.post(getContext(), Endpoints.unblockMembership(mMembership.id), null, new CustomHttpResponseHandler() {
                @Override
                protected void onSuccess(int statusCode, Headers headers, String response) {
                    mRemoveRequestInFlight = false;
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(getContext());
                    // Only a BlockedUsersActivity host is notified, and it receives the removed
                    // member's id. In any other host a success causes no visible change from this
                    // view.
                    if (activity != null && activity instanceof BlockedUsersActivity) {
                        ((BlockedUsersActivity) activity).onUserRemoved(mMembership.id);
                    }
                }

                @Override
                protected void onFailure(int statusCode, Headers headers, String response) {
                    // On failure the raw response is logged, a short toast is shown, and the error
                    // is reported with the server response attached under server_error.
                    DLog.e("onFailure for removeUser: " + response);
                    Toast.makeText(getContext(), getResources().getString(R.string.profile_unblock_error), Toast.LENGTH_SHORT).show();
                    HashMap<String, String> data = new HashMap<>();
                    data.put("server_error", response);
                    RavenUtils.reportError(new Exception("There was an error removing the user from your blocked list"), data);
                }

                @Override
                protected void onFailureCompletion() {
                    // Clears the flag after a failure so the user can try again.
                    mRemoveRequestInFlight = false;
                }
            });
        }
    }

    public void setData(Membership membership) {
        if (membership != null) {
            mMembership = membership;

            mDisplayNameText.setText(mMembership.displayName);

            // A null or empty title hides the title view.
            if (mMembership.title != null && !mMembership.title.isEmpty()) {
                mTitleText.setText(mMembership.title);
                mTitleText.setVisibility(VISIBLE);
            } else {
                mTitleText.setVisibility(GONE);
            }

            // The avatar loads only when a non-empty small avatar value exists, with a grey
            // placeholder while it loads.
            if (mMembership.getSmallAvatar() != null && !mMembership.getSmallAvatar().isEmpty()) {
                GlideApp.with(getContext())
                        .load(mMembership.getSmallAvatar())
                        .placeholder(R.color.placeholder_grey)
                        .into(mAvatar);
            }
        }
    }
}
