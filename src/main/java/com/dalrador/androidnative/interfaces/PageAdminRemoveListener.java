/*
 * One callback receiving the int id of the admin to remove.
 */
package com.dalrador.androidnative.interfaces;

public interface PageAdminRemoveListener {
    void onRemove(int id);
}
