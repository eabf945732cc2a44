package com.dalrador.androidnative.classes;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dalrador.androidnative.loaders.AlbumMediaLoader;

import java.lang.ref.WeakReference;

/**
 * Wraps one loader slot on the activity's LoaderManager and hands its cursors to an
 * AlbumCallbacks; onCreate must run before loadAlbums and the loader callbacks.
 */
public class AlbumMediaCollection implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int              LOADER_ID                  = 2;
    private static final String           STATE_CURRENT_SELECTION    = "state_current_selection";
    private              LoaderManager    mLoaderManager;
    private              AlbumCallbacks   mCallbacks;
    /**
     * Held weakly so a pending load does not keep the activity alive; every callback bails out
     * once it has been cleared.
     */
    private              WeakReference<Context> mContext;
    private              int              mCurrentSelection;
    /**
     * Both flags are read only when the loader is created, so changing them after loadAlbums has
     * no effect until the loader is recreated.
     */
    private              boolean          mShowImages                = true;
    private              boolean          mShowVideos                = true;
    private              MediaAlbum       mMediaAlbum;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            // Returning null here means no loader is created for a dead activity.
            return null;
        }

        return AlbumMediaLoader.newInstance(
                context,
                mMediaAlbum,
                true,
                mShowImages,
                mShowVideos);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        // Delivers the cursor as is; the callee uses it but does not own it, since the loader
        // closes it.
        mCallbacks.onAlbumLoad(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }

        // Tells the callee to drop the old cursor, because it is about to be closed.
        mCallbacks.onAlbumReset();
    }

    public interface AlbumCallbacks {

        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    /**
     * Stores a reference to the activity to manage the loader lifecycle and provides a callbacks
     * delegate to deliver any row loaded events.
     *
     * @param activity  The current running activity
     * @param callbacks The callback to receive cursors from the loaded content
     */
    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks, MediaAlbum album) {
        mMediaAlbum = album;
        mContext = new WeakReference<Context>(activity);
        mLoaderManager = activity.getSupportLoaderManager();
        // Drops any loader left under this id so the first load uses the newly given album and
        // flags instead of reusing old results.
        mLoaderManager.destroyLoader(LOADER_ID);
        mCallbacks = callbacks;
    }

    /**
     * Optionally restore the state such as the current selection.
     *
     * @param savedState The saved instance state
     */
    public void onRestoreInstanceState(Bundle savedState) {
        if (savedState == null) {
            return;
        }
        // A missing key reads as 0, the first item.
        mCurrentSelection = savedState.getInt(STATE_CURRENT_SELECTION);
    }

    /**
     * Allows the caller to save the current selection.
     *
     * @param outState The save instance state
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, mCurrentSelection);
    }

    /**
     * Hint for clearing any references to the LoaderCallbacks, for example onDestroy()
     */
    public void onDestroy() {
        // Must run before the fields are nulled, and onCreate is needed again before any further
        // load.
        mLoaderManager.destroyLoader(LOADER_ID);
        mCallbacks = null;
        mContext = null;
        mLoaderManager = null;
    }

    /**
     * Initiate the loading of the albums on the {@link LoaderManager}.
     */
    public void loadAlbums() {
        // initLoader reuses an existing loader with this id, so album or flag changes only take
        // effect after destroyLoader.
        mLoaderManager.initLoader(LOADER_ID, null, this);
    }

    /**
     * @return The currently selected index.
     */
    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    /**
     * Method to set the current state of the item selected
     * @param index index from the cursor of the selection
     */
    public void setStateCurrentSelection(int index) {
        mCurrentSelection = index;
    }

    /**
     * Changes the flag to show videos
     * @param showVideos true if we are to show videos
     */
    public void setShowVideos(boolean showVideos) {
        mShowVideos = showVideos;
    }

    /**
     * Changes the flag to show images
     * @param showImages true if we are to show images
     */
    public void setShowImages(boolean showImages) {
        mShowImages = showImages;
    }

}
