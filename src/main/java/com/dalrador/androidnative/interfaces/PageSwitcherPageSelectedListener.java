/*
 * One callback receiving the DalradorMembership chosen in a page switcher.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.DalradorMembership;

public interface PageSwitcherPageSelectedListener {
    void onPageSwitcherPageSelected(DalradorMembership page);
}
