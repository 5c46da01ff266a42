/*
 * Stand-in for the Facebook SDK sample's session store: sign-in is not rebuilt; the locally made
 * token is kept under "access_token" in the SharedPreferences "facebook-session", where the
 * screens also read it directly.
 */
package eu.gartato.android.facebook;

import android.content.Context;

public class SessionStore {
	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static boolean save(Facebook session, Context context) {
		// Only the token is saved here; the SDK sample's store also saves the access expiry time.
		return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().putString(TOKEN, session.getAccessToken()).commit();
	}

	/** Puts the saved token into the session; true when there was one. */
	public static boolean restore(Facebook session, Context context) {
		session.setAccessToken(context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null));
		return session.isSessionValid();
	}
}
