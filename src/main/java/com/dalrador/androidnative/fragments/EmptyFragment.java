/*
 * Placeholder fragment that inflates a fixed layout, loads no data and reports itself initialized
 * as soon as asked.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.R;

public class EmptyFragment extends BaseDalradorFragment {
    public static EmptyFragment newInstance() {
        EmptyFragment fragment = new EmptyFragment();
        return fragment;
    }

    public EmptyFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initialize() {
        // There is nothing to load, so initializing only sets the flag.
        mIsInitialized = true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the streams layout and binds nothing in it.
        View rootView = inflater.inflate(R.layout.fragment_streams, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public int getTitle() {
        // Returns a string resource id for the title.
        return R.string.title_empty_fragment;
    }
}
