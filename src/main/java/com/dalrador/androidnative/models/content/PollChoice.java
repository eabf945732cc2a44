/*
 * One poll answer, with its vote count, percentage share and whether the current membership picked
 * it.
 */
package com.dalrador.androidnative.models.content;

import android.support.annotation.Nullable;

public class PollChoice {

    public int id;
    public String text;
    @Nullable
    public Votes votes;

    public class Votes {
        public int count;
        public float percentage;
        public boolean voted;
    }

}
