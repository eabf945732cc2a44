/*
 * Renders one community post as a list row: community name, optional title, a body clipped to
 * three lines, either a relative timestamp or a pinned marker, the post's first media item and a
 * content-options button. setData stores the post in mCommunityPost, which the click handlers
 * wired in initView read later, so they act on whatever post was bound last. Tapping the row or
 * expanding the body opens PostDetailActivity for that post. The options button serializes the
 * post to JSON and shows ContentOptionsDialogFragment through the hosting AppCompatActivity. Media
 * is built by CommunityPostMediaFactory into a container that is cleared on each bind.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.PostDetailActivity;
import com.dalrador.androidnative.enums.ContextContentTypes;
import com.dalrador.androidnative.fragments.ContentOptionsDialogFragment;
import com.dalrador.androidnative.interfaces.ExpandableTextListener;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.util.ContextUtils;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.util.contentoptions.CommunityPostContentOptionsUtils;
import com.dalrador.androidnative.views.contentoptions.ContentOptionsCompoundIcon;

import java.util.HashMap;

public class CommunityPostView extends LinearLayout {


    public CommunityPostView(Context context) {
        super(context);
        initView();
    }

    public CommunityPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CommunityPostView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private ExpandableLinkifiedTextView mBodyTextView;
    private TextView mCommunityNameTextView;
    private TextView mTimeStampTextView;
    private TextView mTitleTextView;
    private LinearLayout mMediaContainer;
    private LinearLayout mPinnedPostView;
    /**
     * Set only by setData; click handlers read it at tap time, so it is null until the first bind.
     */
    @Nullable
    private Post mCommunityPost;

    private ContentOptionsCompoundIcon mContentOptions;

    private void initView() {
        inflate(getContext(), R.layout.community_post_view, this);
        // A null theme makes ResourcesCompat resolve the drawable without theme attributes.
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.list_view_white_row_background_selector, null));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                openPostDetailActivity();
            }
        });

        mCommunityNameTextView = findViewById(R.id.community_post_name_text_view);
        mTitleTextView = findViewById(R.id.community_post_title_text_view);
        mBodyTextView = findViewById(R.id.community_post_body_text_view);
        // The body is capped at three lines and given the read-more suffix string to show when the
        // text is cut.
        mBodyTextView.setMaxLines(3);
        mBodyTextView.setEllipsizedText(getResources().getString(R.string.community_post_read_more_suffix));
        // Expanding does not grow the text in place; it opens the detail screen instead, and
        // collapsing has no effect.
        mBodyTextView.setExpandListener(new ExpandableTextListener() {
            @Override
            public void onTextExpanded() {
                openPostDetailActivity();
            }

            @Override
            public void onTextCollapsed() {
            }
        });
        mTimeStampTextView = findViewById(R.id.community_post_time_stamp);
        mContentOptions = findViewById(R.id.community_post_content_options);
        mMediaContainer = findViewById(R.id.community_post_view_media_container);
        mPinnedPostView = findViewById(R.id.community_post_pinned_post_view);

        mContentOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before any post is bound do nothing.
                if (mCommunityPost != null) {
                    final HashMap<String, Object> arguments = new HashMap<>();
                    // The dialog receives the post as a JSON string under the key "content",
                    // produced with the app's shared Gson instance.
                    arguments.put("content", Dalrador.mGson.toJson(mCommunityPost));

                    // The view's context may be a wrapper, so the helper searches for the
                    // AppCompatActivity; when none is found the error is reported and no dialog is
                    // shown.
                    AppCompatActivity activity = ContextUtils.findAppCompatActivity(view.getContext());
                    if(activity != null) {
                        FragmentManager fragmentManager = activity.getSupportFragmentManager();
                        FragmentTransaction ft = fragmentManager.beginTransaction();

                        ContentOptionsDialogFragment dialogFragment = ContentOptionsDialogFragment.newInstance(ContextContentTypes.community_post, arguments);

                        dialogFragment.show(ft, "dialog");
                    } else {
                        RavenUtils.reportError(new Exception("An error occurred trying to open CommunityPostView content options dialog"), null);
                    }
                }
            }
        });
    }

    private void openPostDetailActivity() {
        // Passes mCommunityPost as it is at tap time, which is null if setData has not run yet.
        getContext().startActivity(PostDetailActivity.newIntent(getContext(), mCommunityPost, false, true));
    }

    public void setData(Post data) {
        mCommunityPost = data;

        // With null data nothing is updated, so the row keeps its previous text and media while
        // the options button stops responding.
        if (mCommunityPost != null) {
            if (mCommunityPost.isCurrentlyPinned) {
                mPinnedPostView.setVisibility(View.VISIBLE);
                mTimeStampTextView.setVisibility(View.GONE);
            } else {
                mTimeStampTextView.setVisibility(View.VISIBLE);
                mPinnedPostView.setVisibility(View.GONE);
                // timestamp is in seconds; multiplying by 1000L gives milliseconds in long
                // arithmetic, for example 1,500,000,000 becomes 1,500,000,000,000.
                // MINUTE_IN_MILLIS makes a minute the smallest unit shown.
                mTimeStampTextView.setText(DateUtils.getRelativeTimeSpanString(mCommunityPost.timestamp * 1000L, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
            }

            if(mCommunityPost.hasMedia() && mCommunityPost.getMedia(0) != null) {
                // Old media views are removed first so a reused row does not stack media from
                // earlier posts; only media item 0 is shown.
                mMediaContainer.removeAllViews();
                CommunityPostMediaFactory.create(getContext(), mCommunityPost.getMedia(0), mMediaContainer);
                mMediaContainer.setVisibility(VISIBLE);
            } else {
                mMediaContainer.setVisibility(GONE);
            }

            // When no community name is available, the name view keeps whatever text it had
            // before.
            if (Dalrador.getCommunityDisplayName() != null) {
                mCommunityNameTextView.setText(Dalrador.getCommunityDisplayName().toUpperCase());
            }

            if (mCommunityPost.title != null) {
                mTitleTextView.setText(mCommunityPost.title);
                mTitleTextView.setVisibility(View.VISIBLE);
            } else {
                mTitleTextView.setVisibility(View.GONE);
            }

            if (mCommunityPost.text != null) {
                mBodyTextView.setExpandableText(mCommunityPost.text.plain);
                mBodyTextView.setVisibility(View.VISIBLE);
            } else {
                mBodyTextView.setVisibility(View.GONE);
            }

            // The options button appears only in community mode and only when at least one option
            // applies to this post.
            if(Dalrador.isUsingAsCommunity() && CommunityPostContentOptionsUtils.getContentOptions(mCommunityPost).size() > 0) {
                mContentOptions.setVisibility(VISIBLE);
            } else {
                mContentOptions.setVisibility(GONE);
            }

        }
    }
}
