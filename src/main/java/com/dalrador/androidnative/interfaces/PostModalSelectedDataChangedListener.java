/*
 * Three no-argument callbacks: all data removed, some data removed, data added.
 */
package com.dalrador.androidnative.interfaces;

public interface PostModalSelectedDataChangedListener {
    void allDataRemoved();
    void dataRemoved();
    void dataAdded();
}
