/*
 * Lists every leaderboard summary on one portrait-locked screen. getData fetches an aggregate
 * endpoint, LeaderboardUtils turns the response into Leaderboard objects, and renderData adds one
 * LeaderboardView per item to a vertical LinearLayout. Pull-to-refresh empties that layout and
 * fetches again. The overlay loader is shown for each fetch until rendering or the failure
 * completion hides it.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.classes.Leaderboard;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.LeaderboardUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.LeaderboardView;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class LeaderboardsActivity extends BaseDalradorActivity {
    private LinearLayout mContentView;
    private OverlayLoader mOverlayLoader;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public static Intent newIntent(Context context) {
        return new Intent(context, LeaderboardsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboards);

        // Locked to portrait, so a rotation does not recreate the activity and run onCreate's
        // getData again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_leaderboards_activity));

        initViews();
        getData();
    }

    private void initViews() {
        mContentView = (LinearLayout) findViewById(R.id.leaderboards_content_view);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.leaderboards_overlay_loader);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.leaderboards_swipe_refresh_layout);

        // The swipe gesture goes to refresh, which stops the swipe spinner at once and shows the
        // overlay loader instead.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimaryDark,
                R.color.colorPrimaryLight
        );
    }

    private void getData() {
        mOverlayLoader.show();

        // No query parameters are sent; the endpoint path is read from string resources.
        Request.get(this, getResources().getString(R.string.get_leaderboards_aggregate), null, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                ArrayList<Leaderboard> leaderboards = LeaderboardUtils.getLeaderboards(LeaderboardsActivity.this, responseString);
                renderData(leaderboards);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString) {
                // On failure the message and server body are logged, a toast is shown, and the
                // body is reported under "server_error"; the loader is hidden separately in
                // onFailureCompletion.
                DLog.e(getResources().getString(R.string.get_leaderboards_error));
                DLog.e(responseString);
                Toast.makeText(LeaderboardsActivity.this, getString(R.string.get_leaderboards_error), Toast.LENGTH_SHORT).show();

                HashMap<String, String> extraData = new HashMap<>();
                extraData.put("server_error", responseString);
                RavenUtils.reportError(new Exception("there was an error getting the leaderboards"), extraData);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData(ArrayList<Leaderboard> leaderboards) {
        // Views are appended, so content would accumulate unless refresh has emptied the layout
        // first; an empty list adds nothing but still schedules the loader's hide.
        int i = 0;
        int len = leaderboards.size();
        for (; i < len; i++) {
            LeaderboardView lv = new LeaderboardView(this);
            lv.setData(leaderboards.get(i));
            mContentView.addView(lv);
        }

        // The loader is hidden after a 250 ms delay rather than right after the views are added.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOverlayLoader.hide();
            }
        }, 250);
    }

    private void refresh() {
        // clear record set
        mOverlayLoader.show();
        // The swipe spinner is dismissed right away, because the overlay loader shown above
        // already covers the wait.
        mSwipeRefreshLayout.setRefreshing(false);
        // Old views are removed before the fetch; otherwise renderData would add a second copy of
        // every leaderboard.
        mContentView.removeAllViews();
        getData();
    }
}
