/*
 * Shows a brand profile's tweets as a single-type list. Each Tweet is bound to a TweetView through
 * TweetViewHolder.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.twitter.Tweet;
import com.dalrador.androidnative.viewholders.TweetViewHolder;
import com.dalrador.androidnative.views.TweetView;

import java.util.ArrayList;

public class BrandProfileTwitterAdapter
        extends RecyclerView.Adapter<TweetViewHolder> {

    private ArrayList<Tweet> mDataset;

    public BrandProfileTwitterAdapter(ArrayList<Tweet> dataset){
        mDataset = dataset;
    }

    @NonNull
    @Override
    public TweetViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TweetViewHolder(new TweetView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull TweetViewHolder holder, int position) {
        // Positions map straight to list indexes; row count equals the list size.
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
