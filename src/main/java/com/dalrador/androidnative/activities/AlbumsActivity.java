/*
 * Lists albums page by page from the group albums endpoint, or from the community one when there
 * is no group, appending each page to one list that the adapter shares. onCreate sets up the views
 * and the receivers before the first getData. onNextPage fetches the next page, and refresh
 * empties the list before fetching again. Local broadcasts swap or drop single rows in that same
 * list. The toolbar's create action posts a name and then refreshes. The receivers registered in
 * onCreate are unregistered in onDestroy.
 */
package com.dalrador.androidnative.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.AlbumListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.constants.IntentActions;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.responses.AlbumsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * Paged list of a group's albums, or of the community's when no group is given (drawer, More tab).
 * Albums deleted or changed from their options are dropped or replaced through the album
 * broadcasts, and members allowed to may create an album from the toolbar.
 */
public class AlbumsActivity extends RecyclerDalradorActivity {
    /**
     * The group travels as Gson JSON under this key, and only when there is a group, so a null
     * group means the extra is absent.
     */
    private static final String KEY_GROUP = "group";
    private static final String KEY_IS_COMMUNITY = "is_community";

    /**
     * The page size, handed to the inherited paging through mLoadLimit in onCreate before the
     * first request.
     */
    private static final int LOAD_LIMIT = 20;

    @Nullable
    private Group mGroup;
    /**
     * True for the community's albums. onCreate also forces it true when no group arrived, and it
     * is read only by the create-permission check.
     */
    private boolean mIsCommunity;
    /**
     * The albums loaded so far, in arrival order across pages. Each successful getData adds a
     * page, refresh empties the list, and the broadcasts swap or remove single albums.
     */
    private ArrayList<Album> mDataset;

    /**
     * Kept in fields so onDestroy can unregister these same instances. Both stay null until
     * initBroadcastListeners runs.
     */
    private BroadcastReceiver mAlbumUpdatedReceiver;
    private BroadcastReceiver mAlbumDeletedReceiver;

    /**
     * Albums of the group, or of the community when the group is null.
     */
    public static Intent newIntent(Context context, @Nullable Group group) {
        // Passes false for the community flag, but onCreate still treats a null group as the
        // community.
        return newIntent(context, group, false);
    }

