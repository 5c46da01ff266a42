/*
 * Stand-in for the older screens' Facebook sign-in screen: sign-in is not rebuilt; it signs in at
 * once with a token made locally, asks the backend stand-in for "me", keeps the token and the
 * profile id in "facebook-session" ("access_token", "PROFILE_ID") and finishes with result 12.
 */
package eu.gartato.android;

import android.app.Activity;
import android.os.Bundle;

import eu.gartato.android.facebook.AsyncFacebookRunner;
import eu.gartato.android.facebook.BaseRequestListener;
import eu.gartato.android.facebook.Facebook;
import eu.gartato.android.facebook.SessionStore;
import eu.gartato.android.facebook.Util;
import eu.gartato.android.helper.CommonHelper;

import java.io.IOException;
import java.util.UUID;

public class FacebookUpdate extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Facebook facebook = new Facebook(CommonHelper.FB_APP_ID);
		facebook.setAccessToken(UUID.randomUUID().toString());
		new AsyncFacebookRunner(facebook).request("me", new BaseRequestListener() {
			@Override
			public void onComplete(String response, Object state) {
				try {
					String profileId = Util.parseJson(response).getString("id");
					SessionStore.save(facebook, FacebookUpdate.this);
					getSharedPreferences("facebook-session", MODE_PRIVATE).edit().putString("PROFILE_ID", profileId).commit();
					finishWith(12);
				} catch (Exception e) {
					finishWith(RESULT_CANCELED);
				}
			}

			@Override
			public void onIOException(IOException e, Object state) {
				super.onIOException(e, state);
				finishWith(RESULT_CANCELED);
			}
		});
	}

	private void finishWith(final int resultCode) {
		runOnUiThread(new Runnable() {
			public void run() {
				setResult(resultCode);
				finish();
			}
		});
	}
}
