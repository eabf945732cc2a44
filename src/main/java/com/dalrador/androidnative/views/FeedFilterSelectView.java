/*
 * Presents two tappable rows, one for a community feed filter and one for a following feed filter,
 * and highlights whichever is selected. Construction inflates the layout, wires both rows, picks
 * the default filter from FilterUtils and styles the rows to match. A tap replaces the selected
 * filter with the one FilterUtils builds for that row and restyles both rows. It then passes the
 * filter to the registered listener, if there is one.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.FilterSelectedListener;
import com.dalrador.androidnative.models.CommunityFeedFilter;
import com.dalrador.androidnative.models.Filter;
import com.dalrador.androidnative.util.FilterUtils;

public class FeedFilterSelectView extends FrameLayout
{
    private FrameLayout mCommunityFilterRow;
    private AppCompatImageView mCommunityFilterIcon;
    private TextView mCommunityFilterText;
	private AppCompatImageView mCommunityFilterCheckIcon;
    
    private FrameLayout mFollowingFilterRow;
    private AppCompatImageView mFollowingFilterIcon;
	private TextView mFollowingFilterText;
	private AppCompatImageView mFollowingFilterCheckIcon;
    
    /**
     * The filter last chosen: either the default from initView or the one built for the most
     * recently tapped row. Its runtime type decides which row is highlighted.
     */
    private Filter mSelectedFilter;
    
    /**
     * Optional; it stays null until setFilterSelectedListener is called, and both tap handlers
     * check for null before using it.
     */
    private FilterSelectedListener mFilterSelectedListener;
    
    public FeedFilterSelectView( @NonNull Context context)
    {
        super(context);
        initView();
    }
    
    public FeedFilterSelectView( @NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }
    
    public FeedFilterSelectView( @NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }
    
    private void initView()
    {
        inflate(getContext(), R.layout.feed_filter_select_view, this);

        mCommunityFilterRow = (FrameLayout) findViewById(R.id.feed_filter_select_view_community_filter_row);
        mCommunityFilterIcon = (AppCompatImageView) findViewById(R.id.feed_filter_select_view_community_filter_icon);
        mCommunityFilterText = (TextView) findViewById(R.id.feed_filter_select_view_community_filter_text);
        mCommunityFilterCheckIcon = (AppCompatImageView) findViewById(R.id.feed_filter_select_view_community_filter_check_icon);
        
        mFollowingFilterRow = (FrameLayout) findViewById(R.id.feed_filter_select_view_following_filter_row);
	    mFollowingFilterIcon = (AppCompatImageView) findViewById(R.id.feed_filter_select_view_following_filter_icon);
        mFollowingFilterText = (TextView) findViewById(R.id.feed_filter_select_view_following_filter_text);
        mFollowingFilterCheckIcon = (AppCompatImageView) findViewById(R.id.feed_filter_select_view_following_filter_check_icon);
        
        mCommunityFilterRow.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A fresh filter is fetched on every tap, and the listener is told even when the
                // row that is already selected is tapped again.
                mSelectedFilter = FilterUtils.getCommunityFeedFilter(getContext());
                setData();
                
                if (mFilterSelectedListener != null)
                {
                    mFilterSelectedListener.onFilterSelected(mSelectedFilter);
                }
            }
        });
    
        mFollowingFilterRow.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mSelectedFilter = FilterUtils.getFollowingFeedFilter(getContext());
                setData();
                
                if (mFilterSelectedListener != null)
                {
                    mFilterSelectedListener.onFilterSelected(mSelectedFilter);
                }
            }
        });
        
        // The default is applied during construction, before any listener can have been
        // registered, so it is never reported to one.
        mSelectedFilter = FilterUtils.getDefaultFeedFilter(getContext());
        setData();
    }
    
    /**
     * Both rows are set on every call, so the selected row gets the true_blue colour, bold text
     * and a check mark while the other reverts to primary_black, normal text and no check. Any
     * non-null filter that is not a CommunityFeedFilter highlights the following row, and a null
     * filter leaves both rows as they were.
     */
    private void setData()
    {
        if (mSelectedFilter != null)
        {
            if (mSelectedFilter instanceof CommunityFeedFilter)
            {
                mCommunityFilterIcon.setColorFilter(getResources().getColor(R.color.true_blue));
                mCommunityFilterText.setTextColor(getResources().getColor(R.color.true_blue));
                mCommunityFilterText.setTypeface(Typeface.DEFAULT_BOLD);
                mCommunityFilterCheckIcon.setVisibility(VISIBLE);
                
                mFollowingFilterIcon.setColorFilter(getResources().getColor(R.color.primary_black));
                mFollowingFilterText.setTextColor(getResources().getColor(R.color.primary_black));
                mFollowingFilterText.setTypeface(Typeface.DEFAULT);
                mFollowingFilterCheckIcon.setVisibility(GONE);
            }
            else
            {
                mFollowingFilterIcon.setColorFilter(getResources().getColor(R.color.true_blue));
                mFollowingFilterText.setTextColor(getResources().getColor(R.color.true_blue));
                mFollowingFilterText.setTypeface(Typeface.DEFAULT_BOLD);
                mFollowingFilterCheckIcon.setVisibility(VISIBLE);
	
                mCommunityFilterIcon.setColorFilter(getResources().getColor(R.color.primary_black));
                mCommunityFilterText.setTextColor(getResources().getColor(R.color.primary_black));
                mCommunityFilterText.setTypeface(Typeface.DEFAULT);
                mCommunityFilterCheckIcon.setVisibility(GONE);
            }
        }
    }
    
    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setFilterSelectedListener(FilterSelectedListener filterSelectedListener)
    {
        mFilterSelectedListener = filterSelectedListener;
    }
}
