/*
 * Builds image loads of a chosen resource type on top of Glide's RequestBuilder. The option
 * methods change this builder in place: each one stores the result of getMutableOptions() back
 * into requestOptions and returns the same builder. The builder-call overrides pass straight to
 * the superclass and cast what it returns. Those casts rely on the superclass returning this same
 * object, or for clone a copy of the same runtime class.
 */
package com.dalrador.androidnative.request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.CheckResult;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * The app's request builder, as Glide's annotation processor would generate it: every chained call
 * returns a GlideRequest, so option calls can follow load and the other builder calls.
 *
 * @param <TranscodeType> the type of resource the request loads
 */
@SuppressWarnings( { "unused", "deprecation" } )
public class GlideRequest< TranscodeType > extends RequestBuilder< TranscodeType > implements Cloneable
{
	// Starts a request for another transcode class from another builder's state, which is how
	// getDownloadOnlyRequest turns this request into one that loads a File.
	GlideRequest( @NonNull Class< TranscodeType > transcodeClass, @NonNull RequestBuilder< ? > other )
	{
		super( transcodeClass, other );
	}
	
	// Creates a fresh request of the given resource type, tied to a Glide instance, its request
	// manager and a context; being package-private, it can only be called from this package.
	GlideRequest( @NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class< TranscodeType > transcodeClass, @NonNull Context context )
	{
		super( glide, requestManager, transcodeClass, context );
	}
	
	@Override
	@CheckResult
	@NonNull
	protected GlideRequest< File > getDownloadOnlyRequest()
	{
		// The copy keeps this request's settings but yields a File, and DOWNLOAD_ONLY_OPTIONS are
		// applied to it; the copy is returned and this request is left as it was.
		return new GlideRequest<>( File.class, this ).apply( DOWNLOAD_ONLY_OPTIONS );
	}
	
	// region Request options
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > priority( @NonNull Priority priority )
	{
		// Any other reference to this builder sees the new priority too, since no copy is made.
		this.requestOptions = getMutableOptions().priority( priority );
		
		return this;
	}
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > placeholder( @Nullable Drawable drawable )
	{
		this.requestOptions = getMutableOptions().placeholder( drawable );
		
		return this;
	}
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > placeholder( @DrawableRes int resourceId )
	{
		// Takes a drawable resource id instead of a Drawable object; the error(int) overload works
		// the same way.
		this.requestOptions = getMutableOptions().placeholder( resourceId );
		
		return this;
	}
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > error( @Nullable Drawable drawable )
	{
		this.requestOptions = getMutableOptions().error( drawable );
		
		return this;
	}
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > error( @DrawableRes int resourceId )
	{
		this.requestOptions = getMutableOptions().error( resourceId );
		
		return this;
	}
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > override( int width, int height )
	{
		// Fixes the target size in pixels, width first, instead of taking it from the view or
		// target.
		this.requestOptions = getMutableOptions().override( width, height );
		
		return this;
	}
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > override( int size )
	{
		// Uses one size for both sides, so override(200) asks for the same size as override(200,
		// 200).
		this.requestOptions = getMutableOptions().override( size );
		
		return this;
	}
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > centerCrop()
	{
		this.requestOptions = getMutableOptions().centerCrop();
		
		return this;
	}
	
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > fitCenter()
	{
		this.requestOptions = getMutableOptions().fitCenter();
		
		return this;
	}
	
	// endregion
	
	// region Builder calls
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > apply( @NonNull RequestOptions options )
	{
		// Merges the given options into this request's options.
		return (GlideRequest< TranscodeType >) super.apply( options );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > transition( @NonNull TransitionOptions< ?, ? super TranscodeType > options )
	{
		return (GlideRequest< TranscodeType >) super.transition( options );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > listener( @Nullable RequestListener< TranscodeType > listener )
	{
		return (GlideRequest< TranscodeType >) super.listener( listener );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > addListener( @Nullable RequestListener< TranscodeType > listener )
	{
		return (GlideRequest< TranscodeType >) super.addListener( listener );
	}
	
	@Override
	@NonNull
	public GlideRequest< TranscodeType > error( @Nullable RequestBuilder< TranscodeType > errorBuilder )
	{
		// Takes a whole request to run when this one fails, while error(Drawable) and error(int)
		// only set a drawable to show.
		return (GlideRequest< TranscodeType >) super.error( errorBuilder );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > thumbnail( @Nullable RequestBuilder< TranscodeType > thumbnailRequest )
	{
		return (GlideRequest< TranscodeType >) super.thumbnail( thumbnailRequest );
	}
	
	@Override
	@NonNull
	@CheckResult
	@SafeVarargs
	@SuppressWarnings( "varargs" )
	public final GlideRequest< TranscodeType > thumbnail( @Nullable RequestBuilder< TranscodeType >... thumbnails )
	{
		// Declared final because @SafeVarargs is only allowed on methods that cannot be
		// overridden.
		return (GlideRequest< TranscodeType >) super.thumbnail( thumbnails );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > thumbnail( float sizeMultiplier )
	{
		// Loads the same model at a fraction of the target size as a thumbnail: with a 400x300
		// target, 0.25 gives 100x75.
		return (GlideRequest< TranscodeType >) super.thumbnail( sizeMultiplier );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > load( @Nullable Object model )
	{
		// Takes any model; the typed overloads below route Bitmap, Drawable, String, Uri, File,
		// resource id, URL and byte[] models through their own superclass methods.
		return (GlideRequest< TranscodeType >) super.load( model );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > load( @Nullable Bitmap bitmap )
	{
		return (GlideRequest< TranscodeType >) super.load( bitmap );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > load( @Nullable Drawable drawable )
	{
		return (GlideRequest< TranscodeType >) super.load( drawable );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > load( @Nullable String string )
	{
		return (GlideRequest< TranscodeType >) super.load( string );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > load( @Nullable Uri uri )
	{
		return (GlideRequest< TranscodeType >) super.load( uri );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > load( @Nullable File file )
	{
		return (GlideRequest< TranscodeType >) super.load( file );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > load( @DrawableRes @Nullable Integer resourceId )
	{
		return (GlideRequest< TranscodeType >) super.load( resourceId );
	}
	
	@Override
	@Deprecated
	@CheckResult
	public GlideRequest< TranscodeType > load( @Nullable URL url )
	{
		// Deprecated, and unlike the other load overloads it carries no @NonNull.
		return (GlideRequest< TranscodeType >) super.load( url );
	}
	
	@Override
	@NonNull
	@CheckResult
	public GlideRequest< TranscodeType > load( @Nullable byte[] model )
	{
		return (GlideRequest< TranscodeType >) super.load( model );
	}
	
	@Override
	@CheckResult
	public GlideRequest< TranscodeType > clone()
	{
		// Gives a separate copy of this request, so options set on the copy afterwards do not
		// reach this one.
		return (GlideRequest< TranscodeType >) super.clone();
	}
	
	// endregion
}
