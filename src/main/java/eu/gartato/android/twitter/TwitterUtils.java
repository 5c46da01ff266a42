/*
 * Checks for and uses the Twitter token pair from the given preferences: isAuthenticated only
 * tests that both values are non-empty, and sendTweet signs a form POST to the status URL from the
 * app's resources with GlobalValues' consumer keys plus that pair. With no stored pair, sendTweet
 * signs with empty strings, so it belongs after a true isAuthenticated.
 */
package eu.gartato.android.twitter;

import android.content.SharedPreferences;

import eu.gartato.android.HynosisApplication;
import eu.gartato.android.R;
import eu.gartato.android.helper.GlobalValues;

import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Status updates with the token pair that the Twitter sign-in stored in the given preferences
 * under OAuth.OAUTH_TOKEN and OAuth.OAUTH_TOKEN_SECRET.
 */
public class TwitterUtils {
	public static boolean isAuthenticated(SharedPreferences prefs) {
		String token = prefs.getString(OAuth.OAUTH_TOKEN, "");
		String secret = prefs.getString(OAuth.OAUTH_TOKEN_SECRET, "");
		// Both parts are required; a token without its secret counts as signed out.
		return token.length() > 0 && secret.length() > 0;
	}

	/** Posts status=msg, signed with the app's consumer keys and the stored token pair. */
	public static void sendTweet(SharedPreferences prefs, String msg) throws Exception {
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(GlobalValues.getInstance().consumerKey,
				GlobalValues.getInstance().consumerSecretKey);
		consumer.setTokenWithSecret(prefs.getString(OAuth.OAUTH_TOKEN, ""), prefs.getString(OAuth.OAUTH_TOKEN_SECRET, ""));
		HttpPost request = new HttpPost(HynosisApplication.getContext().getString(R.string.twitter_status_url));
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new BasicNameValuePair("status", msg));
		// The body is set before signing because, for a form-encoded entity, the status parameter
		// is part of the OAuth signature base string.
		request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		consumer.sign(request);
		// A new client is built on every call; network and signing errors reach the caller as the
		// thrown Exception.
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse response = httpClient.execute(request);
		// Consuming the entity releases the connection; nothing from the response is returned.
		EntityUtils.consume(response.getEntity());
	}
}
