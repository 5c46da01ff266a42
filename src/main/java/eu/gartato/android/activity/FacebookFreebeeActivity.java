/*
 * Lets the user post a fixed message through FacebookTwitterEmailHelper. Once the post call has
 * run, a FACEBOOKLIKE flag is stored and a one-time dialog offers the free MP3 by opening the
 * voice list. The screen also takes part in the homePageRequestCode handshake. It is closed when
 * the voice list returns with the code unchanged, and it sets 3001 on back so the information
 * screen behind it stays open.
 */
package eu.gartato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.FacebookTwitterEmailHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.helper.GlobalValues;

/**
 * A Facebook post that unlocks the Facebook free MP3 of the voice list (GartatoConfig.FACEBOOKLIKE).
 */
public class FacebookFreebeeActivity extends Activity implements View.OnClickListener {
	TextView titleText, titleBelowField;
	Button backButton, postOnFacebookButton;
	CommonHelper commonHelper = new CommonHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.facebook_freebee_activity);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.facebook_freebee_title));
		titleBelowField = (TextView) findViewById(R.id.titleBelowField);
		titleBelowField.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		postOnFacebookButton = (Button) findViewById(R.id.postOnFacebookButton);
		postOnFacebookButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == postOnFacebookButton) {
			// The helper signs in when it has no saved session and then calls updateFacebookWall,
			// the point where it posts. It reports no outcome of the post itself, so the post
			// being sent with a session counts as done.
			FacebookTwitterEmailHelper fb = new FacebookTwitterEmailHelper(this, getString(R.string.facebook_freebee_message)) {
				@Override
				public void updateFacebookWall() {
					super.updateFacebookWall();
					// checkFacebookFreeMp3DialogStatus tests this flag, so it must be stored
					// before that call.
					commonHelper.storeIntoSharedPreference(FacebookFreebeeActivity.this, GartatoConfig.FACEBOOKLIKE, true);
					checkFacebookFreeMp3DialogStatus();
				}
			};
			fb.showFacebookMessage();
		} else if (v == backButton) {
			onBackPressed();
		}
	}

	/** Shows the free MP3 dialog once; FACEBOOK_FREEMP3_DIALOG records that it was shown. */
	public void checkFacebookFreeMp3DialogStatus() {
		// The dialog needs both conditions: the user has posted, and the dialog was never shown.
		// The marker is written before showing, so a dismissed dialog is not offered again.
		if (commonHelper.getPreferenceVal(this, GartatoConfig.FACEBOOKLIKE)) {
			if (commonHelper.getFromSharedPreference(this, GartatoConfig.FACEBOOK_FREEMP3_DIALOG).equals("NA")) {
				commonHelper.storeIntoSharedPreference(this, GartatoConfig.FACEBOOK_FREEMP3_DIALOG, "facebookdialog");
				showFreeMp3Dialog();
			}
		}
	}

	public void showFreeMp3Dialog() {
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
		myAlertDialog.setTitle(getString(R.string.free) + " MP3");
		myAlertDialog.setMessage(getString(R.string.free_mp3_message));
		myAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(GlobalValues.voiceListScreen);
				// Started with the current shared code, so a return that leaves the code unchanged
				// closes this screen through onActivityResult.
				startActivityForResult(intent, CommonHelper.homePageRequestCode);
			}
		});
		myAlertDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: the voice list returns while the code is still 3000, so this screen finishes.
		// If the code was changed before the return, it stays.
		if (requestCode == CommonHelper.homePageRequestCode) {

			finish();
		}
		// Reset after every result, matching or not.
		CommonHelper.homePageRequestCode = 3000;
	}

	@Override
	public void onBackPressed() {
		// A code other than the one the information screen started this screen with keeps that
		// screen open.
		CommonHelper.homePageRequestCode = 3001;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(CommonHelper.nameSpace, "***************Facebook Freebee Destroy****************");
		commonHelper.unbindDrawables(findViewById(R.id.facebookFreebeeContainer));
	}

}
