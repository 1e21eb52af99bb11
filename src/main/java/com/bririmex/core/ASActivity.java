/*
 * Forwards Android lifecycle callbacks to an ASCore built from the subclass's register() result,
 * but first gates startup behind a non-cancelable privacy dialog for users judged to be in the EU.
 * onCreate creates the core only when showCookieHint() says no hint is due; otherwise m_core stays
 * null, every lifecycle method skips the core, and onStart shows the dialog. The dialog's confirm
 * button stores false for "isCookieMSGDone" in the "localPreferences" store and relaunches the
 * app, so the next onCreate passes the check and builds the core.
 */
package com.bririmex.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Android activity main class for {@link ASCore} framework
 * 
 */

public abstract class ASActivity extends Activity
{
	/** debug tag name */
	static final String TAG = "ASActivity";

	/** reference to {@link ASCore} class */
	ASCore m_core = null;

	/** the cookie hint while it is shown */
	AlertDialog m_cookieDialog = null;
	
	//------------------------------------------------------------------
	
	/** register the {@link ASApp} implementation to link to ASCore 
	 * @return new registered {@link ASApp}
	 */
	public abstract ASApp register();
	
	//------------------------------------------------------------------
	
	/**
	 * on create - called by OS on create
	 * @param savedInstanceState
	 */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
		ASCore.log(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // When the hint is due, nothing below runs: m_core stays null and the dialog shown from
        // onStart is the only UI.
        if (!showCookieHint())
        {
            //init preferences
            SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
            // Storing false makes every later showCookieHint() return false at its stored-flag
            // check, so the country tests keep running only until the first start that passes
            // them.
            settings.edit().putBoolean("isCookieMSGDone", false).commit();


            // create ASCore class - lin to {@link ASApp}
            m_core = new ASCore(this, register());
            
            //check if pref exist
            try
            {
                // These preferences are private to this activity; a missing "useASBugReport" reads
                // as 0, so the bug reporter is installed unless a non-zero value was stored. Any
                // exception here is swallowed and startup continues to init().
                SharedPreferences prefs = getPreferences(0);
                int use = prefs.getInt("useASBugReport", 0);
                if (use == 0)
                {
                    ASBug bugHandler = new ASBug(this, m_core);
                    m_core.setBugSender(bugHandler);
			
                    // Replaces the process-wide handler, so uncaught exceptions on any thread go
                    // to ASBug.
                    Thread.setDefaultUncaughtExceptionHandler(bugHandler);
                }
            }
            catch(Exception e)
            {
        	
            }
            
            // init() runs last, after a possible bug sender has been attached.
            m_core.init();
        }
    }
    
    // on resume
    /** on resume - called by OS on resume */
    @Override
    protected void onResume()
    {
        super.onResume();
        // m_core is null while the cookie dialog is pending; the same guard appears in every
        // lifecycle method.
        if (m_core != null)
    	    m_core.resume();
    }
	

    // on stop
	@Override
	protected void onStop() 
	{
		super.onStop();
		if (m_core != null)
		    m_core.stop();
	}
    
    // on start
	/** on start - called by OS on start */
	@Override
	protected void onStart() 
	{
		super.onStart();
		if (m_core != null)
		    m_core.start();
        // Runs on every start, also when the core exists; showCookieHint() then returns false
        // early because onCreate stored the flag.
        showCookieDialog();
	}
	
	/**
	 * on destroy
	 */
	@Override
	public void onDestroy()
	{
		// The core is torn down before the platform's own destroy runs.
		if (m_core != null)
		    m_core.destroy();
		super.onDestroy();
	}
	
	
	/**
	 * on pause
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		if (m_core != null)
		    m_core.pause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// The core gets the first chance at the result; the default handling runs only if there is
		// no core or the core returns false.
		if (m_core == null || !m_core.onActivityResult(requestCode, resultCode, intent))
		    super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * on configure (portrait/landscape)
	 * @param configuration
	 */
    @Override
    public void onConfigurationChanged(Configuration configuration)
    {        
    	super.onConfigurationChanged(configuration);
		// The banner is rebuilt so its size fits the new configuration.
		if (m_core != null)
            m_core.resetBanner();
    }
    
    
    /**
     * checks if the cookie hint must be shown (EU user, not yet confirmed)
     * @return true, if the hint must be shown
     */
    boolean showCookieHint()
    {
        // Checks run in order: ignore switch, stored flag, SIM country, network country, time
        // zone, then the error fallback; the first positive result returns true.
        if (ASCore.IgnoreCookie)
            return false;

        SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);
        // A missing key defaults to true, so a fresh install goes on to the country tests; only a
        // stored false short-circuits.
        if (!settings.getBoolean("isCookieMSGDone", true))
            return false;

