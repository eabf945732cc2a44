/*
 * Lets a user pick roles on the post modal by switching between a select prompt and a summary of
 * the chosen roles. Tapping the prompt or the edit text forwards to
 * PostModalActivity.onSelectRoleViewClicked, but only when the view is hosted by that activity and
 * selection is enabled. Tapping remove notifies the data-changed listener and shows the prompt
 * again. setSelectedRoles stores the list and writes a summary of the first role's name plus a
 * count of the others. setSelectionEnabled controls whether taps act and dims the prompt.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostModalActivity;
import com.dalrador.androidnative.interfaces.PostModalSelectedDataChangedListener;
import com.dalrador.androidnative.models.Role;

import java.util.ArrayList;

public class RoleSelectionView extends FrameLayout {
    /**
     * Alpha applied to the select prompt while selection is disabled; ALPHA_ENABLED restores full
     * opacity.
     */
    private static final float ALPHA_DISABLED = 0.25f;
    private static final float ALPHA_ENABLED = 1.0f;

    private LinearLayout mSelectedRoleView;
    private FrameLayout mSelectRoleView;
    private TextView mSelectedRolesText;
    private TextView mSelectedRolesHeaderText;
    private TextView mSelectedRolesRemoveText;
    private TextView mSelectedRolesEditText;
    private ArrayList<Role> mSelectedRoles;
    private PostModalSelectedDataChangedListener mListener;
    /**
     * Read at click time by the shared listener, so toggling it takes effect without rebinding
     * listeners.
     */
    private boolean mSelectionEnabled = true;

    public RoleSelectionView(@NonNull Context context) {
        super(context);
        initView();
    }

    public RoleSelectionView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RoleSelectionView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.post_modal_role_selection_view, this);

        mSelectRoleView = (FrameLayout) findViewById(R.id.post_modal_role_selection_select_view);
        mSelectedRoleView = (LinearLayout) findViewById(R.id.post_modal_role_selection_selected_view);
        mSelectedRolesHeaderText = (TextView) findViewById(R.id.post_modal_selected_roles_header_text);
        mSelectedRolesText = (TextView) findViewById(R.id.post_modal_selected_roles_text);
        mSelectedRolesRemoveText = (TextView) findViewById(R.id.post_modal_role_selection_remove_text);
        mSelectedRolesEditText = (TextView) findViewById(R.id.post_modal_role_selection_edit_text);

        // The same listener serves both the prompt and the edit text. Hosts other than
        // PostModalActivity get no reaction.
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() instanceof PostModalActivity && mSelectionEnabled) {
                    PostModalActivity postModalActivity = (PostModalActivity) getContext();

                    postModalActivity.onSelectRoleViewClicked();
                }
            }
        };

        mSelectedRolesEditText.setOnClickListener(onClickListener);
        mSelectRoleView.setOnClickListener(onClickListener);

        mSelectedRolesRemoveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    mListener.allDataRemoved();
                }

                // Does not clear mSelectedRoles itself; it only calls allDataRemoved and switches
                // back to the prompt.
                showRoleSelector();
            }
        });

        mSelectedRoles = new ArrayList<>();

        showRoleSelector();
    }

    /**
     * Returns the stored list itself, which is the instance last passed to setSelectedRoles or the
     * empty list created in initView.
     */
    public ArrayList<Role> getSelectedRoles() {
        return mSelectedRoles;
    }

    public void setSelectedRoles(ArrayList<Role> selectedRoles) {
        mSelectedRoles = selectedRoles;

        // With 3 roles, the summary is the first role's name together with the plural string for 2
        // others; with 1 role it is just the name. If the first entry is null, the text and the
        // visible panel stay as they were.
        if (mSelectedRoles.size() > 0) {
            Role role = mSelectedRoles.get(0);

            if (role != null) {
                if (mSelectedRoles.size() > 1) {
                    mSelectedRolesText.setText(String.format(getResources().getString(R.string.community_roles_count_text), role.name, getResources().getQuantityString(R.plurals.tagged_roles_others_count, mSelectedRoles.size() - 1, mSelectedRoles.size() - 1)));
                } else {
                    mSelectedRolesText.setText(role.name);
                }

                showSelectedRoleView();
            }
        } else {
            showRoleSelector();
        }
    }

    public void setDataChangedListener(PostModalSelectedDataChangedListener listener) {
        mListener = listener;
    }

    private void showSelectedRoleView() {
        mSelectRoleView.setVisibility(GONE);
        mSelectedRoleView.setVisibility(VISIBLE);
    }

    private void showRoleSelector() {
        mSelectRoleView.setVisibility(VISIBLE);
        mSelectedRoleView.setVisibility(GONE);
    }

    /**
     * Only the select prompt is dimmed; the edit text is gated by the flag but keeps its alpha.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        mSelectionEnabled = selectionEnabled;

        if (selectionEnabled) {
            mSelectRoleView.setAlpha(ALPHA_ENABLED);
        } else {
            mSelectRoleView.setAlpha(ALPHA_DISABLED);
        }
    }
}
