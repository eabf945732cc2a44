/*
 * Loads a community's tweets into a recycler list and pages through them. newInstance puts the
 * community id in the arguments and onCreate reads it back. onCreateView builds the empty dataset
 * and adapter, and initialize() triggers the first getData(). Each response is appended by
 * renderData, which also stores the next-page URL that later getData calls follow until the server
 * signals the end. refresh() drops that URL and the list and starts again from the first page.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.BrandProfileTwitterAdapter;
import com.dalrador.androidnative.classes.Api;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.twitter.Tweet;
import com.dalrador.androidnative.models.responses.TwitterResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.views.TwitterDividerItemDecoration;

import java.util.ArrayList;

import okhttp3.Headers;

public class BrandProfileTwitterFragment extends RecyclerDalradorFragment {

    // Private static final
    private static final String KEY_COMMUNITY_ID = "community_id";

    // Member Variables
    private int mCommunityId;
    /**
     * Backing list of the adapter; created in onCreateView and afterwards only appended to or
     * cleared, so the adapter keeps seeing the same list.
     */
    private ArrayList<Tweet> mDataset;

    /**
     * Next-page URL from the last response; null means the next request loads the first page.
     */
    private String mNextPageString;

    /**
     * Returns a new instance of this fragment
     */
    public static BrandProfileTwitterFragment newInstance(int communityId) {
        Bundle args = new Bundle();
        args.putInt(KEY_COMMUNITY_ID, communityId);
        BrandProfileTwitterFragment fragment = new BrandProfileTwitterFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // -1 marks a missing id so the check below can detect it.
            mCommunityId = getArguments().getInt(KEY_COMMUNITY_ID, -1);
        }
        // The check is skipped when the fragment is restored from saved state.
        if (savedInstanceState == null) {
            if (mCommunityId == -1) {
                throw new RuntimeException("A brand/community id is required for the Twitter fragment.");
            }
        }
    }

    @Override
    public void initialize() {
        mIsInitialized = true;

        // Without an activity no request is made, though the fragment is still marked initialized.
        if (getActivity() != null) {
            getData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_brand_profile_twitter, container, false);
        mDataset = new ArrayList<>();
        mAdapter = new BrandProfileTwitterAdapter(mDataset);
        if (getActivity() != null) {
            mRecyclerLayout = rootView.findViewById(R.id.brand_profile_twitter_recycler_layout);

            mRecyclerLayout.getRecyclerView().addItemDecoration(new TwitterDividerItemDecoration(rootView.getContext(), LinearLayout.VERTICAL));
        }

        finishViewInit();
        return rootView;
    }

    @Override
    public void getData() {
        super.getData();
        // The full loader is shown only for the first page; later pages load without it.
        if (mNextPageString == null) {
            mRecyclerLayout.showLoader();
        }
        // Follows the server's next link exactly as given. For example, the second request uses
        // the next URL from the first response instead of rebuilding the endpoint.
        String url = mNextPageString != null ? mNextPageString : Api.getBrandProfileTwitter(mCommunityId);
        Request.get(getContext(), url, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                TwitterResponse response = Dalrador.mGson.fromJson(responseBody, TwitterResponse.class);
                renderData(response);
                mRecyclerLayout.hideLoader();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String responseBody) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.error_get_brand_profile_tweets, Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            protected void onFailureCompletion() {
                mRecyclerLayout.hideLoader();
            }
        });
    }

    /**
     * Refreshes this list's content
     */
    @Override
    public void refresh() {
        super.refresh();

        mNextPageString = null;

        // Cleared and notified before reloading so the old tweets do not stay on screen while the
        // first page loads.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();

        getData();
    }

    /**
     * Uses the next page link to load new tweets
     */
    @Override
    public void onNextPage() {
        getData();
    }

    private void renderData(TwitterResponse response) {
        if (response != null && response.results != null) {
            mDataset.addAll(response.results);
            mAdapter.notifyDataSetChanged();

            // Set var to contain new.next url if there is one
            if (response.results.size() == 0 || response.next == null || response.next.isEmpty()) {
                mRecyclerLayout.setPaginationEnded(true);
            } else {
                mNextPageString = response.next;
            }
        }

        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.hideLoader();

        // Runs even for a null response, so a first page that fails to parse shows the no-content
        // view.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }
    }

    /**
     * Returns whether the recycler view for this fragment is scrolled to the top.
     */
    public boolean isScrolledToTop() {
        // An offset of zero means the top of the list is visible; the comparison also accepts
        // negative values.
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    /**
     * Scrolls the recycler view for this fragment to the top.
     */
    public void scrollToTop() {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }

    @Override
    public int getTitle() {
        return R.string.brand_profile_social_title;
    }
}
