/*
 * Lists a thread's participants: the memberships arrive as a JSON array in the intent, are copied
 * into mMemberships in onCreate, and renderData builds one DirectoryRowView per membership whose
 * tap opens that member's profile.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.views.DirectoryRowView;

import java.util.ArrayList;
import java.util.Collections;

public class MessageThreadParticipantsActivity extends BaseDalradorActivity {

    private static final String KEY_MEMBERSHIPS = "memberships";

    private ArrayList<Membership> mMemberships;
    private LinearLayout mMembershipViewContainer;

    /**
     * Memberships travel as JSON text in a string extra and are parsed back into an array in
     * onCreate.
     */
    public static Intent newIntent(Context context, Membership[] memberships) {
        Intent i = new Intent(context, MessageThreadParticipantsActivity.class);
        i.putExtra(KEY_MEMBERSHIPS, Dalrador.mGson.toJson(memberships));
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_thread_participants);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_message_thread_participants_activity);
        setSupportActionBar(toolbar);

        mMemberships = new ArrayList<>();

        // Without the extra the list stays empty and renderData adds no rows.
        if (getIntent().hasExtra(KEY_MEMBERSHIPS)) {
            Membership[] memberships = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_MEMBERSHIPS), Membership[].class);
            Collections.addAll(mMemberships, memberships);
        }

        initViews();
        renderData();
    }

    private void initViews() {
        mMembershipViewContainer = (LinearLayout) findViewById(R.id.message_thread_participants_container);
    }

    private void renderData() {
        if (mMemberships != null && mMemberships.size() > 0) {
            // Clearing first means a second call rebuilds the rows instead of duplicating them.
            mMembershipViewContainer.removeAllViews();
            // Each row's listener captures its own final membership, so a tap opens the profile of
            // the row that was tapped.
            for (final Membership membership : mMemberships) {
                DirectoryRowView row = new DirectoryRowView(this);
                row.setData(membership);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ProfileActivity.newIntent(MessageThreadParticipantsActivity.this, membership));
                    }
                });
                mMembershipViewContainer.addView(row);
            }
        }
    }
}
