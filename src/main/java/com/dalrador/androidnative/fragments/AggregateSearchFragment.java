/*
 * Runs a two-stage search and shows the results in six typed blocks: one request with the query
 * returns the result types that exist, and each recognised type then gets its own request for a
 * few items, which fills its block. getSearchResults and setTagSelectedListener use views assigned
 * in onCreateView, so they must be called after it. The field mCurrentSearch ties the stages
 * together: each per-type handler renders only if its query still matches it. "See all" taps from
 * any block are passed on through this fragment to a listener held outside the views.
 */
package com.dalrador.androidnative.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.enums.SearchAggregateBlockTypes;
import com.dalrador.androidnative.interfaces.SearchSeeAllContentListener;
import com.dalrador.androidnative.interfaces.TagSelectedListener;
import com.dalrador.androidnative.models.responses.AggregateSearchTypeResponse;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.models.responses.GroupsResponse;
import com.dalrador.androidnative.models.responses.PostSearchResponse;
import com.dalrador.androidnative.models.responses.StreamsSearchResponse;
import com.dalrador.androidnative.models.responses.TagsResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.NoContentView;
import com.dalrador.androidnative.views.OverlayLoader;
import com.dalrador.androidnative.views.SearchContentBlockView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;

public class AggregateSearchFragment extends BaseDalradorFragment {

	/**
	 * Sent as the "limit" parameter of every per-type request, so each block asks the server for
	 * at most three items.
	 */
	private static final int LOAD_LIMIT = 3;

	/**
	 * Set just before the per-type requests start. Their success handlers compare against it, so a
	 * late response for an earlier query is dropped rather than drawn over the newer results.
	 */
	private String mCurrentSearch;
	/**
	 * The six block views are assigned in onCreateView. Each is given its block type there, which
	 * is what a block reports when its see-all action fires.
	 */
	private SearchContentBlockView mPeopleContainer;
	private SearchContentBlockView mPagesContainer;
	private SearchContentBlockView mGroupsContainer;
	private SearchContentBlockView mTagsContainer;
	private SearchContentBlockView mStreamsContainer;
	private SearchContentBlockView mPostsContainer;
	private OverlayLoader mOverlayLoader;
	private NoContentView mNoContentView;
	private ScrollView mScrollView;
	/**
	 * Kept on the fragment rather than handed to the blocks, so it can be set before or after the
	 * views exist.
	 */
	private SearchSeeAllContentListener mSearchSeeAllContentListener;

