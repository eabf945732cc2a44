/*
 * One callback receiving the PollChoice that was selected.
 */
package com.dalrador.androidnative.interfaces;

import com.dalrador.androidnative.models.content.PollChoice;

public interface OnPollChoiceSelectedListener {
    void onSelected(PollChoice choice);
}
