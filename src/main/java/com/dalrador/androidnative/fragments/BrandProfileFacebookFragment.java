/*
 * Lists a community's Facebook posts with cursor-style paging: the first request goes to the
 * community's endpoint, and each later request goes to the next URL returned by the previous
 * response. onCreate requires a community id, onCreateView builds a fresh dataset and adapter, and
 * initialize starts the first load. renderData appends results, stores the next cursor or marks
 * paging as ended, and toggles the no-content view. refresh resets the cursor and list before
 * fetching again.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.BrandProfileFacebookAdapter;
import com.dalrador.androidnative.classes.Api;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.facebook.FacebookPost;
import com.dalrador.androidnative.models.responses.BrandProfileFacebookResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.FacebookDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import okhttp3.Headers;

public class BrandProfileFacebookFragment extends RecyclerDalradorFragment {
    private static final String KEY_COMMUNITY_ID = "community_id";
    /**
     * -1 marks an id missing from the arguments.
     */
    private int mCommunityId;
    private ArrayList<FacebookPost> mDataset;
    private String mNextPageString;

    public static BrandProfileFacebookFragment newInstance(int communityId) {
        Bundle args = new Bundle();
        args.putInt(KEY_COMMUNITY_ID, communityId);
        BrandProfileFacebookFragment fragment = new BrandProfileFacebookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCommunityId = getArguments().getInt(KEY_COMMUNITY_ID, -1);
        }
        // Enforced only on a fresh create, not when restoring from saved state.
        if (savedInstanceState == null) {
            if (mCommunityId == -1) {
                throw new RuntimeException("A brand/community id is required for the Facebook fragment.");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_brand_profile_facebook, container, false);

        // Replaced on each onCreateView, so rows loaded earlier are dropped when the view is
        // rebuilt.
        mDataset = new ArrayList<>();
        mAdapter = new BrandProfileFacebookAdapter(mDataset);

        mRecyclerLayout = (RecyclerLayout) view.findViewById(R.id.brand_profile_facebook_recycler_layout);
        mRecyclerLayout.getRecyclerView().addItemDecoration(new FacebookDividerItemDecoration(view.getContext(), DividerItemDecoration.VERTICAL));

        finishViewInit();

        return view;
    }

    @Override
    public void initialize() {
        mIsInitialized = true;
        // Without an activity no fetch starts, although the fragment is still marked initialized.
        if (getActivity() != null) {
            getData();
        }
    }

    @Override
    public void getData() {
        // The full-screen loader is shown only for the first page, when there is no cursor yet.
        if (mNextPageString == null) {
            mRecyclerLayout.showLoader();
        }
        HashMap<String, Object> requestParams = new HashMap<>();
        // The stored next URL is used as is, so the parameter map stays empty.
        String requestString = mNextPageString != null ? mNextPageString : Api.getBrandProfileFacebook(mCommunityId);
        Request.get(getContext(), requestString, requestParams, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String responseBody) {
                renderData(Dalrador.mGson.fromJson(responseBody, BrandProfileFacebookResponse.class));
                mRecyclerLayout.hideLoader();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String errorResponse) {
                if (getContext() != null) {
                    Toast.makeText(getContext(), R.string.error_get_brand_profile_facebook_posts, Toast.LENGTH_SHORT).show();
                }
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put("server_error", errorResponse);
                // Failures are also reported as a warning carrying the server's error body.
                RavenUtils.reportWarning(new Exception("Failed to load Facebook posts"), hm);
            }

            @Override
            protected void onFailureCompletion() {
                mRecyclerLayout.hideLoader();
            }
        });
    }

    @Override
    public void refresh() {
        super.refresh();

        // Clearing the cursor makes getData start again from the community's first page.
        mNextPageString = null;
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * Appends the page, then decides on paging: for example, ten results with a non-empty next URL
     * store that URL for onNextPage, while zero results or an empty next URL end paging.
     */
    private void renderData(BrandProfileFacebookResponse response) {
        Collections.addAll(mDataset, response.results);

        mAdapter.notifyDataSetChanged();
        mRecyclerLayout.setLoadingData(false);

        if (response.results.length == 0 || response.next.isEmpty()) {
            mRecyclerLayout.setPaginationEnded(true);
        } else {
            mNextPageString = response.next;
        }

        // Checks the adapter's total count, so an empty later page does not show the no-content
        // view while earlier rows exist.
        if (mAdapter.getItemCount() == 0) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }
    }

    public boolean isScrolledToTop() {
        return mRecyclerLayout.getRecyclerView().computeVerticalScrollOffset() <= 0;
    }

    public void scrollToTop() {
        mRecyclerLayout.getRecyclerView().smoothScrollToPosition(0);
    }

    @Override
    public int getTitle() {
        return R.string.brand_profile_social_title;
    }
}
