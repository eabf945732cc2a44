/*
 * Abstract base for request holders; subclasses report their kind through getType.
 */
package com.dalrador.androidnative.request;

public abstract class BaseRequest
{
	static int REQUEST_TYPE_GET = 1;
	static int REQUEST_TYPE_POST;
	
	BaseRequest() {}
	
	public abstract int getType();
}
