/*
 * Answers whether the device has a connected network and reads a URL's body as text; the two
 * methods are independent and share no state.
 */
package eu.gartato.android.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Network state checks and text fetches.
 */
public class ApiCalls {

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, and that counts as unavailable.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/** The body of url as UTF-8 text, each line ended by '\n'; any status but 200 is an IOException. */
	public static String fetchText(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Only the read timeout is set, 50 s between reads; opening the connection keeps the
			// library's default timeout.
			connection.setReadTimeout(50000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(url + " answered " + connection.getResponseCode());
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder text = new StringBuilder();
			String line;
			// readLine drops both "\n" and "\r\n", so a body of "a\r\nb" comes back as "a\nb\n"
			// and an empty body comes back as "".
			while ((line = reader.readLine()) != null) {
				text.append(line).append('\n');
			}
			reader.close();
			return text.toString();
		} finally {
			// Runs on the error path too, including after the non-200 IOException.
			connection.disconnect();
		}
	}
}
