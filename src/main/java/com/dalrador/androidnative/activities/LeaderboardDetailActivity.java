/*
 * Shows a paged leaderboard whose endpoint, score string resource id and title arrive as intent
 * extras. getData requests a page with the base class's request parameters, and renderData turns
 * the JSON into LeaderboardMembership rows appended to mDataset, which the adapter displays. The
 * viewer's own rank comes from the same response, and their avatar comes from the app's stored
 * membership. An overlay loader covers the screen from initViews until a page renders or a request
 * fails. onNextPage and refresh both go back through getData, and refresh clears the rows first.
 */
package com.dalrador.androidnative.activities;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.LeaderboardDetailListRecyclerAdapter;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.LeaderboardMembership;
import com.dalrador.androidnative.models.responses.LeaderboardDetailResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.NumberUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.OverlayLoader;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Map;

import okhttp3.Headers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardDetailActivity extends RecyclerDalradorActivity {
    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private static final int LOAD_LIMIT = 20;

    /**
     * The adapter holds this same list instance, so rows are added to it or cleared from it,
     * followed by notifyDataSetChanged, rather than replaced.
     */
    private ArrayList<LeaderboardMembership> mDataset;
    private String mEndpoint;
    /**
     * String resource id passed to every row through setStatisticScoreRef; it is -1 if the extra
     * is present but holds no int.
     */
    private int mScoreStringRef;
    private String mActivityTitle;

    private RoundedImageView mPersonalAvatar;
    private TextView mPersonalRankPositionText;
    private OverlayLoader mOverlayLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard_detail);

        // Setup activity data/dataset and adapter
        mDataset = new ArrayList<>();
        mAdapter = new LeaderboardDetailListRecyclerAdapter(mDataset);
        mLoadLimit = LOAD_LIMIT;

        // Each of the three extras is checked on its own, so every missing one gets its own error
        // report before finish() is requested.
        if (getIntent().hasExtra("endpoint")) {
            mEndpoint = getIntent().getStringExtra("endpoint");
        } else {
            RavenUtils.reportError(new Exception("Leaderboard endpoint not passed to LeaderboardDetailActivity."), null);
            finish();
        }

        if (getIntent().hasExtra("score_string_ref")) {
            mScoreStringRef = getIntent().getIntExtra("score_string_ref", -1);
        } else {
            RavenUtils.reportError(new Exception("Leaderboard score string reference not passed to LeaderboardDetailActivity."), null);
            finish();
        }

        if (getIntent().hasExtra("activity_title")) {
            mActivityTitle = getIntent().getStringExtra("activity_title");
        } else {
            RavenUtils.reportError(new Exception("Leaderboard activity title reference not passed to LeaderboardDetailActivity."), null);
            finish();
        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_leaderboard_detail_activity));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(mActivityTitle);
        }

        initViews();
        finishViewInit();
        getData();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.leaderboard_detail_recycler_layout);
        mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .margin((int) (16 * Dalrador.mDensity)) // convert dp to px
                .build()
        );

        mPersonalAvatar = (RoundedImageView) findViewById(R.id.leaderboard_detail_personal_avatar);
        mPersonalRankPositionText = (TextView) findViewById(R.id.leaderboard_detail_personal_rank_position);
        mOverlayLoader = (OverlayLoader) findViewById(R.id.leaderboard_detail_overlay_loader);

        // The loader stays up until renderData's delayed hide or until onFailureCompletion.
        mOverlayLoader.show();
    }

    @Override
    protected void finishViewInit() {
        super.finishViewInit();
    }

    @Override
    protected void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        // Success parses and renders the page. Failure goes to the base class's shared error
        // handling with this screen's message, and onFailureCompletion then hides the loader.
        Request.get(this, mEndpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String responseString) {
                renderData(responseString);
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String responseString) {
                onGetDataFailure(mEndpoint, statusCode, responseString, getResources().getString(R.string.get_leaderboard_detail_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
                mOverlayLoader.hide();
            }
        });
    }

    private void renderData(String responseString) {
        // The response is read twice: Gson fills the typed model, and the raw JSONObject is walked
        // below by hand for each row's "statistics" object, whose nesting varies.
        LeaderboardDetailResponse response = Dalrador.mGson.fromJson(responseString, LeaderboardDetailResponse.class);

        setMyRankData(response);

        int i = 0;
        int len;
        try {
            JSONArray dataArray = new JSONObject(responseString).getJSONArray("data");
            // dataArray and response.data are indexed together, so row i of one is paired with row
            // i of the other; nothing is added when data is null or empty.
            if (response.data != null && response.data.length != 0) {
                len = response.data.length;
                while (i < len) {
                    JSONObject stats = dataArray.getJSONObject(i).getJSONObject("statistics");
                    LeaderboardMembership mem = response.data[i];

                    // try to find the count
                    // first check to see if it sits directly under the first key
                    String key = stats.keys().next();
                    int statCount = 0;
                    JSONObject key2Obj;
                    // This test accepts either "count" or "total" directly under the first key.
                    if (stats.getJSONObject(key).has("count") || stats.getJSONObject(key).has("total")) {
                        key2Obj = stats.getJSONObject(key);
                        if (key2Obj.has("count")) {
                            statCount = key2Obj.getInt("count");
                        } else if (key2Obj.has("total")) {
                            statCount = key2Obj.getInt("total");
                        }
                    } else {
                        // otherwise it sits one level deeper, under the first nested key
                        String key2 = stats.getJSONObject(key).keys().next();
                        // get the object holding "total" or "count"
                        JSONObject key3Obj = stats.getJSONObject(key).getJSONObject(key2);
                        // get count or total count
                        if (key3Obj.has("count")) {
                            statCount = key3Obj.getInt("count");
                        } else if (key3Obj.has("total")) {
                            statCount = key3Obj.getInt("total");
                        }
                    }

                    // The count and the score string reference are attached to each row before it
                    // joins the shared list.
                    mem.setStatisticCount(statCount);
                    mem.setStatisticScoreRef(mScoreStringRef);
                    mDataset.add(mem);
                    i++;
                }
                mAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs even after a JSON error, using the response Gson parsed.
        finishRenderData(response);

        // The loader is hidden 250 ms after rendering through a Handler bound to the current
        // thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mOverlayLoader.hide();
            }
        }, 250);
    }

    private void setMyRankData(LeaderboardDetailResponse response) {
        // Nothing is shown for the viewer when the response has no membership block; after that
        // check, rank and avatar are filled independently.
        if (null == response || null == response.membership) {
            return;
        }

        if (response.membership.rank != null) {
            // The place is shown as the ordinal string from NumberUtils.
            mPersonalRankPositionText.setText((NumberUtils.getOrdinalRanking(response.membership.rank.place)));
        }

        if (null != Dalrador.getMembership() && null != Dalrador.getMembership().getMembershipAvatar()) {
            // Loaded at low priority, with the default avatar as both placeholder and error image.
            GlideApp.with(this)
                    .load(Dalrador.getMembership().getMembershipAvatar())
                    .priority(Priority.LOW)
                    .placeholder(R.drawable.default_avatar)
                    .error(R.drawable.default_avatar)
                    .into(mPersonalAvatar);
        }
    }

    @Override
    public void onNextPage() {
        // The next page goes through the same getData path, and renderData appends its rows.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Rows are cleared after the base reset and the adapter is notified before the fetch, so
        // old rows disappear while the new data loads.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }
}
