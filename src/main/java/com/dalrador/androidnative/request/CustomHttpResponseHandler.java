package com.dalrador.androidnative.request;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.R;
import com.dalrador.androidnative.util.DLog;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base response handler: captures the session id on success and handles common auth errors before
 * delegating failures.
 */
public abstract class CustomHttpResponseHandler
{
	private boolean mAllowComplexErrorResponse = false;
	
	public CustomHttpResponseHandler() {}
	
	public CustomHttpResponseHandler( boolean allowComplexErrorResponse )
	{
		this.mAllowComplexErrorResponse = allowComplexErrorResponse;
	}
	
	/**
	 * Runs the base success logic as well as any child logic
	 * @param retryContext          the current context
	 * @param statusCode            the status code
	 * @param headers               the headers
	 * @param response              the response
	 * @param originalRequestString the original request string
	 */
	void onBaseSuccess( Context retryContext, int statusCode, Headers headers, String response, final String originalRequestString )
	{
		// The session id is taken from headers only while none is set.
		if( Dalrador.getSessionId() == null )
		{
			Dalrador.setSessionId( headers );
		}
		
		onSuccess( statusCode, headers, response );
	}
	
	/**
	 * Runs the base failure logic as well as any child logic
	 * @param retryContext          the current context
	 * @param statusCode            the status code of the response
	 * @param headers               the headers
	 * @param errorResponse         the response
	 * @param originalRequestString the original request string
	 */
	void onBaseFailure( Context retryContext, int statusCode, Headers headers, String errorResponse, final String originalRequestString )
	{
		Log.i( "CustomJsonHttpResponse", "Error Response: " + errorResponse );
		
		// Subclass onFailure runs only for errors not handled here; onFailureCompletion always
		// runs.
		if( !checkBasicErrorCodes( retryContext, statusCode, errorResponse, originalRequestString ) )
		{
			onFailure( statusCode, headers, errorResponse );
		}
		
		onFailureCompletion();
	}
	
	/**
	 * Handles checking for any generic error codes that can be handled
	 * @param retryContext          the current context
	 * @param statusCode            the status code
	 * @param errorResponse         the error response
	 * @param originalRequestString the original request string
	 */
	private boolean checkBasicErrorCodes( Context retryContext, int statusCode, String errorResponse, final String originalRequestString )
	{
		// A 401 with code invalid_grant shows a dialog then logs out; an unparseable 401 logs out
		// at once. Other 401 codes fall through to the subclass.
		if( statusCode == 401 )
		{
			try
			{
				JSONObject errorResponseObject = new JSONObject( errorResponse );
				String errorCode = errorResponseObject.getJSONArray( "errors" ).getJSONObject( 0 ).getString( "code" );
				
				if( errorCode.equals( "invalid_grant" ) )
				{
					new AlertDialog.Builder( retryContext )
							.setTitle( R.string.error_auth_invalid_grant_title )
							.setMessage( R.string.error_auth_invalid_grant_message )
							.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick( DialogInterface dialog, int which )
								{
									dialog.dismiss();
									
									new Dalrador.LogoutTask().execute();
								}
							} )
							.create()
							.show();
					
					return true;
				}
			}
			catch( JSONException e )
			{
				DLog.i( "Error parsing specific 401 error, proceed with re-authentication" );
				
				new Dalrador.LogoutTask().execute();
				
				return true;
			}
		}
		else if( statusCode == 403 )
		{
			// A 403 is always handled here with a dialog, so subclasses never see it.
			new AlertDialog.Builder( retryContext )
					.setTitle( R.string.error_request_forbidden_title )
					.setMessage( R.string.error_request_forbidden_message )
					.setPositiveButton( R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							dialog.dismiss();
						}
					} )
					.create()
					.show();
			
			return true;
		}
		else if( statusCode == 405 )
		{
			// A 405 is only logged and still passed to onFailure.
			DLog.e( "Incorrect Request method used, please modify and try again." );
		}
		
		return false;
	}
	
	/**
	 * Success callback
	 * @param statusCode        the status code
	 * @param headers           the headers
	 * @param response          the response
	 */
	protected abstract void onSuccess( int statusCode, Headers headers, String response );
	
	/**
	 * Failure callback
	 * @param statusCode        the status code
	 * @param headers           the headers
	 * @param errorResponse     the error response
	 */
	protected abstract void onFailure( int statusCode, Headers headers, String errorResponse );
	
	/**
	 * Callback called after the onFailure returns so that any cleanup can occur
	 */
	protected abstract void onFailureCompletion();
}
