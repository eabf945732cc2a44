/*
 * Makes each ShareableGroupView row a picker: tapping it serializes the bound ShareableGroup to
 * JSON, sets it as the OK result of the AppCompatActivity found from the view's context and
 * finishes that activity; with no such activity the tap does nothing. It extends
 * RecyclerView.ViewHolder directly and takes a typed model.
 */
package com.dalrador.androidnative.viewholders;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.models.ShareableGroup;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.views.ShareableGroupView;

public class ShareableGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public ShareableGroupView mShareableGroupView;
    public ShareableGroup mShareableGroup;

    public ShareableGroupViewHolder(View itemView) {
        super(itemView);
        this.mShareableGroupView = (ShareableGroupView) itemView;
        mShareableGroupView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
        if (activity != null) {
            Intent intent = new Intent();
            // The caller reads the group back from the "data" extra; if setData was never called,
            // Gson writes the JSON text null.
            intent.putExtra("data", Dalrador.mGson.toJson(mShareableGroup));
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    public void setData(ShareableGroup data) {
        mShareableGroup = data;
    }
}
