/*
 * Lists a group's members, pages through them and searches them from the toolbar; for a group
 * admin with the member-writing permission it adds tabs for pending join requests, pending
 * invitations and an invite search. showTab picks which list and adapter the inherited recycler
 * layout shows, then refresh clears that tab's list, raises mLoadGeneration and calls getData,
 * whose answers are kept only while the generation is unchanged, so a late reply never lands in
 * another tab's list. SelectionListener keeps checked rows as membership ids and redraws the menu
 * so approve, decline or revoke appear. postBulkAction sends those ids, one request at a time
 * guarded by mActionInFlight, and drops the handled rows on success.
 */
package com.dalrador.androidnative.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.DirectoryListRecyclerAdapter;
import com.dalrador.androidnative.adapters.GroupInvitesRecyclerAdapter;
import com.dalrador.androidnative.adapters.GroupsRequestsRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.enums.MemberActions;
import com.dalrador.androidnative.fragments.MemberActionRowFragment;
import com.dalrador.androidnative.interfaces.GroupInviteRowSelectedListener;
import com.dalrador.androidnative.interfaces.OnSearchChangedListener;
import com.dalrador.androidnative.interfaces.SearchListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.SearchUtils;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.ToolbarSearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;

/**
 * A group's members, searchable from the toolbar. Group admins also get tabs for the pending join
 * requests (approve or decline the checked ones), the pending invitations (revoke the checked
 * ones) and for inviting members from the community directory.
 */
public class GroupMembersActivity extends RecyclerDalradorActivity {

    /**
     * Extra holding the group as Gson JSON, written by newIntent and read back in onCreate.
     */
    private static final String KEY_GROUP = "group";
    /**
     * Name of the POST parameter that carries the list of membership ids to the bulk endpoints.
     */
    private static final String KEY_MEMBERSHIP_IDS = "membership_ids";
    /**
     * Page size handed to the inherited mLoadLimit in onCreate.
     */
    private final int LOAD_LIMIT = 20;

    /**
     * Tab positions, in the order the tabs are added.
     */
    private static final int TAB_MEMBERS = 0;
    private static final int TAB_REQUESTS = 1;
    private static final int TAB_INVITES = 2;
    /**
     * The invite tab has no recycler list of its own; getData sends no request of its own while it
     * is current.
     */
    private static final int TAB_INVITE = 3;

    /**
     * Parsed from the intent in onCreate; it is non-null whenever onCreate returns normally, which
     * the rest of the code relies on when it reads mGroup.id.
     */
    private Group mGroup;
    /**
     * Decides which list, adapter, endpoint and menu items are active; a user who cannot manage
     * members only ever has TAB_MEMBERS, since the tab listener is attached only for admins.
     */
    private int mCurrentTab = TAB_MEMBERS;
    /**
     * Null stands for no search; an empty field is stored as null, so the comparison in the search
     * listener treats both the same.
     */
    @Nullable
    private String mCurrentSearch;
    /**
     * Raised by every refresh, so an answer to a request sent before it is dropped.
     */
    private int mLoadGeneration = 0;
    /**
     * True while a bulk request is pending, so a second tap on approve, decline or revoke is
     * ignored until finishBulkAction clears it.
     */
    private boolean mActionInFlight = false;

    /**
     * Each list is owned here and shared with its adapter, so the rows change by clearing or
     * appending to the list followed by notifyDataSetChanged.
     */
    private ArrayList<Membership> mMembers;
    private ArrayList<Membership> mRequests;
    private ArrayList<Membership> mInvites;
    private DirectoryListRecyclerAdapter mMembersAdapter;
    private GroupsRequestsRecyclerAdapter mRequestsAdapter;
    private GroupInvitesRecyclerAdapter mInvitesAdapter;
    /**
     * Membership ids of the checked rows.
     */
    private ArrayList<Integer> mSelectedRequestIds;
    /**
     * Shared with the invites SelectionListener; the requests list works the same way through
     * mSelectedRequestIds.
     */
    private ArrayList<Integer> mSelectedInviteIds;

    private ToolbarSearchView mSearchView;
    private FrameLayout mInviteFragmentContainer;
    /**
     * Null until the invite tab is first opened.
     */
    @Nullable
    private MemberActionRowFragment mInviteFragment;

