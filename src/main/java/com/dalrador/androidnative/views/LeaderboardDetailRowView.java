/*
 * Renders one leaderboard row with the member's display name, ordinal rank, score and avatar;
 * tapping the row opens that member's profile. setData stores the membership and fills the name,
 * score and avatar, while setPosition sets the rank separately from the list index. A score is
 * shown either as a pluralized count or, for the stream-duration statistic, as an hours, minutes
 * and seconds string.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.models.LeaderboardMembership;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.NumberUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.NumberFormat;

public class LeaderboardDetailRowView extends RelativeLayout {

    /**
     * Membership from the last non-null setData. It is null until then, and while it is null row
     * taps do nothing.
     */
    private LeaderboardMembership mLeaderboardMembership;

    private TextView mMembershipDisplayNameText;
    private TextView mMembershipRankText;
    private TextView mMembershipScoreText;
    private RoundedImageView mMembershipAvatar;

    public LeaderboardDetailRowView(Context context) {
        super(context);
        initView();
    }

    public LeaderboardDetailRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LeaderboardDetailRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.leaderboard_detail_row_view, this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mLeaderboardMembership != null)
                    getContext().startActivity(ProfileActivity.newIntent(getContext(), mLeaderboardMembership));
            }
        });
        mMembershipDisplayNameText = (TextView) findViewById(R.id.leaderboard_detail_membership_display_name);
        mMembershipRankText = (TextView) findViewById(R.id.leaderboard_detail_membership_rank);
        mMembershipScoreText = (TextView) findViewById(R.id.leaderboard_detail_membership_score);
        mMembershipAvatar = (RoundedImageView) findViewById(R.id.leaderboard_detail_membership_avatar);
    }

    public void setData(LeaderboardMembership membership) {
        // A null membership leaves the row unchanged, including the membership that clicks use.
        if(membership != null) {
            mLeaderboardMembership = membership;
            mMembershipDisplayNameText.setText(membership.displayName);
            mMembershipScoreText.setText(getScoreText(membership));
            // The avatar loads at low priority only when a small avatar exists; otherwise the
            // previous image remains.
            if(membership.getSmallAvatar() != null) {
                GlideApp
                        .with(getContext())
                        .load(membership.getSmallAvatar())
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .priority(Priority.LOW)
                        .into(mMembershipAvatar);
            }
        }
    }

    /**
     * The position is zero-based, so index 0 is shown as the first-place ordinal.
     */
    public void setPosition(int position) {
        mMembershipRankText.setText(NumberUtils.getOrdinalRanking(position + 1));
    }

    /**
     * The format is picked by checking whether the membership's score string resource is the
     * stream-duration string.
     */
    private String getScoreText(LeaderboardMembership membership) {

//      If this leaderboard is of the total stream duration then simply throw it into the 22h 30m 45s string without pluralization or anything
//      because it doesn't work when you have to pluralize 3 different units and the format is still the same
        if(membership.getStatisticScoreRef() == R.string.leaderboard_detail_score_streams_duration) {
            // The count is read as seconds. For example, 81045 gives 22 hours (81045 / 3600), 30
            // minutes (1845 / 60) and 45 seconds, shown as "22h 30m 45s".
            int streamDuration = membership.getStatisticCount();
            int hours = (int) Math.floor(streamDuration / 3600);
            int minutes = (int) Math.floor((streamDuration % 3600) / 60);
            int seconds = streamDuration % 60;
            String streamDurationString = "";
            // Units equal to zero are left out: 3600 yields "1h " with a trailing space, and 0
            // yields an empty string.
            if(hours > 0)
                streamDurationString += hours + "h ";
            if(minutes > 0)
                streamDurationString += minutes + "m ";
            if(seconds > 0)
                streamDurationString += seconds + "s";
            return streamDurationString;
        }

        // The count picks the plural form and is also shown with locale digit grouping, for
        // example 1234 as "1,234" in an English locale.
        return getResources().getQuantityString(membership.getStatisticScoreRef(), membership.getStatisticCount(), NumberFormat.getIntegerInstance().format(membership.getStatisticCount()));
    }
}
