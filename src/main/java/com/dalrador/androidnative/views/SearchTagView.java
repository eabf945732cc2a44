/*
 * Displays a tag's text in a single row with the white list-row background; a null tag leaves the
 * previous text in place.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.content.Tag;

public class SearchTagView extends FrameLayout{

    private TextView mTagText;

    public SearchTagView(@NonNull Context context) {
        super(context);
        initView();
    }

    public SearchTagView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchTagView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        // The layout is inflated into this FrameLayout first, so the text view lookup below can
        // find its child.
        inflate(getContext(), R.layout.search_tag_view, this);

        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector,null));

        mTagText = (TextView) findViewById(R.id.search_tag_view_text);
    }

    /**
     * Only the tag's text is shown, and nothing of the tag is kept for later reads.
     */
    public void setData(Tag tag) {
        if (tag != null) {
            mTagText.setText(tag.text);
        }
    }
}