    /**
     * The group travels as Gson JSON; a missing or unparsable extra makes onCreate close the
     * screen.
     */
    public static Intent newIntent(Context context, Group group) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_members);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_group_members_activity));

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }

        // Every list and action here is the group's, so there is nothing to show without one.
        if (mGroup == null) {
            // Returning here leaves the lists and views unset, which onPrepareOptionsMenu guards
            // against.
            finish();
            return;
        }

        mMembers = new ArrayList<>();
        mRequests = new ArrayList<>();
        mInvites = new ArrayList<>();
        mSelectedRequestIds = new ArrayList<>();
        mSelectedInviteIds = new ArrayList<>();

        mMembersAdapter = new DirectoryListRecyclerAdapter(mMembers);
        mRequestsAdapter = new GroupsRequestsRecyclerAdapter(mRequests);
        // Each SelectionListener writes into the very list object the activity later reads, so
        // these lists must not be replaced by new ones after this point.
        mRequestsAdapter.setListener(new SelectionListener(mSelectedRequestIds));
        mInvitesAdapter = new GroupInvitesRecyclerAdapter(mInvites);
        mInvitesAdapter.setListener(new SelectionListener(mSelectedInviteIds));

        // The members adapter is the starting one, matching the TAB_MEMBERS tab that showTab opens
        // below.
        mAdapter = mMembersAdapter;
        mLoadLimit = LOAD_LIMIT;

        // Views come first because showTab uses the search view, the tab layout and the recycler
        // layout.
        initViews();
        finishViewInit();
        // Shows the members list and triggers its first load through refresh.
        showTab(TAB_MEMBERS);
    }

    private void initViews() {
        mRecyclerLayout = findViewById(R.id.group_members_recycler_layout);
        mInviteFragmentContainer = findViewById(R.id.group_members_invite_fragment_container);

        mSearchView = findViewById(R.id.group_members_toolbar_search_view);
        mSearchView.setHint(getString(R.string.group_members_search_hint));
        mSearchView.setOnSearchChangedListener(new OnSearchChangedListener() {
            @Override
            public void onSearchChanged(String queryText) {
                // Null and empty text both become null, so clearing the field and never typing
                // count as the same search.
                String search = (queryText == null || queryText.isEmpty()) ? null : queryText;
                // Clearing the field on a tab change reports "" later; that is no new search.
                if (search == null ? mCurrentSearch == null : search.equals(mCurrentSearch)) {
                    return;
                }
                mCurrentSearch = search;

                // On the invite tab the fragment does the searching; on the members tab a new
                // search restarts the list from its first page. The pending tabs hide the field,
                // so nothing is done for them.
                if (mCurrentTab == TAB_INVITE) {
                    if (mInviteFragment != null) mInviteFragment.handleSearchTextChanged(mCurrentSearch);
                } else if (mCurrentTab == TAB_MEMBERS) {
                    refresh();
                }
            }
        });

        TabLayout tabLayout = findViewById(R.id.group_members_tab_layout);
        // Without the rights no tabs are added and the bar is hidden, leaving only the members
        // list reachable.
        if (canManageMembers()) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.members_title));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.group_members_tab_requests));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.group_members_tab_invites));
            tabLayout.addTab(tabLayout.newTab().setText(R.string.group_members_tab_invite));
            // Positions reported here match the TAB_ constants because the tabs are added in that
            // order.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    showTab(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests, invitations and new invites are offered to group admins who may manage members.
     */
    private boolean canManageMembers() {
        // A null membership or null permissions yields false rather than an exception.
        return mGroup.membership != null
                && mGroup.membership.isAdmin
                && mGroup.membership.permissions != null
                && mGroup.membership.permissions.writeAdminMembers;
    }

    private void showTab(int tab) {
        mCurrentTab = tab;

        // Each tab starts with an empty search.
        if (mCurrentSearch != null || mSearchView.getEditText().length() > 0) {
            // The search is cleared before the text, so the listener, seeing "" against a null
            // mCurrentSearch, returns without starting a second refresh.
            mCurrentSearch = null;
            mSearchView.getEditText().setText("");
        }

        // The pending lists cannot be searched, so the title shows in place of the search field.
        boolean isSearchable = tab == TAB_MEMBERS || tab == TAB_INVITE;
        mSearchView.setVisibility(isSearchable ? View.VISIBLE : View.GONE);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(!isSearchable);
        }

        // Redraws the menu so the bulk actions of the previous tab disappear.
        invalidateOptionsMenu();

        // The invite tab swaps the recycler for the fragment container and starts no list load.
        if (tab == TAB_INVITE) {
            mRecyclerLayout.setVisibility(View.GONE);
            mInviteFragmentContainer.setVisibility(View.VISIBLE);
            showInviteFragment();
            return;
        }

        mInviteFragmentContainer.setVisibility(View.GONE);
        mRecyclerLayout.setVisibility(View.VISIBLE);

        @StringRes int noContentTitle;
        @StringRes int noContentMessage;
        // Choosing mAdapter here also decides which adapter renderData and removeMemberships treat
        // as the one on screen.
        switch (tab) {
            case TAB_REQUESTS:
                mAdapter = mRequestsAdapter;
                noContentTitle = R.string.group_members_requests_no_content_title;
                noContentMessage = R.string.group_members_requests_no_content_message;
                break;
            case TAB_INVITES:
                mAdapter = mInvitesAdapter;
                noContentTitle = R.string.group_members_invites_no_content_title;
                noContentMessage = R.string.group_members_invites_no_content_message;
                break;
            default:
                mAdapter = mMembersAdapter;
                noContentTitle = R.string.group_members_no_content_title;
                noContentMessage = R.string.group_members_no_content_message;
                break;
        }

        NoContentView noContentView = mRecyclerLayout.getNoContentView();
        if (noContentView != null) {
            noContentView.setTitle(getString(noContentTitle));
            noContentView.setMessage(getString(noContentMessage));
        }
        // The texts are set first and the view hidden until the new load decides whether the list
        // is empty.
        mRecyclerLayout.hideNoContentView();
        mRecyclerLayout.getRecyclerView().setAdapter(mAdapter);

        // Clears the newly shown list and loads its first page.
        refresh();
    }

    /**
     * Adds the invite search the first time; later it starts again from an empty search, so it
     * also shows invitations sent since.
     */
    private void showInviteFragment() {
        if (mInviteFragment == null) {
            // A fragment restored with the screen is taken up again rather than a second added.
            mInviteFragment = (MemberActionRowFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.group_members_invite_fragment_container);
            if (mInviteFragment == null) {
                mInviteFragment = MemberActionRowFragment.newInstance(MemberActions.GROUP_INVITE, mGroup);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.group_members_invite_fragment_container, mInviteFragment)
                        .commit();
            }

            // Initialize the fragment after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mInviteFragment != null) mInviteFragment.initialize();
                }
            }, 100);
        } else if (mInviteFragment.isInitialized()) {
            // A fragment still waiting for its delayed initialize is left alone; once initialized,
            // it is reset to an empty search.
            mInviteFragment.handleSearchTextChanged(null);
        }
    }

    @Override
    protected void getData() {
        super.getData();

        // Captured now and compared in every callback, so any refresh before the answer arrives
        // makes the answer stale. Example: a members load is sent with generation 1, the user
        // opens the requests tab and refresh raises it to 2; the members reply then fails the
        // check instead of being appended to mMembers while the requests adapter is notified.
        final int generation = mLoadGeneration;
        final ArrayList<Membership> dataset;
        final String endpoint;
        @StringRes final int errorMessage;

        switch (mCurrentTab) {
            case TAB_REQUESTS:
                dataset = mRequests;
                endpoint = Endpoints.getPendingGroupRequests(mGroup.id);
                errorMessage = R.string.group_members_requests_error;
                break;
            case TAB_INVITES:
                dataset = mInvites;
                endpoint = Endpoints.getPendingGroupInvites(mGroup.id);
                errorMessage = R.string.group_members_invites_error;
                break;
            case TAB_MEMBERS:
                // Without a search this lists the group's members, with one it searches them.
                SearchUtils.searchDirectory(this, mCurrentSearch, mCurrentPage, mGroup, true, null, new SearchListener() {
                    @Override
                    public void onSuccess(String responseString) {
                        if (generation == mLoadGeneration) {
                            renderData(mMembers, Dalrador.mGson.fromJson(responseString, DirectoryResponse.class));
                        }
                    }

                    @Override
                    public void onFailureCompletion() {
                        if (generation == mLoadGeneration) {
                            onGetDataFailureComplete();
                        }
                    }
                });
                // The members search has its own callbacks, so the shared request below is
                // skipped.
                return;
            default:
                // TAB_INVITE has no list to load here.
                return;
        }

        // Requests and invitations share this path; only the target list, endpoint and error text
        // differ.
        Request.get(this, endpoint, getBaseRequestParams(), new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                if (generation == mLoadGeneration) {
                    renderData(dataset, Dalrador.mGson.fromJson(body, DirectoryResponse.class));
                }
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                if (generation == mLoadGeneration) {
                    // The endpoint, status and body go to the inherited failure handling along
                    // with the tab's own error text.
                    onGetDataFailure(endpoint, statusCode, body, getString(errorMessage));
                }
            }

            @Override
            protected void onFailureCompletion() {
                if (generation == mLoadGeneration) {
                    onGetDataFailureComplete();
                }
            }
        });
    }

    /**
     * Appends the page to the tab's list; finishRenderData runs even when the page is empty.
     */
    private void renderData(ArrayList<Membership> dataset, DirectoryResponse response) {
        // A null or empty page adds nothing but still reaches finishRenderData, which receives the
        // whole response.
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(dataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // A next page keeps both the list and the generation, so its answer passes the check and
        // is appended to what is already shown.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Raised before the request below, so only this load's answer passes the generation check.
        mLoadGeneration++;

        // The pending lists are loaded afresh, so their rows start unchecked.
        switch (mCurrentTab) {
            case TAB_REQUESTS:
                mRequests.clear();
                mSelectedRequestIds.clear();
                break;
            case TAB_INVITES:
                mInvites.clear();
                mSelectedInviteIds.clear();
                break;
            default:
                // The default branch covers the members tab.
                mMembers.clear();
                break;
        }
        mAdapter.notifyDataSetChanged();
        // The menu is redrawn because the checked ids of a pending tab were just cleared.
        invalidateOptionsMenu();

        getData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // All three bulk actions are inflated here; onPrepareOptionsMenu decides which are visible
        // after each invalidateOptionsMenu.
        getMenuInflater().inflate(R.menu.menu_group_members, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Nothing was set up when onCreate closed the screen for want of a group.
        if (mGroup == null) {
            return super.onPrepareOptionsMenu(menu);
        }

        // An action shows only on its own tab and only with at least one checked row, so checked
        // requests do not show approve while the invites tab is open.
        boolean hasSelectedRequests = mCurrentTab == TAB_REQUESTS && !mSelectedRequestIds.isEmpty();
        boolean hasSelectedInvites = mCurrentTab == TAB_INVITES && !mSelectedInviteIds.isEmpty();

        menu.findItem(R.id.action_approve_requests).setVisible(hasSelectedRequests);
        menu.findItem(R.id.action_decline_requests).setVisible(hasSelectedRequests);
        menu.findItem(R.id.action_revoke_invites).setVisible(hasSelectedInvites);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_approve_requests:
                // Approving runs at once; declining and revoking below first ask for confirmation.
                postBulkAction(Endpoints.bulkAcceptGroupRequests(mGroup.id), mSelectedRequestIds, mRequests,
                        mRequestsAdapter, R.string.group_members_requests_approved, R.string.group_members_requests_approve_error);
                return true;

            case R.id.action_decline_requests:
                showConfirmDialog(R.string.group_members_decline_dialog_title, R.string.group_members_decline_dialog_message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postBulkAction(Endpoints.bulkDeclineGroupRequests(mGroup.id), mSelectedRequestIds, mRequests,
                                        mRequestsAdapter, R.string.group_members_requests_declined, R.string.group_members_requests_decline_error);
                            }
                        });
                return true;

            case R.id.action_revoke_invites:
                showConfirmDialog(R.string.group_members_revoke_dialog_title, R.string.group_members_revoke_dialog_message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                postBulkAction(Endpoints.bulkCancelGroupInvites(mGroup.id), mSelectedInviteIds, mInvites,
                                        mInvitesAdapter, R.string.group_members_invites_revoked, R.string.group_members_invites_revoke_error);
                            }
                        });
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void showConfirmDialog(@StringRes int title, @StringRes int message, DialogInterface.OnClickListener onConfirm) {
        // The positive button runs the caller's action; cancel only dismisses the dialog.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.action_confirm, onConfirm)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Sends the checked membership ids to a bulk endpoint; on success their rows leave the list.
     */
    private void postBulkAction(String endpoint, final ArrayList<Integer> selectedIds, final ArrayList<Membership> dataset,
                                final RecyclerView.Adapter adapter, @StringRes final int successMessage,
                                @StringRes final int errorMessage) {
        // Nothing is sent when no rows are checked or while another bulk request is pending.
        if (mActionInFlight || selectedIds.isEmpty()) {
            return;
        }
        mActionInFlight = true;

        // The copy is what is sent and later removed, so rows checked or unchecked while the
        // request runs do not change the outcome. Example: ids 4 and 9 are sent and the user
        // checks 12 meanwhile; on success rows 4 and 9 leave the list and 12 stays checked.
        final ArrayList<Integer> membershipIds = new ArrayList<>(selectedIds);
        Map<String, Object> params = new HashMap<>();
        params.put(KEY_MEMBERSHIP_IDS, membershipIds);

        mRecyclerLayout.showLoader();

        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String body) {
                Toast.makeText(GroupMembersActivity.this, successMessage, Toast.LENGTH_SHORT).show();

                removeMemberships(dataset, adapter, membershipIds);
                // Only the sent ids are unchecked, which is why 12 in the example above remains
                // selected.
                selectedIds.removeAll(membershipIds);
                invalidateOptionsMenu();

                finishBulkAction();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String body) {
                Toast.makeText(GroupMembersActivity.this, errorMessage, Toast.LENGTH_SHORT).show();

                // The server's body is attached to the error report; the rows and checks stay as
                // they were, so the action can be tried again.
                HashMap<String, String> errorValues = new HashMap<>();
                errorValues.put("server_error", body);
                RavenUtils.reportError(new Exception("There was an error managing the group members"), errorValues);
            }

            @Override
            protected void onFailureCompletion() {
                // Clears the in-flight flag and the loader after a failure so another bulk action
                // can run.
                finishBulkAction();
            }
        });
    }

    private void finishBulkAction() {
        mActionInFlight = false;
        // A list load started meanwhile keeps its own loader.
        if (!mRecyclerLayout.isLoadingData()) {
            mRecyclerLayout.hideLoader();
        }
    }

    private void removeMemberships(List<Membership> dataset, RecyclerView.Adapter adapter, List<Integer> membershipIds) {
        // An iterator is used because removing from an ArrayList inside a for-each loop throws
        // ConcurrentModificationException.
        Iterator<Membership> iterator = dataset.iterator();
        while (iterator.hasNext()) {
            // contains compares the boxed id by value, so a membership whose id equals a sent id
            // is removed.
            if (membershipIds.contains(iterator.next().id)) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();

        // The empty state is shown only if this list is the one on screen; the user may have
        // switched tabs while the request ran.
        if (adapter == mAdapter && dataset.isEmpty()) {
            mRecyclerLayout.showNoContentView();
        }
    }

    /**
     * Keeps the ids of the checked rows of one pending list. The rows report membership ids.
     */
    private class SelectionListener implements GroupInviteRowSelectedListener {
        /**
         * The same list object the activity reads in onPrepareOptionsMenu and postBulkAction.
         */
        private final ArrayList<Integer> mSelectedIds;

        SelectionListener(@NonNull ArrayList<Integer> selectedIds) {
            mSelectedIds = selectedIds;
        }

        @Override
        public void onRowSelected(int membershipId) {
            // A row reported twice is stored once, so the list holds each id at most once.
            if (!mSelectedIds.contains(membershipId)) {
                mSelectedIds.add(membershipId);
            }
            // The menu is redrawn so the bulk actions appear as soon as a row is checked.
            invalidateOptionsMenu();
        }

        @Override
        public void onRowDeselected(int membershipId) {
            // Integer.valueOf picks remove(Object) over remove(int index): with checked ids [7,
            // 3], deselecting 3 removes the value 3 instead of reading index 3, which would throw.
            mSelectedIds.remove(Integer.valueOf(membershipId));
            invalidateOptionsMenu();
        }
    }
}
