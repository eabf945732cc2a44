/*
 * Shows a brand profile's Facebook posts as a single-type list. Each FacebookPost is bound to its
 * own FacebookPostView through FacebookPostViewHolder.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.facebook.FacebookPost;
import com.dalrador.androidnative.viewholders.FacebookPostViewHolder;
import com.dalrador.androidnative.views.FacebookPostView;

import java.util.ArrayList;

public class BrandProfileFacebookAdapter
        extends RecyclerView.Adapter<FacebookPostViewHolder> {

    private ArrayList<FacebookPost> mDataset;

    public BrandProfileFacebookAdapter(ArrayList<FacebookPost> dataset){
        mDataset = dataset;
    }

    @NonNull
    @Override
    public FacebookPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FacebookPostViewHolder(new FacebookPostView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull FacebookPostViewHolder holder, int position) {
        // Positions map straight to list indexes, since there are no header or footer rows.
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
