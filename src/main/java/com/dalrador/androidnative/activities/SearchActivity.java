package com.dalrador.androidnative.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.SearchSuggestionRecyclerAdapter;
import com.dalrador.androidnative.adapters.TagDetailRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.SearchAggregateBlockTypes;
import com.dalrador.androidnative.enums.SearchFilterGroupTypes;
import com.dalrador.androidnative.fragments.AggregateSearchFragment;
import com.dalrador.androidnative.fragments.SearchFragment;
import com.dalrador.androidnative.interfaces.OnSearchFilterGroupSelectedListener;
import com.dalrador.androidnative.interfaces.SearchClearAllFiltersListener;
import com.dalrador.androidnative.interfaces.SearchSeeAllContentListener;
import com.dalrador.androidnative.interfaces.SearchSuggestionSelectedListener;
import com.dalrador.androidnative.interfaces.TagSelectedListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.models.SearchFilterItem;
import com.dalrador.androidnative.models.SearchSuggestion;
import com.dalrador.androidnative.models.SearchSuggestionSeeAllModel;
import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.models.responses.TagDetailResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.SearchFilterUtils;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.views.SearchEditText;
import com.dalrador.androidnative.views.SearchFilterGroupView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Search across the community. Typing shows suggestions; a search shows the overview of every
 * result type (AggregateSearchFragment), or, with a type chosen in the filters drawer or through a
 * block's "See all", that type's full list with its filters (SearchFragment). A tag opens the
 * content tagged with it, listed here with the activity's own RecyclerLayout.
 */
public class SearchActivity extends RecyclerDalradorActivity {
    private static final String KEY_QUERY = "query";
    private static final int LOAD_LIMIT = 20;
    /**
     * Suggestions are asked for only once the text has stayed the same this long.
     */
    private static final int SUGGESTION_DELAY = 150;

    private DrawerLayout mDrawerLayout;
    private SearchEditText mSearchEditText;
    private ImageView mClearTextIcon;
    private View mAggregateSearchContainer;
    private View mFilteredSearchContainer;
    private RecyclerView mSuggestionsRecyclerView;
    private LinearLayout mFilterGroupsContainer;
    private TextView mApplyFiltersText;

    private AggregateSearchFragment mAggregateSearchFragment;
    private SearchFragment mSearchFragment;
    private SearchSuggestionRecyclerAdapter mSuggestionsAdapter;

    /**
     * These lists are final and handed to adapters or iterated, so they are cleared and refilled,
     * never replaced.
     */
    private final ArrayList<Object> mSuggestionsDataset = new ArrayList<>();
    private final ArrayList<Object> mTagDetailDataset = new ArrayList<>();
    private final ArrayList<SearchFilterGroupView> mFilterGroupViews = new ArrayList<>();

    /**
     * Stays empty until a non-blank search is submitted; runSearch does nothing while it is.
     */
    private String mCurrentSearch = "";
    private SearchFilterGroupTypes mSelectedFilterType = SearchFilterGroupTypes.ALL_RESULTS;
    @Nullable
    private Tag mCurrentTag;
    /**
     * Set while the search text is changed from code, so that no suggestions are asked for.
     */
    private boolean mIsSettingSearchText = false;

    /** Holds the suggestions lookups that wait for typing to pause; a search drops them. */
    private final Handler mSuggestionsHandler = new Handler();

    /** The text whose suggestions are asked for last; a search clears it, so a late answer is dropped. */
    private String mSuggestionsQuery;

