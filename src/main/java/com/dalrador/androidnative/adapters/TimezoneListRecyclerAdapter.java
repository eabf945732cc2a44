/*
 * Shows TimeZone objects in a RecyclerView, one TimezoneView row each, and forwards a single click
 * listener to every row. The listener is stored on the adapter and pushed to each holder during
 * binding, so rows pick up a newly set listener only when they are next bound. The nested holder
 * casts each item to TimeZone and reports a failed cast instead of throwing it.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.interfaces.RecyclerViewClickListener;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.views.TimezoneView;

import java.util.List;
import java.util.TimeZone;

public class TimezoneListRecyclerAdapter extends RecyclerView.Adapter<TimezoneListRecyclerAdapter.ViewHolder> {

    /**
     * Held per adapter instance, so each adapter keeps its own listener, and the last
     * setClickListener call on it wins.
     */
    private RecyclerViewClickListener mClickListener;

    private List<TimeZone> mDataset;

    public TimezoneListRecyclerAdapter(List<TimeZone> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(
                new TimezoneView(parent.getContext())
        );
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
        // Runs on every bind, so a reused row gets the adapter's current listener; until
        // setClickListener is called, this passes null.
        holder.setClickListener(mClickListener);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setClickListener(RecyclerViewClickListener clickListener) {
        mClickListener = clickListener;
    }

    public static class ViewHolder extends BaseViewHolder {

        private TimezoneView mTimezoneView;

        public ViewHolder(View itemView) {
            super(itemView);
            mTimezoneView = (TimezoneView) itemView;
        }

        @Override
        public void setData(Object data) throws ClassCastException {
            // If the item is not a TimeZone, the cast fails before the view is touched, so the row
            // keeps whatever it last showed and the error goes to RavenUtils.reportError.
            try {
                mTimezoneView.setData((TimeZone)data);
            } catch (ClassCastException ex) {
                RavenUtils.reportError(ex, null);
            }
        }

        public void setClickListener(RecyclerViewClickListener clickListener) {
            mTimezoneView.setClickListener(clickListener);
        }
    }

}
