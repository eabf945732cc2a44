package com.dalrador.androidnative.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.classes.Endpoints;
import com.dalrador.androidnative.classes.MediaUpload;
import com.dalrador.androidnative.util.DLog;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the app's API requests and hands the answers to a {@link CustomHttpResponseHandler} on the
 * main thread.
 *
 * A URL without a scheme (e.g. "community/folders/dalrador/create/") is resolved against
 * {@link Endpoints#BASE_URL}. Every request carries the OAuth access token (once set) as a bearer
 * Authorization header, and the session id (once the API handed one out) as the session cookie,
 * which also carries the identity that the app switched to.
 */
public class Request
{
	/**
	 * The client every request goes through.
	 */
	public static final OkHttpClient client = new OkHttpClient.Builder()
			.connectTimeout( 30, TimeUnit.SECONDS )
			.readTimeout( 60, TimeUnit.SECONDS )
			.writeTimeout( 120, TimeUnit.SECONDS )
			.build();
	
	/**
	 * Status code handed to the failure callback when no answer came back at all.
	 */
	private static final int STATUS_NO_RESPONSE = 0;
	
	private static final String HEADER_AUTHORIZATION = "Authorization";
	private static final String HEADER_COOKIE = "Cookie";
	private static final String SESSION_COOKIE_NAME = "sessionid";
	
	/**
	 * The Authorization header value, "Bearer <access token>", or null before sign-in.
	 */
	@Nullable
	private static volatile String sOAuthAccessHeader;
	
	/**
	 * Static-only utility.
	 */
	private Request() {}
	
	/**
	 * Sets the OAuth access token sent with every request from now on; null stops sending one.
	 *
	 * @param accessToken the access token of the OAuth answer
	 */
	public static void setOAuthAccessHeader( @Nullable String accessToken )
	{
		// An empty token counts as none, so no "Bearer " header goes out with nothing after it.
		if( accessToken == null || accessToken.isEmpty() )
		{
			sOAuthAccessHeader = null;
		}
		else
		{
			sOAuthAccessHeader = "Bearer " + accessToken;
		}
	}
	
	/**
	 * Adds the headers every API request carries to the builder and builds it.
	 *
	 * @param context the context the request is made from
	 * @param builder a builder holding the method and URL
	 * @return the request to send through {@link #client}
	 */
	public static okhttp3.Request getBaseRequest( Context context, okhttp3.Request.Builder builder )
	{
		// Both headers are set with header(), which replaces any value the builder already holds
		// for that name.
		addSessionHeader( builder );
		addAuthHeaders( builder );
		
		return builder.build();
	}
	
	/**
	 * Sends a GET; the params go into the query string.
	 *
	 * @param context         the context, handed back to the handler as its retry context
	 * @param url             an absolute URL or a path relative to the API base
	 * @param params          the query parameters, or null
	 * @param responseHandler the handler of the answer
	 */
	public static void get( Context context, String url, @Nullable Map< String, ? > params, CustomHttpResponseHandler responseHandler )
	{
		HttpUrl httpUrl = resolve( url );
		
		// An unreadable URL is reported through the handler, never thrown.
		if( httpUrl == null )
		{
			failInvalidUrl( context, url, responseHandler );
			return;
		}
		
		HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
		
		if( params != null )
		{
			// A collection or array repeats the key once per item, so ids=[1, 2] gives
			// "?ids=1&ids=2". A null value adds nothing.
			for( Map.Entry< String, ? > param : params.entrySet() )
			{
				for( String value : toStrings( param.getValue() ) )
				{
					urlBuilder.addQueryParameter( param.getKey(), value );
				}
			}
		}
		
		okhttp3.Request request = getBaseRequest( context, new okhttp3.Request.Builder().get().url( urlBuilder.build() ) );
		
		send( context, request, responseHandler );
	}
	
	/**
	 * Sends a POST; the params go as a form body, or as a multipart body when one of them is a
	 * {@link MediaUpload}.
	 *
	 * @param context         the context, handed back to the handler as its retry context
	 * @param url             an absolute URL or a path relative to the API base
	 * @param params          the form fields, or null
	 * @param responseHandler the handler of the answer
	 */
	public static void post( Context context, String url, @Nullable Map< String, ? > params, CustomHttpResponseHandler responseHandler )
	{
		HttpUrl httpUrl = resolve( url );
		
		if( httpUrl == null )
		{
			failInvalidUrl( context, url, responseHandler );
			return;
		}
		
		RequestBody body = buildBody( params );
		
		// Only a multipart body comes back null: every upload was unreadable and no other field
		// had a value.
		if( body == null )
		{
			failNoBody( context, httpUrl, responseHandler );
			return;
		}
		
		okhttp3.Request request = getBaseRequest( context, new okhttp3.Request.Builder().post( body ).url( httpUrl ) );
		
		send( context, request, responseHandler );
	}
	
	/**
	 * Sends a POST to the OAuth endpoints (sign-in, token refresh, anonymous login) as a form
	 * body. No access token goes with it: it is what asks for the token.
	 *
	 * @param context         the context, handed back to the handler as its retry context
	 * @param url             an absolute URL or a path relative to the API base
	 * @param params          the form fields, or null
	 * @param responseHandler the handler of the answer
	 */
	public static void postAuth( Context context, String url, @Nullable Map< String, ? > params, CustomHttpResponseHandler responseHandler )
	{
		HttpUrl httpUrl = resolve( url );
		
		if( httpUrl == null )
		{
			failInvalidUrl( context, url, responseHandler );
			return;
		}
		
		RequestBody body = buildBody( params );
		
		if( body == null )
		{
			failNoBody( context, httpUrl, responseHandler );
			return;
		}
		
		// Only the session cookie is added here; the Authorization header is not.
		okhttp3.Request.Builder builder = new okhttp3.Request.Builder().post( body ).url( httpUrl );
		addSessionHeader( builder );
		
		send( context, builder.build(), responseHandler );
	}
	
	/**
	 * Sends a request and hands the answer to the handler on the main thread.
	 */
	private static void send( final Context context, final okhttp3.Request request, final CustomHttpResponseHandler responseHandler )
	{
		// Kept for the logs and handed to the handler as originalRequestString.
		final String originalRequestString = request.method() + " " + request.url();
		
		// Runs the call asynchronously while Firebase Performance records it. The callbacks below
		// run on an OkHttp thread, not the main one.
		FirebasePerfOkHttpClient.enqueue( client.newCall( request ), new Callback()
		{
			@Override
			public void onFailure( @NonNull Call call, @NonNull IOException e )
			{
				DLog.e( "Request failed: " + originalRequestString + ": " + e );
				
				// Status 0 and an empty body tell the handler that no answer came.
				deliver( context, STATUS_NO_RESPONSE, new Headers.Builder().build(), "", originalRequestString, false, responseHandler );
			}
			
			@Override
			public void onResponse( @NonNull Call call, @NonNull Response response )
			{
				String body = "";
				
				try
				{
					ResponseBody responseBody = response.body();
					
					if( responseBody != null )
					{
						// string() reads the whole body into memory.
						body = responseBody.string();
					}
				}
				catch( IOException e )
				{
					DLog.e( "Unable to read the answer of " + originalRequestString + ": " + e );
					
					// A body that can't be read is reported as no answer (status 0), though the
					// server's headers are kept.
					deliver( context, STATUS_NO_RESPONSE, response.headers(), "", originalRequestString, false, responseHandler );
					return;
				}
				finally
				{
					// Runs on every path and releases the connection; the code and headers stay
					// readable afterwards.
					response.close();
				}
				
				// isSuccessful is true only for codes 200 to 299. Any other code goes to
				// onBaseFailure.
				deliver( context, response.code(), response.headers(), body, originalRequestString, response.isSuccessful(), responseHandler );
			}
		} );
	}
	
	/**
	 * Posts the answer to the main thread.
	 */
	private static void deliver( final Context context, final int statusCode, final Headers headers, final String body, final String originalRequestString, final boolean success, final CustomHttpResponseHandler responseHandler )
	{
		// Without a handler the answer is dropped.
		if( responseHandler == null )
		{
			return;
		}
		
		// Every answer, failures included, reaches the handler on the main thread. RequestQueue
		// relies on this to keep its counts without locking.
		new Handler( Looper.getMainLooper() ).post( new Runnable()
		{
			@Override
			public void run()
			{
				if( success )
				{
					responseHandler.onBaseSuccess( context, statusCode, headers, body, originalRequestString );
				}
				else
				{
					responseHandler.onBaseFailure( context, statusCode, headers, body, originalRequestString );
				}
			}
		} );
	}
	
	/**
	 * A URL that can't be read gets a failure, on the main thread like any answer.
	 */
	private static void failInvalidUrl( Context context, String url, CustomHttpResponseHandler responseHandler )
	{
		DLog.e( "Invalid request URL: " + url );
		
		// String.valueOf turns a null url into "null" for the handler.
		deliver( context, STATUS_NO_RESPONSE, new Headers.Builder().build(), "", String.valueOf( url ), false, responseHandler );
	}
	
	/**
	 * A POST with nothing left to send gets a failure, on the main thread like any answer.
	 */
	private static void failNoBody( Context context, HttpUrl httpUrl, CustomHttpResponseHandler responseHandler )
	{
		DLog.e( "Nothing to send: POST " + httpUrl );
		
		deliver( context, STATUS_NO_RESPONSE, new Headers.Builder().build(), "", "POST " + httpUrl, false, responseHandler );
	}
	
	/**
	 * Reads an absolute URL as it is, and resolves any other against the API base.
	 *
	 * @return the URL, or null if it can't be read
	 */
	@Nullable
	private static HttpUrl resolve( @Nullable String url )
	{
		if( url == null )
		{
			return null;
		}
		
		// HttpUrl.parse gives null for anything without an http or https scheme, so a path like
		// "community/folders/" falls through to the base.
		HttpUrl absolute = HttpUrl.parse( url );
		
		if( absolute != null )
		{
			return absolute;
		}
		
		HttpUrl base = HttpUrl.parse( Endpoints.BASE_URL );
		
		// Resolved as a relative reference. A path with a leading slash replaces the base's whole
		// path; one without it is appended after the base's last slash.
		return base != null ? base.resolve( url ) : null;
	}
	
	/**
	 * A form body, or a multipart one when a {@link MediaUpload} is among the params; null when
	 * the multipart one would have no parts.
	 */
	@Nullable
	private static RequestBody buildBody( @Nullable Map< String, ? > params )
	{
		boolean hasMedia = false;
		
		// Scanned first, because a single upload turns the whole body into multipart.
		if( params != null )
		{
			for( Object value : params.values() )
			{
				if( value instanceof MediaUpload )
				{
					hasMedia = true;
					break;
				}
			}
		}
		
		if( hasMedia )
		{
			MultipartBody.Builder builder = new MultipartBody.Builder().setType( MultipartBody.FORM );
			boolean hasParts = false;
			
			for( Map.Entry< String, ? > param : params.entrySet() )
			{
				if( param.getValue() instanceof MediaUpload )
				{
					MediaUpload mediaUpload = (MediaUpload) param.getValue();
					ProgressRequestBody body = mediaUpload.getRequestBody();
					
					// A file that can't be read is left out.
					if( body != null )
					{
						// The MediaUpload's name goes as the part's file name.
						builder.addFormDataPart( param.getKey(), mediaUpload.getName(), body );
						hasParts = true;
					}
				}
				else
				{
					for( String value : toStrings( param.getValue() ) )
					{
						builder.addFormDataPart( param.getKey(), value );
						hasParts = true;
					}
				}
			}
			
			return hasParts ? builder.build() : null;
		}
		
		// A null or empty map still gives an empty form body, so the POST is sent anyway.
		FormBody.Builder builder = new FormBody.Builder();
		
		if( params != null )
		{
			for( Map.Entry< String, ? > param : params.entrySet() )
			{
				for( String value : toStrings( param.getValue() ) )
				{
					builder.add( param.getKey(), value );
				}
			}
		}
		
		return builder.build();
	}
	
	/**
	 * A param's values as strings: a collection or an array gives one value per item (the key is
	 * repeated), null gives none.
	 */
	private static String[] toStrings( @Nullable Object value )
	{
		if( value == null )
		{
			return new String[ 0 ];
		}
		else if( value instanceof Collection )
		{
			Collection< ? > collection = (Collection< ? >) value;
			// Each item becomes a string through String.valueOf, so a null item is sent as "null".
			String[] values = new String[ collection.size() ];
			int i = 0;
			
			for( Object item : collection )
			{
				values[ i++ ] = String.valueOf( item );
			}
			
			return values;
		}
		else if( value instanceof Object[] )
		{
			// This branch takes any array of references, such as String[] or Integer[]. Of the
			// primitive arrays only int[] is split; the others fall through to String.valueOf.
			Object[] array = (Object[]) value;
			String[] values = new String[ array.length ];
			
			for( int i = 0; i < array.length; i++ )
			{
				values[ i ] = String.valueOf( array[ i ] );
			}
			
			return values;
		}
		else if( value instanceof int[] )
		{
			int[] array = (int[]) value;
			String[] values = new String[ array.length ];
			
			for( int i = 0; i < array.length; i++ )
			{
				values[ i ] = String.valueOf( array[ i ] );
			}
			
			return values;
		}
		
		return new String[] { String.valueOf( value ) };
	}
	
	/**
	 * The session id goes back to the API as its session cookie.
	 */
	private static void addSessionHeader( okhttp3.Request.Builder builder )
	{
		String sessionId = Dalrador.getSessionId();
		
		if( sessionId != null )
		{
			// Replaces any Cookie header on the builder, so the session cookie is the only cookie
			// sent.
			builder.header( HEADER_COOKIE, SESSION_COOKIE_NAME + "=" + sessionId );
		}
	}
	
	/**
	 * The access token.
	 */
	private static void addAuthHeaders( okhttp3.Request.Builder builder )
	{
		// Read once into a local, so a concurrent setOAuthAccessHeader(null) can't clear it
		// between the check and the use.
		String oAuthAccessHeader = sOAuthAccessHeader;
		
		if( oAuthAccessHeader != null )
		{
			builder.header( HEADER_AUTHORIZATION, oAuthAccessHeader );
		}
	}
}
