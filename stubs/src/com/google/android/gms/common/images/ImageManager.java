/*
 * Stand-in for Google Play services' ImageManager: loads an image from a URI. An http:// or
 * https:// URI is read through the JDK's URL connection on a thread of its own; any other URI is
 * opened through the content resolver (content://, file:// and android.resource:// URIs) on the
 * calling thread. The image is decoded with BitmapFactory and the listener is called back on the
 * main thread with a BitmapDrawable and true, or with null and false when the image can't be
 * read or decoded.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * image loader
 */
public final class ImageManager
{
	/** log tag */
	static final String TAG = "ImageManager";

	/** listener of loaded images */
	public interface OnImageLoadedListener
	{
		/**
		 * called on the main thread when an image is loaded or failed
		 * @param uri - uri of the image
		 * @param drawable - image, null when it could not be loaded
		 * @param isRequestedDrawable - true when drawable is the requested image
		 */
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}

	/** context for the content resolver and resources */
	private final Context m_context;
	/** main thread handler for the listener calls */
	private final Handler m_handler = new Handler(Looper.getMainLooper());

	private ImageManager(Context context)
	{
		m_context = context;
	}

	/**
	 * makes an image manager
	 * @param context - context
	 * @return image manager
	 */
	public static ImageManager create(Context context)
	{
		Context app = context.getApplicationContext();
		return new ImageManager(app != null ? app : context);
	}

	/**
	 * loads the image of a URI and calls the listener back on the main thread
	 * @param listener - listener
	 * @param uri - image uri
	 */
	public void loadImage(final OnImageLoadedListener listener, final Uri uri)
	{
		final boolean web = "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
		Runnable load = new Runnable()
		{
			public void run()
			{
				answer(listener, uri, web);
			}
		};
		// Non-web images are read on the calling thread, unlike the library, which loads every
		// image in the background.
		if (web)
			new Thread(load, TAG).start();
		else
			load.run();
	}

	/**
	 * reads and decodes the image of a URI and calls the listener back on the main thread
	 * @param listener - listener
	 * @param uri - image uri
	 * @param web - read it from the network
	 */
	private void answer(final OnImageLoadedListener listener, final Uri uri, boolean web)
	{
		Drawable drawable = null;
		try (InputStream in = web ? new URL(uri.toString()).openStream()
				: m_context.getContentResolver().openInputStream(uri))
		{
			Bitmap bitmap = in != null ? BitmapFactory.decodeStream(in) : null;
			if (bitmap != null)
				drawable = new BitmapDrawable(m_context.getResources(), bitmap);
		}
		catch (Exception e)
		{
			Log.w(TAG, "cannot load image " + uri + ": " + e);
		}

		final Drawable result = drawable;
		m_handler.post(new Runnable()
		{
			public void run()
			{
				listener.onImageLoaded(uri, result, result != null);
			}
		});
	}
}
