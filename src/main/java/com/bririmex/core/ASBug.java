/*
 * Turns an uncaught exception into a crash report and then hands the crash on to the handler that
 * was the default when this object was built. The thread name, stack trace, version code, package
 * name and a platform/SDK tag are each gathered in their own try block. They are sent as a
 * URL-encoded form POST from a helper thread, and the crashing thread waits for that post to
 * finish. Success or failure is logged, and the previous handler always gets the crash last. When
 * the core reports isPayed(), nothing is collected or sent.
 */
package com.bririmex.core;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ASBug implements Thread.UncaughtExceptionHandler
{
    private Activity                             m_app                = null;
    private ASCore                               m_core               = null;
    /**
     * Captured once in the constructor. Every path through uncaughtException ends by calling it,
     * so the platform's usual crash handling still runs after the report.
     */
    private Thread.UncaughtExceptionHandler      defaultUEH;


    public ASBug(Activity app, ASCore core)
    {
        m_app           = app;
        m_core          = core;

        defaultUEH      = Thread.getDefaultUncaughtExceptionHandler();
    }


    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
    	
    	// If the isPayed() check itself throws, the exception is swallowed and the report is still
    	// built and sent.
    	try{
    		if(m_core.isPayed()){
    		    defaultUEH.uncaughtException(t, e);
    		    return;
    		}
    	}catch(Exception ex){}
    	
        // Each field starts as a placeholder. A lookup that fails leaves its placeholder in the
        // report instead of aborting the whole report.
        String  system      = "NO";
        String  stacktrace  = "ERR"; 
        String  thread      = "ERR";
        
        
        try{
        	thread = t.getName();
        }catch(Exception ex){}

        try{
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
     
            // Printing into a StringWriter captures the same text printStackTrace would write to
            // the console, including any "Caused by" sections.
            e.printStackTrace(printWriter);
            stacktrace = result.toString();
            printWriter.close();
        }catch(Exception ex){
            stacktrace = "error while getting stacktrace";
        }
        
               
        // version
        String  version     = "ERR";         
        try{
        	PackageInfo pInfo = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0);
        	version = String.valueOf(pInfo.versionCode);
        }catch(Exception ex){}
        
        
        // app
        String  app         = "ERR";
        try{
            PackageInfo pInfo = m_app.getPackageManager().getPackageInfo(m_app.getPackageName(), 0);
            app = pInfo.packageName;
        }catch(Exception ex){}
        
        
        // system
        try{
            // Other systems keep "NO", so the result reads like "NO-19".
            switch(m_core.system())
            {
                case ASCore.ANDROID: system = "A"; break;
                case ASCore.AMAZON: system = "AMZ"; break;
                case ASCore.BLACK_BERRY: system = "BB"; break;
                case ASCore.WINDOWS: system = "W"; break;
            }        
            // An Android device on API level 19 reports "A-19". An exception anywhere in this
            // block replaces the whole tag with "ERR".
            system += "-" + String.valueOf(Build.VERSION.SDK_INT);
        }catch(Exception ex){
            system  = "ERR";
        }
        
        
        // Posted from a thread of its own, as the main thread may not use the network; the crashing
        // thread waits until the post finishes or fails.
        HttpClient          httpclient      = new DefaultHttpClient();
        
        HttpPost            httppost        = new HttpPost("https://reports.example/CrashReport.php");
  
        try
        {
            // data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("SYSTEM",     system));
            nameValuePairs.add(new BasicNameValuePair("STACK",      stacktrace));
            nameValuePairs.add(new BasicNameValuePair("VERSION",    version));
            nameValuePairs.add(new BasicNameValuePair("APP",        app));
            nameValuePairs.add(new BasicNameValuePair("THREAD",     thread));
            // The five fields go out as an application/x-www-form-urlencoded body under these
            // upper-case names.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            
            
            // post
            ResponseHandler<String> responseHandler = new BasicResponseHandler();
            // The Runnable can only read effectively final locals, so a one-element array is how
            // the helper thread hands its exception back to the waiting thread.
            final Exception[] failure = new Exception[1];
            Thread post = new Thread(new Runnable()
            {
                public void run()
                {
                    try{
                        httpclient.execute(httppost, responseHandler);
                    }catch (Exception ex){
                        failure[0] = ex;
                    }
                }
            });
            post.start();
            // join blocks the crashing thread until the post thread ends. It also guarantees that
            // a failure written to the array by that thread is visible on the next line.
            post.join();
            // Rethrowing sends a failed post into the same catch as a failure while building the
            // request. This includes BasicResponseHandler's exception for a status of 300 or
            // above. As a result, "bug reported" is logged only when the post completed.
            if(failure[0] != null)
                throw failure[0];
            
            
            // show stack trace in console
            Log.v("AS Bug", stacktrace);
            
            Log.v("AS Bug", "bug reported");
        }catch (Exception ex){
            
            // On failure the stack trace is still written to the error log, so the crash text is
            // not lost.
            Log.e("AS Bug", "error while sending report ");
            
            if(ex !=null && ex.getMessage()!=null){
                Log.e("AS Bug", ex.getMessage());
            }
            
            Log.e("ERROR STACK", stacktrace);
        }
        
        // The previous handler gets the crash whether the post succeeded or failed.
        defaultUEH.uncaughtException(t, e);
    }
}
