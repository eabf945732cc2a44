/*
 * Presenter for the post composer screen: on the menu action it checks the view's input, then
 * uploads selected media or sends a create request, or sends an edit request. Form parameters come
 * from the view's current state. The add...RequestParams helpers all write into one shared
 * HashMap, which getCreateRequestParams and getEditRequestParams fill in a fixed order, so a later
 * helper writing the same key would replace an earlier value. mRequestInFlight blocks a second
 * request while one is pending. A successful response hands the parsed result to the view and
 * closes the screen. Community mode (Dalrador.isUsingAsCommunity) adds a required title.
 */
package com.dalrador.androidnative.presenters;

import android.content.Context;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.ScheduleData;
import com.dalrador.androidnative.enums.ContentAction;
import com.dalrador.androidnative.interfaces.contracts.PostModalContract;
import com.dalrador.androidnative.models.content.Post;
import com.dalrador.androidnative.models.content.ScheduledPost;
import com.dalrador.androidnative.models.responses.PostCreateResponse;
import com.dalrador.androidnative.models.responses.ScheduledPostCreateResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Headers;

public class PostModalPresenter implements PostModalContract.PresenterInterface
{
	/**
	 * Form field keys sent to the server; create sends the body under text while edit sends it
	 * under status.
	 */
	static final String PARAM_TEXT = "text";
	static final String PARAM_TITLE = "title";
	static final String PARAM_ALBUM_CONTENT_IDS = "album_content_ids";
	static final String PARAM_DRIVE_FILE_ID = "file_key";
	static final String PARAM_GOOGLE_MAPS_PLACE_ID = "google_maps_place_id";
	static final String PARAM_STATUS = "status";
	static final String PARAM_DALRADOR_IMMEDIATELY = "dalrador_immediately";
	static final String PARAM_IS_SCHEDULED_POST = "is_scheduled_post";
	static final String PARAM_ROLE_ID = "tagged_community_roles";
	static final String PARAM_DALRADOR_TIMEZONE = "dalrador_timezone";
	static final String PARAM_DALRADOR_DATETIME = "dalrador_datetime";
	static final String PARAM_IS_PINNED = "is_pinned";
	
	
	/**
	 * The view supplies every request parameter and, through a cast in createPost and editPost,
	 * the Context for requests, so it must also be a Context; onDestroy sets it to null.
	 */
	private PostModalContract.ViewInterface mView;
	private final ContentAction mAction;
	/**
	 * Post being edited, set through setPost; only validatePostBody reads it, to let an edit of a
	 * post with media pass with an empty body.
	 */
	private Post mPost;
	/**
	 * Reset only in onFailureCompletion, so after a successful request it stays set while the
	 * screen closes.
	 */
	private boolean mRequestInFlight = false;
	
	public PostModalPresenter( PostModalContract.ViewInterface view, ContentAction action )
	{
		mView = view;
		mAction = action;
	}
	
	void addCreateBodyRequestParams( Map< String, Object > params )
	{
		params.put( PARAM_TEXT, mView.getPostBody() );
		
		if( Dalrador.isUsingAsCommunity() )
		{
			params.put( PARAM_TITLE, mView.getPostTitle() );
		}
	}
	
	void addEditBodyRequestParams( Map< String, Object > params )
	{
		params.put( PARAM_STATUS, mView.getPostBody() );
		
		if( Dalrador.isUsingAsCommunity() )
		{
			params.put( PARAM_TITLE, mView.getPostTitle() );
		}
	}
	
	void addCreateAlbumContentRequestParams( Map< String, Object > params )
	{
		if( mView.getAlbumContentIds().size() > 0 )
		{
			// toArray yields an Object[] of the selected ids; the key is left out entirely when
			// none are selected.
			params.put( PARAM_ALBUM_CONTENT_IDS, mView.getAlbumContentIds().toArray() );
		}
	}
	
	
	
	void addCreateSchedulingRequestParams( Map< String, Object > params )
	{
		// Null means no scheduling choice was made, and then no scheduling keys are sent.
		ScheduleData scheduleData = mView.getCommunityScheduleData();
		
		if( scheduleData != null )
		{
			if( scheduleData.postNow )
			{
				params.put( PARAM_DALRADOR_IMMEDIATELY, "on" );
			}
			else
			{
				params.put( PARAM_IS_SCHEDULED_POST, "on" );
				params.put( PARAM_DALRADOR_TIMEZONE, scheduleData.timezone.getID() );
				
				// The fixed pattern with Locale.US keeps the datetime digits and format
				// independent of the device language.
				String dateString = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss", Locale.US ).format( scheduleData.time );
				
				params.put( PARAM_DALRADOR_DATETIME, dateString );
			}
		}
	}
	
	void addCreateLocationRequestParams( Map< String, Object > params )
	{
		if( isLocationSelected() )
		{
			params.put( PARAM_GOOGLE_MAPS_PLACE_ID, mView.getSelectedLocationPlaceId() );
		}
	}
	
	void addCreateRoleRequestParams( Map< String, Object > params )
	{
		if( isRoleSelected() )
		{
			params.put( PARAM_ROLE_ID, mView.getSelectedRoleIds() );
		}
	}
	