        // Two-letter ISO codes, compared case-insensitively against the SIM and network country.
        List<String> countryCodeList = new ArrayList<String>();
        // update here list if changed sometime
        countryCodeList.add("AT"); // Austria
        countryCodeList.add("BE"); // Belgium
        countryCodeList.add("BG"); // Bulgarien
        countryCodeList.add("HR"); // Croatia
        countryCodeList.add("CY"); // Cyprus
        countryCodeList.add("CZ"); // Czech Republic
        countryCodeList.add("DK"); // Denmark
        countryCodeList.add("EE"); // Estonia
        countryCodeList.add("FI"); // Finland
        countryCodeList.add("FR"); // France
        countryCodeList.add("GF"); // French Guiana
        countryCodeList.add("PF"); // French Polynesia
        countryCodeList.add("TF"); // French Southern Territories
        countryCodeList.add("DE"); // Germany
        countryCodeList.add("GR"); // Greece
        countryCodeList.add("HU"); // Hungary
        countryCodeList.add("IE"); // Ireland
        countryCodeList.add("IT"); // Italy
        countryCodeList.add("LV"); // Latvia
        countryCodeList.add("LT"); // Lithuania
        countryCodeList.add("LU"); // Luxembourg
        countryCodeList.add("MT"); // Malta
        countryCodeList.add("NL"); // Netherlands
        countryCodeList.add("PL"); // Poland
        countryCodeList.add("PT"); // Portugal
        countryCodeList.add("RO"); // Romania
        countryCodeList.add("SK"); // Slovakia
        countryCodeList.add("SI"); // Slovenia
        countryCodeList.add("ES"); // Spain
        countryCodeList.add("SE"); // Sweden
        countryCodeList.add("ES"); // Spain
        countryCodeList.add("GB"); // United Kingdom


        // Set by any check that throws or cannot decide; if no check matched, a set flag still
        // makes the method return true.
        boolean isErr = false;
        try
        {
            TelephonyManager service = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            String result = service.getSimCountryIso();
            // An empty or missing SIM country skips this check without setting isErr.
            if (result != null && result.length() == 2)
            {
                result = result.toUpperCase();
                for (int i = 0; i < countryCodeList.size(); i++)
                {
                    if (countryCodeList.get(i).equalsIgnoreCase(result))
                    {
                        ASCore.log(TAG, "is EU User (sim)");
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            isErr = true;
        }


        try
        {
            TelephonyManager service = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // The network country is not checked at all on CDMA phones.
            if (service.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            {
                String result = service.getNetworkCountryIso();
                if (result != null && result.length() == 2)
                {
                    result = result.toUpperCase();
                    for (int i = 0; i < countryCodeList.size(); i++)
                    {
                        if (countryCodeList.get(i).equalsIgnoreCase(result))
                        {
                            ASCore.log(TAG, "is EU User (net)");
                            return true;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            isErr = true;
        }


        try
        {
            // Example: "Europe/Berlin" becomes "europe/berlin", 13 characters containing "euro",
            // so the method returns true; "America/New_York" (16) falls through; "UTC" (3) sets
            // isErr.
            String result = java.util.TimeZone.getDefault().getID().toLowerCase();
            if (result.length() >= 10)
            {
                // match in result if 'euro'
                if (result.contains("euro"))
                {
                    ASCore.log(TAG, "is EU User (time)");
                    return true;
                }
            }
            else
            {
                isErr = true;
            }
        }
        catch(Exception e)
        {
            isErr = true;
        }

        try
        {
            // The same time zone id is read again, this time matched against "europe".
            String result = java.util.TimeZone.getDefault().getID().toLowerCase();
            if (result.length() >= 10)
            {
                if (result.contains("europe"))
                {
                    ASCore.log(TAG, "is EU User (time) ");
                    return true;
                }
            }
            else
            {
                isErr = true;
            }
        }
        catch(Exception e)
        {
            isErr = true;
        }


        // For example, a TelephonyManager call that throws, or a short zone id such as "GMT",
        // makes a device outside the list still see the hint.
        if (isErr)
        {
            // can't test country. be on the safe side and show text
            ASCore.log(TAG, "is EU User (err)");
            return true;
        }


        return false;
    }


    /**
     * show/check if show necessary dialog
     */
    void showCookieDialog()
    {
        // The dialog is built only while the hint is still due and not already shown.
        if ((m_cookieDialog == null || !m_cookieDialog.isShowing()) && showCookieHint())
        {
            // The Holo dialog theme is used only from API 11 on; older devices get the plain light
            // theme.
            Context contextStyle;
            if (Build.VERSION.SDK_INT >= 11)
                contextStyle = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            else
                contextStyle = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);


            final SharedPreferences settings = getSharedPreferences("localPreferences", MODE_PRIVATE);

            AlertDialog.Builder dlg = new AlertDialog.Builder(contextStyle)
                    .setTitle(R.string.cookie_msg_title)
                    .setMessage(R.string.cookie_msg)
                    .setPositiveButton(R.string.cookie_msg_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both flags are stored as false before the relaunch, so the onCreate
                            // that follows passes the hint check and creates the core.
                            settings.edit().putBoolean("isCookieMSGDone", false).commit();
                            settings.edit().putBoolean("isCookieDone", false).commit();

                            Intent i = getBaseContext().getPackageManager()
                                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                            // The app's own launcher intent is started with CLEAR_TOP to restart
                            // it from its entry activity.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(i);
                        }
                    })
                    .setNeutralButton(R.string.cookie_msg_details, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://studio.example/PrivacyPolicy.html"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                // AlertDialog buttons dismiss the dialog on click; when the user
                                // comes back, onStart finds it no longer showing and, with the
                                // flag still set, shows it again.
                                startActivity(intent);
                            } catch (Exception e) {
                                Log.e(TAG, "show cookie error", e);
                            }
                            showCookieHint();
                        }
                    });

            // if use custom icon
            try
            {
                PackageManager pm = getPackageManager();
                // A failing icon lookup is ignored and the dialog is shown without an icon.
                Drawable launcherImage = pm.getApplicationIcon(getApplicationContext().getPackageName());

                dlg.setIcon(launcherImage);
            }
            catch(Exception e)
            {
            }

            // Not cancelable, so back presses and outside taps cannot dismiss it; only its buttons
            // close it.
            dlg.setCancelable(false);
            // Kept so a later onStart does not open a second dialog while this one is still
            // showing.
            m_cookieDialog = dlg.show();
        }
    }

}
