/*
 * Performs an HTTP GET on a background thread and hands the result back through a Handler, so the
 * caller is notified on the thread that built this object. getData stores the caller in object and
 * starts the worker. The worker fills strBuilderResponse and sets downloadFlag: "downloaded" for
 * HTTP 200, and "ConnectionProblem" for any other status or any Throwable. These shared fields are
 * read in handleMessage, and only a MethodScreen caller receives onDownloadComplete.
 */
package eu.gartato.android;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkActivity implements NetworkingInterface
{
	Object object;
	StringBuilder strBuilderResponse = null;
	String downloadFlag="";
	
	/**
	 * A Handler built without a Looper binds to the constructing thread; MethodScreen builds this
	 * object on the main thread, so handleMessage runs there.
	 */
	Handler handlerThread = new Handler()	//To be executed on UI thread
    {
    	@Override
    	public void handleMessage(Message msg)
    	{	
    			// Exceptions thrown by the callback are caught and printed here rather than
    			// leaving handleMessage.
    			try
    			{ 
    				if(object instanceof MethodScreen)
    					((MethodScreen)object).onDownloadComplete(strBuilderResponse.toString(),downloadFlag);
    			}
    			catch(Exception e)
    			{
    				e.printStackTrace();
    			}    		
    	}    	   
    };
	
	@Override
	public void getData(Object object,final String url)
	{
		System.out.println("in getData NetworkActivity");
		System.out.println("URL:"+url);
		this.object = object;
		Thread thread = new Thread(new Runnable()	//Creating and starting a new thread for establishing url connection and downloading in the BG
    	{
    	    @Override
    	    public void run()
    	    {
    	    	// A fresh buffer per request keeps an earlier response from being appended to.
    	    	strBuilderResponse = new StringBuilder();
    	    	try
    	    	{
    	    		URL requestUrl = new URL(url);
    	    		System.out.println("url is:"+url);
    	    		HttpURLConnection connection = (HttpURLConnection) requestUrl.openConnection();    	    	   
    	    		connection.setRequestMethod("GET");
    	    		// 50000 ms, i.e. each blocking read may wait up to 50 seconds.
    	    		connection.setReadTimeout(50000);
    	    		connection.connect();
    	    		if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
    	    		{    	    		   
    	    		    BufferedReader bis = new BufferedReader(new InputStreamReader(connection.getInputStream()));
    	    		    String dataRead;
    	    		    // readLine strips line terminators, so a multi-line body is joined without
    	    		    // newlines, which JSON parsing tolerates.
    	    		    while((dataRead = bis.readLine())!=null)
    	    		    {
    	    		         strBuilderResponse.append(dataRead);
    	    		         Log.i("NetworkActivity","devuser_while");
    	    		    }
    	    		    try
    	    		    {
    	    		    	bis.close();
    	    		    }
    	    		    catch(IOException e)
    	    		    {
    	    		    	e.printStackTrace();
    	    		    }
    	    		    // The flag is set before the message is sent so handleMessage reads the
    	    		    // final value.
    	    		    downloadFlag = "downloaded";
    	    		    connection.disconnect();    	    		 
    	    		    Log.i("NetworkActivity","Downloaded StringBuilder:"+strBuilderResponse);
    	    		    handlerThread.sendMessage(handlerThread.obtainMessage());
    	    		}    		   
    	    		else
    	    		{
    	    			downloadFlag = "ConnectionProblem";
		    		    connection.disconnect();    	    		    
		    		    Log.i("NetworkActivity","Connection Problem");
		    		    handlerThread.sendMessage(handlerThread.obtainMessage());	    			
    	    		}
    	    	}    
    	    	catch (Throwable e)
    			{
    	    		// The message is still sent on failure, so the caller always gets exactly one
    	    		// callback per request.
    	    		strBuilderResponse.append("Error");
    	    		downloadFlag = "ConnectionProblem";		    	    		    		    
    	    		Log.i("NetworkActivity", "In catch");
    	    	    handlerThread.sendMessage(handlerThread.obtainMessage());	    	    	    	
    	    	    e.printStackTrace();
    			}             
    	    }
    	});
    	thread.start();          
	}	
}
