/*
 * Sends one form-encoded HTTP POST in the background and passes the reply text, or an error
 * message, to ASApp.processReply together with the caller's id. The static CORE and APP must be
 * set before use: setId reads APP, and send uses CORE to reach the UI thread, where the AsyncTask
 * is started. Values added with addValue form the body of the post.
 */
package com.bririmex.core;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ASHttpRequest
{
	public static ASCore CORE;
	public static ASApp APP;
	int m_id =0;
	ASHttpRequestInt m_req= new ASHttpRequestInt();
	
	public void setId( int id)
	{
		// APP is captured at this point; if setId is never called, m_app stays null and
		// onPostExecute drops the reply.
		m_req.setApp( APP, id);
	}
	
	public void addValue( String name, String value)
	{
        m_req.addValue( name, value);
	}
	
	public void send( String url)
	{
		try
		{
	    final String fUrl=new String( url);
		// The task is started from the UI thread; an AsyncTask instance can run only once, so each
		// ASHttpRequest sends a single request.
		CORE.context().runOnUiThread( new Runnable()
		{
			public void run() 
			{
				m_req.execute( fUrl);
			}
		});
		} catch (Exception e) { }    	
	}
	

	public class ASHttpRequestInt extends AsyncTask<String, Void, String> 
	{
		List<NameValuePair> m_nameValuePairs = new ArrayList<NameValuePair>();
		
		int m_id=0;
		ASApp m_app=null;
	
		public void setApp( ASApp app, int id)
		{
			m_id=id;
			m_app=app;
		}
		public void addValue( String name, String value)
		{
	        try 
	        {
	            m_nameValuePairs.add(new BasicNameValuePair( name, value));
	        } catch (Exception e1) {}
		}
	    
		
	    @Override
	    protected String doInBackground(String... urls) 
	    {
	    	// This message remains the result on any exception; a non-200 status appends the code
	    	// on a new line, for example "(HTTP Code 404)".
	    	String msg="An error was encountered. Please check your internet connection or try again later.";
	    	try
	        {
	    		HttpClient hc = new DefaultHttpClient();

		    	HttpPost http = new HttpPost();
		    	http.setURI( new URI( urls[0]));
		    	
		    	// With no values added, the POST is sent without a body.
		    	if( m_nameValuePairs.size()>0 )
		    		http.setEntity( new UrlEncodedFormEntity( m_nameValuePairs));
		    	
		    	HttpResponse rp = hc.execute( http);
		    	if( rp.getStatusLine().getStatusCode()==200 )
		    	{
		    		msg=EntityUtils.toString( rp.getEntity());
		    	}
		    	else
		    		msg=msg+"\n(HTTP Code "+rp.getStatusLine().getStatusCode()+")";
		    	hc.getConnectionManager().shutdown();
	        	
	        }
	        catch (ClientProtocolException e) {}
	        catch (IOException e) {}
	        catch( Exception e) { }
			
	        return msg;
	    }

	    @Override
	    protected void onProgressUpdate(Void... a_values)
	    {
	    }

	    @Override
	    protected void onPostExecute(String result)
	    {
	    	if( m_app!=null)
	    	     synchronized (m_app) 
	    	     {
	    	          m_app.processReply( result, m_id);
	    	     }
	    }
	}	
}
