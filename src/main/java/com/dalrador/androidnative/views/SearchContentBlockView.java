/*
 * Builds one block of inline search results. setType records which result category the block holds
 * and picks the "see all" label. One render method per category fills the inner container with a
 * row view per result. Every render method empties the container first, so each call replaces what
 * an earlier call drew. Footer taps report the stored type to the see-all listener. Membership and
 * group rows open their detail screens directly, while tag rows report to the tag listener. Both
 * listeners are optional and are checked for null when a tap happens.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.GroupDetailActivity;
import com.dalrador.androidnative.activities.ProfileActivity;
import com.dalrador.androidnative.enums.SearchAggregateBlockTypes;
import com.dalrador.androidnative.interfaces.SearchSeeAllContentListener;
import com.dalrador.androidnative.interfaces.TagSelectedListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.StreamMarker;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.Tag;
import com.dalrador.androidnative.models.content.media.Stream;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.models.responses.GroupsResponse;
import com.dalrador.androidnative.models.responses.StreamsSearchResponse;
import com.dalrador.androidnative.models.responses.TagsResponse;
import com.dalrador.androidnative.util.DLog;

/**
 * Container for the aggregate search results rendered inline.
 */
public class SearchContentBlockView extends LinearLayout {

	/**
	 * Public, so callers can reach the footer label directly; setType is what writes its text
	 * here.
	 */
	public TextView mSeeMoreTextView;
	private LinearLayout mViewContainer;
	/**
	 * Null until setType runs. The footer tap passes this value along as is, so a tap before
	 * setType reports null.
	 */
	private SearchAggregateBlockTypes mType;
	private RelativeLayout mSeeMoreContainer;
	private SearchSeeAllContentListener mSearchSeeAllContentListener;
	private TagSelectedListener mTagSelectedListener;

	public SearchContentBlockView(Context context) {
		super(context);
		initView();
	}

