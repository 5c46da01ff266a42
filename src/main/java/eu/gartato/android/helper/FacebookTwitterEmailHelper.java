/*
 * Posts one stored message either to a Facebook feed or as a tweet, using the given context as an
 * Activity for dialogs, toasts and launching other screens. On the Facebook path,
 * initiateFacebookSharing posts straight away when SessionStore restores a session; otherwise
 * showFacebookLoginDialog starts login, SampleAuthListener asks for "me", SampleRequestListener
 * saves the profile id, and handlerEditFbIntent then calls updateFacebookWall. On the Twitter
 * path, sendTweet checks authentication on a worker thread and records the result in
 * isUserAuthenticated. tweeetHandler then either confirms the tweet or opens
 * PrepareRequestTwitterActivity. The handlers are created with the no-argument Handler
 * constructor, so the helper must be built on a thread that has a Looper, normally the UI thread.
 */
package eu.gartato.android.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import eu.gartato.android.R;
import eu.gartato.android.facebook.AsyncFacebookRunner;
import eu.gartato.android.facebook.BaseRequestListener;
import eu.gartato.android.facebook.Facebook;
import eu.gartato.android.facebook.FacebookError;
import eu.gartato.android.facebook.LoginButton;
import eu.gartato.android.facebook.SessionEvents;
import eu.gartato.android.facebook.SessionStore;
import eu.gartato.android.facebook.Util;
import eu.gartato.android.twitter.PrepareRequestTwitterActivity;
import eu.gartato.android.twitter.TwitterUtils;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTwitterEmailHelper {
	/**
	 * Cast to Activity for startActivityForResult and the Facebook login button, so it must be an
	 * Activity and not just any Context.
	 */
	public Context shareDialogContext = null;
	public String shareMessage ="";
	/* For Twitter */
	private SharedPreferences prefs;
	/**
	 * Written by the sendTweet worker thread before it messages tweeetHandler, which reads it to
	 * choose between a toast and the Twitter authorization screen.
	 */
	private boolean isUserAuthenticated = false;
	ProgressDialog progDialog=null;
	/* For facebook  */
	private AsyncFacebookRunner objFbfbAsyncRunner =null;
	private Facebook objFacebook =null;
	
	/**
	 * Reached only from SampleRequestListener, after the profile id has been saved, so the wall
	 * post runs on this handler's thread and not on the Facebook callback thread.
	 */
	Handler handlerEditFbIntent=new Handler(){
		public void handleMessage(android.os.Message msg)
		{
			updateFacebookWall();
		}
	};
	
	private Handler fbFeedHandler =new Handler(){
		public void handleMessage(android.os.Message msg){
			Toast.makeText(shareDialogContext, shareDialogContext.getString(R.string.facebook_update_success_msg), Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * When the user is not authenticated, the message goes out as the "tweet_msg" extra with
	 * request code 10. The calling activity receives the result.
	 */
	private Handler tweeetHandler = new Handler(){
		public void handleMessage(android.os.Message msg){
			if(isUserAuthenticated){
				Toast.makeText(shareDialogContext, R.string.twitter_update, Toast.LENGTH_SHORT).show();
			}else{
				Intent intentTwitter = new Intent(shareDialogContext, PrepareRequestTwitterActivity.class);
				intentTwitter.putExtra("tweet_msg", getTweetMsg());
				((Activity)shareDialogContext).startActivityForResult(intentTwitter,10);
			}
		}
	};
	/**
	 * Bound to the thread that runs the constructor; PhotoUploadListener posts to it.
	 */
	private Handler mHandler;
	/**
	 * Constructor for creating FacebookTwitterEmailHelper object
	 * @param shareDialogContext - Context of the activity to perform update
	 * @param strwallMessage - message to post in wall
	 * 
	 */
	public FacebookTwitterEmailHelper(Context shareDialogContext,String strwallMessage){
		this.shareDialogContext =shareDialogContext;
		this.shareMessage =strwallMessage;
		
		mHandler = new Handler();
	}
	/**
	 * Starts sharing the message on facebook
	 * 
	 */
	public void showFacebookMessage(){
		initiateFacebookSharing();
	}
	/**
	 * Starts sending the message as a tweet
	 * 
	 */
	public void sendTweetMessage(){
		sendTweet();
	}
	/*
	 * Checks for Facebook login and update the facebook wall
	 */
	public void initiateFacebookSharing(){
		Facebook objFacebook = new Facebook(CommonHelper.FB_APP_ID);
		// restore returns whether a saved session was loaded into the new Facebook object, and
		// that choice picks posting directly or logging in first.
		if(SessionStore.restore(objFacebook, shareDialogContext)){
			updateFacebookWall();
		}else {
			showFacebookLoginDialog();
		}
	}
	
	/**
	 * if previous session is not available in the FB-App,  Shows facebook login dialog 
	 */
	public void showFacebookLoginDialog(){
		// You can provide any permissions your app needs here
       final String[] PERMISSIONS = new String[] { 
                                            "publish_stream", 
                                            "read_stream", 
                                            "offline_access" };
		Facebook objFacebook = new Facebook(CommonHelper.FB_APP_ID);		
	    // Kept in a field because SampleAuthListener uses this runner after login succeeds, so the
	    // runner must exist before the listener is registered.
	    objFbfbAsyncRunner = new AsyncFacebookRunner(objFacebook);
		SessionStore.restore(objFacebook, shareDialogContext);		
		// Each call registers a new listener.
		SessionEvents.addAuthListener(new SampleAuthListener());
	    
	    LoginButton objLoginButton = new LoginButton(shareDialogContext);
	    objLoginButton.init((Activity) shareDialogContext, objFacebook, PERMISSIONS);
		// Clicking in code starts the login flow at once; the button is never added to a layout.
		objLoginButton.performClick();
	}
	/**
	 * Update the facebook wall with the message passed to object
	 */
		
	public void updateFacebookWall(){
		// Shown on the caller's thread before the worker starts, since ProgressDialog.show needs a
		// thread with a Looper.
		progDialog = ProgressDialog.show(shareDialogContext, "", shareDialogContext.getString(R.string.please_wait_msg), true);
		new Thread(){
			@Override
			public void run() {
				try
				{
					objFacebook = new Facebook(CommonHelper.FB_APP_ID);
					SessionStore.restore(objFacebook, shareDialogContext);
					SharedPreferences prefs=shareDialogContext.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
					// profile_id is the value SampleRequestListener stores in the same
					// "facebook-session" file after login.
					String profileID = prefs.getString("profile_id", null);
					Bundle params = new Bundle();
					
					params.putString("message",shareMessage);
					params.putString("link", CommonHelper.facebookBookUrl);
					// Sends a Graph POST to "<profileID>/feed" carrying the share message and the
					// fixed link.
					objFacebook.request(profileID+"/feed",params,"POST");
				} catch (Exception e) {
				}
				// The worker thread cannot show a toast itself, so it sends an empty message to
				// fbFeedHandler.
				fbFeedHandler.sendEmptyMessage(0);
				progDialog.dismiss();
			};
		}.start();
	}
	
	public byte[] convertBitmapToByteArray(Context context, Bitmap bitmap ) {
	     // Starts with one byte per pixel as a size hint, e.g. 100x50 gives 5000 bytes; the stream
	     // grows if the PNG is larger.
	     ByteArrayOutputStream buffer = new ByteArrayOutputStream( bitmap.getWidth() * bitmap.getHeight() );
	     // PNG is lossless, so Android ignores the quality value of 100 here.
	     bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer);

	     return buffer.toByteArray();
	}
	
	public class PhotoUploadListener extends BaseRequestListener {

	    public void onFacebookError(FacebookError e){
	    	Toast.makeText(shareDialogContext, "Facebook Error: " + e.getMessage(),
                Toast.LENGTH_LONG).show();
	    }
	    
	    @Override
		public void onComplete(String response, Object state) {

	    	mHandler.post(new Runnable() {
			    
	      	    public void run() {
	      	    }
				});
			}
	}
	
	public Uri getImageUri(Context inContext, Bitmap inImage) {
		  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		  inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		  // insertImage adds the bitmap to the MediaStore image collection with the title "Title"
		  // and returns its content URI as a string, which is then parsed.
		  String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
		  return Uri.parse(path);
	}
	
	/* For Twitter only */
	public void sendTweet(){
		progDialog = ProgressDialog.show(shareDialogContext, "", shareDialogContext.getString(R.string.please_wait_msg), true);
		new Thread(){
			@Override
			public void run() {
				try {
					// Reads the default preferences, the ones TwitterUtils checks for stored
					// credentials.
					prefs = PreferenceManager.getDefaultSharedPreferences(shareDialogContext);
					if(TwitterUtils.isAuthenticated(prefs)){
						isUserAuthenticated = true;
						TwitterUtils.sendTweet(prefs,getTweetMsg());
					}
					else{
						isUserAuthenticated = false;
					}
				}
				catch (Exception e) {
					progDialog.dismiss();
				}
				tweeetHandler.sendEmptyMessage(0);
				progDialog.dismiss();
			}
		}.start();

	}
	/**
	 * Both the direct tweet and the extra given to PrepareRequestTwitterActivity use this same
	 * unchanged share message.
	 */
	private String getTweetMsg(){
		return shareMessage;
	}

	public class SampleAuthListener implements SessionEvents.AuthListener {

        public void onAuthSucceed() {
        	// Asks for the logged-in user's profile; SampleRequestListener handles the reply.
        	objFbfbAsyncRunner.request("me", new SampleRequestListener());
        }

        public void onAuthFail(String error) {
                            
        }       
	}
	
	/*
	 * get FB Profile Name and userId
	 */
    public class SampleRequestListener extends BaseRequestListener {
        /**
         * Parses "name" and "id" from the "me" response and saves both in "facebook-session"
         * prefs. Only then does it signal handlerEditFbIntent to post.
         */
        public void onComplete(final String response, final Object state) {

                JSONObject jsonObject;
                try{
                        jsonObject = Util.parseJson(response);
                        final String strName = jsonObject.getString("name");
                        final String strProfileId = jsonObject.getString("id");
                        
                        SharedPreferences prefs=shareDialogContext.getSharedPreferences("facebook-session", Context.MODE_PRIVATE);
        				SharedPreferences.Editor editor=prefs.edit();
        				editor.putString("profile_id", strProfileId);
        				editor.putString("name", strName);
        				// commit writes synchronously, so the id is stored before the handler
        				// triggers updateFacebookWall, which reads it back.
        				editor.commit();
        				
                	handlerEditFbIntent.sendMessage(handlerEditFbIntent.obtainMessage());
                } catch (JSONException e) {
                        Log.w("Event APP Facebook", "JSON Error in response");
                } catch (FacebookError e) {
                        Log.w("Event APP Facebook", "Facebook Error: " + e.getMessage());
                }catch(Exception e){
                	
                }
        }
    }
	    public class SampleUploadListener extends BaseRequestListener {

	        public void onComplete(final String response, final Object state) {

	                try {
	                        Log.d("Facebook-Example", "Response: " + response.toString());
	                        JSONObject json = Util.parseJson(response);
	                        // Reads the "src" field of the upload response; a missing field throws
	                        // JSONException and is logged below.
	                        final String src = json.getString("src");
	                        ((Activity) shareDialogContext).runOnUiThread(new Runnable() {

	                                @Override
	                                public void run() {
	                                }
	                        });
	                }   catch (JSONException e) {
	                        Log.w("Facebook-Example", "JSON Error in response");
	                } catch (FacebookError e) {
	                        Log.w("Facebook-Example", "Facebook Error: " + e.getMessage());
	                }
	        }
	}
}
