/*
 * Holds the endpoint, parameters and response handler of a POST request.
 */
package com.dalrador.androidnative.request;

import java.util.Map;

public class PostRequest extends BaseRequest
{
	public String endpoint;
	public Map< String, Object > params;
	public CustomHttpResponseHandler responseHandler;
	
	public PostRequest( String endpoint, Map< String, Object > params, CustomHttpResponseHandler responseHandler )
	{
		super();
		
		this.endpoint = endpoint;
		this.params = params;
		this.responseHandler = responseHandler;
	}
	
	@Override
	public int getType()
	{
		// BaseRequest gives this code no initializer, so it holds the int default 0 until
		// assigned.
		return REQUEST_TYPE_POST;
	}
}
