/*
 * A base fragment that writes one debug log line for each lifecycle callback and then runs the
 * normal Fragment behaviour. Each line is tagged with the runtime subclass's canonical name, so
 * subclasses get the logging just by extending this class and calling super.
 */
package com.dalrador.androidnative.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LifeCycleLoggingFragment extends Fragment
{
    /**
     * Fixed to this class's name. The callbacks below log under getClass() instead, so each
     * subclass's entries appear under their own tag.
     */
    protected static final String TAG = LifeCycleLoggingFragment.class.getCanonicalName();

    @Override
    public void onAttach(Activity activity)
    {
        // Every callback logs before calling super, so the log line is written even if the
        // superclass call throws.
        Log.d(getClass().getCanonicalName(), "LifeCycle: onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onCreateView");
        // Returns the default result from Fragment, so this class contributes no view of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onStart()
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onStart");
        super.onStart();
    }

    @Override
    public void onResume()
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onResume");
        super.onResume();
    }

    @Override
    public void onPause()
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onPause");
        super.onPause();
    }

    @Override
    public void onStop()
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy()
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        Log.d(getClass().getCanonicalName(), "LifeCycle: onDetach");
        super.onDetach();
    }
}