    /**
     * @param query the search to run at once, such as a hashtag with its "#"
     */
    public static Intent newIntent(Context context, @Nullable String query) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_QUERY, query);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_search_activity));
        if (getSupportActionBar() != null) {
            // The search field takes the title's place.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // buildFilterGroups needs the filter container and apply text found in initViews, and
        // initViews sets mRecyclerLayout before finishViewInit.
        initAdapter();
        initViews();
        initFragments();
        buildFilterGroups();
        finishViewInit();

        String query = getIntent().getStringExtra(KEY_QUERY);
        if (query != null && !query.trim().isEmpty()) {
            // The text is set with suggestions held back, then searched at once.
            setSearchText(query);
            submitSearch(query);
        }
    }

    /**
     * The activity's own list holds the content of a selected tag.
     */
    private void initAdapter() {
        mAdapter = new TagDetailRecyclerAdapter(mTagDetailDataset);
        mLoadLimit = LOAD_LIMIT;
    }

    private void initViews() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.search_drawer_layout);
        mSearchEditText = (SearchEditText) findViewById(R.id.search_activity_search_edit_text);
        mClearTextIcon = (ImageView) findViewById(R.id.search_activity_clear_text_icon);
        mAggregateSearchContainer = findViewById(R.id.search_aggregate_container);
        mFilteredSearchContainer = findViewById(R.id.search_filtered_container);
        mSuggestionsRecyclerView = (RecyclerView) findViewById(R.id.search_suggestions_recycler_view);
        mFilterGroupsContainer = (LinearLayout) findViewById(R.id.search_filter_groups_container);
        mApplyFiltersText = (TextView) findViewById(R.id.search_filters_apply_text);
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.search_tag_detail_recycler_layout);

        mSearchEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The text is captured now, so the delayed check compares it with whatever the
                // field holds by then.
                final String text = charSequence.toString();
                // The clear icon follows the text even when the text is set from code.
                mClearTextIcon.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);

                if (mIsSettingSearchText) {
                    return;
                }

                // Only the text that is still there after the delay is looked up, so a burst of
                // typing asks once.
                mSuggestionsHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (text.equals(mSearchEditText.getText().toString())) {
                            // Text of only spaces hides the suggestions rather than asking for
                            // them.
                            if (text.trim().isEmpty()) {
                                hideSuggestions();
                            } else {
                                getSuggestions(text.trim());
                            }
                        }
                    }
                }, SUGGESTION_DELAY);
            }
        });

        // The field keeps its enter action, so both the keyboard's action and the enter key search.
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's action comes with a null event. An enter key sends a down and an
                // up event, and only the down one searches, so one press searches once.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitSearch(mSearchEditText.getText().toString());
                }
                // Returning true consumes the action as well as both key events.
                return true;
            }
        });

        mClearTextIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This goes through the text watcher, so once the delay passes the empty text
                // hides the suggestions.
                mSearchEditText.setText("");
                mSearchEditText.requestFocus();
            }
        });

        mSuggestionsAdapter = new SearchSuggestionRecyclerAdapter(mSuggestionsDataset, new SearchSuggestionSelectedListener() {
            @Override
            public void onSearchSuggestionSelected(String name) {
                // The chosen suggestion becomes the field's text without starting a new lookup,
                // and is then searched.
                setSearchText(name);
                submitSearch(name);
            }
        });
        mSuggestionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSuggestionsRecyclerView.setAdapter(mSuggestionsAdapter);

        findViewById(R.id.search_filters_apply_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.closeDrawer(GravityCompat.END);

                // "All results" reads as clearing the filters.
                if (mSelectedFilterType == SearchFilterGroupTypes.ALL_RESULTS) {
                    clearAllFilters();
                } else {
                    runSearch();
                }
            }
        });
    }

    /**
     * Both fragments come from the layout, so their views exist here and their listeners can be
     * set.
     */
    private void initFragments() {
        TagSelectedListener tagSelectedListener = new TagSelectedListener() {
            @Override
            public void onTagSelected(Tag tag) {
                showTagDetails(tag);
            }
        };

        mAggregateSearchFragment = (AggregateSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_aggregate_fragment);
        mAggregateSearchFragment.setTagSelectedListener(tagSelectedListener);
        mAggregateSearchFragment.setSearchSeeAllContentListener(new SearchSeeAllContentListener() {
            @Override
            public void onSeeAllContentSelected(SearchAggregateBlockTypes type) {
                // Each block type must have a filter type of the same name; valueOf throws
                // IllegalArgumentException otherwise.
                showAllResultsOfType(SearchFilterGroupTypes.valueOf(type.name()));
            }
        });
        // initialize runs after both listeners are set.
        mAggregateSearchFragment.initialize();

        mSearchFragment = (SearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.search_filtered_fragment);
        // A type is set from the start, so the fragment always has a title to show.
        mSearchFragment.setCurrentType(SearchFilterGroupTypes.ALL_RESULTS);
        mSearchFragment.setTagSelectedListener(tagSelectedListener);
        mSearchFragment.setSearchClearAllFiltersListener(new SearchClearAllFiltersListener() {
            @Override
            public void onClearAllFiltersSelected() {
                clearAllFilters();
            }
        });
        // initialize runs after its type and listeners are set.
        mSearchFragment.initialize();
    }

    /**
     * One collapsible group per search type in the filters drawer; opening one closes the others
     * and makes its type the one searched. Building them anew resets every filter item.
     */
    private void buildFilterGroups() {
        // Both are emptied first, so a rebuild from clearAllFilters does not add a second set of
        // groups.
        mFilterGroupsContainer.removeAllViews();
        mFilterGroupViews.clear();

        OnSearchFilterGroupSelectedListener listener = new OnSearchFilterGroupSelectedListener() {
            @Override
            public void onSearchFilterGroupSelected(SearchFilterGroupTypes type) {
                mSelectedFilterType = type;
                for (SearchFilterGroupView groupView : mFilterGroupViews) {
                    // Only the other groups are collapsed. The selected group stays open.
                    if (groupView.getSearchFilterGroupType() != type) {
                        groupView.collapseGroup();
                    }
                }
                updateApplyFiltersText();
            }

            @Override
            public void onSearchFilterGroupDeselected(SearchFilterGroupTypes type) {
                // A deselect resets the type only when it is the type selected now, so closing
                // some other group leaves the choice alone.
                if (mSelectedFilterType == type) {
                    mSelectedFilterType = SearchFilterGroupTypes.ALL_RESULTS;
                    updateApplyFiltersText();
                }
            }
        };

        // Tags have no filters and no header of their own; they are reached through "See all".
        for (SearchFilterGroupTypes type : SearchFilterGroupTypes.values()) {
            if (type == SearchFilterGroupTypes.TAGS) {
                continue;
            }

            SearchFilterGroupView groupView = new SearchFilterGroupView(this);
            groupView.setData(type);
            groupView.setOnSearchFilterGroupSelectedListener(listener);
            mFilterGroupViews.add(groupView);
            mFilterGroupsContainer.addView(groupView);
        }

        // The label shows mSelectedFilterType, which clearAllFilters sets to all results before it
        // rebuilds.
        updateApplyFiltersText();
    }

    private void updateApplyFiltersText() {
        mApplyFiltersText.setText(SearchFilterUtils.getSearchApplyButtonText(this, mSelectedFilterType));
    }

    @Nullable
    private SearchFilterGroupView findFilterGroupView(SearchFilterGroupTypes type) {
        for (SearchFilterGroupView groupView : mFilterGroupViews) {
            if (groupView.getSearchFilterGroupType() == type) {
                return groupView;
            }
        }
        return null;
    }

    /**
     * Sets the text without asking for suggestions and puts the cursor at its end.
     */
    private void setSearchText(String text) {
        // setText calls the text watcher before it returns, so the flag must be up around this
        // call and lowered after it.
        mIsSettingSearchText = true;
        mSearchEditText.setText(text);
        // The cursor is moved after the text is set, since it can only be placed within the new
        // text.
        mSearchEditText.setSelection(mSearchEditText.getText().length());
        mIsSettingSearchText = false;
    }

    /**
     * A blank search is ignored.
     */
    private void submitSearch(String query) {
        String trimmedQuery = query.trim();
        if (trimmedQuery.isEmpty()) {
            return;
        }

        mCurrentSearch = trimmedQuery;
        // Passing null removes every pending lookup. Clearing mSuggestionsQuery makes
        // getSuggestions drop any answer still on its way.
        mSuggestionsHandler.removeCallbacksAndMessages(null);
        mSuggestionsQuery = null;
        hideSuggestions();
        hideKeyboard();
        // A new search leaves any tag's content that is shown.
        hideTagDetails();
        runSearch();
    }

    /**
     * Runs the current search for the selected type: the overview for all results, otherwise that
     * type's list with the filters chosen in its group.
     */
    private void runSearch() {
        // Before any search, applying or clearing filters only changes the selection and shows no
        // results.
        if (mCurrentSearch.isEmpty()) {
            return;
        }

        hideTagDetails();

        if (mSelectedFilterType == SearchFilterGroupTypes.ALL_RESULTS) {
            mFilteredSearchContainer.setVisibility(View.GONE);
            mAggregateSearchContainer.setVisibility(View.VISIBLE);
            mAggregateSearchFragment.getSearchResults(mCurrentSearch);
        } else {
            // With no group for the type, as with tags, the search runs with no filters.
            HashMap<String, ArrayList<SearchFilterItem>> filters = new HashMap<>();
            SearchFilterGroupView groupView = findFilterGroupView(mSelectedFilterType);
            if (groupView != null) {
                filters = groupView.getSearchFilters();
            }

            mAggregateSearchContainer.setVisibility(View.GONE);
            mFilteredSearchContainer.setVisibility(View.VISIBLE);
            // The type is set before results are asked for, so the title matches the list.
            mSearchFragment.setCurrentType(mSelectedFilterType);
            mSearchFragment.getFilteredSearchResults(mCurrentSearch,
                    SearchFilterUtils.getSearchEndpoint(mSelectedFilterType), filters);
        }
    }

    /**
     * "See all" of an overview block: that type's group is opened in the drawer, which selects
     * the type, and its list is shown.
     */
    private void showAllResultsOfType(SearchFilterGroupTypes type) {
        SearchFilterGroupView groupView = findFilterGroupView(type);
        if (groupView != null) {
            groupView.setSelected();
        } else {
            // With no group for the type, as with tags, every group is collapsed and the type is
            // selected here by hand.
            for (SearchFilterGroupView otherGroupView : mFilterGroupViews) {
                otherGroupView.collapseGroup();
            }
            mSelectedFilterType = type;
            updateApplyFiltersText();
        }

        runSearch();
    }

    /**
     * Resets every filter and goes back to the overview of all results.
     */
    private void clearAllFilters() {
        // Set before the rebuild, so the apply label and the search that follows both use all
        // results.
        mSelectedFilterType = SearchFilterGroupTypes.ALL_RESULTS;
        buildFilterGroups();
        runSearch();
    }

    /* SUGGESTIONS */

    private void getSuggestions(final String query) {
        Map<String, Object> params = new HashMap<>();
        params.put("q", query);
        // Set before the request, so only the newest lookup's answer passes the check in
        // onSuccess.
        mSuggestionsQuery = query;

        Request.get(this, Endpoints.getSuggestions, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // An answer for text that has changed since, or that was searched meanwhile, is dropped.
                if (!query.equals(mSearchEditText.getText().toString().trim()) || !query.equals(mSuggestionsQuery)) {
                    return;
                }

                // The answer is a bare JSON array of suggestions.
                SearchSuggestion[] suggestions = Dalrador.mGson.fromJson(response, SearchSuggestion[].class);
                renderSuggestions(query, suggestions);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // A failed lookup only logs; the suggestions already shown stay as they are.
                DLog.e("There was an error getting search suggestions.");
                DLog.e(response);
            }

            @Override
            protected void onFailureCompletion() {

            }
        });
    }

    /**
     * The suggestions come first, then the row that searches the typed text itself; with no
     * suggestions that row is followed by the empty notice.
     */
    private void renderSuggestions(String query, @Nullable SearchSuggestion[] suggestions) {
        // The list holds only the latest answer: with 3 suggestions it has 4 rows, with none it
        // has 2, the search row and the notice.
        mSuggestionsDataset.clear();
        if (suggestions != null) {
            Collections.addAll(mSuggestionsDataset, suggestions);
        }

        SearchSuggestionSeeAllModel seeAllModel = new SearchSuggestionSeeAllModel();
        seeAllModel.text = query;
        mSuggestionsDataset.add(seeAllModel);

        if (suggestions == null || suggestions.length == 0) {
            mSuggestionsDataset.add(new NoContentModel());
        }

        mSuggestionsAdapter.setCurrentSearch(query);
        mSuggestionsAdapter.notifyDataSetChanged();
        mSuggestionsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void hideSuggestions() {
        mSuggestionsRecyclerView.setVisibility(View.GONE);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mSearchEditText.getWindowToken(), 0);
        }
        // Focus is cleared as well, so the field no longer holds the keyboard.
        mSearchEditText.clearFocus();
    }

    /* TAG DETAILS */

    private void showTagDetails(Tag tag) {
        // The tag is set before refresh, which does nothing without one.
        mCurrentTag = tag;
        hideSuggestions();

        if (mRecyclerLayout != null) {
            mRecyclerLayout.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    private void hideTagDetails() {
        // Clearing the tag makes a page still on its way fail the tag check in getData and be
        // dropped.
        mCurrentTag = null;
        if (mRecyclerLayout != null) {
            mRecyclerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads a page of the content tagged with the selected tag.
     */
    @Override
    void getData() {
        if (mCurrentTag == null) {
            return;
        }
        super.getData();

        // The tag is captured so the callback can tell whether it still belongs to the tag on
        // screen.
        final Tag tag = mCurrentTag;
        Map<String, Object> params = getBaseRequestParams();
        // The tag's text is sent as the query along with the base paging params.
        params.put("q", tag.text);

        final String endpoint = Endpoints.getTagDetails();
        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                // A page for a tag that is no longer shown is dropped.
                if (tag != mCurrentTag) {
                    return;
                }

                TagDetailResponse tagDetailResponse = Dalrador.mGson.fromJson(response, TagDetailResponse.class);
                if (tagDetailResponse.data != null && tagDetailResponse.data.length != 0) {
                    Collections.addAll(mTagDetailDataset, tagDetailResponse.data);
                    mAdapter.notifyDataSetChanged();
                }
                finishRenderData(tagDetailResponse);
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.error_get_tag_details));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    @Override
    public void onNextPage() {
        getData();
    }

    /**
     * Reloads the selected tag's content from its first page; without a tag there is nothing to
     * reload.
     */
    @Override
    public void refresh() {
        if (mCurrentTag == null) {
            return;
        }
        super.refresh();

        // The old tag's rows are dropped, so the new tag's first page does not land after them.
        mTagDetailDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    /* MENU AND NAVIGATION */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // The item is checked for null before its id is read.
        if (item != null && item.getItemId() == R.id.action_search_filters) {
            hideKeyboard();
            mDrawerLayout.openDrawer(GravityCompat.END);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back closes, in turn, the filters drawer, the suggestions over earlier results, and a tag's
     * content, before it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        } else if (mSuggestionsRecyclerView.getVisibility() == View.VISIBLE && !mCurrentSearch.isEmpty()) {
            hideSuggestions();
        } else if (mCurrentTag != null) {
            hideTagDetails();
        } else {
            super.onBackPressed();
        }
    }
}
