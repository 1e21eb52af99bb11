/*
 * Builds a bitmap in one of three ways: from a raw resource (or a file of the same name in
 * external storage), from text, or from an image fetched by URL. It then queues this object onto
 * ASCore.core.m_genImages through the view's queueEvent, so that loadInternal can later upload it
 * as an OpenGL ES 1.1 texture. The width and height given to the (w, h) constructor set the size
 * of the text and URL bitmaps, while a decoded resource keeps its own size. loaded turns true only
 * after an upload, and delete frees the texture name and clears that flag.
 */
package com.bririmex.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;

import com.google.android.gms.common.images.ImageManager;

import java.io.File;

public class ASGenImage implements ImageManager.OnImageLoadedListener
{
	/**
	 * These default to 1x1, and only the (w, h) constructor changes them; setText and
	 * onImageLoaded draw at this size.
	 */
	int m_width=1, m_height=1;
	Bitmap m_img;	
	boolean m_isLoaded=false;
	/**
	 * This is a one-element array because the GLES11 gen and delete calls take an array plus an
	 * offset; index 0 holds the texture name.
	 */
	int[] m_textures=new int[1];

	public ASGenImage( int w, int h)
	{
		m_width=w; m_height=h;
	}

	public ASGenImage( String file)
	{
		ASCore.log( TAG, "Load texture '" +file +"'");
		int resId=-1;
		try
		{
			// getIdentifier returns 0 when no raw resource has this name, and the check below
			// treats that as not found, just like the -1 that is kept if the lookup throws.
			resId = ASCore.core.context().getResources().getIdentifier(file, "raw", ASCore.core.context().getPackageName());
		}
		catch( Exception e) { }

		if( resId<=0)	
		{
			ASCore.logE( TAG, " Texture '" +file +"'  not found" );
			return;
		}

        System.gc();
        
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Setting inScaled to false keeps the decoded pixel size instead of scaling it for screen
		// density.
		opts.inScaled = false;
		opts.inDither = true;
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		// A same-named file in external storage takes precedence over the packaged resource; if
		// the file is absent or fails to decode, m_img stays null and the packaged resource is
		// decoded below.
		if( ASCore.core.useExternalStorage())
		{
			try
			{
				File dir = new File( ASCore.core.context().getExternalFilesDir(null).getAbsolutePath() );
				File externalFile = new File( dir, ASCore.core.getResName(resId));
				if( externalFile.exists())
				{
					m_img = BitmapFactory.decodeFile(externalFile.getAbsolutePath(), opts);
					if( m_img!=null)
						ASCore.log( TAG, "use external file " + externalFile.getAbsolutePath());
				}
			}
			catch( Exception e)
			{
				ASCore.logE( TAG, "Error while loading external file" +e.getMessage());
			}
		}
		
		if( m_img==null)
			m_img = BitmapFactory.decodeResource(ASCore.core.context().getResources(), resId, opts);
		if( m_img==null)
		{
			ASCore.logE( TAG, " Texture '" +file +"'  not found" );
			return;
		}
		if( m_img.getWidth()<0)
			Log.v( TAG, " image error: the image is empty");

		convertToTexture();
	}

	public void setUrl( final String uri)
	{
		if( ASCore.core==null || ASCore.core.m_view==null) return;     	        	
		// loadImage is posted onto the view's handler, and the fetched image comes back through
		// onImageLoaded on this same object.
		Handler h = ASCore.core.m_view.getHandler();
		final ASGenImage image=this;
		h.post( new Runnable()
		{
			public void run() 
			{
			    ASCore.imageManager.loadImage(image, Uri.parse(uri));
			}   
		});
	}

	public void setText( String text)
	{
		setText( text, 12);
	}

	public void setText( String text, int textSize)
	{
		if( text==null || text.length()==0) return;

		m_img = Bitmap.createBitmap( m_width, m_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(m_img);

		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(0xffffffff);
		textPaint.setTextSize( textSize);
		textPaint.setTypeface( Typeface.DEFAULT_BOLD);

		StaticLayout textLayout = new StaticLayout( text, textPaint, m_width, 
				Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

		int x=0;
		// This centers the text block vertically: with m_height 64 and a layout 30 pixels tall, y
		// is (64-30)/2 = 17; text taller than the bitmap gives a negative y and is clipped at both
		// the top and the bottom.
		int y=(m_height-textLayout.getHeight())/2;

		canvas.translate( x, y);
		textLayout.draw(canvas);

		convertToTexture();
	}

	void convertToTexture()
	{
		final ASGenImage image=this;
		// This only queues the object; no GL call happens here.
		ASCore.core.m_view.queueEvent( new Runnable()
		{
			public void run()
			{
				ASCore.core.m_genImages.push_back(image);            	        	
			}
		});        		
	}

	public boolean loaded()
	{
		return m_isLoaded;
	}


	public void delete()
	{
		if( !m_isLoaded) return;
		GLES11.glDeleteTextures(1, m_textures, 0);
		m_isLoaded=false;
	}


	/**
	 * Must run with a GL context current, since it calls GLES11 directly. The min filter uses
	 * mipmaps, so GL_GENERATE_MIPMAP is set before texImage2D, which makes GL build the smaller
	 * levels from level 0.
	 */
	void loadInternal()
	{
		if( m_img==null)
		{
			ASCore.logE( TAG, "gen image is empty");
			return;
		}
		// a texture uploaded before is freed first
		delete();
		GLES11.glGenTextures( 1, m_textures, 0);
		GLES11.glBindTexture( GLES11.GL_TEXTURE_2D, m_textures[0]);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR_MIPMAP_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
		GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_GENERATE_MIPMAP , GLES11.GL_TRUE);

		GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, m_img, 0);			
		// Once uploaded, the pixel data lives in GL, so the bitmap's memory is released here.
		m_img.recycle();
		System.gc();
		m_isLoaded=true;
	}

	@Override
	public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable ) 
	{
		if( drawable==null) return;

		// The drawable is stretched to m_width by m_height, whatever its own size.
		m_img = Bitmap.createBitmap( m_width, m_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(m_img);
		drawable.setBounds(0,0,m_width, m_height);
		drawable.draw(canvas);
		convertToTexture();    				
	}

	private void setTextSize(Paint paint, int textSize) 
	{
		paint.setTextSize( textSize);
		paint.setTypeface( Typeface.DEFAULT_BOLD);
	} 

	private int getTextHeight(String text, Paint paint) 
	{
		Rect rect = new Rect();
		paint.getTextBounds(text, 0, text.length(), rect);
		// The measured bounds are scaled by 1.2 and then truncated: a height of 20 pixels gives
		// 24, and 17 gives 20.
		return (int) (rect.height() * 1.2);
	}	

	static final String TAG="GenImage";
}
