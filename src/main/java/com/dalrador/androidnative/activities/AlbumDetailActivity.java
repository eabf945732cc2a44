package com.dalrador.androidnative.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.adapters.AlbumContentListRecyclerAdapter;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaAlbumContent;
import com.dalrador.androidnative.constants.IntentActions;
import com.dalrador.androidnative.enums.RequestCodes;
import com.dalrador.androidnative.layout.RecyclerLayout;
import com.dalrador.androidnative.models.content.Album;
import com.dalrador.androidnative.models.responses.AlbumContentResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.ImageUtils;
import com.dalrador.androidnative.util.MimeTypeUtils;
import com.dalrador.androidnative.util.PermissionUtils;
import com.dalrador.androidnative.util.PreCachingLayoutManager;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.GridPaddingItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

/**
 * An album's page: a header with the album's name, count, date and description, then a grid of its
 * photos and videos, loaded in pages. A cell opens AlbumContentDetailActivity at its position.
 * Members allowed to add content to the album can upload photos and videos from the gallery.
 *
 * mDataset holds the Album at index 0 (the header row) and then the AlbumContent items, which is
 * the layout AlbumContentListRecyclerAdapter expects: a cell's page is its adapter position.
 */
public class AlbumDetailActivity extends RecyclerDalradorActivity {
    /**
     * Intent extra keys; the album travels as JSON under KEY_ALBUM, or as separate ids under the
     * other three.
     */
    private static final String KEY_ALBUM = "album";
    private static final String KEY_ALBUM_ID = "album_id";
    private static final String KEY_GROUP_ID = "group_id";
    private static final String KEY_IS_COMMUNITY = "is_community";

    /**
     * Page size for the content requests, handed to the base class as mLoadLimit.
     */
    private static final int LOAD_LIMIT = 30;
    private static final int NUM_COLUMNS = 3;

    @Nullable
    private Album mAlbum;
    /**
     * Stays -1 only when the activity was opened without an album or an album id.
     */
    private int mAlbumId = -1;
    /**
     * -1 when the album belongs to no group.
     */
    private int mGroupId = -1;
    /**
     * A community album: no group and no author.
     */
    private boolean mIsCommunity = false;
    private ArrayList<Object> mDataset;

    private BroadcastReceiver mAlbumUpdatedReceiver;
    private BroadcastReceiver mAlbumDeletedReceiver;

