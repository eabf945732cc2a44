/*
 * Callbacks for the row at an int position being selected or deselected.
 */
package com.dalrador.androidnative.interfaces;

public interface GroupInviteRowSelectedListener {
    void onRowSelected(int position);
    void onRowDeselected(int position);
}
