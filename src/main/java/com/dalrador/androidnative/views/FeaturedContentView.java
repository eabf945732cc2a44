/*
 * Renders an array of FeaturedContent items as a vertical stack of type-specific child views
 * inside an inflated container, with a blank spacer between neighbours. Every constructor runs
 * initView, which inflates the layout and caches the container and header label, so setData can
 * only work once construction is done. Each setData call rebuilds the container from scratch.
 * Posts, polls, streams and events each get their own view, and the header text is chosen only
 * when exactly one item is shown.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.FeaturedContent;
import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.models.content.Poll;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.media.StreamView;

public class FeaturedContentView extends LinearLayout
{
    /**
     * Holds the generated item views and spacers; it is public, so outside code can reach it, and
     * it is emptied at the start of each setData call.
     */
    public LinearLayout mPostViewContainer;
    private TextView mHeaderLabel;
    
    public FeaturedContentView(Context context)
    {
        super(context);
        initView();
    }
    
    public FeaturedContentView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }
    
    public FeaturedContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    /**
     * Inflates into this view itself, so the ids looked up below resolve among its new children;
     * both lookups must come after the inflate call.
     */
    private void initView()
    {
        inflate(getContext(), R.layout.featured_content_view, this);
        setOrientation(VERTICAL);
        mPostViewContainer = (LinearLayout) findViewById(R.id.featured_content_post_container);
        mHeaderLabel = (TextView) findViewById(R.id.feed_featured_content_header_text);
    }
    
    /**
     * Expects a non-null array; an empty one leaves the container empty and the header text
     * unchanged. Previous children are removed first, so repeated calls do not pile up views.
     */
    public void setData(FeaturedContent[] featuredContents)
    {
        mPostViewContainer.removeAllViews();
        for (int i = 0; i < featuredContents.length; i++)
        {
            FeaturedContent featuredContent = featuredContents[i];
            
            // A spacer goes before every item but the first: for three items the container ends up
            // as item, spacer, item, spacer, item. Its height comes from post_divider_height, the
            // same dimension FeedDividerItemDecoration uses for its gap.
            if (i != 0)
            {
                View view = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.height = getContext().getResources().getDimensionPixelSize(R.dimen.post_divider_height);
                view.setLayoutParams(lp);
                mPostViewContainer.addView(view);
            }
            
            // Unsupported items are reported and skipped, but any divider added for them stays in
            // the container.
            if (featuredContents[i] instanceof Post)
            {
                PostView postView = new PostView(getContext());
                postView.setData((Post) featuredContent);
                postView.enableClickListener();
                mPostViewContainer.addView(postView);
            }
            else if (featuredContent instanceof Poll)
            {
                PollView pollView = new PollView(getContext());
                pollView.setData((Poll) featuredContent, false);
                mPostViewContainer.addView(pollView);
            }
            else if (featuredContent instanceof Stream)
            {
                StreamView streamView = new StreamView(getContext());
                streamView.setData((Stream) featuredContent);
                streamView.enableClickListener();
                mPostViewContainer.addView(streamView);
            }
            else if (featuredContent instanceof Event)
            {
                EventView eventView = new EventView(getContext());
                eventView.setData((Event) featuredContent);
                eventView.enableClickListener();
                mPostViewContainer.addView(eventView);
            }
            else
            {
                // There was some other sort of FeaturedContent that isn't handled in this view
                RavenUtils.reportError(new Exception("Received unsupported FeaturedContent in FeaturedContentView with type: " + featuredContent.getContentType()), null);
            }
        }
        
        // With more than one item, or with a single item of a type not matched below, the header
        // keeps whatever text it had before.
        if (featuredContents.length == 1)
        {
            if (featuredContents[0] instanceof Post)
                mHeaderLabel.setText(getResources().getString(R.string.featured_content_header_post));
            else if (featuredContents[0] instanceof Poll)
                mHeaderLabel.setText(getResources().getString(R.string.featured_content_header_poll));
            else if (featuredContents[0] instanceof Stream)
                mHeaderLabel.setText(getResources().getString(R.string.featured_content_header_stream));
            else if (featuredContents[0] instanceof Event)
                mHeaderLabel.setText(getResources().getString(R.string.featured_content_header_event));
        }
    }
}
