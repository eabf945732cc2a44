package com.dalrador.androidnative.activities;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.dalrador.androidnative.Dalrador;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for the app's activities: keeps the membership changed listeners registered through it
 * for as long as the activity lives, hands permission results on to registered delegates, and
 * logs out.
 */
public abstract class BaseDalradorActivity extends LifeCycleLoggingActivity {
    /**
     * Listeners added here are also registered with Dalrador. This list is what lets onDestroy
     * take them back out of Dalrador.
     */
    private final List<Dalrador.MembershipChangedListener> mMembershipChangedListeners = new ArrayList<>();
    private final List<ActivityCompat.OnRequestPermissionsResultCallback> mPermissionRequestDelegates = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Listeners still registered when the activity is destroyed are dropped with it.
     */
    @Override
    protected void onDestroy() {
        // Each listener must be removed from Dalrador before the list is cleared. Clearing alone
        // would leave Dalrador holding them, and through them this activity.
        for (Dalrador.MembershipChangedListener listener : mMembershipChangedListeners) {
            Dalrador.removeMembershipChangedListener(listener);
        }
        mMembershipChangedListeners.clear();
        mPermissionRequestDelegates.clear();

        super.onDestroy();
    }

    /**
     * The listener is told of every identity switch until it is unregistered or the activity is
     * destroyed.
     */
    public void registerMembershipChangedListener(Dalrador.MembershipChangedListener listener) {
        // Duplicates are refused so that Dalrador gets each listener once and a single unregister
        // call removes it.
        if (listener != null && !mMembershipChangedListeners.contains(listener)) {
            mMembershipChangedListeners.add(listener);
            Dalrador.addMembershipChangedListener(listener);
        }
    }

    public void unregisterMembershipChangedListener(Dalrador.MembershipChangedListener listener) {
        // Removed from Dalrador even when the listener was not registered through this activity.
        mMembershipChangedListeners.remove(listener);
        Dalrador.removeMembershipChangedListener(listener);
    }

    /**
     * The delegate gets the results of the permission requests this activity makes until it is
     * unregistered.
     */
    public void registerPermissionRequestDelegate(ActivityCompat.OnRequestPermissionsResultCallback delegate) {
        // Adding the same delegate twice would make it receive every result twice.
        if (delegate != null && !mPermissionRequestDelegates.contains(delegate)) {
            mPermissionRequestDelegates.add(delegate);
        }
    }

    public void unregisterPermissionRequestDelegate(ActivityCompat.OnRequestPermissionsResultCallback delegate) {
        mPermissionRequestDelegates.remove(delegate);
    }

    /**
     * Hands the result on to every registered delegate. Delegates may unregister themselves while
     * handling it, so a copy of the list is walked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Delegates get every request code this activity receives, so each must check for its own
        // code.
        for (ActivityCompat.OnRequestPermissionsResultCallback delegate : new ArrayList<>(mPermissionRequestDelegates)) {
            delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Signs out and returns to the login screen.
     */
    public void logout() {
        new Dalrador.LogoutTask().execute();
    }
}
