/*
 * One callback handing over the ChipView that was removed.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.views.ChipView;

public interface ChipViewRemovedListener {
    void onViewRemoved(ChipView v);
}
