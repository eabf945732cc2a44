package com.dalrador.androidnative.request;

import android.content.Context;

import java.util.LinkedList;

import okhttp3.Headers;

/**
 * Runs queued GET and POST requests, at most asyncCount of them at once; the next queued request
 * starts when a running one has its answer.
 */
public class RequestQueue
{
	private final Context mContext;
	private final LinkedList< BaseRequest > mQueue = new LinkedList<>();
	private int mAsyncCount = 1;
	/**
	 * Requests started and not yet answered. It is lowered on the main thread, where answers
	 * arrive. Callers of executeRequests must stay on that thread for the count to hold without
	 * locking.
	 */
	private int mRunningCount = 0;
	
	public RequestQueue( Context context )
	{
		this.mContext = context;
	}
	
	/**
	 * @param asyncCount how many requests may run at once (at least one)
	 * @return this queue
	 */
	public RequestQueue setAsyncCount( int asyncCount )
	{
		// Zero or a negative count becomes 1, so queued requests still start.
		this.mAsyncCount = Math.max( 1, asyncCount );
		
		return this;
	}
	
	/**
	 * Adds a request to the end of the queue; it starts with executeRequests.
	 */
	public void enqueue( BaseRequest request )
	{
		mQueue.add( request );
	}
	
	/**
	 * Starts queued requests until asyncCount of them are running.
	 */
	public void executeRequests()
	{
		// A raised asyncCount takes effect on the next call.
		while( mRunningCount < mAsyncCount && !mQueue.isEmpty() )
		{
			execute( mQueue.poll() );
		}
	}
	
	/**
	 * Drops the requests that have not started; those running still get their answers.
	 */
	public void clear()
	{
		// mRunningCount is left alone, so running requests still free their slots when answered.
		mQueue.clear();
	}
	
	private void execute( BaseRequest request )
	{
		// Counted before sending. A request with a bad URL still gets a failure posted, so
		// onRequestFinished runs for every started request.
		mRunningCount++;
		
		// Any type other than GET is sent as a POST.
		if( request.getType() == BaseRequest.REQUEST_TYPE_GET )
		{
			GetRequest getRequest = (GetRequest) request;
			
			Request.get( mContext, getRequest.endpoint, getRequest.params, new QueuedResponseHandler( getRequest.responseHandler ) );
		}
		else
		{
			PostRequest postRequest = (PostRequest) request;
			
			Request.post( mContext, postRequest.endpoint, postRequest.params, new QueuedResponseHandler( postRequest.responseHandler ) );
		}
	}
	
	/**
	 * Hands the answer to the request's own handler, then starts the next queued request.
	 * Answers arrive on the main thread, so the counts need no locking.
	 */
	private class QueuedResponseHandler extends CustomHttpResponseHandler
	{
		private final CustomHttpResponseHandler mResponseHandler;
		
		QueuedResponseHandler( CustomHttpResponseHandler responseHandler )
		{
			this.mResponseHandler = responseHandler;
		}
		
		@Override
		void onBaseSuccess( Context retryContext, int statusCode, Headers headers, String response, String originalRequestString )
		{
			try
			{
				if( mResponseHandler != null )
				{
					mResponseHandler.onBaseSuccess( retryContext, statusCode, headers, response, originalRequestString );
				}
			}
			finally
			{
				// Runs even when the wrapped handler throws, so the queue keeps moving.
				onRequestFinished();
			}
		}
		
		@Override
		void onBaseFailure( Context retryContext, int statusCode, Headers headers, String errorResponse, String originalRequestString )
		{
			try
			{
				if( mResponseHandler != null )
				{
					mResponseHandler.onBaseFailure( retryContext, statusCode, headers, errorResponse, originalRequestString );
				}
			}
			finally
			{
				onRequestFinished();
			}
		}
		
		/**
		 * Left empty because the overrides above hand the answer straight to the wrapped handler.
		 */
		@Override
		protected void onSuccess( int statusCode, Headers headers, String response ) {}
		
		@Override
		protected void onFailure( int statusCode, Headers headers, String errorResponse ) {}
		
		@Override
		protected void onFailureCompletion() {}
	}
	
	private void onRequestFinished()
	{
		mRunningCount--;
		
		executeRequests();
	}
}
