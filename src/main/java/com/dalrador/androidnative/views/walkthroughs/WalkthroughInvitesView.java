/*
 * Builds the walkthrough's invite step. The user adds email addresses by typing them or by picking
 * device contacts. Each address is kept in mSelectedEmailAddresses and shown as a
 * WalkthroughInvitesSelectedEmailView row, newest first, and every add or remove reports the new
 * count to the listener. The role defaults to the community's default invite role. Callers must
 * check isValid before sendInvites, which posts one form entry per address with that role and
 * reports the result to the listener.
 */
package com.dalrador.androidnative.views.walkthroughs;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.DeviceContactsListActivity;
import com.dalrador.androidnative.activities.WalkthroughActivity;
import com.dalrador.androidnative.interfaces.WalkthroughInvitesSendListener;
import com.dalrador.androidnative.models.DalradorMembership;
import com.dalrador.androidnative.models.Role;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

public class WalkthroughInvitesView extends FrameLayout {

    private FrameLayout mSelectDeviceContactsView;
    private LinearLayout mSelectedContactsContainerView;

    private EditText mEmailAddressEditText;
    private ImageView mAddEmailAddressIcon;

    private WalkthroughInvitesSendListener mListener;

    /**
     * The source of truth for what is sent; rows in the container mirror it, and additions skip
     * addresses already present.
     */
    private ArrayList<String> mSelectedEmailAddresses;
    /**
     * Null when the membership, its community or the default role is missing; isValid then refuses
     * to send.
     */
    private Role mSelectedRole;

    public WalkthroughInvitesView(@NonNull Context context) {
        super(context);

        initView();
    }

    public WalkthroughInvitesView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public WalkthroughInvitesView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.walkthrough_invites_view, this);

        mSelectedEmailAddresses = new ArrayList<>();

        DalradorMembership membership = Dalrador.getMembership();
        if (membership != null && membership.community != null && membership.community.defaultInviteRole != null) {
            mSelectedRole = membership.community.defaultInviteRole;
        }

        mSelectDeviceContactsView = (FrameLayout) findViewById(R.id.walkthrough_invites_add_device_contacts_row);
        mSelectedContactsContainerView = (LinearLayout) findViewById(R.id.walkthrough_invites_selected_contacts_container);
        mEmailAddressEditText = (EditText) findViewById(R.id.walkthrough_invites_email_edit_text);
        mAddEmailAddressIcon = (ImageView) findViewById(R.id.walkthrough_invites_add_icon);

        mAddEmailAddressIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);

        // The add icon turns primary-colored while the field has text and grey when empty, as a
        // hint that a tap will do something.
        mEmailAddressEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mAddEmailAddressIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
                } else {
                    mAddEmailAddressIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);
                }
            }
        });

        mAddEmailAddressIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input passes the length check, trims to an empty string and then
                // fails validation, showing the invalid-email toast.
                if (mEmailAddressEditText.getText().length() > 0) {
                    String email = mEmailAddressEditText.getText().toString().trim();

                    if (validateEmail(email)) {
                        // A duplicate address is silently ignored, but the field is still cleared
                        // as though it had been added.
                        if (!mSelectedEmailAddresses.contains(email)) {
                            addSelectedEmailAddressToScrollView(email);
                        }

                        // Clearing happens only after validation passes, so an invalid address
                        // stays in the field for correction.
                        mEmailAddressEditText.setText("");
                    }
                }
            }
        });

        mSelectDeviceContactsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the contact picker for a result with request code 3; chosen addresses come
                // back in through onDeviceContactsSelected.
                Intent intent = new Intent(getContext(), DeviceContactsListActivity.class);
                ((WalkthroughActivity)getContext()).startActivityForResult(intent, 3);
            }
        });
    }

    private boolean validateEmail(String email) {
        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        } else {
            // Validation shows its own toast, so callers only branch on the result.
            Toast.makeText(getContext(), R.string.error_walkthrough_invites_invalid_email, Toast.LENGTH_SHORT).show();

            return false;
        }
    }

    private void addSelectedEmailAddressToScrollView(String email) {
        mSelectedEmailAddresses.add(email);

        WalkthroughInvitesSelectedEmailView selectedEmailView = new WalkthroughInvitesSelectedEmailView(getContext());
        selectedEmailView.setData(email);
        selectedEmailView.setParentView(this);

        // Index 0 puts the newest address at the top of the list.
        mSelectedContactsContainerView.addView(selectedEmailView, 0);

        // Every addition reports the new total, for example 3 after adding a third address.
        if (mListener != null) mListener.onInviteCountChanged(mSelectedEmailAddresses.size());
    }

    public void removeSelectedEmailView(WalkthroughInvitesSelectedEmailView view) {
        mSelectedContactsContainerView.removeView(view);

        // Removes the first matching string; the add paths never add duplicates, so one match is
        // removed.
        mSelectedEmailAddresses.remove(view.getData());

        if (mListener != null) mListener.onInviteCountChanged(mSelectedEmailAddresses.size());
    }

    /**
     * Checks the role first, so with no role and no emails only the role toast is shown.
     */
    public boolean isValid() {
        if (mSelectedRole == null) {
            Toast.makeText(getContext(), R.string.error_walkthrough_invites_role_required, Toast.LENGTH_SHORT).show();

            return false;
        }

        if (mSelectedEmailAddresses.size() == 0) {
            Toast.makeText(getContext(), R.string.error_walkthrough_invites_emails_required, Toast.LENGTH_SHORT).show();

            return false;
        }

        return true;
    }

    /**
     * getRequestParams reads mSelectedRole.id, so calling this with a null role throws; isValid
     * guards against that.
     */
    public void sendInvites() {
        Request.post(getContext(), Endpoints.inviteMembers, getRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                if (mListener != null) mListener.onSuccess();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                if (mListener != null) mListener.onFailure(responseBody);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    public void setListener(WalkthroughInvitesSendListener listener) {
        mListener = listener;
    }

    /**
     * Contact addresses are not checked against the email pattern, only against the existing list.
     * A repeat inside the incoming list is skipped, because the first copy is added before the
     * second is checked.
     */
    public void onDeviceContactsSelected(ArrayList<String> selectedContacts) {
        for (String contact : selectedContacts) {
            if (!mSelectedEmailAddresses.contains(contact)) {
                addSelectedEmailAddressToScrollView(contact);
            }
        }
    }

    private Map<String, Object> getRequestParams() {
        Map<String, Object> requestParams = new HashMap<>();

        for (int i = 0, length = mSelectedEmailAddresses.size(); i < length; i++) {
            // Locale.US makes %d format the index with ASCII digits whatever the device's
            // language.
            requestParams.put(String.format(Locale.US, "form-%d-email", i), mSelectedEmailAddresses.get(i));

            requestParams.put(String.format(Locale.US, "form-%d-permission_role", i), mSelectedRole.id);
        }

        requestParams.put("form-TOTAL_FORMS", mSelectedEmailAddresses.size());
        requestParams.put("form-INITIAL_FORMS", 0);

        return requestParams;
    }
}
