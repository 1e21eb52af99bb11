/*
 * Tracks whether the user owns one premium upgrade bought through in-app billing, and keeps that
 * flag in the activity's private preferences. init loads the cached flag, then starts the billing
 * helper asynchronously; if setup succeeds, an inventory query checks whether the upgrade is
 * offered and owned. getPro launches the purchase flow, and the host must forward activity results
 * through onActivityResult for the purchase listener to run. Each change to the flag is saved and
 * reported to the core through updateUi.
 */
package com.bririmex.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bririmex.core.util.IabHelper;
import com.bririmex.core.util.IabResult;
import com.bririmex.core.util.Inventory;
import com.bririmex.core.util.Purchase;
import com.bririmex.core.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class ASPaymentManager
{

    static final String TAG = "PaymentManager";

    // (arbitrary) request code for the purchase flow
    static final int RC_REQUEST = 10001;

    // Does the user have the premium upgrade?
    boolean mIsPremium = false;

    /**
     * Becomes true once the store returns details for the upgrade SKU, and is set back to false
     * when a verified purchase of it is found.
     */
    public boolean PRO_AVAILABLE = false;

    /**
     * Stops getPro from launching a second flow while one is pending; the purchase and inventory
     * listeners clear it.
     */
    boolean m_waiting = false;
    
    /**
     * Marker attached to each purchase and checked by verifyDeveloperPayload: the lower-cased
     * upgrade SKU followed by a fixed suffix, built in init.
     */
    String payload = "";

    /**
     * These fields are static, so the activity and core are shared by all instances and replaced
     * by each init call.
     */
    static Activity m_activity = null;
    static ASCore m_core = null;

    // The helper object
    IabHelper mHelper;

    static String SKU_PREMIUM = "autoset";

    @SuppressLint("DefaultLocale")
	public void init(ASCore core, String publicKey)
    {
        m_core = core;
        m_activity = m_core.context();

        // The upgrade SKU is derived from the package name, so a package named Org.Game gives
        // org.game.pro after lower-casing.
        SKU_PREMIUM = m_activity.getPackageName() + ".pro";
        SKU_PREMIUM = SKU_PREMIUM.toLowerCase();
        payload = SKU_PREMIUM + "$1989F5569$";

        ASCore.logD(TAG, "Starting setup");

        // The cached flag is loaded before the asynchronous setup, so isPro answers from
        // preferences until the inventory query replaces the value.
        loadData();

        // Create the helper, passing it our context and the public key to verify signatures with
        ASCore.logD(TAG, "Creating IAB helper");
        mHelper = new IabHelper(m_activity, publicKey);

        mHelper.enableDebugLogging(false);
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                ASCore.logD(TAG, "Setup finished");

                if (!result.isSuccess()) {
                    ASCore.logE(TAG, "Error while setting up in-app billing: " + result);
                    return;
                }

                // The inventory is queried only while the upgrade is not yet marked as available.
                if( !PRO_AVAILABLE )
                {
                ASCore.logD(TAG, "Setup successful. Querying inventory.");
                List additionalSkuList = new ArrayList();
                additionalSkuList.add(SKU_PREMIUM);                
                try 
                {
                mHelper.queryInventoryAsync(true, additionalSkuList,
                        mGotInventoryListener);
                }
                catch( Exception ex)
                {
                	
                }
                }
            }
        });
    }


    private void showThanks()
    {
        try
        {
            alert( "Thank you, Merci, Danke, Gracias, Tak, Dank je, Tack, Kiitos, " +
                    "Grazie, Gratias agimus, Obrigado, Teşekkür ederim," + "" +
                    "Mahalo, Köszönöm, 谢谢, Arigatô, спасибо, Děkuji, Dziękuję, " +
                    "ευχαριστώ, Dankon, Takk, Дякую, 감사합니다" );
        }
        catch( Exception ex )
        {

        }
    }
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            ASCore.logD(TAG, "Query inventory finished");

            if (result.isFailure()) {
                ASCore.logE(TAG, "Error while to quering inventory: " + result);
                return;
            }

            ASCore.logD(TAG, "Query inventory was successful");


            // If no SKU details come back, the upgrade is not offered and the premium flag keeps
            // its cached value, which updateUi then saves again.
            SkuDetails d = inventory.getSkuDetails(SKU_PREMIUM);
            if( d != null )
            {
                PRO_AVAILABLE = true; // the pro upgrade can be bought

                /*
                 * Check for items we own. Notice that for each purchase, we check
                 * the developer payload to see if it's correct! See
                 * verifyDeveloperPayload().
                 */

                Purchase premiumPurchase = inventory.getPurchase(SKU_PREMIUM);

                if (premiumPurchase != null)
                {
                    // Ownership counts only if the purchase carries this app's payload marker;
                    // otherwise mIsPremium becomes false and is saved that way.
                    mIsPremium = verifyDeveloperPayload(premiumPurchase);

                    if( isPro() )
                    {
                        ASCore.logD(TAG, "User is PREMIUM");
                        PRO_AVAILABLE = false;
                    }

                }
            }
            else
            {
                ASCore.logD(TAG, "no in app puchases avialable");
            }
            // update the UI
            updateUi();
            setWaitScreen(false);

        }
    };

    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p)
    {
        String payload = p.getDeveloperPayload();

        // This is a substring match, so a payload with extra text around the marker still passes.
        return payload.contains(this.payload);
    }

    public void onDestroy()
    {
        ASCore.logD(TAG, "Destroying helper");
        if (mHelper != null)
            mHelper.dispose();
        // Set to null after dispose, so a second onDestroy call does not dispose the helper again.
        mHelper = null;
    }

    // Stores the premium state and notifies the core.
    public void updateUi()
    {
        saveData();
        
        if( m_core != null )
        	m_core.updatePro();
    }

    public boolean isPro()
    {
        return mIsPremium;
    }

    // Enables or disables the "please wait" state.
    void setWaitScreen(boolean set)
    {
        m_waiting = set;
    }

    void complain(String message) {
        ASCore.logE(TAG, "Error: " + message);
       	alert("Error: " + message);
    }

    void alert(String message) {

        // The dialog is built on the stored activity. Its title and icon come from the app's label
        // and icon when those lookups succeed; any failure leaves the dialog without a title.
        AlertDialog.Builder bld = new AlertDialog.Builder(m_activity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        
        try
        {
	        PackageManager pm = m_core.context().getPackageManager();
	        ApplicationInfo lApplicationInfo = pm.getApplicationInfo(m_core.context().getApplicationContext().getPackageName(), 0);
	        String lApplicationlabel = null;
	        if( lApplicationInfo != null )
	        	lApplicationlabel = (String) pm.getApplicationLabel(lApplicationInfo);
	        else
	        	lApplicationlabel = "";
	        
	        if (lApplicationlabel.length() > 0)
	        {
	        	bld.setTitle(lApplicationlabel);
	        	bld.setIcon(-1).setIcon(pm.getApplicationIcon(m_core.context().getApplicationContext().getPackageName()));
	        }
        }
        catch( Exception ex)
        {}
        
        ASCore.logD(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }


        
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        ASCore.logD(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        boolean done = false;
        try
        {
            // Returns true when the helper consumed the result, so the caller can skip its own
            // handling; an exception is logged and reported as false.
            done = mHelper.handleActivityResult(requestCode, resultCode, data);
            if( done )
                ASCore.logD(TAG, "onActivityResult handled by IABUtil.");

        }catch( Exception ex )
        {
            ASCore.logE(TAG, "onActivityResult error :" + ex.getMessage() );
        }
        return done;
    }

    public void getPro()
    {
        // Ignored while a purchase flow is already pending.
        if( m_waiting )
            return;

        setWaitScreen(true);
        ASCore.logD(TAG, "Upgrade button clicked. Launching purchase flow for upgrade.");
        
        mHelper.launchPurchaseFlow(m_activity, SKU_PREMIUM, RC_REQUEST,
                mPurchaseFinishedListener, payload );
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            ASCore.logD(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // Response 7 is treated as an already-owned item and grants premium without a new
            // purchase; any other failure only clears the waiting state.
            if (result.isFailure())
            {
                // Handle error
                if( result.getResponse() == 7 )
                {
                    ASCore.logD(TAG, "Already purchased item");

                    mIsPremium = true;

                    // update the UI
                    updateUi();
                    setWaitScreen(false);
                }
                else
                {
                    setWaitScreen(false);
                }
                return;
            }
            else if (!verifyDeveloperPayload(purchase))
            {
                complain("Error purchasing. Authenticity verification failed.");
                setWaitScreen(false);
                return;
            }
            else
                ASCore.logD(TAG, "Purchase successful");

            // Only a purchase of the upgrade SKU sets premium here.
            if (purchase.getSku().equals(SKU_PREMIUM) )
            {
                // bought the premium upgrade!
                ASCore.logD(TAG, "Purchase is premium upgrade. Congratulating user.");
                showThanks();

                mIsPremium = true;

                // update the UI
                updateUi();
                setWaitScreen(false);
            }
        }
    };
    
    void saveData()
    {
        SharedPreferences.Editor spe = m_activity.getPreferences(Context.MODE_PRIVATE).edit();
        // Stored as 1 or 0 and committed synchronously.
        if( mIsPremium )
        	spe.putInt("isPremium", 1);
        else
        	spe.putInt("isPremium", 0);
       	spe.commit();

        ASCore.logD(TAG, "Saved data: is premium = " + String.valueOf(mIsPremium));
        
        // The bug-report flag is written only when premium; nothing here sets it back to 0.
        spe = m_activity.getPreferences(Context.MODE_PRIVATE).edit();
        if( mIsPremium )
        	spe.putInt("useASBugReport", 1);
        spe.commit();
    }

    void loadData()
    {
        // A missing key reads as 0, so a fresh install starts as non-premium.
        mIsPremium = (m_activity.getPreferences(Context.MODE_PRIVATE).getInt("isPremium", 0) == 1);

        ASCore.logD(TAG, "Loaded data: is premium = " + String.valueOf(mIsPremium));
    }
}