    public static Intent newIntent(Context context, @Nullable Group group, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumsActivity.class);
        // A null group writes no extra, so onCreate skips parsing and leaves mGroup null.
        if (group != null) {
            intent.putExtra(KEY_GROUP, Dalrador.mGson.toJson(group));
        }
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albums);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_albums_activity);
        toolbar.setTitle(R.string.title_activity_albums);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_GROUP)) {
            mGroup = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_GROUP), Group.class);
        }
        // The More tab passes no flag, yet without a group it lists the community's albums too.
        mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false) || mGroup == null;

        mDataset = new ArrayList<>();
        // The adapter holds this same list, so it is mutated in place and then notified.
        mAdapter = new AlbumListRecyclerAdapter(mDataset);
        // Set before getData at the end of onCreate, which makes the first request.
        mLoadLimit = LOAD_LIMIT;

        // initViews assigns mRecyclerLayout, which createAlbum and handleAlbumDeleted null-check
        // later. It runs before finishViewInit and before the first load.
        initViews();
        initBroadcastListeners();
        finishViewInit();
        getData();
    }

    @Override
    protected void onDestroy() {
        // Each receiver is checked because it stays null if onCreate stopped before
        // initBroadcastListeners.
        if (mAlbumUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlbumUpdatedReceiver);
        }
        if (mAlbumDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlbumDeletedReceiver);
        }
        super.onDestroy();
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.albums_recycler_layout);

        // Draws a divider under every row, including the last, with no side margin.
        mRecyclerLayout.getRecyclerView().addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .showLastDivider()
                .colorResId(R.color.divider_black)
                .margin(0)
                .build()
        );
    }

    /**
     * AlbumContentOptionsView marks an album busy or changed with "updated" and announces a deletion
     * with "deleted", each with the album as JSON.
     */
    private void initBroadcastListeners() {
        mAlbumUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Gson returns null for a missing extra, and handleAlbumUpdated ignores a null
                // album.
                Album album = Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), Album.class);
                handleAlbumUpdated(album);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlbumUpdatedReceiver,
                new IntentFilter(IntentActions.ALBUM_UPDATED));

        mAlbumDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Album album = Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), Album.class);
                // Only the id is used. The row with that id is removed, whatever else the
                // broadcast album holds.
                if (album != null) {
                    handleAlbumDeleted(album.id);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlbumDeletedReceiver,
                new IntentFilter(IntentActions.ALBUM_DELETED));
    }

    @Override
    void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        // The endpoint follows mGroup alone. A group passed with isCommunity set still loads that
        // group's albums, because mIsCommunity plays no part in loading.
        final String endpoint = (mGroup != null) ? Endpoints.getGroupAlbums(mGroup.id) : Endpoints.getCommunityAlbums;

        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, AlbumsResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                // Hands the endpoint, status, body and the albums error string to the inherited
                // failure handling.
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.get_albums_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    /**
     * An empty page adds nothing but still reaches finishRenderData, which ends the paging and
     * shows the empty view when nothing is listed.
     */
    private void renderData(AlbumsResponse response) {
        // A null data array is treated like an empty page: nothing is added and no notify is sent.
        if (response.data != null && response.data.length != 0) {
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // A next page is just another getData, whose result renderData appends after the rows
        // already listed.
        getData();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Cleared and notified before the new request, so the old rows disappear at once and the
        // reloaded first page appends to an empty list.
        mDataset.clear();
        mAdapter.notifyDataSetChanged();
        getData();
    }

    /* Create ================================================================================ */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_albums_activity, menu);
        // Visibility depends only on mGroup and mIsCommunity, and neither changes after onCreate.
        menu.findItem(R.id.action_create_album).setVisible(PermissionUtils.canCreateAlbum(mGroup, mIsCommunity));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        // The null check guards the nullable parameter before its id is read.
        if (item != null && item.getItemId() == R.id.action_create_album) {
            showCreateAlbumDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showCreateAlbumDialog() {
        final EditText nameEditText = new EditText(this);
        nameEditText.setHint(R.string.albums_create_dialog_hint);
        // A single line of text that capitalises the start of each sentence.
        nameEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameEditText.setSingleLine(true);

        FrameLayout container = new FrameLayout(this);
        // Converts 20 dp to pixels. At density 2.0 this gives 40 px of padding on the left and
        // right.
        int padding = (int) (20 * Dalrador.mDensity);
        container.setPadding(padding, 0, padding, 0);
        container.addView(nameEditText);

        new AlertDialog.Builder(this, R.style.AlbumUploadDialog)
                .setTitle(R.string.albums_create_dialog_title)
                .setView(container)
                .setPositiveButton(R.string.albums_create_dialog_create, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is trimmed, so a name of only spaces counts as empty and just
                        // gets a toast. The dialog closes either way, because an AlertDialog
                        // button dismisses it.
                        String name = nameEditText.getText().toString().trim();
                        if (name.isEmpty()) {
                            Toast.makeText(AlbumsActivity.this, R.string.albums_create_name_required, Toast.LENGTH_SHORT).show();
                        } else {
                            createAlbum(name);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    /**
     * The new album shows up with the list reloaded from the first page.
     */
    private void createAlbum(String name) {
        // The same group-or-community choice as getData, again ignoring mIsCommunity.
        final String endpoint = (mGroup != null) ? Endpoints.createGroupAlbum(mGroup.id) : Endpoints.createCommunityAlbum;

        Map<String, Object> params = new HashMap<>();
        // Only the trimmed name is sent.
        params.put("name", name);

        // Shows the loader over the list while the post runs. Only the failure path hides it here,
        // because success goes straight to refresh.
        if (mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
        }

        Request.post(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Toast.makeText(AlbumsActivity.this, R.string.albums_create_success, Toast.LENGTH_SHORT).show();
                // Reloads from the first page instead of inserting the album locally, so the new
                // album appears wherever the server orders it.
                refresh();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                DLog.e("There was an error creating the album.");
                DLog.e(response);
                Toast.makeText(AlbumsActivity.this, R.string.albums_create_error, Toast.LENGTH_LONG).show();

                HashMap<String, String> extra = new HashMap<>();
                extra.put("server_error", response);
                // The server body is attached as an extra so the report carries the server's
                // message.
                RavenUtils.reportError(new Exception("There was an error creating the album"), extra);
            }

            @Override
            protected void onFailureCompletion() {
                if (mRecyclerLayout != null) {
                    mRecyclerLayout.hideLoader();
                }
            }
        });
    }

    /* Album broadcasts ====================================================================== */

    private void handleAlbumUpdated(@Nullable Album updatedAlbum) {
        // A null album, from a missing or unreadable extra, changes nothing.
        if (updatedAlbum == null) {
            return;
        }
        // Albums are matched by id and only the first match is replaced. An album not yet loaded,
        // for example one on a later page, is left alone.
        for (int i = 0, size = mDataset.size(); i < size; i++) {
            if (mDataset.get(i).id == updatedAlbum.id) {
                mDataset.set(i, updatedAlbum);
                mAdapter.notifyItemChanged(i);
                return;
            }
        }
    }

    private void handleAlbumDeleted(int albumId) {
        for (int i = 0, size = mDataset.size(); i < size; i++) {
            if (mDataset.get(i).id == albumId) {
                // Removing inside the loop works only because the method returns right after. The
                // size is read once, when the loop starts.
                mDataset.remove(i);
                mAdapter.notifyItemRemoved(i);

                // When the last row is removed, the empty view is shown directly, without another
                // request.
                if (mDataset.isEmpty() && mRecyclerLayout != null) {
                    mRecyclerLayout.showNoContentView();
                }
                return;
            }
        }
    }
}
