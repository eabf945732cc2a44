/*
 * Shows candidate places for a check-in as LocationSelectView rows. Each row gets the selection
 * listener when it is created and its place data when it is bound.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.interfaces.CheckinLocationSelectedListener;
import com.dalrador.androidnative.models.content.Location;
import com.dalrador.androidnative.views.LocationSelectView;

import java.util.List;

public class CheckinCreateRecyclerAdapter
        extends RecyclerView.Adapter<CheckinCreateRecyclerAdapter.ViewHolder> {

    /**
     * Static, so every instance of this adapter shares it: the last setListener call on any
     * instance is what newly created rows receive.
     */
    private static CheckinLocationSelectedListener mListener;

    private List<Location.Google.Place.Data> mDataset;

    public CheckinCreateRecyclerAdapter(List<Location.Google.Place.Data> data){
        mDataset = data;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LocationSelectView view = new LocationSelectView(parent.getContext());
        // setListener has to come before rows are created, since rebinding does not refresh the
        // listener.
        view.setCheckinLocationSelectedListener(mListener);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setListener(CheckinLocationSelectedListener listener){
        mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{

        private LocationSelectView mLocationSelectView;

        /**
         * Public, unlike most holders here, but it still expects a LocationSelectView and throws
         * ClassCastException for any other view.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            mLocationSelectView = (LocationSelectView)itemView;

        }

        public void setData(Location.Google.Place.Data data){
            mLocationSelectView.setData(data);
        }
    }
}
