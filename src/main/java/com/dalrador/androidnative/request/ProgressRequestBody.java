/*
 * Request body that streams either an asset file descriptor or a byte array to OkHttp in chunks of
 * at most SEGMENT_SIZE bytes, calling the listener after each chunk is flushed. Each constructor
 * sets exactly one of the two sources, and contentLength and writeTo both check the descriptor
 * first.
 */
package com.dalrador.androidnative.request;

import android.content.res.AssetFileDescriptor;
import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * A body that allows for a {@link ProgressListener} to be set on it
 */
public class ProgressRequestBody extends RequestBody
{
	/**
	 * Upper bound on bytes read per loop pass, which sets how often progress is reported.
	 */
	private static final int SEGMENT_SIZE = 2048;
	private final AssetFileDescriptor assetFileDescriptor;
	private final byte[] bytes;
	private final String contentType;
	private final ProgressListener listener;
	
	public interface ProgressListener
	{
		void transferred( long num, long total );
	}
	
	public ProgressRequestBody( final AssetFileDescriptor assetFileDescriptor, final String contentType, final ProgressListener listener )
	{
		super();
		
		this.assetFileDescriptor = assetFileDescriptor;
		this.bytes = null;
		this.contentType = contentType;
		this.listener = listener;
	}
	
	public ProgressRequestBody( final byte[] bytes, final String contentType, final ProgressListener listener )
	{
		super();
		
		this.assetFileDescriptor = null;
		this.bytes = bytes;
		this.contentType = contentType;
		this.listener = listener;
	}
	
	@Override
	public long contentLength()
	{
		if( assetFileDescriptor != null )
		{
			return assetFileDescriptor.getLength();
		}
		else if( bytes != null )
		{
			return bytes.length;
		}
		else
		{
			return 0;
		}
	}
	
	@Override
	public MediaType contentType()
	{
		// Parsed on each call from the string given to the constructor.
		return MediaType.parse( contentType );
	}
	
	@Override
	public void writeTo( @NonNull final BufferedSink sink ) throws IOException
	{
		Source source = null;
		
		try
		{
			if( assetFileDescriptor != null )
			{
				source = Okio.source( assetFileDescriptor.createInputStream() );
			}
			else
			{
				source = Okio.source( new ByteArrayInputStream( bytes ) );
			}
			
			long read;
			
			// Each pass moves up to 2048 bytes into the sink's buffer and flushes them; the
			// listener gets this chunk's size, not a running total, so a 5000-byte array whose
			// reads each fill their 2048 bytes reports 2048, 2048 and 904, each with total 5000.
			while( ( read = source.read( sink.buffer(), SEGMENT_SIZE ) ) != -1 )
			{
				sink.flush();
				
				// The listener is called without a null check, so it must be non-null.
				listener.transferred( read, contentLength() );
			}
		}
		finally
		{
			// Closes the stream even when reading or writing throws.
			Util.closeQuietly( source );
		}
	}
	
	
}
