/*
 * Collects an email address, a message and one of three reasons, checks the address, and posts all
 * three as a form to a URL taken from resources. The list shows exactly one checked reason; a
 * click updates arrSelected for the images and optionSelected for postData. Sending runs on a new
 * thread, which reports the outcome to handlerSent as 200 or 0. The handler shows either a success
 * dialog that closes the screen or an error dialog.
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.validator.EmailValidator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class WriteUsScreen extends Activity {

	EditText txtEmail;
	EditText txtMessage;
	TextView txtSend;
	ListView listViewFeedbackOptions;

	MyAdapter myAdapter;

	/**
	 * These labels are shown in the list and are also the exact value posted as "reason".
	 */
	String[] arrOptions = new String[] { "Request Product", "Feedback",
			"Technical Issues" };
	/**
	 * One flag per entry of arrOptions, 1 meaning checked; it starts on the first option to match
	 * optionSelected 0, and must stay the same length as arrOptions.
	 */
	int arrSelected[] = new int[] { 1, 0, 0 };
	int optionSelected = 0;

	ProgressDialog dialog;

	/**
	 * Created on the UI thread; the sending thread posts 200 here for a sent message, 0 for a failure.
	 */
	Handler handlerSent = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A user who went back has already left the screen.
			if (isFinishing())
				return;
			// Only 200 counts as success; postData sends 0 for any other HTTP status and for
			// exceptions.
			if (msg.what == 200)
				showDialogRequestSuccessfullySent();
			else
				new AlertDialog.Builder(WriteUsScreen.this)
						.setTitle(getResources().getString(R.string.strError))
						.setMessage(getResources().getString(R.string.strConnectionProblem))
						.setPositiveButton(R.string.strOk, null)
						.setCancelable(false).create().show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writeus);

		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtMessage = (EditText) findViewById(R.id.txtMessage);
		txtSend = (TextView) findViewById(R.id.txtSend);

		txtSend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Prefixing "" turns the Editable into a String, so an empty field is caught
				// before the validator runs.
				if ((""+txtEmail.getText()).equals("")) {
					new AlertDialog.Builder(WriteUsScreen.this)
							.setTitle(
									WriteUsScreen.this.getResources().getString(
											R.string.strError))
							.setMessage(
									WriteUsScreen.this
											.getResources()
											.getString(
													R.string.strEnterEmailAddress))
							.setPositiveButton(R.string.strOk, null)
							.setCancelable(false).create().show();

					txtEmail.requestFocus();
				} else {
					// Network I/O runs off the UI thread; its result comes back only through
					// handlerSent.
					if (isValidEmail(txtEmail.getText().toString())) {
						new Thread(new Runnable() {
							public void run() {
								postData();
							}
						}).start();
					} else {
						new AlertDialog.Builder(WriteUsScreen.this)
								.setTitle(
										WriteUsScreen.this.getResources()
												.getString(R.string.strError))
								.setMessage(
										WriteUsScreen.this
												.getResources()
												.getString(
														R.string.strEnterValidEmailAddress))
								.setPositiveButton(R.string.strOk, null)
								.setCancelable(false).create().show();

						txtEmail.requestFocus();
					}
				}
			}
		});

		listViewFeedbackOptions = (ListView) findViewById(R.id.listView);
		myAdapter = new MyAdapter(this, arrOptions);
		listViewFeedbackOptions.setAdapter(myAdapter);

		listViewFeedbackOptions.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out.println("item clicked:"
						+ listViewFeedbackOptions.getItemAtPosition(position)
								.toString());

				// Clears every flag and sets only the clicked one, so exactly one option stays
				// checked; clicking position 2 gives {0, 0, 1}.
				for (int i = 0; i < arrSelected.length; i++) {
					arrSelected[i] = 0;
					if (i == position)
						arrSelected[i] = 1;
				}

				optionSelected = position;

				// Makes the list call getView again, so each row's image follows the new
				// arrSelected.
				myAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Called on the UI thread from handlerSent; the dialog is not cancelable, so pressing OK,
	 * which finishes the activity, is the only way out.
	 */
	public void showDialogRequestSuccessfullySent() {
		new AlertDialog.Builder(WriteUsScreen.this)
				.setTitle(
						WriteUsScreen.this.getResources().getString(
								R.string.strInfoTitle))
				.setMessage(
						WriteUsScreen.this.getResources().getString(
								R.string.strSuccessfullySent))
				.setPositiveButton(R.string.strOk,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								WriteUsScreen.this.finish();
							}
						}).setCancelable(false).create().show();
	}

	/**
	 * Runs on the worker thread started by the send button and reads both text fields and
	 * optionSelected from there.
	 */
	public void postData() {
		System.out.println("in PostData");
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(getString(R.string.writeus_url));

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("email", "" + txtEmail.getText()
					.toString()));
			nameValuePairs.add(new BasicNameValuePair("comment", ""
					+ txtMessage.getText().toString()));
			// optionSelected indexes arrOptions, so the reason sent is the label of the checked
			// row.
			nameValuePairs.add(new BasicNameValuePair("reason", arrOptions[optionSelected]));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			 System.out.println("resEntity:"+resEntity);

			System.out.println("string Response status line:"
					+ response.getStatusLine().getStatusCode());
			
			// Any other status, such as 404 or 500, is sent to the handler as 0 and shows the
			// connection error dialog.
			if (response.getStatusLine().getStatusCode() == 200) {
				// success
				handlerSent.sendEmptyMessage(200);
			} else {
				handlerSent.sendEmptyMessage(0);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handlerSent.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
			handlerSent.sendEmptyMessage(0);
		}

	}

	/**
	 * Delegates to the commons-validator EmailValidator singleton; it is only called after the
	 * empty check has passed.
	 */
	public boolean isValidEmail(String email) {

		EmailValidator emailValidator = EmailValidator.getInstance();
		return emailValidator.isValid(email);
	}

	/**
	 * Binds each label in arrOptions to a row whose check image is taken from arrSelected at the
	 * same position.
	 */
	private class MyAdapter extends ArrayAdapter<String> {
		
		public MyAdapter(Activity context, String[] objects) {
			super(context, R.layout.writeusrow, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;

			// A recycled row can be reused as is because both its text and its image are set again
			// on every call.
			if (convertView != null)
				v = convertView;
			else {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.writeusrow, null);
			}

			System.out.println("arrOptions[position]:" + arrOptions[position]);

			TextView txtName = (TextView) v.findViewById(R.id.txtName);
			txtName.setText(arrOptions[position]);

			ImageView imgSelected = (ImageView) v.findViewById(R.id.imgSelected);
			System.out.println("arrSelected[i];" + arrSelected[position]);
			imgSelected.setImageResource((arrSelected[position] == 1) ? R.drawable.right: R.drawable.unchecked);
			
			return v;
		}
	}
}
