/*
 * Binds a PostView row to a Post and relays post updates to an optional outside listener. Both
 * constructors install an inner listener on the view that forwards to mListener, so setListener
 * may be called at any time and later updates reach whichever listener is current. setData also
 * notifies the listener right away with the newly bound post.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.interfaces.PostUpdatedListener;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.PostView;

public class PostViewHolder extends BaseViewHolder {

    private PostView mPostView;
    /**
     * Null until setListener is called; both forwarding paths check for null before calling it.
     */
    private PostUpdatedListener mListener;

    public PostViewHolder(View itemView) {
        super(itemView);
        mPostView = (PostView) itemView;
        initUpdatedListener();
        mPostView.enableClickListener();
    }

    public PostViewHolder(View itemView, boolean poll) {
        super(itemView);
        mPostView = (PostView) itemView;
        initUpdatedListener();
        if (!poll) {
            mPostView.enableClickListener();
        }
    }

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            mPostView.setData((Post) data);
            // Reached only if the cast above succeeded, so a wrong data type never reaches the
            // listener.
            if (mListener != null) {
                mListener.onPostUpdated((Post) data);
            }
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

    public void setListener(PostUpdatedListener listener) {
        mListener = listener;
    }

    private void initUpdatedListener() {
        mPostView.setListener(new PostUpdatedListener() {
            @Override
            public void onPostUpdated(Post post) {
                if (mListener != null) {
                    mListener.onPostUpdated(post);
                }
            }
        });
    }
}
