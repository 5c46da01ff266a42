/*
 * Stand-in for the Facebook SDK's session object: sign-in is not rebuilt; a session is a token
 * that the stand-in sign-in made locally, and Graph requests go to the backend stand-in at
 * CommonHelper.serverUrl + "graph/" + path, which answers "me" and records the posts.
 */
package eu.gartato.android.facebook;

import android.os.Bundle;

import eu.gartato.android.helper.CommonHelper;

import java.io.IOException;

public class Facebook {
	private String accessToken = null;

	/** The app id only matters to the real sign-in, which is not rebuilt. */
	public Facebook(String appId) {
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	/**
	 * Only a token is checked here, unlike the SDK, which also requires the access expiry time not
	 * to have passed.
	 */
	public boolean isSessionValid() {
		return accessToken != null;
	}

	/**
	 * Sends the params (and the session's access_token) to the Graph path with the given method,
	 * form-encoded for a POST and in the query otherwise, and returns the response body.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		if (accessToken != null)
			params.putString("access_token", accessToken);
		return Util.openUrl(CommonHelper.serverUrl + "graph/" + graphPath, httpMethod, params);
	}
}
