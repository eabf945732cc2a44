/*
 * Lists Membership objects as MembershipRowView rows, one row per element. The holder extends
 * BaseViewHolder, whose setData takes an Object. It casts that Object to Membership before filling
 * the row. If the element is some other type, the ClassCastException is reported through
 * RavenUtils.reportError and not passed on, so the row keeps whatever it showed before.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.views.MembershipRowView;

import java.util.List;

public class StreamViewerListRecyclerAdapter extends RecyclerView.Adapter<StreamViewerListRecyclerAdapter.ViewHolder> {
    private List<Membership> mDataset;

    public StreamViewerListRecyclerAdapter(List<Membership> myDataset) {
        this.mDataset = myDataset;
    }

    @NonNull
    @Override
    public StreamViewerListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MembershipRowView membershipRowView = new MembershipRowView(parent.getContext());
        StreamViewerListRecyclerAdapter.ViewHolder viewHolder = new StreamViewerListRecyclerAdapter.ViewHolder(membershipRowView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull StreamViewerListRecyclerAdapter.ViewHolder holder, int position) {
        Membership membership = mDataset.get(position);
        // The holder does all the binding and handles its own type errors.
        holder.setData(membership);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public static class ViewHolder extends BaseViewHolder {
        private MembershipRowView mMembershipRowView;

        public ViewHolder(View view) {
            super(view);
            // The cast relies on onCreateViewHolder always passing a MembershipRowView.
            this.mMembershipRowView = (MembershipRowView) view;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            // The cast failure is caught here and reported with a null second argument, and
            // setData then returns normally.
            try {
                mMembershipRowView.setData((Membership) data);
            } catch (ClassCastException e) {
                RavenUtils.reportError(e, null);
            }
        }
    }
}
