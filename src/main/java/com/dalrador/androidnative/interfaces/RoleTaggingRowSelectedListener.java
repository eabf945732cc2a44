/*
 * Callbacks receiving the Role whose row was selected or deselected.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.Role;

public interface RoleTaggingRowSelectedListener {
    void onRowSelected(Role role);
    void onRowDeselected(Role role);
}
