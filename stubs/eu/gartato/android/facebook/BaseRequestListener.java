/*
 * Stand-in for the Facebook SDK sample's base listener: sign-in is not rebuilt; subclasses handle
 * the answer, a failed request is logged.
 */
package eu.gartato.android.facebook;

import android.util.Log;

import java.io.IOException;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onIOException(IOException e, Object state) {
		Log.e("Facebook", "Request failed", e);
	}
}
