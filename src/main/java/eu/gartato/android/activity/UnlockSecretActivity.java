/*
 * Collects an email address and subscribes it to a MailChimp list. A button click validates the
 * field in sendDataToServer and, if that passes, addToList runs the subscribe call on a worker
 * thread behind a progress dialog. The worker reports success or failure through a main-thread
 * handler, which shows the result unless the activity has been destroyed.
 */
package eu.gartato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import eu.gartato.android.R;
import eu.gartato.android.helper.ApiCalls;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;

import rsg.mailchimp.api.MailChimpApiException;
import rsg.mailchimp.api.lists.ListMethods;
import rsg.mailchimp.api.lists.MergeFieldListUtil;

public class UnlockSecretActivity extends Activity {
	Button sendMailChimpBtn;
	CommonHelper helperObj = new CommonHelper();
	ProgressDialog dialog;
	TextView titleBelowField, titleText;
	ImageView backImageButton;
	boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.unlock_secret_lauout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		titleBelowField = (TextView) findViewById(R.id.titleBelowField);
		titleBelowField.setVisibility(View.GONE);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(R.string.unlock_secret_title);

		sendMailChimpBtn = (Button) findViewById(R.id.sendMailChimpBtn);
		sendMailChimpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The preference is stored on every click, before the email is checked, so it is
				// set even when validation later fails.
				helperObj.storeIntoSharedPreference(UnlockSecretActivity.this, GartatoConfig.MAILCHIMPKLIKE, true);
				subscribeMail();
			}
		});

		backButton();

	}

	// subscribes the address to the MailChimp list on a background thread
	private void addToList(final String emailAddy) {
		// The progress dialog is indeterminate and can be cancelled. Cancelling hides it but does
		// not stop the worker thread.
		dialog = ProgressDialog.show(this, null, getString(R.string.please_wait_msg), true, true);
		Runnable run = new Runnable() {
			public void run() {

				MergeFieldListUtil mergeFields = null;

				// If building the merge fields throws, the error is dropped and mergeFields may
				// still be null when passed to listSubscribe.
				try {
					mergeFields = new MergeFieldListUtil();
					mergeFields.addEmail(emailAddy);
				} catch (Exception Ex) {
				}

				ListMethods listMethods = new ListMethods(CommonHelper.mc_api_key);
				int failed = 0;
				try {
					// A MailChimpApiException is printed, and the network problem dialog then
					// follows in place of the success message.
					listMethods.listSubscribe(CommonHelper.mc_list_id, emailAddy, mergeFields);
				} catch (MailChimpApiException ex) {
					System.out.println(ex);
					// Becomes msg.what in the handler: 0 means subscribed, 1 means the API call
					// failed.
					failed = 1;
				}
				dialog.cancel();
				// The answer's dialog is posted to the handler created on the main thread, not
				// built on this worker thread.
				handler.sendEmptyMessage(failed);
			}
		};
		new Thread(run).start();
	}

	private void subscribeMail() {
		sendDataToServer();
	}

	/**
	 * The checks run in order: empty field, invalid address, no network. The first one that fails
	 * shows its dialog and stops there. Only the case where all three pass goes on to subscribe.
	 * Validation uses the trimmed text, but addToList receives the text as typed.
	 */
	public void sendDataToServer() {
		EditText emailEditText = (EditText) findViewById(R.id.editTextMail);
		if (emailEditText.getText().toString().trim().length() == 0) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.enter_email_address)).setPositiveButton(getString(android.R.string.ok), null)
					.setCancelable(true).create().show();
			emailEditText.requestFocus();
		} else if (!new CommonHelper().isValidEmail(emailEditText.getText().toString().trim())) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.incorrect_email_address)).setPositiveButton(getString(android.R.string.ok), null)
					.setCancelable(true).create().show();
			emailEditText.requestFocus();
		} else if (!new ApiCalls().isNetworkAvailable(this)) {
			new AlertDialog.Builder(this).setMessage(getString(R.string.network_problem)).setPositiveButton(getString(android.R.string.ok), null)
					.setCancelable(true).create().show();
		} else {
			addToList(emailEditText.getText().toString());
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the result is dropped, so no dialog is built for a finished
			// activity.
			if (destroyed)
				return;
			if (msg.what != 0) {
				helperObj.showDialog(UnlockSecretActivity.this);
				return;
			}
			new AlertDialog.Builder(UnlockSecretActivity.this).setMessage(R.string.sucess_subscribe)
					.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// Pressing OK on the success dialog closes the screen.
							finish();
						}
					}).setCancelable(true).create().show();
		}
	};

	private void backButton() {
		backImageButton = (ImageView) findViewById(R.id.backImageButton);
		backImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				// This still runs after finish(), because finish only schedules the activity's
				// close and does not end this method.
				CommonHelper.homePageRequestCode = 3001;

			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set so that a subscribe result arriving after this point is ignored by the handler.
		destroyed = true;
		Log.i(CommonHelper.nameSpace, "***************More app Destroy****************");
		helperObj.unbindDrawables(findViewById(R.id.unlockMainContainer));
		System.gc();
	}

}
