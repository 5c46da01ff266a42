/*
 * Stores the application context in a static field at process start, so code without a Context can
 * reach it through getContext. It also offers downloadJson to fetch the catalogue JSON off the
 * main thread.
 */
package eu.gartato.android;

import android.app.Application;
import android.content.Context;

import eu.gartato.android.helper.ApiCalls;
import eu.gartato.android.helper.CommonHelper;

/**
 * Keeps the application context and fetches the catalogue JSON for the list screens.
 */
public class HynosisApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * Fetches CommonHelper.voiceJsonUrl on a thread into CommonHelper.voiceJson, which stays null
	 * when the fetch fails, and then sets CommonHelper.checkDownloadStatusFearless, which the list
	 * screens poll for.
	 */
	public static void downloadJson() {
		new Thread() {
			@Override
			public void run() {
				try {
					CommonHelper.voiceJson = ApiCalls.fetchText(CommonHelper.voiceJsonUrl);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Set after both success and failure, so a screen that polls this flag must still
				// check voiceJson for null.
				CommonHelper.checkDownloadStatusFearless = true;
			}
		}.start();
	}
}
