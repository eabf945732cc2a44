/*
 * Holds the endpoint, parameters and response handler of a GET request and reports the GET type
 * code.
 */
package com.dalrador.androidnative.request;

import java.util.Map;

public class GetRequest extends BaseRequest
{
	public String endpoint;
	public Map< String, Object > params;
	public CustomHttpResponseHandler responseHandler;
	
	public GetRequest( String endpoint, Map< String, Object > params, CustomHttpResponseHandler customHttpResponseHandler )
	{
		super();
		
		this.endpoint = endpoint;
		this.params = params;
		this.responseHandler = customHttpResponseHandler;
	}
	
	@Override
	public int getType()
	{
		// BaseRequest sets this code to 1.
		return REQUEST_TYPE_GET;
	}
}
