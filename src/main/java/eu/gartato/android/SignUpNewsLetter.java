package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.EmailValidator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Collects an email address and posts it to the newsletter subscribe form. The activity closes
 * itself once a response arrives or when the user cancels the progress dialog.
 */
public class SignUpNewsLetter extends Activity {
	
	EditText txtEmail;
	Button btnSubmit;
	ProgressDialog dialog;
	
	/**
	 * Created on the UI thread; the sending thread posts a failed request here.
	 */
	Handler handlerError = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A user who cancelled the dialog has already left the screen.
			if (isFinishing())
				return;
			dialog.dismiss();
			new AlertDialog.Builder(SignUpNewsLetter.this)
			.setTitle(getResources().getString(R.string.strError))
			.setMessage(getResources().getString(R.string.strConnectionProblem))
			.setPositiveButton(R.string.strOk, null)
			.setCancelable(false)
			.create().show();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.signupnewsletter);
		
		// EditText for entering email address
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Check if email address has been entered
				if(("" + txtEmail.getText()).equals("")) {
					// No email address has been entered
					// Display an error dialog
					new AlertDialog.Builder(SignUpNewsLetter.this)
	        		.setTitle(getResources().getString(R.string.strError)) // get resource from strings.xml
	        		.setMessage(getResources().getString(R.string.strEnterEmailAddress)) //gets resource from strings.xml
	        		.setPositiveButton(R.string.strOk, null)
	        		.setCancelable(false)
	        		.create().show();
					
					// Set focus on email address text field by default
					txtEmail.requestFocus();
				}else{
					// Check if the email entered is valid
					if(isValidEmail(txtEmail.getText().toString())) {
						// Email address is valid
						// Set the dialog
						dialog = ProgressDialog.show(SignUpNewsLetter.this, getResources()
								.getString(R.string.strLoadingTitle), //gets resource from strings.xml
								getResources().getString(R.string.strLoading), true); //gets resource from strings.xml
					    // set dialog to be cancelled by the user
						dialog.setCancelable(true);
					    
					    // Cancelling the progress dialog closes the whole sign-up screen, not just
					    // the dialog.
					    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				           public void onCancel(DialogInterface dialog) {
				               finish();
				           }
				        });
					    
					    // call postData off the UI thread
					    new Thread(new Runnable() {
					    	public void run() {
					    		postData();
					    	}
					    }).start();
					}else{
						// Email address entered is invalid
						new AlertDialog.Builder(SignUpNewsLetter.this)
		        		.setTitle(getResources().getString(R.string.strError)) // gets resource from strings.xml
		        		.setMessage(getResources().getString(R.string.strEnterValidEmailAddress)) //gets resource from strings.xml
		        		.setPositiveButton(R.string.strOk, null)
		        		.setCancelable(false)
		        		.create().show();
						
						// Set focus on email address text field by default
						txtEmail.requestFocus();
					}
				}
			}
		});
	}
	
	/**
	 * Validation is left entirely to the Commons Validator EmailValidator singleton.
	 */
	public boolean isValidEmail(String email) {
		return EmailValidator.getInstance().isValid(email);
	}
	
	/**
	 * Reads the dialog field, so it must only run after the progress dialog has been shown. Runs on a
	 * worker thread. On a protocol or I/O error, the dialog is dismissed and the problem shown; the
	 * activity stays.
	 */
	public void postData() {
		// Create a new HttpClient and Post Header
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(getResources().getString(R.string.newsletter_url));

	    try {
	        // Add your data
	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        // These field names and fixed values make up the body the subscribe form expects. Only
	        // "mail" varies, and it is read from the text field again at send time.
	        nameValuePairs.add(new BasicNameValuePair("action", "subscribe"));
	        nameValuePairs.add(new BasicNameValuePair("form_build_id", "form-b2b57ee1a2b150b12998e97d9ad3409e"));
	        nameValuePairs.add(new BasicNameValuePair("form_id", "simplenews_block_form_197"));
	        nameValuePairs.add(new BasicNameValuePair("mail", txtEmail.getText().toString()));
	        nameValuePairs.add(new BasicNameValuePair("op", "Save"));
	        
	        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

	        // Execute HTTP Post Request
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity resEntity = response.getEntity(); 
	        String strResEntity = EntityUtils.toString(resEntity);
	        
	        // Both branches cancel the dialog and finish; the only difference is that a non-null
	        // response is logged.
	        if(resEntity != null) {
	        	Log.i("RESPONSE", strResEntity);
	        	
	        	// Dismiss the dialog
				dialog.cancel();
				// Quit the SignUpNewsLetter activity
				finish();
	        }else{
	        	// Dismiss the dialog
				dialog.cancel();
				// Quit the SignUpNewsLetter activity
				finish();
	        }
	        
	    } catch (ClientProtocolException e) {
	    	handlerError.sendEmptyMessage(0);
	    } catch (IOException e) {
	    	handlerError.sendEmptyMessage(0);
	    }
	}
	
}
