/*
 * Binds a TweetView row to a Tweet model. The one-argument constructor always enables the view's
 * click handling; the two-argument one enables it only when the flag is false. setData casts to
 * Tweet and reports a wrong type instead of throwing.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.twitter.Tweet;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.TweetView;

public class TweetViewHolder extends BaseViewHolder {

    private TweetView mTweetView;

    public TweetViewHolder(View itemView) {
        super(itemView);
        mTweetView = (TweetView) itemView;
        mTweetView.enableClickListener();
    }

    public TweetViewHolder(View itemView, boolean poll) {
        super(itemView);
        mTweetView = (TweetView) itemView;
        if (!poll) {
            mTweetView.enableClickListener();
        }
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mTweetView.setData((Tweet) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }
}
