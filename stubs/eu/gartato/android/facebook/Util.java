/*
 * Stand-in for the Facebook SDK's helpers: sign-in is not rebuilt; this holds the plain HTTP call
 * that Facebook.request makes to the backend stand-in and the JSON parsing of its answers.
 */
package eu.gartato.android.facebook;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {

	static String openUrl(String url, String method, Bundle params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (String key : params.keySet()) {
			if (form.length() > 0)
				form.append('&');
			form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(params.getString(key), "UTF-8"));
		}
		boolean post = "POST".equals(method);
		if (!post && form.length() > 0)
			url += "?" + form;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		if (post) {
			connection.setDoOutput(true);
			// The SDK posts its parameters as multipart/form-data; this stub sends them
			// form-encoded.
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
		}
		// A status of 400 or more throws an IOException here.
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1)
			body.write(buffer, 0, count);
		in.close();
		connection.disconnect();
		return body.toString("UTF-8");
	}

	/** Parses a Graph answer; an answer that carries "error" throws a FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		// Unlike the SDK, this reads "error" as a string and gives no special handling to
		// "error_code" answers or bare true and false bodies.
		if (json.has("error"))
			throw new FacebookError(json.getString("error"));
		return json;
	}
}