	public AggregateSearchFragment() {
		// empty constructor required
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View rootView = inflater.inflate(R.layout.fragment_search_aggregate, container, false);
		// People Container
		mPeopleContainer = (SearchContentBlockView)rootView.findViewById(R.id.search_people_content_block);
		mPeopleContainer.setType(SearchAggregateBlockTypes.PEOPLE);
		// Pages Container
		mPagesContainer = (SearchContentBlockView) rootView.findViewById(R.id.search_pages_content_block);
		mPagesContainer.setType(SearchAggregateBlockTypes.PAGES);
		// Groups Container
		mGroupsContainer = (SearchContentBlockView)rootView.findViewById(R.id.search_groups_content_block);
		mGroupsContainer.setType(SearchAggregateBlockTypes.GROUPS);
		//Posts Container
		mPostsContainer = (SearchContentBlockView)rootView.findViewById(R.id.search_posts_content_block);
		mPostsContainer.setType(SearchAggregateBlockTypes.POSTS);
		//Tags Container
		mTagsContainer = (SearchContentBlockView)rootView.findViewById(R.id.search_tags_content_block);
		mTagsContainer.setType(SearchAggregateBlockTypes.TAGS);
		//Streams Container
		mStreamsContainer = (SearchContentBlockView)rootView.findViewById(R.id.search_streams_content_block);
		mStreamsContainer.setType(SearchAggregateBlockTypes.STREAMS);

		mScrollView = (ScrollView) rootView.findViewById(R.id.aggregate_search_scroll_view);

		mOverlayLoader = (OverlayLoader)rootView.findViewById(R.id.aggregate_search_overlay_loader);

		mNoContentView = (NoContentView) rootView.findViewById(R.id.search_aggregate_no_content_view);
		// The title and message are set only while a context is available; otherwise the view
		// keeps whatever text its layout gives it.
		if (getContext() != null) {
			mNoContentView.setTitle(getContext().getResources().getString(R.string.aggregate_search_no_content_title));
			mNoContentView.setMessage(getContext().getResources().getString(R.string.aggregate_search_no_content_message));
		}

		// The wrapper reads mSearchSeeAllContentListener at the moment of each tap. A listener set
		// or replaced later takes effect without rewiring the blocks, and taps are ignored while
		// it is null.
		final SearchSeeAllContentListener seeAllWrapper = new SearchSeeAllContentListener() {
			@Override
			public void onSeeAllContentSelected(SearchAggregateBlockTypes type) {
				if (mSearchSeeAllContentListener != null) {
					mSearchSeeAllContentListener.onSeeAllContentSelected(type);
				}
			}
		};
		mPeopleContainer.setSearchSeeAllContentListener(seeAllWrapper);
		mPagesContainer.setSearchSeeAllContentListener(seeAllWrapper);
		mGroupsContainer.setSearchSeeAllContentListener(seeAllWrapper);
		mPostsContainer.setSearchSeeAllContentListener(seeAllWrapper);
		mTagsContainer.setSearchSeeAllContentListener(seeAllWrapper);
		mStreamsContainer.setSearchSeeAllContentListener(seeAllWrapper);

		return rootView;
	}

