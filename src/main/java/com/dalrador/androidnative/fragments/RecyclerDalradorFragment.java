/*
 * Base for list fragments that page through server results in a RecyclerLayout, ten items per
 * request. Subclasses create the layout and adapter, call finishViewInit and implement onNextPage.
 * They build requests with getBaseRequestParams and report back through finishRenderData or the
 * two failure hooks. mCurrentPage is the shared page cursor: refresh resets it to 1 and each
 * finished render advances it. A membership-change listener, registered once the activity exists
 * and removed in onDestroy, triggers refresh while the fragment is added.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.BaseDalradorActivity;
import com.dalrador.androidnative.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.responses.BasePaginatedResponse;
import com.dalrador.androidnative.util.DLog;

import java.util.HashMap;
import java.util.Map;

public abstract class RecyclerDalradorFragment extends BaseDalradorFragment implements RecyclerLayoutListener {
    private final static int LOAD_LIMIT = 10;

    RecyclerLayout mRecyclerLayout;
    RecyclerView.Adapter mAdapter;
    int mLoadLimit;
    protected int mCurrentPage = 1;

    private Dalrador.MembershipChangedListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        // The constant is copied into a field that getBaseRequestParams reads, so reassigning
        // mLoadLimit changes the requested page size.
        mLoadLimit = LOAD_LIMIT;

        mListener = new Dalrador.MembershipChangedListener() {
            @Override
            public void onMembershipChanged() {
                // Skips the refresh when the fragment is not attached, since refresh works on the
                // layout.
                if(isAdded()) {
                    refresh();
                }
            }
        };
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_feed, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers only with a BaseDalradorActivity host; the same mListener instance is handed
        // to unregister in onDestroy.
        if(getActivity() != null && getActivity() instanceof BaseDalradorActivity) {
            ((BaseDalradorActivity) getActivity()).registerMembershipChangedListener(mListener);
        }
    }

    void finishViewInit() {
        if(mRecyclerLayout == null) {
            DLog.e("RecyclerLayout is null in `finishViewInit` call. Did you forget to initialize your RecyclerLayout in your Activity's `initViews` method?");
        }

        // Needs mRecyclerLayout and mAdapter assigned by the subclass first; setting this as
        // listener routes the layout's callbacks to this fragment's onNextPage and refresh.
        mRecyclerLayout.setListener(this);
        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);
    }

    public void setFeatureEnabled(boolean enabled) {
        if(enabled) {
            mRecyclerLayout.getSwipeRefreshLayout().setEnabled(true);
            mRecyclerLayout.setPaginationEnded(false);
            mRecyclerLayout.hideNoContentView();
        } else {
            mRecyclerLayout.getSwipeRefreshLayout().setEnabled(false);
            mRecyclerLayout.hideLoader();
            mRecyclerLayout.setLoadingData(false);
            // Ending pagination stops further page loads while disabled; enabling clears it again
            // but does not restore the floating action menu.
            mRecyclerLayout.setPaginationEnded(true);
            mRecyclerLayout.showNoContentView();
            setHasFloatingActionMenu(false);
        }
    }

    void getData() {
        // Only flags the layout as loading; the request itself is not made here.
        mRecyclerLayout.setLoadingData(true);
    }

    protected void onGetDataFailure(String url, int statusCode, String response, String message) {
        Log.e("RecyclerDalradorActivity", "Error getting data from endpoint: " + url);
        Log.e("RecyclerDalradorActivity", "statusCode: " + statusCode + " with response: " + response);
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    protected void onGetDataFailureComplete() {
        mRecyclerLayout.setLoadingData(false);
        // Ending pagination after a failure blocks further page requests until refresh clears the
        // flag.
        mRecyclerLayout.setPaginationEnded(true);
        mRecyclerLayout.hideLoader();
    }

    @Override
    public abstract void onNextPage();

    void finishRenderData(BasePaginatedResponse response) {
        mRecyclerLayout.setLoadingData(false);
        mRecyclerLayout.hideLoader();

        // With numPages 3, the renders of pages 1 and 2 leave pagination open, the render of page
        // 3 ends it, and mCurrentPage then becomes 4.
        if(mCurrentPage == response.paginator.numPages) {
            mRecyclerLayout.setPaginationEnded(true);
        }

        if(mAdapter.getItemCount() == 0) {
            mRecyclerLayout.showNoContentView();
        } else {
            mRecyclerLayout.hideNoContentView();
        }

        // Advanced after the checks above, so the comparison uses the page that was just rendered.
        mCurrentPage++;
    }

    private void showLoader() {
        mRecyclerLayout.showLoader();
    }

    Map<String, Object> getBaseRequestParams() {
        Map<String, Object> map = new HashMap<>();
        // Right after refresh this sends limit 10 and page 1.
        map.put("limit", mLoadLimit);
        map.put("page", mCurrentPage);
        return map;
    }

    @Override
    public void refresh() {
        showLoader();
        mRecyclerLayout.setPaginationEnded(false);
        // Does not clear the adapter or fetch anything; it resets only the loader, the pagination
        // flag and the page counter.
        mCurrentPage = 1;
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onActivityCreated so the host stops calling refresh
        // on this destroyed fragment.
        if(getActivity() != null && getActivity() instanceof BaseDalradorActivity) {
            ((BaseDalradorActivity) getActivity()).unregisterMembershipChangedListener(mListener);
        }

        super.onDestroy();
    }
}
