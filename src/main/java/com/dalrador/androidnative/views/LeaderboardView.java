/*
 * Shows a leaderboard summary card with an icon, a title and the current leader's name and avatar.
 * setData stores the Leaderboard and fills the views. Tapping the card starts
 * LeaderboardDetailActivity with that leaderboard's endpoint, score string resource and title as
 * extras. The click reads the stored leaderboard, so setData must have run before the card is
 * tapped.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.LeaderboardDetailActivity;
import com.dalrador.androidnative.classes.Leaderboard;
import com.dalrador.androidnative.request.GlideApp;
import com.makeramen.roundedimageview.RoundedImageView;

public class LeaderboardView extends FrameLayout {

    /**
     * Inner layout that receives the clicks, rather than this FrameLayout itself.
     */
    private RelativeLayout mLeaderboardView;
    private ImageView mIcon;
    private TextView mTitleText;
    private TextView mLeaderDisplayName;
    private RoundedImageView mLeaderAvatar;

    private Leaderboard mLeaderboard;

    public LeaderboardView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LeaderboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LeaderboardView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.leaderboard_view, this);
        mLeaderboardView = (RelativeLayout) findViewById(R.id.leaderboard_view);
        mIcon = (ImageView) findViewById(R.id.leaderboard_icon);
        mTitleText = (TextView) findViewById(R.id.leaderboard_title);
        mLeaderDisplayName = (TextView) findViewById(R.id.leaderboard_leader_name);
        mLeaderAvatar = (RoundedImageView) findViewById(R.id.leaderboard_leader_avatar);

        mLeaderboardView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets everything it needs through these three extras, read from
                // the leaderboard stored by setData.
                Intent i = new Intent(getContext(), LeaderboardDetailActivity.class);
                i.putExtra("endpoint", mLeaderboard.getEndpoint());
                i.putExtra("score_string_ref", mLeaderboard.getScoreStringRef());
                i.putExtra("activity_title", mLeaderboard.getTitle());
                getContext().startActivity(i);
            }
        });
    }

    public void setData(Leaderboard leaderboard) {
        if(leaderboard != null) {
            mLeaderboard = leaderboard;
            // The icon is tinted with the primary color using SRC_IN, which keeps only its shape
            // and paints every visible pixel that color. With no icon this is skipped and the old
            // one remains.
            if(leaderboard.getIcon() != null) {
                mIcon.setImageDrawable(leaderboard.getIcon());
                mIcon.setColorFilter(ResourcesCompat.getColor(getContext().getResources(), R.color.colorPrimary, null), PorterDuff.Mode.SRC_IN);
            }
            mTitleText.setText(leaderboard.getTitle());
            mLeaderDisplayName.setText(leaderboard.getLeaderDisplayName());
            // Uses the default avatar as both placeholder and error image. No load is requested
            // when the leader has no avatar.
            if(leaderboard.getLeaderAvatar() != null) {
                GlideApp
                        .with(getContext())
                        .load(leaderboard.getLeaderAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .into(mLeaderAvatar);
            }
        }
    }
}
