package com.dalrador.androidnative.request;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bumptech.glide.Glide;

/**
 * The app's entry point to Glide, as Glide's annotation processor would generate it for
 * {@link DalradorAppGlideModule}: the with methods return {@link GlideRequests}, whose requests are
 * {@link GlideRequest}s.
 */
public final class GlideApp
{
	/**
	 * Only the static with methods are used; no instance is made.
	 */
	private GlideApp() {}
	
	// The casts hold because the app's generated module (com.bumptech.glide.GeneratedAppGlideModuleImpl)
	// gives Glide a factory of GlideRequests.
	
	@NonNull
	public static GlideRequests with( @NonNull Context context )
	{
		// With an application context, requests follow the application's lifecycle rather than a
		// screen's.
		return (GlideRequests) Glide.with( context );
	}
	
	@NonNull
	public static GlideRequests with( @NonNull Activity activity )
	{
		return (GlideRequests) Glide.with( activity );
	}
	
	@NonNull
	public static GlideRequests with( @NonNull FragmentActivity activity )
	{
		return (GlideRequests) Glide.with( activity );
	}
	
	@NonNull
	public static GlideRequests with( @NonNull Fragment fragment )
	{
		return (GlideRequests) Glide.with( fragment );
	}
	
	/**
	 * Takes the framework fragment; the support Fragment overload is the one to prefer.
	 */
	@Deprecated
	@NonNull
	public static GlideRequests with( @NonNull android.app.Fragment fragment )
	{
		return (GlideRequests) Glide.with( fragment );
	}
	
	@NonNull
	public static GlideRequests with( @NonNull View view )
	{
		// Glide ties the request to the fragment or activity that holds the view.
		return (GlideRequests) Glide.with( view );
	}
}
