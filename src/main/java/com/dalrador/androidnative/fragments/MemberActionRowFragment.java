/*
 * A searchable, paged list of directory members, each offered a MemberActions action, optionally
 * tied to one group. newInstance stores the action name and the group as JSON in the arguments,
 * and onCreateView restores them and builds the adapter from them. getData searches the directory
 * with the current text and page. It clears the rows when a first page arrives and skips replies
 * for search text that is no longer current, while renderData appends the results. A change of
 * search text restarts at page 1, and refresh clears the list and reloads it.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.MemberActionRowRecyclerAdapter;
import com.dalrador.androidnative.enums.MemberActions;
import com.dalrador.androidnative.interfaces.SearchListener;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.util.SearchUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class MemberActionRowFragment extends RecyclerDalradorFragment {

    /**
     * Page size, handed to the base class through mLoadLimit in onCreate.
     */
    private final int LOAD_LIMIT = 20;
    private static final String KEY_ACTION = "action";
    private static final String KEY_GROUP = "group";

    private ArrayList<Membership> mDataset;
    /**
     * Passed to the adapter together with mDataset. This class only creates it and never changes
     * it.
     */
    private ArrayList<Integer> mCompletedActionItems;
    private String mCurrentSearch;
    private MemberActions mMemberAction;
    @Nullable
    private Group mGroup;

    /**
     * The action is stored with toString and read back with MemberActions.fromString, so the two
     * must agree. The group is only stored when it is not null.
     */
    public static MemberActionRowFragment newInstance(MemberActions memberActions, @Nullable Group group) {
        MemberActionRowFragment fragment =  new MemberActionRowFragment();
        Bundle args = new Bundle();
        args.putString(KEY_ACTION, memberActions.toString());
        if (group != null) {
            args.putString(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadLimit = LOAD_LIMIT;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_member_search_action, container, false);

        // The arguments are read here, before the adapter is built, because the adapter needs
        // mMemberAction and mGroup.
        final Bundle args = getArguments();
        if (args != null) {
            mMemberAction = MemberActions.fromString(args.getString(KEY_ACTION));
            if (args.getString(KEY_GROUP) != null) {
                mGroup = Dalrador.mGson.fromJson(args.getString(KEY_GROUP), Group.class);
            }
        }

        // The dataset and adapter are rebuilt with each new view, so rows are not kept when the
        // view is recreated.
        mDataset = new ArrayList<>();
        mCompletedActionItems = new ArrayList<>();
        mAdapter = new MemberActionRowRecyclerAdapter(mDataset, mCompletedActionItems, mMemberAction, mGroup);
        mRecyclerLayout = (RecyclerLayout) rootView.findViewById(R.id.member_search_action_recycler_layout);

        finishViewInit();

        return rootView;
    }

    @Override
    public void initialize() {
        if(!mIsInitialized) {
            mIsInitialized = true;
            getData();
        }
    }

    /**
     * Resetting to page 1 makes the next reply replace the list instead of adding to it.
     */
    public void handleSearchTextChanged(String newSearch) {
        mCurrentSearch = newSearch;
        mCurrentPage = 1;
        getData();
    }

    @Override
    protected void getData() {
        super.getData();

        // The group is sent only for GROUP_INVITE. Every other action searches without a group.
        Group group = null;
        if (mMemberAction == MemberActions.GROUP_INVITE) {
            group = mGroup;
        }

        // Captures the search text at request time so the callback can compare it with the text
        // current at reply time.
        final String currentSearch = mCurrentSearch;

        // PAGE_ADMIN_PROMOTION excludes the page types and the group types. Every other action
        // excludes only the group types.
        ArrayList<String> excludeTypes = new ArrayList<>();
        if (mMemberAction == MemberActions.PAGE_ADMIN_PROMOTION) {
            excludeTypes.addAll(SearchUtils.getPageExcludeTypes());
        }
        excludeTypes.addAll(SearchUtils.getGroupExcludeTypes());

        SearchUtils.searchDirectory(getContext(), mCurrentSearch, mCurrentPage, group, false, excludeTypes, new SearchListener() {

            @Override
            public void onSuccess(String responseString) {

                // A reply arriving while mCurrentPage is 1 clears the list first, and the
                // staleness check below only gates the rendering.
                if (mCurrentPage == 1) {

                    // Remove any old data
                    mDataset.clear();

                    // Clear any dataset formatting
                    mAdapter.notifyDataSetChanged();
                }

                // Ensure current search is same search that we are now receiving data for
                if (currentSearch == null || currentSearch.equals(mCurrentSearch)) {
                    // For example, suppose searches for "an" and then "ann" are sent. If the "an"
                    // reply arrives after mCurrentSearch has become "ann", it is not rendered. A
                    // reply to a request made with null search text is always rendered.
                    renderData(Dalrador.mGson.fromJson(responseString, DirectoryResponse.class));
                }

            }

            @Override
            public void onFailureCompletion() {
                onGetDataFailureComplete();
            }

        });

    }

    /**
     * When data is null or empty, no rows are added, but the response still goes to
     * finishRenderData.
     */
    private void renderData(DirectoryResponse directoryResponse) {

        if (directoryResponse.data != null && directoryResponse.data.length != 0) {
            // Add directory data to the member data
            if (mMemberAction == MemberActions.GROUP_INVITE) {
                mDataset.addAll(Arrays.asList(directoryResponse.data));
                mAdapter.notifyDataSetChanged();
            } else {
                mDataset.addAll(Arrays.asList(directoryResponse.data));
                mAdapter.notifyDataSetChanged();
            }
        }

        finishRenderData(directoryResponse);
    }

    /**
     * Calls the base refresh first, then clears the rows and notifies the adapter before loading
     * again.
     */
    @Override
    public void refresh() {
        super.refresh();

        // Remove any data
        mDataset.clear();

        // Clear any dataset formatting
        mAdapter.notifyDataSetChanged();

        getData();
    }

    @Override
    public void onNextPage() {
        getData();
    }

    @Override
    public int getTitle() {
        return R.string.members_title;
    }

}
