/*
 * Binds a PollView row to a Poll model. The one-argument constructor always enables the view's
 * click handling; the two-argument one enables it only when the flag is false. setData casts to
 * Poll and passes false as the view's second argument, reporting a wrong type instead of throwing.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.PollView;

public class PollViewHolder extends BaseViewHolder {

    private PollView mPollView;

    public PollViewHolder(View itemView) {
        super(itemView);
        mPollView = (PollView) itemView;
        mPollView.enableClickListener();
    }

    public PollViewHolder(View itemView, boolean poll) {
        super(itemView);
        mPollView = (PollView) itemView;
        if (!poll) {
            mPollView.enableClickListener();
        }
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mPollView.setData((Poll) data, false);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }
}
