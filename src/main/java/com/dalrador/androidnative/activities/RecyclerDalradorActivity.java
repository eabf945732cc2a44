package com.dalrador.androidnative.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.interfaces.RecyclerLayoutListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.responses.BasePaginatedResponse;
import com.dalrador.androidnative.util.DLog;

import java.util.HashMap;
import java.util.Map;

public abstract class RecyclerDalradorActivity extends BaseDalradorActivity implements RecyclerLayoutListener {
    private static final boolean MONITOR_SCROLL = true;
    private static final int LOAD_LIMIT = 10;

    private static final String KEY_LIMIT = "limit";
    private static final String KEY_PAGE = "page";

    /**
     * Null until the subclass assigns it; every helper below checks for that before use.
     */
    @Nullable
    RecyclerLayout mRecyclerLayout;
    @Nullable
    RecyclerView mRecyclerView;
    /**
     * Keeps track of the current page (for paginated requests)
     */
    protected int mCurrentPage = 1;
    /**
     * An int that describes the amount of items to be returned by the endpoint in question.
     * This value is added into the base request param. Default value of `10`.
     */
    int mLoadLimit;
    /**
     * Describes if scroll events should be monitored or not.
     * Default is `true`.
     */
    boolean mShouldMonitorScrollEvents;
    /**
     * Adapter reference, set by the subclass before `finishViewInit` is called.
     */
    RecyclerView.Adapter mAdapter;
    /**
     * A membership switch reloads the list from page 1.
     */
    Dalrador.MembershipChangedListener mMembershipChangedListener = new Dalrador.MembershipChangedListener() {
        @Override
        public void onMembershipChanged() {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mLoadLimit = LOAD_LIMIT;
        mShouldMonitorScrollEvents = MONITOR_SCROLL;
        // Paired with the unregister in onDestroy so the listener does not outlive the activity.
        registerMembershipChangedListener(mMembershipChangedListener);
    }

    @Override
    protected void onDestroy() {
        unregisterMembershipChangedListener(mMembershipChangedListener);
        super.onDestroy();
    }

    /**
     * Should be called after the RecyclerLayout is generated and its properties are set.
     * This is usually called after the RecyclerView was initialised, within the `initViews()` method.
     */
    void finishViewInit() {
        // Without a layout, setup is skipped and only logged; the adapter is never attached.
        if (mRecyclerLayout == null) {
            DLog.e("RecyclerLayout is null in `finishViewInit` call. Did you forget to initialize your " +
                    "RecyclerLayout in your Activity's `initViews` method?");
            return;
        }
        mRecyclerLayout.setShouldMonitorScrollEvents(mShouldMonitorScrollEvents);
        mRecyclerView = mRecyclerLayout.getRecyclerView();
        mRecyclerLayout.setListener(this);
        // mAdapter must already be set by the subclass, or the view gets a null adapter.
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Should be called from within every `getData()` method implementation in the subclass.
     */
    void getData() {
        if (mRecyclerLayout != null) {
            mRecyclerLayout.setLoadingData(true);
        }
    }

    /**
     * Logs and shows errorMsg; subclasses are expected to follow with onGetDataFailureComplete.
     */
    protected void onGetDataFailure(String tag, int statusCode, String resp, String errorMsg) {
        DLog.e("Error getting data from endpoint: " + tag);
        DLog.e("statusCode: " + statusCode + " with response: " + resp);
        Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * Should be called from within every `onGetDataFailure` method implementation in the subclass.
     * It's a good point to collect what has to happen in any case if the `onGetDataFailure`
     * handler is called.
     *
     * When this method is called, it means that all is done with the data retrieval (i.e. error
     * alerts are shown etc.)
     */
    protected void onGetDataFailureComplete() {
        if (mRecyclerLayout != null) {
            mRecyclerLayout.setLoadingData(false);
            // A failure stops further paging until refresh resets it.
            mRecyclerLayout.setPaginationEnded(true);
            mRecyclerLayout.hideLoader();
        }
    }

    /**
     * Should be called from within every `onGetDataSuccess()` implementation of the subclass
     */
    void finishRenderData(BasePaginatedResponse response) {
        if (mRecyclerLayout != null) {
            mRecyclerLayout.setLoadingData(false);
            mRecyclerLayout.hideLoader();

            if (response.paginator != null) {
                // numPages is a nullable Integer, so it is null-checked before unboxing;
                // pagination ends when the page just loaded is the last one.
                if (response.paginator.numPages != null && mCurrentPage == response.paginator.numPages) {
                    mRecyclerLayout.setPaginationEnded(true);
                }
            }

            // Runs after the subclass has filled the adapter, so an empty first page shows the
            // no-content view.
            if (mAdapter.getItemCount() == 0) {
                mRecyclerLayout.showNoContentView();
            } else {
                mRecyclerLayout.hideNoContentView();
            }
        }

        // Advanced even when mRecyclerLayout is null, so the next request asks for the following
        // page.
        mCurrentPage++;
    }

    /**
     * Shows the loader in the RecyclerLayout
     */
    private void showLoader() {
        if (mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }
    }

    /**
     * Sends limit and the current page; callers add endpoint-specific params to this fresh map.
     */
    Map<String, Object> getBaseRequestParams() {
        Map<String, Object> params =  new HashMap<>();
        params.put(KEY_LIMIT, mLoadLimit);
        params.put(KEY_PAGE, mCurrentPage);
        return params;
    }

    @Override
    public void refresh() {
        showLoader();
        if (mRecyclerLayout != null) {
            mRecyclerLayout.setPaginationEnded(false);
        }
        mCurrentPage = 1;
    }

    @Override
    public abstract void onNextPage();
}
