/*
 * Stand-in for the Facebook SDK sample's login button: sign-in is not rebuilt; a click signs in
 * at once with a token made locally, saves it with SessionStore and fires the auth listeners.
 */
package eu.gartato.android.facebook;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.UUID;

public class LoginButton extends Button {

	public LoginButton(Context context) {
		super(context);
	}

	/** The permissions only matter to the real sign-in. */
	public void init(final Activity activity, final Facebook facebook, String[] permissions) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				facebook.setAccessToken(UUID.randomUUID().toString());
				SessionStore.save(facebook, activity);
				SessionEvents.onLoginSuccess();
			}
		});
	}
}