	/**
	 * Shows the loader and sends the bare query. On success it hands the raw body and the query on
	 * to getIndividualSearchResults, which hides the loader later. On failure the loader is hidden
	 * here in onFailureCompletion.
	 */
	public void getSearchResults(final String search){
		mOverlayLoader.show();
		//v3.1 endpoint
		HashMap<String, Object> params = new HashMap<>();
		params.put("q", search);

		Request.get(getContext(),
				Endpoints.search,
				params,
				new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String response) {
				getIndividualSearchResults(response, search);
			}
			@Override
			protected void onFailure(int statusCode ,Headers headers, String response){
				// The server's response body is attached to the error report under the key
				// "server_error".
				Toast.makeText(getContext(), R.string.search_content_error, Toast.LENGTH_SHORT).show();
				HashMap<String, String> keys = new HashMap<>();
				keys.put("server_error", response);
				RavenUtils.reportError(new Exception("There was an error retrieving the search results"), keys);
			}
			@Override
			protected void onFailureCompletion() {
				mOverlayLoader.hide();
			}
		});
	}

	/**
	 * Defers the work by 150 ms through a Handler on the looper of the calling thread. The types
	 * response is parsed, blocks are reset, and one per-type request starts for each recognised
	 * type.
	 */
	private void getIndividualSearchResults(final String searchResponse, final String searchQuery) {
		int delay = 150;
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The query is recorded here rather than in getSearchResults. Per-type responses
				// for the previous query that arrive after this point no longer match, so they are
				// discarded.
				mCurrentSearch = searchQuery;
				// The scroll is reset to the top and every block is hidden so that nothing from
				// the last search stays on screen. A block becomes visible again only when its own
				// request returns items.
				mScrollView.fullScroll(ScrollView.FOCUS_UP);
				mPeopleContainer.setVisibility(View.GONE);
				mPagesContainer.setVisibility(View.GONE);
				mGroupsContainer.setVisibility(View.GONE);
				mTagsContainer.setVisibility(View.GONE);
				mStreamsContainer.setVisibility(View.GONE);
				mPostsContainer.setVisibility(View.GONE);
				AggregateSearchTypeResponse[] response = Dalrador.mGson.fromJson(searchResponse, AggregateSearchTypeResponse[].class);
				if (response.length > 0) {
					int unsupportedTypeCount = 0;
					// Each entry triggers its own request, so a type listed twice is fetched
					// twice. Example: types ["people","posts","events"] start two requests and
					// leave unsupportedTypeCount at 1.
					for (AggregateSearchTypeResponse type : response) {
						switch(type.type) {
							case "people":
								getPeopleData(mCurrentSearch);
								break;
							case "pages":
								getPagesData(mCurrentSearch);
								break;
							case "groups":
								getGroupsData(mCurrentSearch);
								break;
							case "tags":
								getTagsData(mCurrentSearch);
								break;
							case "streams":
								getStreamsData(mCurrentSearch);
								break;
							case "posts":
								getPostsData(mCurrentSearch);
								break;
							default:
								// we don't yet support this type and we
								// need to handle it here
								DLog.e("We received an aggregate search type that we don't currently support.");
								unsupportedTypeCount++;
								break;
						}
					}
					// For the example, 3 - 1 = 2, so the scroll view is shown. For ["events"]
					// alone, 1 - 1 = 0, so the no-content view is shown. The choice rests only on
					// recognised types, not on whether their requests later return items, so the
					// scroll view can be visible with every block still hidden.
					if ((response.length - unsupportedTypeCount) < 1) {
						mNoContentView.setVisibility(View.VISIBLE);
						mScrollView.setVisibility(View.GONE);
					} else {
						mNoContentView.setVisibility(View.GONE);
						mScrollView.setVisibility(View.VISIBLE);
					}
				} else {
					// An empty types array goes straight to the no-content view, and no per-type
					// requests are made.
					mNoContentView.setVisibility(View.VISIBLE);
					mScrollView.setVisibility(View.GONE);
				}
				// The loader hides one second after the requests are dispatched, whether or not
				// they have finished; each block appears on its own when its response arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mOverlayLoader.hide();
					}
				}, 1000);
			}
		}, delay);

	}

	/**
	 * Fetches up to LOAD_LIMIT pages for the query. A body is parsed only when it is non-null and
	 * its query still equals mCurrentSearch; TextUtils.equals also counts two nulls as equal. The
	 * empty onFailureCompletion leaves the loader to the aggregate flow.
	 */
	private void getPagesData(final String search) {
		Map<String, Object> params = new HashMap<>();
		params.put("q", search);
		params.put("limit", LOAD_LIMIT);

		Request.get(getContext(),
				Endpoints.searchPages,
				params,
				new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String response) {
				if(response != null && TextUtils.equals(search, mCurrentSearch)) {
					DirectoryResponse viewResponse = Dalrador.mGson.fromJson(response, DirectoryResponse.class);
					validateAndRenderPagesResponse(viewResponse);
				}
			}
			@Override
			protected void onFailure(int statusCode ,Headers headers, String response){
				Toast.makeText(getContext(), R.string.aggregate_search_pages_error, Toast.LENGTH_SHORT).show();
				HashMap<String, String> keys = new HashMap<>();
				keys.put("server_error", response);
				RavenUtils.reportError(new Exception("there was an error getting the pages"), keys);
			}
			@Override
			protected void onFailureCompletion() {
			}
		});

	}
	/**
	 * Parses into the same DirectoryResponse type as pages, but renders into the people block
	 * through its own validator. It keeps the same stale-query check.
	 */
	private void getPeopleData(final String search) {
		Map<String, Object> params = new HashMap<>();
		params.put("q", search);
		params.put("limit", LOAD_LIMIT);

		Request.get(getContext(),
				Endpoints.searchPeople,
				params,
				new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String response) {
				if(response != null && TextUtils.equals(search, mCurrentSearch)) {
					DirectoryResponse viewResponse = Dalrador.mGson.fromJson(response, DirectoryResponse.class);
					validateAndRenderPeopleResponse(viewResponse);
				}
			}
			@Override
			protected void onFailure(int statusCode ,Headers headers, String response){
				Toast.makeText(getContext(), R.string.aggregate_search_people_error, Toast.LENGTH_SHORT).show();
				HashMap<String, String> keys = new HashMap<>();
				keys.put("server_error", response);
				RavenUtils.reportError(new Exception("There was an error getting the members"), keys);
			}
			@Override
			protected void onFailureCompletion() {
			}
		});
	}
	/**
	 * Same flow as pages, parsed as GroupsResponse and rendered into the groups block.
	 */
	private void getGroupsData(final String search) {
		Map<String, Object> params = new HashMap<>();
		params.put("q", search);
		params.put("limit", LOAD_LIMIT);

		Request.get(getContext(),
				Endpoints.searchGroups,
				params,
				new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String response) {
				if(response != null && TextUtils.equals(search, mCurrentSearch)) {
					GroupsResponse viewResponse = Dalrador.mGson.fromJson(response, GroupsResponse.class);
					validateAndRenderGroupResponse(viewResponse);
				}
			}
			@Override
			protected void onFailure(int statusCode ,Headers headers, String response){
				Toast.makeText(getContext(), R.string.aggregate_search_groups_error, Toast.LENGTH_SHORT).show();
				HashMap<String, String> keys = new HashMap<>();
				keys.put("server_error", response);
				RavenUtils.reportError(new Exception("There was an error getting the groups"), keys);
			}
			@Override
			protected void onFailureCompletion() {
			}
		});
	}
	/**
	 * Same flow, parsed as TagsResponse. Tag taps in the block go to whatever listener was given
	 * through setTagSelectedListener.
	 */
	private void getTagsData(final String search) {
		Map<String, Object> params = new HashMap<>();
		params.put("q", search);
		params.put("limit", LOAD_LIMIT);

		Request.get(getContext(),
				Endpoints.searchTags,
				params,
				new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String response) {
				if(response != null && TextUtils.equals(search, mCurrentSearch)) {
					TagsResponse viewResponse = Dalrador.mGson.fromJson(response, TagsResponse.class);
					validateAndRenderTagResponse(viewResponse);
				}
			}
			@Override
			protected void onFailure(int statusCode ,Headers headers, String response){
				Toast.makeText(getContext(), R.string.aggregate_search_tags_error, Toast.LENGTH_SHORT).show();
				HashMap<String, String> keys = new HashMap<>();
				keys.put("server_error", response);
				RavenUtils.reportError(new Exception("There was an error getting the tags"), keys);
			}
			@Override
			protected void onFailureCompletion() {
			}
		});

	}
	/**
	 * Same flow, parsed as PostSearchResponse. Its validator is the only one that accepts a null
	 * response or a null data array.
	 */
	private void getPostsData(final String search) {
		Map<String, Object> params = new HashMap<>();
		params.put("q", search);
		params.put("limit", LOAD_LIMIT);

		Request.get(getContext(),
				Endpoints.searchPosts,
				params,
				new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String response) {
				if(response != null && TextUtils.equals(search, mCurrentSearch)) {
					PostSearchResponse viewResponse = Dalrador.mGson.fromJson(response, PostSearchResponse.class);
					validateAndRenderPostsResponse(viewResponse);
				}
			}
			@Override
			protected void onFailure(int statusCode ,Headers headers, String response){
				Toast.makeText(getContext(), R.string.aggregate_search_posts_error, Toast.LENGTH_SHORT).show();
				HashMap<String, String> keys = new HashMap<>();
				keys.put("server_error", response);
				RavenUtils.reportError(new Exception("There was an error getting the posts"), keys);
			}
			@Override
			protected void onFailureCompletion() {
			}
		});

	}

	/**
	 * Same flow as the other types, except that the full body is written to the log before it is
	 * parsed as StreamsSearchResponse.
	 */
	private void getStreamsData(final String search) {
		Map<String, Object> params = new HashMap<>();
		params.put("q", search);
		params.put("limit", LOAD_LIMIT);

		Request.get(getContext(),
				Endpoints.searchStreams,
				params,
				new CustomHttpResponseHandler() {
			@Override
			protected void onSuccess(int statusCode, Headers headers, String response) {
				if(response != null && TextUtils.equals(search, mCurrentSearch)) {
					// The whole body is logged before parsing, so it can be read even when
					// rendering goes wrong.
					DLog.logLongResponse(response);
					StreamsSearchResponse viewResponse = Dalrador.mGson.fromJson(response, StreamsSearchResponse.class);
					validateAndRenderStreamsResponse(viewResponse);
				}
			}
			@Override
			protected void onFailure(int statusCode ,Headers headers, String response){
				Toast.makeText(getContext(), R.string.aggregate_search_streams_error, Toast.LENGTH_SHORT).show();
				HashMap<String, String> keys = new HashMap<>();
				keys.put("server_error", response);
				RavenUtils.reportError(new Exception("There was an error getting the streams"), keys);
			}

			@Override
			protected void onFailureCompletion() {
			}
		});
	}

	/**
	 * Shows the block and renders the memberships when data holds at least one entry; otherwise
	 * the block is hidden. Assumes the parsed response and its data array are non-null.
	 */
	private void validateAndRenderPeopleResponse(DirectoryResponse viewResponse) {
		if (viewResponse.data.length > 0) {
			mPeopleContainer.setVisibility(View.VISIBLE);
			mPeopleContainer.renderMemberships(viewResponse);
		} else {
			mPeopleContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule as the people block, applied to the pages block.
	 */
	private void validateAndRenderPagesResponse(DirectoryResponse viewResponse) {
		if (viewResponse.data.length > 0) {
			mPagesContainer.setVisibility(View.VISIBLE);
			mPagesContainer.renderMemberships(viewResponse);
		} else {
			mPagesContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule, rendering groups into the groups block.
	 */
	private void validateAndRenderGroupResponse(GroupsResponse viewResponse) {
		if (viewResponse.data.length > 0) {
			mGroupsContainer.setVisibility(View.VISIBLE);
			mGroupsContainer.renderGroups(viewResponse);
		} else {
			mGroupsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule, rendering tags into the tags block.
	 */
	private void validateAndRenderTagResponse(TagsResponse viewResponse) {
		if (viewResponse.data.length > 0) {
			mTagsContainer.setVisibility(View.VISIBLE);
			mTagsContainer.renderTags(viewResponse);
		} else {
			mTagsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rule, rendering streams into the streams block.
	 */
	private void validateAndRenderStreamsResponse(StreamsSearchResponse viewResponse) {
		if (viewResponse.data.length > 0) {
			mStreamsContainer.setVisibility(View.VISIBLE);
			mStreamsContainer.renderStreams(viewResponse);
		} else {
			mStreamsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Each level is checked, so a null response, null data or an empty array all hide the block.
	 * The block is given the data array itself rather than the whole response.
	 */
	private void validateAndRenderPostsResponse(PostSearchResponse viewResponse) {
		if (viewResponse != null && viewResponse.data != null && viewResponse.data.length > 0) {
			mPostsContainer.setVisibility(View.VISIBLE);
			mPostsContainer.renderPosts(viewResponse.data);
		} else {
			mPostsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Only sets mIsInitialized; nothing is loaded until getSearchResults is called.
	 */
	@Override
	public void initialize() {
		mIsInitialized = true;
	}

	/**
	 * Passed straight to the tags block, so, unlike the see-all listener, it must be set after
	 * onCreateView has assigned mTagsContainer.
	 */
	public void setTagSelectedListener(TagSelectedListener listener){
		mTagsContainer.setTagSelectedListener(listener);
	}

	public void setSearchSeeAllContentListener(SearchSeeAllContentListener listener) {
		mSearchSeeAllContentListener = listener;
	}

	/**
	 * Returns a string resource id, not text.
	 */
	@Override
	public int getTitle() {
		return R.string.aggregate_search_title;
	}
}
