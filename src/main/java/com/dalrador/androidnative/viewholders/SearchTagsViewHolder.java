/*
 * Binds a TagView row to a Tag, passing false as the view's second argument where TagsViewHolder
 * passes true for the same view, and hands a tag selection listener straight to the view.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.interfaces.TagSelectedListener;
import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.TagView;

public class SearchTagsViewHolder extends BaseViewHolder {

    private TagView mTagView;

    public SearchTagsViewHolder(View itemView) {
        super(itemView);
        mTagView = (TagView) itemView;
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mTagView.setData((Tag) data, false);
        } catch (ClassCastException e) {
            // A non-Tag item is reported and the view is left unbound rather than crashing the
            // list.
            RavenUtils.reportError(e, null);
        }
    }

    public void setTagSelectedListener(TagSelectedListener listener) {
        mTagView.setTagSelectedListener(listener);
    }

}
