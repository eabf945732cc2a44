package com.dalrador.androidnative.request;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type: {@link GlideRequests} keeps its default options as GlideOptions.
 */
public final class GlideOptions extends RequestOptions
{
	public GlideOptions() {}
	
	@Override
	@NonNull
	@CheckResult
	public GlideOptions apply( @NonNull RequestOptions other )
	{
		// Overridden only to narrow the return type so that chained calls stay GlideOptions. The
		// cast relies on apply returning this object.
		return (GlideOptions) super.apply( other );
	}
}
