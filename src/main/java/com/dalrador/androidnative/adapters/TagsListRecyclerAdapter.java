/*
 * Shows a list of Tag models in a RecyclerView with a single row type: every row is a TagView
 * wrapped in a TagsViewHolder, and binding hands the Tag at that position to the holder. The list
 * is held by reference, so changes to it need an adapter notify call.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.viewholders.TagsViewHolder;
import com.dalrador.androidnative.views.TagView;

import java.util.List;

public class TagsListRecyclerAdapter extends RecyclerView.Adapter<TagsViewHolder> {

    private List<Tag> mDataset;

    public TagsListRecyclerAdapter(List<Tag> dataset) {
        mDataset = dataset;
    }

    @NonNull
    @Override
    public TagsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagsViewHolder(
                new TagView(parent.getContext())
        );
    }

    @Override
    public void onBindViewHolder(@NonNull TagsViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
