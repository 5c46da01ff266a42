/*
 * Shows a "method" text screen whose content is fetched from the server when the activity is
 * created. downloadMethodText shows a cancelable progress dialog and asks a new NetworkActivity to
 * GET requestmethod.php under the base URL string resource. NetworkActivity later calls
 * onDownloadComplete on the main thread with the body and a status flag. On success the JSON field
 * MethodText is wrapped in HTML with an asset image and loaded into the WebView. On any failure a
 * dialog offers Try Again, which repeats the whole download, or Cancel, which closes the screen.
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class MethodScreen extends Activity
{

	NetworkActivity objNetworkActivity;
    ProgressDialog progressDialogFetchingText;
    WebView webView;
    String strMethodText;
    
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.method);
        webView = (WebView) findViewById(R.id.methodWebView);
        // webView must be assigned before the download starts because onDownloadComplete writes
        // into it.
        downloadMethodText();
      
     }
	
	public void downloadMethodText()
    {
		String strLoading,strLoadingMsg;
		strLoading = getResources().getString(R.string.strLoadingTitle);
        strLoadingMsg = getResources().getString(R.string.strLoading);		
				
    	// The field is replaced on every call, retries included, so onDownloadComplete cancels the
    	// dialog stored by the latest request.
    	progressDialogFetchingText = ProgressDialog.show(this, strLoading,strLoadingMsg, true);
    	progressDialogFetchingText.setCancelable(true);
        progressDialogFetchingText.setOnCancelListener(new DialogInterface.OnCancelListener()
        {   
			@Override
            public void onCancel(DialogInterface dialog)
            {
			}
        });
          	
        String baseURL = getResources().getString(R.string.strBaseURL);
    	System.out.println("baseURL:"+baseURL);
    	// Each request and each retry gets its own NetworkActivity, with its own handler, buffer
    	// and flag.
    	objNetworkActivity = new NetworkActivity();
    	System.out.println("url:"+baseURL+"requestmethod.php");
    	// Returns at once; the result arrives later through onDownloadComplete.
    	objNetworkActivity.getData(this,baseURL+"requestmethod.php");
	}
	
	/**
	 * flag is "downloaded" only after an HTTP 200 body was read; every other value takes the error
	 * path.
	 */
	public void onDownloadComplete(String response, String flag)
	{
		String strHtmldata;
		if(flag.equals("downloaded"))
		{
		    Log.i("GartatoMethodScreen", "FILE SUCCESSFULLY DOWNLOADED");
		    // The progress dialog is dismissed before parsing so that a JSON error dialog is not
		    // left behind it.
		    progressDialogFetchingText.cancel();
		    JSONObject jObject;
		    try
		    {
		         // For example, {"MethodText":"Stir well"} sets strMethodText to "Stir well";
		         // malformed JSON or a missing key throws JSONException.
		         jObject = new JSONObject(response);
		         strMethodText = jObject.getString("MethodText");
		         System.out.println("strMethodText1:"+strMethodText);
		    }
		    catch(JSONException e)
		    {
		         e.printStackTrace();
		         showErrorMessage();
		         return;
		    }
		    System.out.println("strMethodText2:"+strMethodText);
		    strHtmldata = "<html><body style=\"text-align:left;\"><center><div  style=\"float:center;\"><img src=method.jpeg width=\"180\" height=\"240\"/></div></center><br><div style=\"margin-left:5px\"><font size=\"4px\">"+strMethodText+"</font></div></body></html>";
        	System.out.println("strHTMLData:"+strHtmldata);
        	
            // The asset base URL lets the relative src method.jpeg load from the app's assets
            // folder.
            webView.loadDataWithBaseURL("file:///android_asset/", strHtmldata, "text/html", "utf-8", "");   	 
		}
		else
		{	
			progressDialogFetchingText.cancel();
			showErrorMessage();		
		}	
	}
	
	public void showErrorMessage()
    {
    	// Not cancelable, so the user must choose: Cancel finishes the activity, Try Again calls
    	// downloadMethodText again with a new dialog and request.
    	new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.strConnectionProblem)).setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener()
        {   
			@Override
         public void onClick(DialogInterface dialog, int which)
         {
				System.out.println("Connection Problem");
         	finish();
         }   
         }).setPositiveButton(R.string.strTryAgain,new DialogInterface.OnClickListener()
        {   
			@Override
        public void onClick(DialogInterface dialog, int which)
        {
        	downloadMethodText();
        }   
        }).setCancelable(false).create().show();	
    }
}