    /**
     * With the whole album, the header shows at once and only the content is requested.
     */
    public static Intent newIntent(Context context, Album album) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(KEY_ALBUM, Dalrador.mGson.toJson(album));
        return intent;
    }

    /**
     * @param albumId     the album to load
     * @param groupId     the album's group, -1 for none
     * @param isCommunity whether it is one of the community's albums
     */
    public static Intent newIntent(Context context, int albumId, int groupId, boolean isCommunity) {
        Intent intent = new Intent(context, AlbumDetailActivity.class);
        intent.putExtra(KEY_ALBUM_ID, albumId);
        intent.putExtra(KEY_GROUP_ID, groupId);
        intent.putExtra(KEY_IS_COMMUNITY, isCommunity);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_detail);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_album_detail_activity);
        toolbar.setTitle(R.string.title_activity_album_detail);
        setSupportActionBar(toolbar);

        if (getIntent().hasExtra(KEY_ALBUM)) {
            mAlbum = Dalrador.mGson.fromJson(getIntent().getStringExtra(KEY_ALBUM), Album.class);
        }

        if (mAlbum != null) {
            setAlbumVars(mAlbum);
        } else {
            // Without an album, the ids alone choose the endpoints, and the header is inserted
            // once the details arrive.
            mAlbumId = getIntent().getIntExtra(KEY_ALBUM_ID, -1);
            mGroupId = getIntent().getIntExtra(KEY_GROUP_ID, -1);
            mIsCommunity = getIntent().getBooleanExtra(KEY_IS_COMMUNITY, false);
        }

        // Index 0 holds the header only when the album is already known. Otherwise the list starts
        // with no header.
        mDataset = new ArrayList<>();
        if (mAlbum != null) {
            mDataset.add(mAlbum);
        }
        // The adapter holds this same list, so it is mutated in place and then notified.
        mAdapter = new AlbumContentListRecyclerAdapter(mAlbum, mDataset);
        mLoadLimit = LOAD_LIMIT;

        // initViews sets mRecyclerLayout before anything below uses it. Later uses still
        // null-check it.
        initViews();
        initBroadcastListeners();
        finishViewInit();

        // Without the album itself, its details are loaded first and its content after them.
        if (mAlbum != null) {
            getData();
        } else {
            getAlbumData();
        }
    }

    @Override
    protected void onDestroy() {
        // Receivers registered with LocalBroadcastManager stay registered until removed, so they
        // are removed here to stop a destroyed activity from getting broadcasts.
        if (mAlbumUpdatedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlbumUpdatedReceiver);
        }
        if (mAlbumDeletedReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlbumDeletedReceiver);
        }
        super.onDestroy();
    }

    private void setAlbumVars(Album album) {
        mAlbum = album;
        mAlbumId = album.id;
        // -1 for no group is the value the endpoint getters test for. A group takes precedence
        // over the community flag.
        mGroupId = (album.group != null) ? album.group.id : -1;
        // As in the album options: an album without group and author is the community's.
        mIsCommunity = (album.group == null) && (album.author == null);
    }

    private void initViews() {
        mRecyclerLayout = (RecyclerLayout) findViewById(R.id.album_detail_recycler_layout);

        PreCachingLayoutManager layoutManager = (PreCachingLayoutManager) mRecyclerLayout.getRecyclerView().getLayoutManager();
        layoutManager.setNumColumns(NUM_COLUMNS);
        // The header row spans the full width; every item takes one cell.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The bounds check keeps a position past the end of mDataset from throwing. Such a
                // position takes one cell.
                if (position < mDataset.size() && mDataset.get(position) instanceof Album) {
                    return NUM_COLUMNS;
                }
                return 1;
            }
        });

        // The decoration is told the column count so its padding matches the three-column grid.
        mRecyclerLayout.getRecyclerView().addItemDecoration(
                new GridPaddingItemDecoration(getResources().getDimensionPixelSize(R.dimen.albums_grid_padding), NUM_COLUMNS));
    }

    /**
     * AlbumContentOptionsView announces a changed album with "updated" and a deleted one with
     * "deleted"; only this album's broadcasts matter here.
     */
    private void initBroadcastListeners() {
        mAlbumUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Album album = Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), Album.class);
                // Broadcasts about other albums are ignored. A missing KEY_DATA parses to null and
                // is ignored too.
                if (album != null && album.id == mAlbumId) {
                    setHeaderAlbum(album);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlbumUpdatedReceiver,
                new IntentFilter(IntentActions.ALBUM_UPDATED));

        mAlbumDeletedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Album album = Dalrador.mGson.fromJson(intent.getStringExtra(IntentActions.KEY_DATA), Album.class);
                if (album != null && album.id == mAlbumId) {
                    // The open album was deleted elsewhere, so its page closes.
                    finish();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mAlbumDeletedReceiver,
                new IntentFilter(IntentActions.ALBUM_DELETED));
    }

    /**
     * Puts the album at index 0, replacing the header shown so far.
     */
    private void setHeaderAlbum(Album album) {
        // This also sets mAlbum. From then on, load failures no longer close the page, and the
        // group and community routing follow the loaded album.
        setAlbumVars(album);
        // A header already present is replaced in place. Otherwise it is inserted ahead of any
        // items, which moves every item one position down.
        if (!mDataset.isEmpty() && mDataset.get(0) instanceof Album) {
            mDataset.set(0, album);
            mAdapter.notifyItemChanged(0);
        } else {
            mDataset.add(0, album);
            mAdapter.notifyItemInserted(0);
        }
        // The upload action depends on the album's permissions.
        invalidateOptionsMenu();
    }

    private String getAlbumDetailsEndpoint() {
        // Group comes first, then community, then the member's own album. getAlbumContentsEndpoint
        // keeps the same order so details and content come from the same route.
        if (mGroupId != -1) {
            return Endpoints.getGroupAlbumDetails(mGroupId, mAlbumId);
        } else if (mIsCommunity) {
            return Endpoints.getCommunityAlbumDetails(mAlbumId);
        }
        return Endpoints.getAlbumDetails(mAlbumId);
    }

    private String getAlbumContentsEndpoint() {
        if (mGroupId != -1) {
            return Endpoints.getGroupAlbumContents(mGroupId, mAlbumId);
        } else if (mIsCommunity) {
            return Endpoints.getCommunityAlbumContents(mAlbumId);
        }
        return Endpoints.getAlbumContents(mAlbumId);
    }

    /**
     * Loads the album itself, then the first page of its content.
     */
    private void getAlbumData() {
        if (mRecyclerLayout != null) {
            mRecyclerLayout.showLoader();
            mRecyclerLayout.setLoadingData(true);
        }

        final String endpoint = getAlbumDetailsEndpoint();
        Request.get(this, endpoint, null, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                Album album = Dalrador.mGson.fromJson(response, Album.class);
                // If the details parse to null, the content is still loaded but no header is added
                // and mAlbum stays unset.
                if (album != null) {
                    setHeaderAlbum(album);
                }
                // Content is requested only after the details, so the route reflects the group and
                // community of the loaded album.
                getData();
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.get_album_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    @Override
    void getData() {
        super.getData();

        Map<String, Object> params = getBaseRequestParams();

        final String endpoint = getAlbumContentsEndpoint();
        Request.get(this, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            protected void onSuccess(int statusCode, Headers headers, String response) {
                renderData(Dalrador.mGson.fromJson(response, AlbumContentResponse.class));
            }

            @Override
            protected void onFailure(int statusCode, Headers headers, String response) {
                onGetDataFailure(endpoint, statusCode, response, getResources().getString(R.string.get_album_contents_error));
            }

            @Override
            protected void onFailureCompletion() {
                onGetDataFailureComplete();
            }
        });
    }

    private void renderData(AlbumContentResponse response) {
        if (response.data != null && response.data.length != 0) {
            // Items are appended after the header and any earlier pages, so an item's adapter
            // position keeps counting from 1.
            Collections.addAll(mDataset, response.data);
            mAdapter.notifyDataSetChanged();
        } else if (mRecyclerLayout != null) {
            // An empty page is the end of the album.
            mRecyclerLayout.setPaginationEnded(true);
        }

        finishRenderData(response);
    }

    @Override
    public void onNextPage() {
        // Each page is appended. refresh() is what clears the list.
        getData();
    }

    /**
     * Reloads the album, for its count and description, and then its content from the first page.
     */
    @Override
    public void refresh() {
        super.refresh();

        if (mRecyclerLayout != null) {
            // The swipe spinner is hidden at once; getAlbumData shows the layout's own loader
            // instead.
            mRecyclerLayout.getSwipeRefreshLayout().setRefreshing(false);
        }
        // The header stays until the reloaded album replaces it; the items are loaded anew.
        Object header = (!mDataset.isEmpty() && mDataset.get(0) instanceof Album) ? mDataset.get(0) : null;
        mDataset.clear();
        if (header != null) {
            mDataset.add(header);
        }
        // The list was changed in place, so the adapter is told to redraw all of it.
        mAdapter.notifyDataSetChanged();
        getAlbumData();
    }

    /* Upload ================================================================================ */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_album_detail_activity, menu);
        // Hidden until the album is known. setHeaderAlbum calls invalidateOptionsMenu so this is
        // evaluated again with the loaded album.
        menu.findItem(R.id.action_album_upload).setVisible(mAlbum != null
                && PermissionUtils.canCreateAlbumContent(mAlbum, mIsCommunity, mAlbum.group));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@Nullable MenuItem item) {
        if (item != null && item.getItemId() == R.id.action_album_upload) {
            // Multi select, as the drive upload picks its files.
            startActivityForResult(MediaGalleryActivity.newIntent(this, 1), RequestCodes.SELECT_MEDIA.getCode());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodes.SELECT_MEDIA.getCode()) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The gallery returns its picks under the "data" key. Nothing picked means no
                // upload dialog.
                ArrayList<MediaAlbumContent> albumContentList = data.getParcelableArrayListExtra("data");
                if (albumContentList == null || albumContentList.isEmpty()) {
                    return;
                }

                ArrayList<Uri> uriList = new ArrayList<>();
                for (MediaAlbumContent mediaAlbumContent : albumContentList) {
                    // Videos and images are addressed by different content URIs.
                    if (MimeTypeUtils.isVideo(mediaAlbumContent.mimeType)) {
                        uriList.add(mediaAlbumContent.getVideoContentUri());
                    } else {
                        uriList.add(mediaAlbumContent.getContentUri());
                    }
                }

                // Only shown when mAlbum is set, so mAlbumId is a real id here. With -1 the dialog
                // would take the drive routes instead.
                startActivityForResult(
                        AlbumDetailUploadDialogActivity.newIntent(this, uriList, mAlbumId, mGroupId, mIsCommunity),
                        RequestCodes.UPLOAD_PROGRESS.getCode());
            }
        } else if (requestCode == RequestCodes.UPLOAD_PROGRESS.getCode()) {
            // Whatever the outcome, the album is reloaded to show what was uploaded.
            refresh();
            // The cache's temp files are deleted once the upload dialog has returned, whatever its
            // result.
            ImageUtils.deleteTempFiles(getCacheDir());
        }
    }

    /**
     * Reports and shows a failure to load the album; an album that can't be loaded is closed.
     */
    @Override
    protected void onGetDataFailure(String tag, int statusCode, String resp, String errorMsg) {
        super.onGetDataFailure(tag, statusCode, resp, errorMsg);

        HashMap<String, String> extra = new HashMap<>();
        extra.put("server_error", resp);
        // The server response goes with the report for diagnosis.
        RavenUtils.reportError(new Exception("There was an error loading the album: " + tag), extra);

        // Only a page that never had an album closes. A failed later page leaves the loaded album
        // on screen.
        if (mAlbum == null) {
            DLog.e("The album " + mAlbumId + " could not be loaded; closing.");
            finish();
        }
    }
}
