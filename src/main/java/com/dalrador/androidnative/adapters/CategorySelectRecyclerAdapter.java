/*
 * Shows group categories for selection. Each row is a CategoryView, and selection events go to the
 * CategorySelectedListener held by the adapter.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.interfaces.CategorySelectedListener;
import com.dalrador.androidnative.models.GroupCategory;
import com.dalrador.androidnative.views.CategoryView;

import java.util.List;

public class CategorySelectRecyclerAdapter
        extends RecyclerView.Adapter<CategorySelectRecyclerAdapter.GroupCategoryViewHolder> {

    private List<GroupCategory> mDataset;
    /**
     * Null until setCategorySelectedListener is called.
     */
    private CategorySelectedListener mCategorySelectedListener;

    public CategorySelectRecyclerAdapter(List<GroupCategory> dataset){
        mDataset = dataset;
    }

    @NonNull
    @Override
    public GroupCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CategoryView view = new CategoryView(parent.getContext());
        // The listener is read when a view is created, not when it is bound.
        // setCategorySelectedListener must therefore be called before the list first lays out,
        // because views created earlier keep the listener they were given, which may be null.
        view.setCategorySelectedListener(mCategorySelectedListener);
        return new GroupCategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GroupCategoryViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setCategorySelectedListener(CategorySelectedListener listener){
        mCategorySelectedListener = listener;
    }

    public class GroupCategoryViewHolder extends RecyclerView.ViewHolder {

        private CategoryView mCategoryView;

        private GroupCategoryViewHolder(View view){
            super(view);

            // The cast matches onCreateViewHolder, which only builds CategoryView rows.
            mCategoryView = (CategoryView)view;
        }

        public void setData(GroupCategory data){
            mCategoryView.setData(data);
        }
    }
}