	void addCreateDriveRequestParams( Map< String, Object > params )
	{
		if( isDriveSelected() )
		{
			params.put( PARAM_DRIVE_FILE_ID, mView.getSelectedDriveId() );
		}
	}
	
	Map< String, Object > getCreateRequestParams()
	{
		// Each helper below adds its keys only when its condition holds, so options the user did
		// not pick send nothing.
		Map< String, Object > params = new HashMap< String, Object >();
		
		if( mView.isPinned() )
		{
			params.put( PARAM_IS_PINNED, "on" );
		}
		
		addCreateBodyRequestParams( params );
		addCreateAlbumContentRequestParams( params );
		addCreateSchedulingRequestParams( params );
		addCreateLocationRequestParams( params );
		addCreateDriveRequestParams( params );
		addCreateRoleRequestParams(params);
		
		return params;
	}
	
	
	Map< String, Object > getEditRequestParams()
	{
		Map< String, Object > params = new HashMap< String, Object >();
		
		if( mView.isPinned() )
		{
			params.put( PARAM_IS_PINNED, "on" );
		}
		
		addEditBodyRequestParams( params );
		
		if( mView.getCommunityScheduleData() != null )
		{
			addCreateSchedulingRequestParams( params );
		}
		
		addCreateLocationRequestParams( params );
		addCreateDriveRequestParams( params );
		addCreateRoleRequestParams( params );
		
		if( mView.isPinned() )
		{
			params.put( PARAM_IS_PINNED, "on" );
		}
		
		return params;
	}
	
	boolean validatePostBody()
	{
		// An edit of a post that already has media may have an empty body; in every other case an
		// empty body fails.
		if( mAction == ContentAction.EDIT && mPost != null )
		{
			if( mPost.hasMedia() )
			{
				return true;
			}
		}
		
		if( mView.getPostBody().length() == 0 )
		{
			return false;
		}
		
		return true;
	}
	
	boolean validatePostTitle()
	{
		// Outside community mode the title is not required; in community mode it must be
		// non-empty.
		return ( !Dalrador.isUsingAsCommunity() || mView.getPostTitle().length() != 0 );
	}
	
	boolean validatePostHasContent()
	{
		// Community posts need both body and title, checked in that order so only the first
		// failure is reported. Other posts need a body only when no gallery media and no drive
		// file is selected, and the failure callback depends on whether this is a create or an
		// edit.
		if( Dalrador.isUsingAsCommunity() )
		{
			if( !validatePostBody() )
			{
				mView.onValidateCommunityPostBodyFailure();
				
				return false;
			}
			else if( !validatePostTitle() )
			{
				mView.onValidatePostTitleFailure();
				
				return false;
			}
		}
		else if( mView.getSelectedGalleryViewMediaSize() == 0 && mView.getSelectedDriveId() == null )
		{
			if( !validatePostBody() )
			{
				if( mAction == ContentAction.CREATE )
				{
					mView.onValidatePostBodyCreateFailure();
				}
				else if( mAction == ContentAction.EDIT )
				{
					mView.onValidatePostBodyEditFailure();
				}
				
				return false;
			}
		}
		
		return true;
	}
	
	String getPostCreateEndpoint()
	{
		// A group on the view routes the post to the group endpoint; otherwise the community one
		// is used.
		if( mView.getGroup() != null )
		{
			return mView.getGroupPostCreateEndpoint();
		}
		else
		{
			return mView.getCommunityPostCreateEndpoint();
		}
	}
	
	boolean isLocationSelected()
	{
		return mView.isLocationItemSelected() && mView.getSelectedLocation() != null;
	}
	
	boolean isDriveSelected()
	{
		// The drive item must be selected and the id must be non-null and non-empty.
		return mView.isDriveItemSelected() && ( mView.getSelectedDriveId() != null && !mView.getSelectedDriveId().isEmpty() );
	}
	
	boolean isRoleSelected()
	{
		return mView.isRoleItemSelected() && !mView.getSelectedRoleIds().isEmpty();
	}
	
	String getEditEndpoint()
	{
		// A scheduled post takes priority over a normal post. Missing ids fall back to 0, e.g. a
		// group with no post object gives editGroupPost(groupId, 0).
		if( mView.getScheduledPost() != null )
		{
			return getScheduledPostEditEndpoint();
		}
		else
		{
			int postId = mView.getPost() == null ? 0 : mView.getPost().id;
			int groupId = mView.getGroup() != null ? mView.getGroup().id : 0;
			
			return mView.getGroup() == null ? Endpoints.editPost( postId ) : Endpoints.editGroupPost( groupId, postId );
		}
	}
	
	String getScheduledPostEditEndpoint()
	{
		int postId = mView.getScheduledPost() == null ? 0 : mView.getScheduledPost().id;
		int groupId = mView.getGroup() != null ? mView.getGroup().id : 0;
		
		return mView.getGroup() == null ? Endpoints.editScheduledPost( postId ) : Endpoints.editGroupScheduledPost( groupId, postId );
	}
	
