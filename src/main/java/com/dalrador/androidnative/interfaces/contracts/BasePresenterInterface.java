/*
 * Package-private base interface that gives every contract's presenter an onDestroy hook.
 */
package com.dalrador.androidnative.interfaces.contracts;

interface BasePresenterInterface {
    void onDestroy();
}
