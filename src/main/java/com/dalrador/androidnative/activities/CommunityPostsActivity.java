package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.CommunityPostsFragment;

/**
 * Hosts a CommunityPostsFragment declared in its layout: the community's own posts, opened from
 * the drawer and the More tab.
 */
public class CommunityPostsActivity extends BaseDalradorActivity {

    private CommunityPostsFragment mCommunityPostsFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, CommunityPostsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_posts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_community_posts_activity);
        toolbar.setTitle(R.string.title_activity_community_posts);
        setSupportActionBar(toolbar);

        // The fragment is declared in the layout, so it exists once setContentView has run.
        mCommunityPostsFragment = (CommunityPostsFragment) getSupportFragmentManager().findFragmentById(R.id.community_posts_fragment);

        // Initialize the fragment after a short delay, as the other list activities do
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check keeps initialize from running a second time if the fragment has
                // already been initialized.
                if (!mCommunityPostsFragment.isInitialized()) {
                    mCommunityPostsFragment.initialize();
                }
            }
        }, 100);
    }
}
