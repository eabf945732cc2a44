/*
 * Shows extra profile details for one membership, using the id passed to newIntent or, when that
 * is missing or -1, the id from Dalrador.getMembershipId(). onCreate inflates the layout first so
 * that the embedded ProfileMoreFragment can be found, then sets the fragment's id before calling
 * initialize.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.ProfileMoreFragment;

public class ProfileMoreActivity extends BaseDalradorActivity {
    /**
     * Static, so the value outlives any one instance. An intent without the extra keeps the id
     * from the previous launch in this process.
     */
    private static int mMembershipId = -1;
    private static final String KEY_MEMBERSHIP_ID = "membership_id";

    public static Intent newIntent(Context context, int i) {
        Intent intent = new Intent(context, ProfileMoreActivity.class);
        intent.putExtra(KEY_MEMBERSHIP_ID, i);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_more);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_more_profile_activity);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_MEMBERSHIP_ID)) {
            mMembershipId = getIntent().getIntExtra(KEY_MEMBERSHIP_ID, -1);
        }
        if (mMembershipId == -1) {
            mMembershipId = Dalrador.getMembershipId();
        }

        ProfileMoreFragment fragment = (ProfileMoreFragment) getSupportFragmentManager().findFragmentById(R.id.profile_more_fragment);
        fragment.setMembershipId(mMembershipId);
        fragment.initialize();
    }
}
