/*
 * Lists roles with a check state. A row is checked when the selected list holds any role with the
 * same id. The selected list is only read here, never changed. The listener given to setListener
 * is handed to every row view at bind time, so it should be set before rows bind.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.interfaces.RoleTaggingRowSelectedListener;
import com.dalrador.androidnative.models.Role;
import com.dalrador.androidnative.views.RoleView;

import java.util.ArrayList;

public class RolesListRecyclerAdapter extends RecyclerView.Adapter<RolesListRecyclerAdapter.RoleViewHolder> {

    private ArrayList<Role> mDataset;
    private ArrayList<Role> mSelectedRoles;
    private RoleTaggingRowSelectedListener mListener;

    /**
     * Both lists are kept by reference; a change to selectedRoles shows only once the affected
     * rows are bound again.
     */
    public RolesListRecyclerAdapter(ArrayList<Role> dataset, ArrayList<Role> selectedRoles) {
        mDataset = dataset;
        mSelectedRoles = selectedRoles;
    }

    @NonNull
    @Override
    public RoleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RoleViewHolder(new RoleView(parent.getContext()));
    }

    public void setListener(RoleTaggingRowSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RoleViewHolder holder, int position) {
        Role role = mDataset.get(position);
        boolean selected = false;

        // Matches by id, not by object identity: a role with id 7 is checked when any selected
        // role has id 7. The scan is linear in the selected list on every bind.
        for (Role checkRole : mSelectedRoles) {
            if (checkRole.id == role.id) {
                selected = true;
                break;
            }
        }

        holder.setData(role, selected);
        // Set on every bind, so a recycled row never keeps a stale listener; if setListener was
        // never called this passes null.
        holder.mRoleView.setCheckToggleListener(mListener);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class RoleViewHolder extends RecyclerView.ViewHolder {

        RoleView mRoleView;

        RoleViewHolder(View itemView) {
            super(itemView);
            mRoleView = (RoleView) itemView;
        }

        public void setData(Role role, boolean isChecked) {
            mRoleView.setData(role, isChecked);
        }
    }
}
