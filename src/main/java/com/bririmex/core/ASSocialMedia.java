/*
 * Runs the rate-this-app prompt and opens store, share, profile and more-games pages for the
 * current system. init stores the core and reads the package name and app label into static
 * fields, which openRate, shareGame and showMoreGames use to build their links. poll counts starts
 * and elapsed days in settings and shows the rate dialog once a limit is passed. The dialog's
 * buttons decide whether poll prompts again. Each launch is wrapped so that a failure is logged or
 * ignored rather than thrown.
 */
package com.bririmex.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.util.Calendar;

public class ASSocialMedia 
{
   private final static int DAYS_UNTIL_RATE = 7; //Min number of days before the rate dialog
   private final static int STARTS_UNTIL_RATE = 15; //Min number of usage to show the rate
   /**
    * Static so that the static openRate can reach the core. It is set by init.
    */
   static ASCore m_core = null;
    
   static String TAG = "AS SocialMedia";
   static String APP_TITLE = "this app";
   static String APP_PNAME = "com.bririmex.core";
    
   /**
    * Keeps the defaults for APP_TITLE when the package lookup fails.
    */
   public void init(ASCore core)
   {
	   m_core = core;
	   
       APP_PNAME = core.context().getApplicationContext().getPackageName();
       final PackageManager pm = core.context().getPackageManager();
       try 
       {
          ApplicationInfo ai = pm.getApplicationInfo(APP_PNAME, 0);
          APP_TITLE = (String) (ai != null ? pm.getApplicationLabel(ai) : "this app");
       } 
       catch (final PackageManager.NameNotFoundException e) 
       {
       }
   }
   
    /**
     * Whole days elapsed since a fixed reference day. Callers use only the difference between two
     * results.
     */
    int getDays()
    {
    	Calendar now = Calendar.getInstance();
    	Calendar start = Calendar.getInstance();
    	start.set(2000, 1, 1);
    	
    	return (int)((now.getTimeInMillis() - start.getTimeInMillis()) / (1000 * 24 * 60 * 60));
    }
    
    public void poll()
	{
		if (m_core != null && !m_core.isPayed())
		{
			int counts = m_core.loadSetting("social_media_start_counts", 0);
			int days = m_core.loadSetting("social_media_start_day", 0);

			// 0 means no first day has been saved yet, so today is saved and used as the first
			// day.
			if ( days == 0 )
			{
				m_core.saveSetting("social_media_start_day", getDays());
				days = getDays();
			}
			
			// A negative count means the user chose rate or refuse (both save -10000). This test
			// then fails on every later call, so the count never rises again and no prompt
			// appears.
			if ( counts >= 0 )
			{
				counts ++; // Ползователь не отказался от оценки
				m_core.saveSetting("social_media_start_counts", counts);
				
				// Example: a first day saved as 100 and today as 108 gives 8, which is more than
				// 7, so the dialog shows even with few starts. Otherwise a count of 15 triggers
				// it.
				days = getDays() - days;
				
				if ( counts >= STARTS_UNTIL_RATE || days > DAYS_UNTIL_RATE )
				{			
					// Запоминаем,что уже показывали. В дальнейшем можно повторять сколько угодно
					m_core.saveSetting("social_media_start_counts", 0);

					// Если в следующий раз захочет - оценит!
					m_core.saveSetting("social_media_start_day", getDays());
					
					if (!m_core.isPayed())
						showRateDialog();
				}
			}
		}
	}
	
