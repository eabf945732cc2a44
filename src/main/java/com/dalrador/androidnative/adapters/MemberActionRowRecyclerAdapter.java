/*
 * Shows Membership rows that each offer the same member action, binding every holder with that
 * action, an optional group and one shared completion listener. The adapter keeps the IDs of
 * memberships whose action has completed: the listener built in the constructor adds to that list,
 * and onBindViewHolder scans it to mark each row as completed or not. The list passed in is used
 * directly, so any IDs the caller has already put in it show as completed from the first bind.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.enums.MemberActions;
import com.dalrador.androidnative.interfaces.MembershipActionCompletedListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.viewholders.DirectoryViewHolder;
import com.dalrador.androidnative.views.DirectoryRowView;

import java.util.List;

public class MemberActionRowRecyclerAdapter extends RecyclerView.Adapter<DirectoryViewHolder> {
    private List<Membership> mDataset;

    /**
     * Membership IDs whose action has finished; a row is drawn as completed when its ID is in this
     * list.
     */
    private List<Integer> mCompletedActionItems;

    private MembershipActionCompletedListener mActionCompletedListener;

    private MemberActions mMemberAction;

    /**
     * Null when the rows are not tied to a group; the holder's setGroup is then never called.
     */
    @Nullable
    private Group mGroup;

    public MemberActionRowRecyclerAdapter(List<Membership> dataset, List<Integer> completedActionItems, MemberActions memberAction, @Nullable Group group) {
        mDataset = dataset;
        mCompletedActionItems = completedActionItems;
        mMemberAction = memberAction;
        mGroup = group;

        // Adding an ID does not notify the adapter, so a row shows as completed only the next time
        // it is bound.
        mActionCompletedListener = new MembershipActionCompletedListener() {
            @Override
            public void onActionCompletedSuccessfully(Membership membership) {
                // Track the IDs of actions completed successfully so rebound rows show them as completed
                if (!mCompletedActionItems.contains(membership.id)) {
                    mCompletedActionItems.add(membership.id);
                }
            }
        };
    }

    @NonNull
    @Override
    public DirectoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DirectoryViewHolder(new DirectoryRowView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull DirectoryViewHolder holder, int position) {
        Membership membership = mDataset.get(position);

        holder.setActionCompletedListener(mActionCompletedListener);
        holder.setMemberAction(mMemberAction);

        if (mGroup != null) {
            holder.setGroup(mGroup);
        }

        // Reset to false on every bind so a recycled holder never keeps the completed state of the
        // row it showed before.
        boolean isActionCompleted = false;

        for (Integer completedMembershipId : mCompletedActionItems) {
            if (membership.id == completedMembershipId) {
                isActionCompleted = true;
                break;
            }
        }

        holder.setIsActionCompleted(isActionCompleted);
        holder.setData(membership);
    }

    @Override
    public int getItemCount() {

        return mDataset.size();
    }
}
