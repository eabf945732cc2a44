package com.dalrador.androidnative.interfaces;

/**
 * Callbacks for interacting with Fragment with RecyclerView
 * hosted by RecyclerSwipeRefreshLayout
 */
public interface RecyclerLayoutListener {
    /**
     * Requests the next page of results; refresh reloads from the start.
     */
    void onNextPage();

    void refresh();
}