	void showRateDialog()
	{
		if ( m_core != null )
		{
	        try 
	        {
	        	AlertDialog.Builder builder;
	        	
	        	// A Holo dialog theme is used from SDK 11; older systems use a light theme.
	        	if (Build.VERSION.SDK_INT >= 11)
	        		builder = new AlertDialog.Builder(new ContextThemeWrapper(m_core.context(), android.R.style.Theme_Holo_Light_Dialog)); 
	        	else
	        		builder = new AlertDialog.Builder(new ContextThemeWrapper(m_core.context(), android.R.style.Theme_Light_NoTitleBar));
	        	
	        	builder.setTitle(R.string.rta_dialog_title);
	        	builder.setMessage(R.string.rta_dialog_message);
	        	
	            try 
	            {
	            	// The app icon is optional; if the lookup fails, the dialog shows without it.
	            	PackageManager pm = m_core.context().getPackageManager();
	            	Drawable icon = pm.getApplicationIcon(m_core.context().getApplicationContext().getPackageName());
	            	builder.setIcon(icon);
	            }
	            catch (Exception e)
	            {
	            	
	            }

	            builder.setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() 
	            {
	               @Override
	               public void onClick(final DialogInterface dialog, final int which) 
	               {
	                    try 
	                    {
	                       m_core.saveSetting("social_media_start_counts", -10000);
	                       openRate();
	                       dialog.cancel();
	                    } 
	                    catch (final Exception e) 
	                    {
	                       // Do nothing!
	                    }
	               }
	            });
	            
	            // Neutral = Show me later
	            builder.setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() 
	            {
	               @Override
	               public void onClick(final DialogInterface dialog, final int which) 
	               {
	                    try 
	                    {
	                       // Only closes. poll already reset the count to 0 and the day to today,
	                       // so the countdown starts again.
	                       dialog.cancel();
	                    } 
	                    catch (final Exception e) 
	                    {
	                       // Do nothing!
	                    }
	               }
	            });
	            
	            builder.setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() 
	            {
	               @Override
	               public void onClick(final DialogInterface dialog, final int which) 
	               {
	                   if (m_core != null)
	                    try 
	                    {
	                       m_core.saveSetting("social_media_start_counts", -10000); // отказался !
	                       dialog.cancel();
	                    } 
	                    catch (final Exception e) 
	                    {
	                       // Do nothing!
	                    }
	               }
	            });
	            
