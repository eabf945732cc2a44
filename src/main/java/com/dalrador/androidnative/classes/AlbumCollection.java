package com.dalrador.androidnative.classes;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.dalrador.androidnative.loaders.AlbumLoader;

import java.lang.ref.WeakReference;

/**
 * Loads the device's media albums through one loader slot on the activity's LoaderManager and
 * hands the cursor (one {@link MediaAlbum} a row) to an AlbumCallbacks; onCreate must run before
 * loadAlbums.
 */
public class AlbumCollection implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * This class uses one id on the activity's LoaderManager. Another loader there under id 1
     * would be destroyed or reused by this class.
     */
    private static final int LOADER_ID = 1;
    private LoaderManager mLoaderManager;
    private AlbumCallbacks mCallbacks;
    /**
     * Held weakly so a pending load does not keep the activity alive.
     */
    private WeakReference<Context> mContext;
    /**
     * Read when the loader is created.
     */
    private boolean mShowImages = true;
    private boolean mShowVideos = true;

    public interface AlbumCallbacks {

        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        // No loader is created once the activity is gone.
        if (context == null) {
            return null;
        }

        return AlbumLoader.newInstance(context, mShowImages, mShowVideos);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // mContext is null after onDestroy, so results that arrive then are dropped rather than
        // handed to released callbacks.
        if (mContext == null || mContext.get() == null || mCallbacks == null) {
            return;
        }

        mCallbacks.onAlbumLoad(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mContext == null || mContext.get() == null || mCallbacks == null) {
            return;
        }

        mCallbacks.onAlbumReset();
    }

    /**
     * Keeps the activity whose LoaderManager runs the loader, and the callbacks to hand the albums
     * to.
     *
     * @param activity  the current activity
     * @param callbacks the callbacks to receive the albums cursor
     */
    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks) {
        mContext = new WeakReference<Context>(activity);
        mLoaderManager = activity.getSupportLoaderManager();
        // A loader left under this id would hand back its old albums instead of loading with the
        // flags given now.
        mLoaderManager.destroyLoader(LOADER_ID);
        mCallbacks = callbacks;
    }

    /**
     * Releases the loader and the references, for example in onDestroy.
     */
    public void onDestroy() {
        if (mLoaderManager != null) {
            // The loader is destroyed before the references are cleared, so onLoaderReset can
            // still reach the callbacks with onAlbumReset.
            mLoaderManager.destroyLoader(LOADER_ID);
        }
        mCallbacks = null;
        mContext = null;
        mLoaderManager = null;
    }

    /**
     * Starts loading the albums on the {@link LoaderManager}.
     */
    public void loadAlbums() {
        // initLoader reuses a loader already under this id, so a second call returns the earlier
        // albums, and flags changed since then are not applied. Calling this before onCreate
        // fails, because mLoaderManager is still null.
        mLoaderManager.initLoader(LOADER_ID, null, this);
    }

    /**
     * @param showImages true if the albums count and show images
     */
    public void setShowImages(boolean showImages) {
        mShowImages = showImages;
    }

    /**
     * @param showVideos true if the albums count and show videos
     */
    public void setShowVideos(boolean showVideos) {
        mShowVideos = showVideos;
    }
}
