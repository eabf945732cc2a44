/*
 * A tag's text, plus a local flag that the ContentOptionsContent methods read and set while an
 * options action runs on the tag.
 */
package com.dalrador.androidnative.models.content;

import com.dalrador.androidnative.interfaces.ContentOptionsContent;

public class Tag implements ContentOptionsContent {

    public String text;

    private boolean isPerformingContentOptionsAction = false;

    @Override
    public boolean isPerformingContentOptionsAction() {
        return isPerformingContentOptionsAction;
    }

    @Override
    public void setPerformingContentOptionsAction(boolean isPerformingContentOptionsAction) {
        this.isPerformingContentOptionsAction = isPerformingContentOptionsAction;
    }

}
