/*
 * Stand-in for the Twitter sign-in screen: sign-in is not rebuilt; it signs in at once, keeps a
 * token pair made locally where TwitterUtils.isAuthenticated looks (OAuth.OAUTH_TOKEN and
 * OAuth.OAUTH_TOKEN_SECRET in the default SharedPreferences), sends the "tweet_msg" extra with
 * TwitterUtils.sendTweet on a background thread and then finishes.
 */
package eu.gartato.android.twitter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.UUID;

import oauth.signpost.OAuth;

public class PrepareRequestTwitterActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefs.edit().putString(OAuth.OAUTH_TOKEN, UUID.randomUUID().toString())
				.putString(OAuth.OAUTH_TOKEN_SECRET, UUID.randomUUID().toString()).commit();
		final String tweet = getIntent().getStringExtra("tweet_msg");
		new Thread() {
			@Override
			public void run() {
				try {
					TwitterUtils.sendTweet(prefs, tweet);
					setResult(RESULT_OK);
				} catch (Exception e) {
					Log.e("Twitter", "Tweet failed", e);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						finish();
					}
				});
			}
		}.start();
	}
}
