package com.dalrador.androidnative.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.fragments.AnnouncementsFragment;
import com.dalrador.androidnative.models.Group;

/**
 * Hosts AnnouncementsFragment for the group passed as a "group" JSON extra, or for the community
 * when there is none, and places the fragment's create button over the list.
 */
public class AnnouncementsActivity extends BaseDalradorActivity {
    private static final String KEY_GROUP = "group";
    /**
     * The fragment is added under this tag and found again by it after the activity is recreated.
     */
    private static final String TAG_ANNOUNCEMENTS_FRAGMENT = "announcements_fragment";

    @Nullable
    private Group mGroup;
    private AnnouncementsFragment mAnnouncementsFragment;
    private FrameLayout mFabContainer;
    /**
     * onStart runs on every return to the foreground. This flag limits the button placement and
     * the first load to one run.
     */
    private boolean mIsFragmentInitialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcements);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_announcements_activity);
        toolbar.setTitle(R.string.title_activity_announcements);
        setSupportActionBar(toolbar);

        mFabContainer = (FrameLayout) findViewById(R.id.announcements_fab_container);

        // A missing extra, or a JSON "null", leaves the fragment on the community announcements.
        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        // After a restore the fragment manager brings the fragment back; it reads its arguments
        // only on a fresh create, so the group is set on it again here, before its view exists.
        mAnnouncementsFragment = (AnnouncementsFragment) getSupportFragmentManager()
                .findFragmentByTag(TAG_ANNOUNCEMENTS_FRAGMENT);
        if (mAnnouncementsFragment == null) {
            mAnnouncementsFragment = AnnouncementsFragment.newInstance(mGroup);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.announcements_fragment_container, mAnnouncementsFragment, TAG_ANNOUNCEMENTS_FRAGMENT)
                    .commit();
        }
        mAnnouncementsFragment.setGroup(mGroup);
    }

    /**
     * The fragment's view, and with it the create button, exists once super.onStart has run the
     * pending transaction, so the button is placed and the first page loaded here, once.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // If the view is not there yet, nothing happens and the next onStart tries again.
        if (!mIsFragmentInitialized && mAnnouncementsFragment.getView() != null) {
            mIsFragmentInitialized = true;

            // The button is inflated without a parent, and is null when the user may not create
            // announcements here.
            View fab = mAnnouncementsFragment.getFloatingActionMenu();
            if (fab != null) {
                // A view that still has a parent cannot be added to another, so it is detached
                // first.
                if (fab.getParent() != null) {
                    ((ViewGroup) fab.getParent()).removeView(fab);
                }
                mFabContainer.addView(fab);
            }

            // The first page is loaded only after the button is placed in the container.
            mAnnouncementsFragment.initialize();
        }
    }
}
