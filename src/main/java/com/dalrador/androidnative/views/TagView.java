/*
 * Shows one tag as a selectable list row with an optional content options icon. initView inflates
 * the layout, applies the row background and wires two click handlers. A tap on the row reports
 * mTag to the listener set by setTagSelectedListener, and a tap on the icon opens a content
 * options dialog for that tag. setData stores the tag and sets the label and the icon. The row
 * click can fire before setData, in which case the listener receives a null tag.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.TagSelectedListener;
import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.TagContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

public class TagView extends LinearLayout {

    private Tag mTag;
    private TagSelectedListener mTagSelectedListener;

    private TextView mTagLabel;

    private ContentOptionsCompoundIcon mContentOptions;

    public TagView(Context context) {
        super(context);
        initView();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.tag_view, this);
        setOrientation(LinearLayout.VERTICAL);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        mTagLabel = (TextView) findViewById(R.id.tag_text);

        mContentOptions = (ContentOptionsCompoundIcon) findViewById(R.id.tag_view_content_options);
        // Ignored until a tag is set; the dialog receives the tag serialized to JSON under the
        // "content" key, with content type hashtag.
        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTag != null) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("content", Dalrador.mGson.toJson(mTag));
                    // The dialog needs an AppCompatActivity's fragment manager, looked up from the
                    // clicked view's context.
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(v.getContext());
                    if (activity != null) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ContentOptionsDialogFragment.newInstance(
                                ContextContentTypes.hashtag,
                                params).show(ft, "dialog");
                    } else {
                        // When no such activity is found, no dialog is shown and an error is
                        // reported instead.
                        RavenUtils.reportError(new Exception("An error occurred trying to open PollView content options dialog"), null);
                    }
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTagSelectedListener != null) {
                    mTagSelectedListener.onTagSelected(mTag);
                }
            }
        });
    }

    /**
     * A null tag leaves the stored tag and label as they were, but the icon visibility step at the
     * end still runs.
     */
    public void setData(Tag tag, boolean showContentOptions) {
        if (tag != null) {

            mTag = tag;

            // The icon receives the tag only when the tag has at least one option; the visibility
            // chosen here is then replaced by the showContentOptions step below.
            if (TagContentOptionsUtils.getContentOptions(mTag).size() > 0) {
                mContentOptions.setData(mTag);
                mContentOptions.setVisibility(VISIBLE);
            } else {
                mContentOptions.setVisibility(GONE);
            }

            if (mTag.text != null && !mTag.text.isEmpty()) {
                mTagLabel.setText(mTag.text);
                mTagLabel.setVisibility(VISIBLE);
            } else {
                mTagLabel.setVisibility(GONE);
            }
        }

        // Runs last, so the caller's flag alone decides whether the icon shows, even when the tag
        // has no options.
        if (showContentOptions) {
            mContentOptions.setVisibility(VISIBLE);
        } else {
            mContentOptions.setVisibility(GONE);
        }
    }

    public void setTagSelectedListener(TagSelectedListener tagSelectedListener) {
        mTagSelectedListener = tagSelectedListener;
    }
}
