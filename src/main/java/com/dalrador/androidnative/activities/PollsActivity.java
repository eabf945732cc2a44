/*
 * Hosts the polls list fragment for one membership or for the community. onCreate reads the
 * membership id and community flag from the intent and hands both to the PollsFragment declared in
 * the layout. It then asks the fragment to load its data 100ms later. The two setters must be
 * called before initialize, which the delayed call ensures.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.PollsFragment;

/**
 * PollsActivity class.
 * Hosts the polls list for a membership or the community.
 */
public class PollsActivity extends BaseDalradorActivity {
    private final static String KEY_MEMBER_ID = "membership_id";
    private final static String KEY_IS_COMMUNITY = "is_community";

    private int mMembershipId = -1;
    private boolean mIsCommunity = false;

    private PollsFragment mPollsFragment;

    public static Intent newIntent(Context context, int membershipId, boolean isCommunity) {
        Intent intent = new Intent(context, PollsActivity.class);
        intent.putExtra(KEY_MEMBER_ID, membershipId);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_polls);

        //region Initialize views/variables
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_polls_activity);
        setSupportActionBar(toolbar);

        // Defaults to -1 when the extra is missing; the community flag defaults to false.
        mMembershipId = getIntent().getIntExtra(KEY_MEMBER_ID, -1);
        mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);

        // The fragment is declared in the layout, so it can be found right after setContentView.
        mPollsFragment = (PollsFragment) (getSupportFragmentManager().findFragmentById(R.id.polls_fragment));

        mPollsFragment.setMembershipId(mMembershipId); // Pass in the membership id
        mPollsFragment.setIsCommunity(mIsCommunity); // Set whether this is for community

        // Populate the fragment with data after 100ms
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mPollsFragment.initialize();
            }
        }, 100);
        //endregion
    }
}
