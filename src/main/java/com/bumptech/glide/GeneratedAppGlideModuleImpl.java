package com.bumptech.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dalrador.androidnative.request.DalradorAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's {@link DalradorAppGlideModule}: Glide
 * looks this class up by name when it starts, applies the app's module through it, and takes from
 * it the factory that makes its request managers GlideRequests (see GlideApp.with).
 */
@SuppressWarnings( "deprecation" )
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule
{
	private final DalradorAppGlideModule appGlideModule;
	
	GeneratedAppGlideModuleImpl()
	{
		appGlideModule = new DalradorAppGlideModule();
	}
	
	@Override
	public void applyOptions( @NonNull Context context, @NonNull GlideBuilder builder )
	{
		appGlideModule.applyOptions( context, builder );
	}
	
	@Override
	public void registerComponents( @NonNull Context context, @NonNull Glide glide, @NonNull Registry registry )
	{
		appGlideModule.registerComponents( context, glide, registry );
	}
	
	@Override
	public boolean isManifestParsingEnabled()
	{
		// Whether Glide also reads modules from the manifest is left to the app's module.
		return appGlideModule.isManifestParsingEnabled();
	}
	
	@Override
	@NonNull
	Set< Class< ? > > getExcludedModuleClasses()
	{
		// An empty set: Glide skips none of the library modules it finds.
		return Collections.emptySet();
	}
	
	@Override
	@NonNull
	GeneratedRequestManagerFactory getRequestManagerFactory()
	{
		// A new factory on each call is harmless, since it holds no state.
		return new GeneratedRequestManagerFactory();
	}
}
