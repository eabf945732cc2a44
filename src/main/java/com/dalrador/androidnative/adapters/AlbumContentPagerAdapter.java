/*
 * Pages through album contents in a ViewPager, building one AlbumContentView per page on demand
 * and using that view as the page key. An entry with no extra-large thumbnail gets an empty view,
 * and the entry is logged as JSON. getItemPosition looks up each live view's data in the list, so
 * a refresh keeps pages that moved and drops pages that were removed.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.models.content.AlbumContent;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.views.AlbumContentView;

import java.util.List;

public class AlbumContentPagerAdapter extends PagerAdapter {

    private List<AlbumContent> mDataset;

    public AlbumContentPagerAdapter(List<AlbumContent> data){
        mDataset = data;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        AlbumContentView view = new AlbumContentView(container.getContext());
        // The tag records the position the page was built for.
        view.setTag(position);
        if (mDataset.get(position) != null && mDataset.get(position).getXlargeThumbnail() != null) {
            view.setData(mDataset.get(position));
        } else{
            DLog.i("Couldnt set data because xlargethumbnail didn't exist for position " + position);
            DLog.i(Dalrador.mGson.toJson(mDataset.get(position)));
        }
        // The view must be added to the container here; destroyItem removes the same object.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(@NonNull Object object){
        AlbumContentView view = (AlbumContentView)object;

        // indexOf relies on AlbumContent equality. A result of -1 becomes POSITION_NONE, which
        // makes the pager destroy that page after notifyDataSetChanged.
        if (mDataset.indexOf(view.getData()) != -1){
            return mDataset.indexOf(view.getData());
        }
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return mDataset.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This matches because instantiateItem returns the view itself as the page key.
        return view == object;
    }
}
