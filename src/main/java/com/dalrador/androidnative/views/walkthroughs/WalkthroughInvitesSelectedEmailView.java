/*
 * Displays one selected invite email as a row with a grey remove icon. The owning
 * WalkthroughInvitesView creates it, passes the address through setData and registers itself
 * through setParentView. A tap on the icon hands this row back to the parent, which removes both
 * the row and its address.
 */
package com.dalrador.androidnative.views.walkthroughs;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.R;

public class WalkthroughInvitesSelectedEmailView extends FrameLayout {

    /**
     * Must be set through setParentView for the remove icon to work; while null, a tap is ignored.
     */
    private WalkthroughInvitesView mParentView;

    private TextView mEmailText;
    private ImageView mRemoveIcon;

    /**
     * Kept apart from the text view so the parent can remove the exact address string from its
     * list.
     */
    private String mEmail;

    public WalkthroughInvitesSelectedEmailView(@NonNull Context context) {
        super(context);

        initView();
    }

    public WalkthroughInvitesSelectedEmailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public WalkthroughInvitesSelectedEmailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.walkthrough_invites_selected_email_view, this);

        mEmailText = (TextView) findViewById(R.id.walkthrough_invites_selected_email_view_text);
        mRemoveIcon = (ImageView) findViewById(R.id.walkthrough_invites_selected_email_view_remove_icon);

        mRemoveIcon.setColorFilter(ResourcesCompat.getColor(getResources(), R.color.disabled_black, null), PorterDuff.Mode.SRC_IN);

        mRemoveIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mParentView != null) {
                    mParentView.removeSelectedEmailView(WalkthroughInvitesSelectedEmailView.this);
                }
            }
        });
    }

    /**
     * The parent removes by value, so this must return the same string passed to setData.
     */
    public String getData() {
        return mEmail;
    }

    public void setData(String data) {
        mEmail = data;

        mEmailText.setText(data);
    }

    public void setParentView(WalkthroughInvitesView view) {
        mParentView = view;
    }
}
