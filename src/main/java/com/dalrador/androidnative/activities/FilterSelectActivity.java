/*
 * Lists the filter choices for one kind of screen and reports back the one the user taps. onCreate
 * reads the current filter, as JSON, and a FilterSelectTypes value from the intent, binds the
 * views, then getFilters builds the list. Groups, feed, events and forums use locally built lists,
 * while store categories are fetched from the server. renderFilters adds one FilterView per filter
 * and marks the one whose display name matches the current filter. A tap broadcasts the chosen
 * filter under an action picked by the type, sets it as the activity result and finishes.
 */
package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.FilterSelectTypes;
import com.dalrador.androidnative.models.Filter;
import com.dalrador.androidnative.models.StoreCategory;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.FilterUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.FilterView;
import com.dalrador.androidnative.views.OverlayLoader;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

/**
 * A standalone activity for displaying filter options.
 */
public class FilterSelectActivity extends BaseDalradorActivity {

    private static final String KEY_TYPE = "type";
    private static final String KEY_CURRENT_FILTER = "filter";
    private LinearLayout mFilterContainer;
    /**
     * The filter active on the calling screen, used only to mark the matching entry as selected.
     */
    private Filter mCurrentFilter;
    /**
     * Decides both which filters are listed and which broadcast action carries the choice back.
     */
    private FilterSelectTypes mType;
    private OverlayLoader mOverlayLoader;

    public static Intent newIntent(Context context, Filter currentFilter, FilterSelectTypes type) {
        Intent intent = new Intent(context, FilterSelectActivity.class);
        intent.putExtra(KEY_CURRENT_FILTER, Dalrador.mGson.toJson(currentFilter));
        // The enum is stored as a Serializable extra and read back with getSerializableExtra in
        // onCreate.
        intent.putExtra(KEY_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter_select);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_filter_select_activity));

        if (getIntent().hasExtra(KEY_CURRENT_FILTER)) {
            mCurrentFilter = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_CURRENT_FILTER), Filter.class);
        }

        if (getIntent().hasExtra(KEY_TYPE)) {
            mType = (FilterSelectTypes) getIntent().getSerializableExtra(KEY_TYPE);
        }

        initViews();
        getFilters();
    }

    private void initViews() {
        mFilterContainer = findViewById(R.id.filter_select_view_container);
        mOverlayLoader = findViewById(R.id.filter_select_overlay_loader);
    }

    private void getFilters() {
        // Only the store case needs a network request. The other listed cases render at once from
        // FilterUtils.
        switch (mType) {
            case GROUPS:
                renderFilters(FilterUtils.getGroupsFilters(this));
                break;
            case FEED:
                renderFilters(FilterUtils.getFeedFilters(this));
                break;
            case EVENTS:
                renderFilters(FilterUtils.getEventFilters(this));
                break;
            case FORUMS:
                renderFilters(FilterUtils.getForumFilters(this));
                break;
            case STORE:
                getStoreFilters();
                break;
        }
    }

    private void renderFilters(ArrayList<Filter> filters) {
        for (Filter filter : filters) {
            FilterView filterView = new FilterView(this);

            // Selection is matched by display name. For example, a current filter named "All"
            // marks the list entry named "All" as selected and clears all others.
            if (mCurrentFilter.displayName.equals(filter.displayName)) {
                filter.setSelected(true);
            } else {
                filter.setSelected(false);
            }

            filterView.setData(filter);
            filterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The view is type-checked before casting, so the filter bound to it through
                    // setData can be read back.
                    if (view instanceof FilterView) {
                        onFilterSelected(((FilterView) view).getData());
                    }
                }
            });

            mFilterContainer.addView(filterView);
        }
    }

    private void getStoreFilters() {
        mOverlayLoader.show();
        String endpoint = Endpoints.getCommunityStoreCategories;
        // Fetches the community store categories while the overlay loader is shown.
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                ArrayList<Filter> filters = new ArrayList<>();
                StoreCategory[] categories = Dalrador.mGson.fromJson(response, StoreCategory[].class);

                for (StoreCategory category : categories) {
                    // Each category becomes a filter named after the category, with its numeric ID
                    // as a string value. For example, ID 7 becomes "7".
                    Filter filter = new Filter(category.name, String.valueOf(category.id));
                    filters.add(filter);
                }

                // The store filters are rendered before the overlay is hidden. On failure, the
                // overlay is hidden by onFailureCompletion.
                renderFilters(filters);
                mOverlayLoader.hide();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String error) {
                // The failure is logged locally, shown to the user, and reported with the server's
                // error text as "server_error".
                DLog.e("There was an error retrieving the filters");
                DLog.e(error);
                // Let the user know there was an issue.
                Toast.makeText(FilterSelectActivity.this, R.string.error_get_store_categories, Toast.LENGTH_SHORT).show();
                // Send to crash reporting service as well.
                HashMap<String, String> aditionalInformation = new HashMap<>();
                aditionalInformation.put("server_error", error);
                RavenUtils.reportError(new Exception("There was an error retriving the store categories"), aditionalInformation);
            }

            @Override
            protected void onFailureCompletion() {
                mOverlayLoader.hide();
            }
        });
    }

    private void onFilterSelected(Filter filter) {
        // Determine which update needs to be broadcast,
        // based on the type of activity that called this one.
        Intent intent = null;
        // Maps the screen type to its local broadcast action. A type without a case here, such as
        // FEED, leaves intent null, so nothing is broadcast or returned before finishing.
        switch (mType) {
            case STREAMS:
                intent = new Intent("com.dalrador.stream.filter.selected");
                break;
            case GROUPS:
                intent = new Intent("com.dalrador.group.filter.selected");
                break;
            case EVENTS:
                intent = new Intent("com.dalrador.event.filter.selected");
                break;
            case FORUMS:
                intent = new Intent("com.dalrador.forum.filter.selected");
                break;
            case STORE:
                intent = new Intent("com.dalrador.store.filter.selected");
                break;
        }

        // Put the new filter data into the broadcast and send it; a caller that asked for a result
        // gets it back as the result too.
        if (intent != null) {
            // Listeners read the chosen filter as JSON from the "data" extra of the broadcast.
            intent.putExtra("data", Dalrador.mGson.toJson(filter));
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            setResult(RESULT_OK, intent);
        }

        // Finish the activity.
        finish();
    }
}
