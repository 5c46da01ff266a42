package eu.gartato.android;

import android.app.Application;
import android.content.Context;

import eu.gartato.android.helper.CommonHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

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
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(CommonHelper.voiceJsonUrl).openConnection();
					connection.setReadTimeout(50000);
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						StringBuilder json = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							json.append(line).append('\n');
						}
						reader.close();
						CommonHelper.voiceJson = json.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (connection != null)
						connection.disconnect();
				}
				CommonHelper.checkDownloadStatusFearless = true;
			}
		}.start();
	}
}
