/*
 * Typed request manager for Glide: each override calls the RequestManager implementation and casts
 * the result to this app's GlideRequest or GlideRequests types, so callers can chain app-specific
 * options without casting. The casts hold because RequestManager builds its requests through as(),
 * which is overridden here to return GlideRequest, and because setRequestOptions converts any
 * plain RequestOptions into GlideOptions.
 */
package com.dalrador.androidnative.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

@SuppressWarnings("CheckReturnValue")
public class GlideRequests extends RequestManager
{
	public GlideRequests( @NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context )
	{
		super( glide, lifecycle, treeNode, context );
	}
	
	@NonNull
	@Override
	@CheckResult
	public <ResourceType> GlideRequest<ResourceType> as( @NonNull Class<ResourceType> resourceClass )
	{
		// Each typed builder from this manager starts here, so the returned requests are
		// GlideRequest instances bound to this manager and its context.
		return new GlideRequest<>( glide, this, resourceClass, context );
	}
	
	@Override
	@NonNull
	public GlideRequests applyDefaultRequestOptions( @NonNull RequestOptions requestOptions )
	{
		// The superclass returns this manager itself, so the cast to GlideRequests is exact.
		return (GlideRequests) super.applyDefaultRequestOptions( requestOptions );
	}
	
	@Override
	protected void setRequestOptions( @NonNull RequestOptions toSet )
	{
		// Options that are already GlideOptions are stored unchanged; plain RequestOptions are
		// copied into a new GlideOptions via apply, so the stored options are always of the app's
		// subtype.
		if( toSet instanceof GlideOptions )
		{
			super.setRequestOptions( toSet );
		}
		else
		{
			super.setRequestOptions( new GlideOptions().apply( toSet ) );
		}
	}
	
	@Override
	@NonNull
	public GlideRequests setDefaultRequestOptions( @NonNull RequestOptions requestOptions )
	{
		return (GlideRequests) super.setDefaultRequestOptions( requestOptions );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Bitmap> asBitmap()
	{
		// asBitmap, asGif, asDrawable and asFile all go through as(), which is why these downcasts
		// succeed.
		return (GlideRequest<Bitmap>) super.asBitmap();
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<GifDrawable> asGif()
	{
		return ( GlideRequest<GifDrawable> ) super.asGif();
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> asDrawable()
	{
		return (GlideRequest<Drawable>) super.asDrawable();
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load( @Nullable Bitmap bitmap )
	{
		// The load overloads start from asDrawable(), so each result is a GlideRequest<Drawable>
		// whatever the model type.
		return (GlideRequest<Drawable>) super.load( bitmap );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load( @Nullable Drawable drawable )
	{
		return (GlideRequest<Drawable>) super.load( drawable );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load( @Nullable String string )
	{
		return (GlideRequest<Drawable>) super.load( string );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load( @Nullable Uri uri )
	{
		return (GlideRequest<Drawable>) super.load( uri );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load( @Nullable File file )
	{
		return (GlideRequest<Drawable>) super.load( file );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load( @Nullable Integer resourceId )
	{
		return (GlideRequest<Drawable>) super.load( resourceId );
	}
	
	@Override
	@CheckResult
	@Deprecated
	public GlideRequest<Drawable> load( @Nullable URL url )
	{
		// Stays deprecated to match the overridden method; the cast works as in the other load
		// overloads.
		return (GlideRequest<Drawable>) super.load( url );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load( @Nullable byte[] model )
	{
		return (GlideRequest<Drawable>) super.load( model );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<Drawable> load( @Nullable Object model )
	{
		return (GlideRequest<Drawable>) super.load( model );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<File> downloadOnly()
	{
		// downloadOnly and download build a File request through as(), so the cast to
		// GlideRequest<File> matches.
		return (GlideRequest<File>) super.downloadOnly();
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<File> download( @Nullable Object model )
	{
		return (GlideRequest<File>) super.download( model );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest<File> asFile()
	{
		return (GlideRequest<File>) super.asFile();
	}
}
