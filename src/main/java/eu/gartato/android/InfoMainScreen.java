/*
 * Shows the information menu, where each button starts another screen for a result by its intent
 * action, and shows a first-visit tooltip whose status is kept in shared preferences. The shared
 * static CommonHelper.homePageRequestCode ties the screens together. This screen starts a child
 * with the current code, and a child that wants this screen to stay open changes the code before
 * going back. onActivityResult closes this screen when the returned request code still equals the
 * shared one, and then resets the code to 3000 for the next launch.
 */
package eu.gartato.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.helper.GlobalValues;

/**
 * The information screen: method, video help, write us, Facebook freebee, more apps and unlock
 * secret.
 */
public class InfoMainScreen extends Activity implements View.OnClickListener {
	TextView titleText, titleBelowField;
	Button backButton, methodButton, videoHelpButton, writeUsButton, facebookFreebeeButton,
			moreAppsButton, unlockSecretButton;
	LinearLayout informationScreenTooltip;
	CommonHelper commonHelper = new CommonHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_main_screen);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.information_screen_title));
		titleBelowField = (TextView) findViewById(R.id.titleBelowField);
		titleBelowField.setVisibility(View.GONE);

		backButton = (Button) findViewById(R.id.backButton);
		methodButton = (Button) findViewById(R.id.methodButton);
		videoHelpButton = (Button) findViewById(R.id.videoHelpButton);
		writeUsButton = (Button) findViewById(R.id.writeUsButton);
		facebookFreebeeButton = (Button) findViewById(R.id.facebookFreebeeButton);
		moreAppsButton = (Button) findViewById(R.id.moreAppsButton);
		unlockSecretButton = (Button) findViewById(R.id.unlockSecretButton);
		backButton.setOnClickListener(this);
		methodButton.setOnClickListener(this);
		videoHelpButton.setOnClickListener(this);
		writeUsButton.setOnClickListener(this);
		facebookFreebeeButton.setOnClickListener(this);
		moreAppsButton.setOnClickListener(this);
		unlockSecretButton.setOnClickListener(this);

		informationScreenTooltip = (LinearLayout) findViewById(R.id.informationScreenTooltip);
		// The tooltip is an overlay that takes clicks itself; tapping it goes to onClick, which
		// hides it.
		informationScreenTooltip.setOnClickListener(this);
		// "NA" means the status was never stored, so the tooltip shows only on the first visit.
		if (commonHelper.getFromSharedPreference(this, GartatoConfig.INFORMATION_TOOL_TIP_STATUS).equals("NA")) {
			commonHelper.storeIntoSharedPreference(this, GartatoConfig.INFORMATION_TOOL_TIP_STATUS, "information");
			informationScreenTooltip.setVisibility(View.VISIBLE);
			informationScreenTooltip.bringToFront();
		}
	}

	@Override
	public void onClick(View v) {
		// Stays null for back and for the tooltip, so only the menu buttons start a screen.
		String action = null;
		if (v == methodButton) {
			action = GlobalValues.methodScreen;
		} else if (v == videoHelpButton) {
			action = GlobalValues.videoHelpScreen;
		} else if (v == writeUsButton) {
			action = GlobalValues.writeUsScreen;
		} else if (v == facebookFreebeeButton) {
			action = GlobalValues.facebookFreebeeScreen;
		} else if (v == moreAppsButton) {
			action = GlobalValues.moreAppsScreen;
		} else if (v == unlockSecretButton) {
			action = GlobalValues.unlockSecretScreen;
		} else if (v == backButton) {
			finish();
		} else if (v == informationScreenTooltip) {
			commonHelper.hideToolTipOverlayView(this, informationScreenTooltip);
		}
		if (action != null) {
			// onActivityResult closes this screen only when the result carries this same code.
			startActivityForResult(new Intent(action), CommonHelper.homePageRequestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Example: this screen starts a child with 3000, and the child's back sets the shared code
		// to 3001. The returned 3000 no longer matches, so this screen stays. A return that leaves
		// the code at 3000 closes it.
		if (requestCode == CommonHelper.homePageRequestCode) {

			finish();
		}
		// Reset after every result, matching or not.
		CommonHelper.homePageRequestCode = 3000;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(CommonHelper.nameSpace, "***************Information Destroy****************");
		commonHelper.unbindDrawables(findViewById(R.id.infoMainContainer));
	}

}
