/*
 * Binds a TagView row to a Tag, passing true as the view's second argument where
 * SearchTagsViewHolder passes false; unlike that holder it exposes no selection listener and a
 * wrong type is reported, not thrown.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.TagView;

public class TagsViewHolder extends BaseViewHolder {

    private TagView mTagView;

    public TagsViewHolder(View itemView) {
        super(itemView);
        mTagView = (TagView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mTagView.setData((Tag) data, true);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
