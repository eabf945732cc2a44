package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalrador.androidnative.models.DriveFile;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.views.DriveFileView;

import java.util.ArrayList;

/**
 * Shows the files and folders of one drive folder as DriveFileView rows. Taps, select mode and the
 * content options are handled by the row view and DriveActivity.
 */
public class DriveRecyclerAdapter extends RecyclerView.Adapter<DriveRecyclerAdapter.ViewHolder> {

    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    private ArrayList<DriveFile> mDataset;

    /**
     * The group whose drive is shown, or null for the community or a member's drive.
     */
    @Nullable
    private Group mGroup;

    /**
     * isCommunity is accepted but not stored or read: a community file is told apart by having
     * neither a group nor an author.
     */
    public DriveRecyclerAdapter(ArrayList<DriveFile> dataset, @Nullable Group group, boolean isCommunity) {
        mDataset = dataset;
        mGroup = group;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private DriveFileView mDriveFileView;

        public ViewHolder(View v) {
            super(v);

            mDriveFileView = (DriveFileView) v;
        }

        public void setData(DriveFile driveFile) {
            // Rows are never shown as selected; select mode returns the tapped file at once.
            mDriveFileView.setData(driveFile, false);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Code-built rows get no layout params from the RecyclerView, so the row is set to fill
        // the list's width.
        DriveFileView driveFileView = new DriveFileView(parent.getContext());

        driveFileView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new ViewHolder(driveFileView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        DriveFile driveFile = mDataset.get(position);

        // A file listed in a group's drive without a group of its own gets that group, so its
        // content options check the member's group rights and use the group endpoints.
        if (mGroup != null && driveFile.group == null) {
            // This changes the DriveFile in the caller's list, so the group stays on that file
            // after the row is recycled and for every other reader of the list.
            driveFile.group = mGroup;
        }

        holder.setData(driveFile);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
