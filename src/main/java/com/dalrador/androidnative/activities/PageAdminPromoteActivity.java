/*
 * Screen for choosing members to promote to page admin. It holds a MemberActionRowFragment in
 * PAGE_ADMIN_PROMOTION mode. Text typed in the toolbar search view is sent to that fragment. An
 * optional group is read from the intent as Gson JSON. The fragment is reused if the fragment
 * manager already has one and added otherwise, then initialized after a delay.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.MemberActions;
import com.dalrador.androidnative.fragments.MemberActionRowFragment;
import com.dalrador.androidnative.interfaces.OnSearchChangedListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.views.ToolbarSearchView;

public class PageAdminPromoteActivity extends BaseDalradorActivity {

    private static final String KEY_GROUP = "group";
    private Group mGroup;
    private MemberActionRowFragment mFragment;

    public static Intent newIntent(Context context, Group group) {
        Intent newIntent = new Intent(context, PageAdminPromoteActivity.class);
        newIntent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return newIntent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_admin_promote);

        if (getIntent().hasExtra(KEY_GROUP)) {
            // When the extra holds the JSON "null", as it does when newIntent is given a null
            // group, mGroup ends up null.
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_page_admin_promote_activity));

        ToolbarSearchView searchView = (ToolbarSearchView) findViewById(R.id.page_admin_promote_toolbar_search_view);
        searchView.setHint(getResources().getString(R.string.page_admin_promote_search_hint));

        searchView.setOnSearchChangedListener(new OnSearchChangedListener() {
            @Override
            public void onSearchChanged(String queryText) {
                // mFragment is assigned later in onCreate, so the null check keeps an early search
                // callback from failing.
                if (mFragment != null) {
                    mFragment.handleSearchTextChanged(queryText);
                }
            }
        });

        // Add the page admin promotion fragment
        mFragment = (MemberActionRowFragment) getSupportFragmentManager()
                .findFragmentById(R.id.page_admin_promote_fragment_container);
        // The fragment manager already has the fragment when the activity is recreated from saved
        // state. A new fragment is added only on the first creation.
        if (mFragment == null) {
            mFragment = MemberActionRowFragment.newInstance(MemberActions.PAGE_ADMIN_PROMOTION, null);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.page_admin_promote_fragment_container, mFragment)
                    .commit();
        }

        // Initialize the fragment after a short delay
        if (mFragment != null) {
            // commit() only schedules the add, so initialize() is deferred by 100 ms instead of
            // being called right after commit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mFragment.initialize();
                }
            }, 100);
        }
    }
}
