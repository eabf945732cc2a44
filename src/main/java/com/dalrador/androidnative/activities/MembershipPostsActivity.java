/*
 * Hosts a posts fragment declared in the layout for one membership. onCreate passes the member id
 * from the launching intent into the fragment, then calls the fragment's initialize on this
 * thread's Handler 100 ms later, so setData always runs before initialize.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.MembershipPostsFragment;

public class MembershipPostsActivity extends BaseDalradorActivity {


    private static final String KEY_MEMBER_ID = "member";

    /**
     * Builds the launch intent this activity reads, with the id stored under KEY_MEMBER_ID.
     */
    public static Intent newIntent(Context context, int memberId) {
        Intent i = new Intent(context, MembershipPostsActivity.class);
        i.putExtra(KEY_MEMBER_ID, memberId);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_membership_posts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.membership_toolbar_post_activity);
        setSupportActionBar(toolbar);

        final MembershipPostsFragment fragment = (MembershipPostsFragment) getSupportFragmentManager().findFragmentById(R.id.membership_posts_fragment);
        // A launching intent without the extra yields -1 here.
        fragment.setData(getIntent().getIntExtra(KEY_MEMBER_ID, -1));

        // Initialize the fragment after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.initialize();
            }
        },100);

    }



}
