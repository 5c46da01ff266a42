/*
 * Stand-in for the older screens' Twitter sign-in screen: sign-in is not rebuilt; it signs in at
 * once, keeps a token pair made locally in "TwitterInfo" ("AccessToken", "TokenSecret") and
 * finishes with result 11, so the caller posts the status itself.
 */
package eu.gartato.android;

import android.app.Activity;
import android.os.Bundle;

import java.util.UUID;

public class GetTwitterToken extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSharedPreferences("TwitterInfo", MODE_PRIVATE).edit().putString("AccessToken", UUID.randomUUID().toString())
				.putString("TokenSecret", UUID.randomUUID().toString()).commit();
		setResult(11);
		finish();
	}
}