	public SearchContentBlockView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchContentBlockView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	private void initView() {
		inflate(getContext(), R.layout.search_content_block_view, this);
		setBackgroundColor(getResources().getColor(R.color.window_background));
		mViewContainer = findViewById(R.id.content_block_container_view);
		mSeeMoreTextView = findViewById(R.id.see_more_text_view);
		mSeeMoreContainer = findViewById(R.id.search_content_block_footer);

		// Set on click listener
		mSeeMoreContainer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSearchSeeAllContentListener != null) {
					mSearchSeeAllContentListener.onSeeAllContentSelected(mType);
				}
			}
		});
	}

	/**
	 * Set the display text if the user wants to view all results by this group.
	 */
	public void setType(SearchAggregateBlockTypes type) {
		mType = type;
		// type must not be null, because switching on a null enum throws a NullPointerException.
		// The STREAMS case resolves the string before setting it, which shows the same text as
		// passing the resource id.
		switch (type) {
			case PEOPLE:
				mSeeMoreTextView.setText(R.string.search_see_all_people_text);
				break;
			case GROUPS:
				mSeeMoreTextView.setText(R.string.search_see_all_groups_text);
				break;
			case PAGES:
				mSeeMoreTextView.setText(R.string.search_see_all_pages_text);
				break;
			case POSTS:
				mSeeMoreTextView.setText(R.string.search_see_all_posts_text);
				break;
			case TAGS:
				mSeeMoreTextView.setText(R.string.search_see_all_tags_text);
				break;
			case STREAMS:
				mSeeMoreTextView.setText(getResources().getString(R.string.search_see_all_streams_text));
				break;
		}
	}

	public void renderMemberships(DirectoryResponse response) {
		mViewContainer.removeAllViews();
		// response.data must be non-null. An empty array leaves the block with no rows.
		int numAggregates = response.data.length;
		for (int a = 0; a < numAggregates; a++) {
			// Declared final so that each row's click listener captures its own membership and
			// opens that member's profile.
			final Membership membership = response.data[a];
			SearchMembershipView searchMembershipView = new SearchMembershipView(getContext());
			searchMembershipView.setData(membership);
			searchMembershipView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is started from this view's context.
					getContext().startActivity(ProfileActivity.newIntent(getContext(), membership));
				}
			});
			mViewContainer.addView(searchMembershipView);
		}
	}

	public void renderGroups(GroupsResponse groupsResponse) {
		mViewContainer.removeAllViews();
		int numGroup = groupsResponse.data.length;
		for (int a = 0; a < numGroup; a++) {
			// Captured per row in the same way as memberships, so each row opens the detail screen
			// of its own group.
			final Group group = groupsResponse.data[a];
			SearchGroupView searchGroupView = new SearchGroupView(getContext());
			searchGroupView.setData(group);
			searchGroupView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(GroupDetailActivity.newIntent(getContext(), group));
				}
			});
			mViewContainer.addView(searchGroupView);
		}
	}


	public void renderPosts(Post[] posts) {
		mViewContainer.removeAllViews();
		// Dividers go only between posts, so n posts give n-1 dividers. For example, 3 posts are
		// laid out as post, divider, post, divider, post.
		for (int i = 0; i < posts.length; i++) {
			final Post post = posts[i];
			PostView postView = new PostView(getContext());
			postView.enableClickListener();
			postView.enableNoActionsStyle();
			postView.enableSearchResultTruncatedBodyStyle();
			postView.setData(post);
			mViewContainer.addView(postView);

			if (i != posts.length - 1) {
				View divider = new View(getContext());
				divider.setBackgroundColor(getResources().getColor(R.color.divider_black_opaque));
				// LayoutParams here is the LinearLayout one this class inherits. Its WRAP_CONTENT
				// height is replaced next by a fixed pixel height.
				LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				float density = Dalrador.mDensity;
				// The height is 1dp scaled by the shared density and truncated by the cast. At
				// density 2.75 this gives (int) 2.75 = 2 px. At density 0.75 it gives 0, so the
				// divider does not show.
				layoutParams.height = (int) (1.0f * density);
				divider.setLayoutParams(layoutParams);
				mViewContainer.addView(divider);
			}
		}
	}

	public void renderTags(TagsResponse tagsResponse) {
		mViewContainer.removeAllViews();
		int numTags = tagsResponse.data.length;
		for (int a = 0; a < numTags; a++) {
			final Tag tag = tagsResponse.data[a];
			SearchTagView searchTagView = new SearchTagView(getContext());
			searchTagView.setData(tag);
			// Unlike membership and group rows, tag rows start no activity here. The tag is handed
			// to mTagSelectedListener and the tap is ignored if none is set.
			searchTagView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mTagSelectedListener != null) {
						mTagSelectedListener.onTagSelected(tag);
					}
				}
			});
			mViewContainer.addView(searchTagView);
		}
	}

	public void renderStreams(StreamsSearchResponse response) {
		// The whole response is serialized with the shared Gson instance and logged before any row
		// is built.
		DLog.logLongResponse(Dalrador.mGson.toJson(response));
		mViewContainer.removeAllViews();
		int numStreams = response.data.length;
		for (int i = 0; i < numStreams; i++) {
			SearchStreamView searchStreamView = new SearchStreamView(getContext());
			// Each element is either a Stream or cast to StreamMarker, and the cast throws
			// ClassCastException for any other type. Both branches feed the same row view through
			// its overloaded setData.
			if (response.data[i] instanceof Stream) {
				Stream stream = (Stream) response.data[i];
				DLog.i("Found stream: " + Dalrador.mGson.toJson(stream));
				searchStreamView.setData(stream);
			} else {
				StreamMarker streamMarker = (StreamMarker) response.data[i];
				DLog.i("Found stream marker: " + Dalrador.mGson.toJson(streamMarker));
				searchStreamView.setData(streamMarker);
			}
			mViewContainer.addView(searchStreamView);
		}
	}

	/**
	 * Set listener for when to view all content.
	 */
	public void setSearchSeeAllContentListener(SearchSeeAllContentListener searchSeeAllContentListener) {
		mSearchSeeAllContentListener = searchSeeAllContentListener;
	}

	public void setTagSelectedListener(TagSelectedListener tagSelectedListener) {
		mTagSelectedListener = tagSelectedListener;
	}
}
