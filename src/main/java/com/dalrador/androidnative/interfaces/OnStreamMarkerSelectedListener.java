/*
 * One callback receiving the int position of the selected stream marker.
 */
package com.dalrador.androidnative.interfaces;

public interface OnStreamMarkerSelectedListener {
    void onStreamMarkerSelected(int pos);
}
