/*
 * Shows a vertical list of posts under a header with a close icon. setData rebuilds the list, and
 * the close icon announces dismissal through a local broadcast so the host can react.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.ContextUtils;

public class WhatYouMissedView extends LinearLayout {
    public LinearLayout mPostViewContainer;

    public WhatYouMissedView(Context context) {
        super(context);
        initView();
    }

    public WhatYouMissedView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public WhatYouMissedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Every constructor calls this, so the layout is inflated into this view and the container is
     * looked up before setData can run; setData relies on mPostViewContainer being set here.
     */
    private void initView() {
        inflate(getContext(), R.layout.view_what_you_missed, this);
        setOrientation(VERTICAL);
        mPostViewContainer = (LinearLayout) findViewById(R.id.wym_post_container);
        ((ImageView) findViewById(R.id.what_you_missed_close_icon)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The broadcast is sent only when an AppCompatActivity can be found from the
                // view's context; otherwise the tap does nothing.
                if (ContextUtils.findAppCompatActivity(getContext()) != null) {
                    Intent intent = new Intent("com.dalrador.what.you.missed.closed");
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Clears old children, then adds a PostView per post with a divider before each post except
     * the first. For example, three posts give post, divider, post, divider, post, which is five
     * children. An empty array leaves the container empty.
     */
    public void setData(Post[] posts) {
        mPostViewContainer.removeAllViews();
        for (Post post : posts) {
            // A non-zero child count means a post is already present, so a divider is needed to
            // separate it from the next one.
            if (mPostViewContainer.getChildCount() != 0) {
                View divider = new View(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.height = getContext().getResources().getDimensionPixelSize(R.dimen.post_divider_height);
                divider.setLayoutParams(params);
                divider.setBackgroundColor(getResources().getColor(R.color.window_background));
                mPostViewContainer.addView(divider);
            }
            PostView postView = new PostView(getContext());
            postView.setData(post);
            mPostViewContainer.addView(postView);
        }
    }
}
