/*
 * Stand-in for the Facebook SDK sample's session events: sign-in is not rebuilt; LoginButton's
 * local sign-in tells the registered listeners that it succeeded.
 */
package eu.gartato.android.facebook;

import java.util.LinkedList;

public class SessionEvents {
	private static LinkedList<AuthListener> authListeners = new LinkedList<AuthListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : authListeners)
			listener.onAuthSucceed();
	}

	/**
	 * Unlike the SDK sample's listener, this one has no onAuthFail(String error).
	 */
	public interface AuthListener {
		void onAuthSucceed();
	}
}
