/*
 * Shows page-admin Membership rows, each in a DirectoryRowView that offers the page-admin removal
 * action. The listener given to the constructor is attached to every holder as it is bound, so the
 * caller hears about each completed removal.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.enums.MemberActions;
import com.dalrador.androidnative.interfaces.MembershipActionCompletedListener;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.views.DirectoryRowView;

import java.util.List;

public class PageAdminsRecyclerAdapter extends RecyclerView.Adapter<DirectoryViewHolder> {
    private List<Membership> mDataset;

    // Shared by all instances; each new adapter replaces it
    private static MembershipActionCompletedListener mListener;

    public PageAdminsRecyclerAdapter(List<Membership> adminMemberships, MembershipActionCompletedListener listener) {
        mDataset = adminMemberships;

        // Writing the static field here means rows bound afterwards by any instance get this
        // newest listener.
        mListener = listener;
    }

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DirectoryViewHolder(new DirectoryRowView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryViewHolder holder, int position) {
        // Unlike MemberActionRowRecyclerAdapter, no group or completed state is set, so only the
        // action, the listener and the membership reach the holder.
        holder.setMemberAction(MemberActions.PAGE_ADMIN_REMOVAL);

        holder.setActionCompletedListener(mListener);

        holder.setData(mDataset.get(position));
    }


    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