	/**
	 * Uploads the selected media first if there is any, otherwise creates the post directly
	 */
	private void startPostCreate()
	{
		// Media from either the gallery or the camera goes through the view's upload instead of a
		// direct create; createPost is part of the public contract, unlike editPost.
		if( mView.getSelectedGalleryView().getSelectedMedia().size() > 0 || mView.getSelectedGalleryView().getSelectedCameraMedia().size() > 0 )
		{
			mView.uploadMedia();
		}
		else
		{
			createPost();
		}
	}
	
	/**
	 * Sends the request that creates the post
	 */
	@Override
	public void createPost()
	{
		if( !mRequestInFlight )
		{
			mRequestInFlight = true;
			
			// The endpoint and parameter map are built at this moment from the view's current
			// state.
			Request.post( ( Context) mView, getPostCreateEndpoint(), getCreateRequestParams(), new CustomHttpResponseHandler()
			{
				@Override
				protected void onSuccess( int statusCode, Headers headers, String response )
				{
					// Only an immediate post is parsed as a created post and returned to the view;
					// with no schedule data, or a scheduled time, the scheduled-post screen is
					// opened instead. The screen closes in both cases.
					if( mView.getCommunityScheduleData() != null && mView.getCommunityScheduleData().postNow )
					{
						PostCreateResponse pcr = Dalrador.mGson.fromJson( response, PostCreateResponse.class );
						
						mView.setResultForPostCreateResponse( pcr.data );
					}
					else
					{
						mView.startScheduledPostActivity();
					}
					
					mView.closeActivity();
				}
				
				@Override
				protected void onFailure( int statusCode, Headers headers, String response )
				{
					DLog.e( "There was a problem creating the post" );
					DLog.e( response );
					
					mView.showCreateFailureToast();
				}
				
				@Override
				protected void onFailureCompletion()
				{
					// The base handler calls this after onFailure and also after its own 401/403
					// handling that skips onFailure, so on any failure the guard is cleared and
					// the loader hidden.
					mRequestInFlight = false;
					
					mView.hideLoader();
				}
			} );
		}
	}
	
	/**
	 * Method that edits the post
	 */
	private void editPost()
	{
		if( !mRequestInFlight )
		{
			mRequestInFlight = true;
			
			Request.post( ( Context) mView, getEditEndpoint(), getEditRequestParams(), new CustomHttpResponseHandler()
			{
				@Override
				protected void onSuccess( int statusCode, Headers headers, String response )
				{
					// The response shape depends on what was edited: a wrapper whose data is the
					// scheduled post, or the Post itself.
					if( mView.getScheduledPost() != null )
					{
						ScheduledPostCreateResponse spcr = Dalrador.mGson.fromJson( response, ScheduledPostCreateResponse.class );
						ScheduledPost scheduledPost = spcr.data;
						
						mView.setResultForScheduledPostEditResponse( scheduledPost );
						
						mView.closeActivity();
					}
					else
					{
						Post post = Dalrador.mGson.fromJson( response, Post.class );
						
						mView.setResultForPostEditResponse( post );
						
						mView.closeActivity();
					}
				}
				
				@Override
				protected void onFailure( int statusCode, Headers headers, String response )
				{
					DLog.e( "There was a problem creating the post" );
					DLog.e( response );
					
					mView.showEditFailureToast();
				}
				
				@Override
				protected void onFailureCompletion()
				{
					mRequestInFlight = false;
					
					mView.hideLoader();
				}
				
			} );
		}
	}
	
	/**
	 * Validates that the post contains everything it needs to
	 * @return              the status of the post
	 */
	boolean validatePost()
	{
		// validatePostHasNetworksSelected returns true unconditionally, so the result is decided
		// by validatePostHasContent.
		return( validatePostHasNetworksSelected() && validatePostHasContent() );
	}
	
	boolean validatePostHasNetworksSelected()
	{
		return true;
	}
	
	@Override
	public void setPost( Post post )
	{
		mPost = post;
	}
	
	@Override
	public void onMenuItemActionClick()
	{
		// The loader is shown before validation and hidden again on any validation failure; when
		// validation passes, hiding it is left to the request path.
		mView.showLoader();
		
		if( mAction == ContentAction.CREATE )
		{
			if( validatePost() )
			{
				startPostCreate();
			}
			else
			{
				mView.hideLoader();
			}
		}
		else if( mAction == ContentAction.EDIT )
		{
			// Edits only check the body, not the title.
			if( validatePostBody() )
			{
				editPost();
			}
			else
			{
				mView.hideLoader();
			}
		}
	}
	
	@Override
	public void onSchedulingIconClick()
	{
		// Scheduling is refused while the gallery attachment item is selected.
		if( mView.isGalleryItemSelected() )
		{
			mView.showMediaNotAllowedAlert();
		}
		else
		{
			mView.openSchedulingWindow();
		}
	}
	
	@Override
	public void onTabLayoutMinimizeIconClick()
	{
		mView.hideCurrentAttachmentViewLayout();
		mView.setSelectedTabIndicatorToTransparent();
	}
	
	@Override
	public void onDestroy()
	{
		// Drops the view reference when the screen is destroyed.
		mView = null;
	}
}
