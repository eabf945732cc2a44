/*
 * Lists email contacts read from the device. The nested holder binds each DeviceEmailContact to a
 * DeviceEmailContactView.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.DeviceEmailContact;
import com.dalrador.androidnative.views.DeviceEmailContactView;

import java.util.ArrayList;

public class DeviceEmailContactListRecyclerAdapter
        extends RecyclerView.Adapter<DeviceEmailContactListRecyclerAdapter.DeviceEmailContactViewHolder> {

    /**
     * Held by reference, so the caller must notify the adapter after changing the list.
     */
    private ArrayList<DeviceEmailContact> mDataset;

    public DeviceEmailContactListRecyclerAdapter(ArrayList<DeviceEmailContact> dataset){
        mDataset = dataset;
    }

    @NonNull
    @Override
    public DeviceEmailContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceEmailContactViewHolder(new DeviceEmailContactView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceEmailContactViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class DeviceEmailContactViewHolder
            extends RecyclerView.ViewHolder{

        private DeviceEmailContactView mDeviceEmailContactView;

        private DeviceEmailContactViewHolder(View itemView) {
            super(itemView);
            // The cast relies on onCreateViewHolder building only DeviceEmailContactView rows.
            mDeviceEmailContactView = (DeviceEmailContactView)itemView;
        }

        public void setData(DeviceEmailContact data){
            mDeviceEmailContactView.setData(data);
        }
    }
}
