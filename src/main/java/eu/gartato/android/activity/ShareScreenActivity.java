package eu.gartato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.FacebookTwitterEmailHelper;
import eu.gartato.android.helper.GartatoConfig;

/**
 * @ShareScreenActivity used to post Facebook & Twitter messages
 * @FacebookTwitterEmailHelper helper class give us all setup for Facebook
 *                             or Twitter messages
 * 
 */
public class ShareScreenActivity extends Activity implements OnClickListener {
	EditText shareEditText;
	TextView titleText, titleBelowField;
	ImageView facebookButton, twitterButton, backImageButton;
	CommonHelper commonHelper = new CommonHelper();
	LinearLayout shareScreenTooltip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_layout);
		// setTitle looks views up with findViewById, so it must run after setContentView or every
		// lookup returns null.
		setTitle();

		shareScreenTooltip = (LinearLayout) findViewById(R.id.shareScreenTooltip);
		shareScreenTooltip.setOnClickListener(this);

		// A stored value of "NA" means the tooltip has not been shown yet. Any other value means
		// it has.
		String toolTipStatus = commonHelper.getFromSharedPreference(ShareScreenActivity.this, GartatoConfig.SHARE_TOOL_TIP_STATUS);

		// On the first visit the keyboard is not forced open while the tooltip overlay is shown.
		if (!toolTipStatus.equals("NA"))
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		/************* share screen tool tip, shown only the first time ****************/

		if (toolTipStatus.equals("NA")) {
			// The flag is stored before the tooltip is shown, so it appears only once, even if the
			// user leaves without tapping it.
			commonHelper.storeIntoSharedPreference(ShareScreenActivity.this, GartatoConfig.SHARE_TOOL_TIP_STATUS,
					"share");
			shareScreenTooltip.setVisibility(View.VISIBLE);
			// Keeps the overlay above the other views so it gets the tap that onClick uses to hide
			// it.
			shareScreenTooltip.bringToFront();
		}
	}

	/*******************
	 * This method used to set up the all UI and Event on ShareScreenActivity
	 *******************/
	private void setTitle() {
		/*********** Set title and below title **************/
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.share_text_title));
		titleBelowField = (TextView) findViewById(R.id.titleBelowField);
		titleBelowField.setVisibility(View.GONE);
		shareEditText = (EditText) findViewById(R.id.shareEditText);
		shareEditText.requestFocus();

		/************** Interact with our UI add set EventListener ****************/
		facebookButton = (ImageView) findViewById(R.id.facebookButton);
		twitterButton = (ImageView) findViewById(R.id.twitterButton);
		backImageButton = (ImageView) findViewById(R.id.backImageButton);

		twitterButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A blank field shows a dialog and keeps the keyboard. It is hidden only once the
				// text passes the check.
				if (checkEditFieldData()) {
					hideSoftKeyBoard();
					// The tweet gets a fixed link added on a new line. The Facebook post below
					// sends the typed text alone.
					FacebookTwitterEmailHelper fb = new FacebookTwitterEmailHelper(ShareScreenActivity.this, shareEditText.getText().toString() + "\n"
							+ "https://share.example/");
					/************** Call twittter share method ****************/
					fb.sendTweetMessage();
				}
			}
		});

		facebookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (checkEditFieldData()) {
					hideSoftKeyBoard();
					/************** Facebook share method is called ****************/
					FacebookTwitterEmailHelper fb = new FacebookTwitterEmailHelper(ShareScreenActivity.this, shareEditText.getText().toString());
					/************** Post on facebook ****************/
					fb.showFacebookMessage();
				}
			}
		});

		/*********** Event Handling when we go to back screen **************/
		backImageButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/*******************
	 * This method used to check the editfield, if the field is blank then we are
	 * not allow to post the message need to type the something
	 *******************/
	public boolean checkEditFieldData() {
		boolean isDataAvailable = true;
		// Whitespace-only input counts as empty. For example, "   " trims to length 0 and is
		// rejected.
		if (shareEditText.getText().toString().trim().length() == 0) {
			new AlertDialog.Builder(ShareScreenActivity.this).setMessage(getString(R.string.please_fill_the_field))
					.setPositiveButton(getString(android.R.string.ok), null).setCancelable(true).create().show();
			shareEditText.requestFocus();
			isDataAvailable = false;
		}
		return isDataAvailable;
	}

	/*******************
	 * This method used to Hide Key board after set the focus
	 *******************/
	public void hideSoftKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(shareEditText.getWindowToken(), 0);

	}

	/*******************
	 * Hides the key board when the activity started with request code 10
	 * returns
	 *******************/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for request code 10 hides the keyboard. Other codes are passed to super
		// and otherwise ignored.
		if (requestCode == 10) {
			hideSoftKeyBoard();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the tooltip uses the activity as its listener. The buttons have their own
		// listeners.
		if (v == shareScreenTooltip) {
			commonHelper.hideToolTipOverlayView(ShareScreenActivity.this, shareScreenTooltip);
		}
	}

	/********************* OnDestroy we need to unbound all drawables from memory ***********************/

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(CommonHelper.nameSpace, "***************More app Destroy****************");
		commonHelper.unbindDrawables(findViewById(R.id.shareMainCotainer));
		System.gc();

	}

}