	            builder.show();
	        } 
	        catch (final Exception e) 
	        {
	            Log.e(TAG, "error while showing the rate dialog", e);
	        }
		}
	}
	
	/**
	 * Logs an analytics event first, ignoring any failure. On ANDROID it opens the store page and
	 * returns. If that fails, or on any other system, it opens the web rating page with the system
	 * name as sys.
	 */
	static void openRate()
	{
		if ( m_core != null )
		{
	        try 
	        {
	                m_core.setTrackEvent(ASCore.CATEGORY_SOCIAL_MEDIA, ASCore.ACTION_RATE); // дополнительная аналитика
	        }
	        catch (Exception e)
	        {
	        }
	        
	        try
	        {
	        	String sys = "android";
	        	// An ANDROID store launch that throws leaves sys as "android" for the web
	        	// fallback.
	        	if ( m_core.system() == ASCore.ANDROID )
	        	{
	        		try 
	        		{
	        			m_core.context().startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
	        			return;
	        		} 
	        		catch (final Exception e) 
	        		{
	        		}
	        	}
	        	else if ( m_core.system() == ASCore.BLACK_BERRY )
	        		sys = "blackberry";
	        	else if ( m_core.system() == ASCore.WINDOWS )
	        		sys = "windows";
	        	else if ( m_core.system() == ASCore.AMAZON )
	        		sys = "amazon";
	        			        		        
	        	Intent market = new Intent(Intent.ACTION_VIEW);
	        	market.setData(Uri.parse("https://gamestudio.example/rate.php?id=" + APP_PNAME + "&sys=" + sys));
	        	market.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	        	m_core.context().startActivity(market);
	        }
	        catch (final Exception e)
	        {
	        	Log.e(TAG, "error while rating", e);
	        }
		}
	}
	
	/**
	 * easy adds the ee=1 parameter to the profile page address.
	 */
	public void showProfile(boolean easy)
	{
        try
        {
        	String par = "";
        	if ( easy )
        		par = "&ee=1";
        	
        	Intent market = new Intent(Intent.ACTION_VIEW);
        	market.setData(Uri.parse("https://gamestudio.example/index.php?page=profile" + par));
        	market.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        	m_core.context().startActivity(market);
        }
        catch (final Exception e)
        {
        	Log.e(TAG, "show profile error", e);
        }
	}
	
	
	public void shareGame()
	{
        if ( m_core != null )
        {
        	// Amazon shares an Amazon store link. Other systems except BlackBerry share the studio
        	// page. BlackBerry, and any failed share, falls through to the web share page.
        	if ( m_core.system() == ASCore.AMAZON )
        	{
        		// A share that starts returns at once, so only a failed share goes on to the web
        		// share page.
        		try 
        		{
        			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        			sharingIntent.setType("text/plain");
        			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        			
        			String shareBody = "http://www.amazon.com/gp/mas/dl/android?p=" + APP_PNAME;
        			
        			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        			m_core.context().startActivity(Intent.createChooser(sharingIntent, "Share"));        			        			
        			return;
        		} 
        		catch (final Exception e) 
        		{
        			Log.e(TAG, "share amazon error", e);
        		}    				    	
				
			}
			else if (m_core.system() != ASCore.BLACK_BERRY )
			{
        		try 
        		{
        			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        			sharingIntent.setType("text/plain");
        			sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        			
        			String shareBody = "https://gamestudio.example/index.php?id=" + APP_PNAME;
        			
        			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        			m_core.context().startActivity(Intent.createChooser(sharingIntent, "Share"));        			        			
        			return;
        		} 
        		catch (final Exception e) 
        		{
        			Log.e(TAG, "share blackberry error", e);
        		}        		
			}
			
			try
			{
				Intent market = new Intent(Intent.ACTION_VIEW);
				market.setData(Uri.parse("https://gamestudio.example/share.php?id=" + APP_PNAME));
				market.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
				m_core.context().startActivity(market);
			}
			catch (final Exception e)
			{
				Log.e(TAG, "share default android error", e);
			}
		}
	}
	
	public void showMoreGames(boolean fromBanner)
	{
        if ( m_core != null )
        {
        	// AMAZON, BLACK_BERRY and WINDOWS each open their own web page. Any other system
        	// searches the store by publisher, with referrer data added.
        	if ( m_core.system() == ASCore.AMAZON )
        	{
        		try
	        	{
	        		Intent market = new Intent(Intent.ACTION_VIEW);
	        		market.setData(Uri.parse("https://gamestudio.example/GetPage.php?page=amazon"));
	        		market.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	        		m_core.context().startActivity(market);
	        	}
	        	catch (final Exception e)
	        	{
	        		Log.e(TAG, "show more games on amazon error", e);
	        	}
			}
			else if ( m_core.system() == ASCore.BLACK_BERRY )
			{
				try
	        	{
	        		Intent market = new Intent(Intent.ACTION_VIEW);
	        		market.setData(Uri.parse("https://gamestudio.example/GetPage.php?page=blackberry"));
	        		market.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	        		m_core.context().startActivity(market);
	        	}
	        	catch (final Exception e)
	        	{
	        		Log.e(TAG, "show more games on blackberry error", e);
	        	}
			}
			else if ( m_core.system() == ASCore.WINDOWS )
			{
				try
	        	{
	        		Intent market = new Intent(Intent.ACTION_VIEW);
	        		market.setData(Uri.parse("https://gamestudio.example/GetPage.php?page=windows"));
	        		market.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
	        		m_core.context().startActivity(market);
	        	}
	        	catch (final Exception e)
	        	{
	        		Log.e(TAG, "show more games on blackberry error", e);
	        	}
			}
			else 
			{
				// Dots become underscores, so a package a.b.c gives utm_source%3Da_b_c. %3D and
				// %26 are the encoded = and &, so the referrer value carries both fields.
				String linkExt = "&referrer=utm_source%3D" + APP_PNAME.replace('.', '_');
				if ( fromBanner )
					linkExt += "%26utm_medium%3DBanner";
				else 
					linkExt += "%26utm_medium%3DMore%2520Games";
				
				try
		    	{
		            Intent market = new Intent(Intent.ACTION_VIEW);
		            market.setData(Uri.parse("market://search?q=pub:ExampleStudio" + linkExt));
		            market.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		            m_core.context().startActivity(market);
		    	} 
		    	catch (final Exception e) 
		    	{
			    	// When the store search cannot open, the same referrer suffix goes to the web
			    	// page instead.
			    	try
			    	{
			            Intent market = new Intent(Intent.ACTION_VIEW);
			            market.setData(Uri.parse("https://gamestudio.example/GetPage.php?page=market" + linkExt));
			            market.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			        	m_core.context().startActivity(market);
			    	} 
			    	catch (final Exception e2) 
			    	{
			    		Log.e(TAG, "show more games an android error", e2);
			    	}
		    	}
			}
		}
	}
}
