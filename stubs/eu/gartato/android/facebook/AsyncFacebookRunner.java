/*
 * Stand-in for the Facebook SDK's asynchronous runner: sign-in is not rebuilt; it runs a Graph GET
 * against the backend stand-in on its own thread and hands the answer to the listener.
 */
package eu.gartato.android.facebook;

import android.os.Bundle;

import java.io.IOException;

public class AsyncFacebookRunner {
	private Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(facebook.request(graphPath, new Bundle(), "GET"), null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				}
			}
		}.start();
	}

	/** Called on the runner's thread. */
	public interface RequestListener {
		/**
		 * Unlike the SDK's listener, this one has no FileNotFoundException, MalformedURLException
		 * or FacebookError callbacks.
		 */
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);
	}
}
