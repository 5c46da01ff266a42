/*
 * Takes one voice or mood item described by intent extras, asks the billing service to buy it, and
 * once it is bought (or at once if the caller marks it already bought) downloads the file onto
 * external storage. A worker thread writes the file, sets downloadFlag and then posts an empty
 * message to downloadhandler. That handler runs on the UI thread, compares the file's MD5 with the
 * expected hash and, on a match, appends the item to slash-separated lists kept in shared
 * preferences. DungeonsPurchaseObserver receives billing callbacks while it is registered with
 * ResponseHandler. Every outcome ends in a non-cancelable dialog that either finishes the activity
 * or restarts the download.
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import eu.gartato.android.helper.GlobalValues;

public class Dungeons extends Activity {
	private static final String TAG = "Dungeons";

	/**
	 * Managed items are purchases that are managed by Google Play;
	 * unmanaged items are things like coin currency that is managed
	 * by the application.
	 */
	private enum Managed { MANAGED, UNMANAGED }
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog; each maps to a title and
	 * message pair in createDialog.
	 */
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final String LOG_TEXT_KEY = "DUNGEONS_LOG_TEXT";
	/**
	 * Boolean key in this activity's own preferences, set only after a RestoreTransactions request
	 * succeeds, so restoreDatabase asks for a restore at most until one succeeds.
	 */
	private static final String DB_INITIALIZED = "db_initialized";
	private DungeonsPurchaseObserver mDungeonsPurchaseObserver;
	private Handler mHandler;

	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	private SimpleCursorAdapter mOwnedItemsAdapter;
	private Cursor mOwnedItemsCursor;
	private Spinner mSelectItemSpinner;
	private Button mBuyButton;
	private Button mEditPayloadButton;
	private TextView mLogTextView;
	private ListView mOwnedItemsTable;

	private Set<String> mOwnedItems = new HashSet<String>();
	/**
	 * Developer payload sent with requestPurchase; it stays null unless showPayloadEditDialog
	 * stores text in it.
	 */
	private String mPayloadContents = null;
	SharedPreferences filesDownloaded;
	String strTitle;
	String strHash;
	String strAlreadyBought;
	private String itemId;
	private String itemName;
	/**
	 * "voice" selects the voice preference lists and the "voice_" product prefix; any other value
	 * is handled as mood.
	 */
	String strMode;
	SharedPreferences voicefiles;
	SharedPreferences moodfiles;
	SharedPreferences voicetitles;
	SharedPreferences moodtitles;
	SharedPreferences voiceids;
	GlobalValues globalObj = null;
	/**
	 * Appended to the product prefix, so index 3 in voice mode gives product id "voice_3"; it
	 * stays 0 when the extra is absent.
	 */
	int fileIndex;
	
	/**
	 * Created while the activity is constructed, so it is bound to the main thread and can show
	 * dialogs. Messages carry no data; the outcome is read from downloadFlag, which the worker
	 * sets before sending.
	 */
	Handler downloadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed first because every branch below replaces it with
			// its own dialog.
			downlaodDialog.dismiss();
			System.out.println("ankur_in handlemessage_if");
			System.out.println(downloadFlag);

			if (downloadFlag.equals("Downloaded")) {
				// showed dialog file successfully downloaded
				System.out.println("File downloaded");
				// MD5 hash of the downloaded file

				String strhashGenerated = "";
				try {
					// If reading fails, the exception is only printed and the comparison below
					// goes on with the initial value.
					strhashGenerated = getMd5OfFile();
				} catch (IOException e1) {
					e1.printStackTrace();
				}

				System.out.println("strhashGenerated:" + strhashGenerated);
				System.out.println("strHash:" + strHash);

				// getMd5OfFile yields lowercase hex with two digits per byte and equals is
				// case-sensitive, so strHash must use that same form to match.
				if (strhashGenerated.equals(strHash)) {
					if(strMode.equals("voice")){
						System.out.println("****fileName:"+itemName);
						// Each list is one string with '/' before every entry: an existing
						// "/a.mp3" plus itemName "b.mp3" becomes "/a.mp3/b.mp3". File name, title
						// and id are appended together, so the nth entry of each list describes
						// the same item. Nothing checks for duplicates, so a repeated download
						// adds a second entry.
						SharedPreferences.Editor editor = voicefiles.edit();
						String str_Filename = voicefiles.getString(
								"gartatoVoiceFiles", "");
						str_Filename = str_Filename + '/' + itemName;
						System.out.println("strCurrentVoiceFiles="+str_Filename);
						editor.putString("gartatoVoiceFiles", str_Filename);
						editor.commit();
						SharedPreferences.Editor editor1 = voicetitles.edit();
						String str_title = voicetitles.getString("gartatoVoiceTitles",
								"");
						str_title = str_title + '/' + strTitle;
						System.out.println("strCurrentVoiceTitles="+str_title);
						editor1.putString("gartatoVoiceTitles", str_title);
						editor1.commit();
						SharedPreferences.Editor editor2 = voiceids.edit();
						String str_id = voiceids.getString("gartatoVoiceIdentifiers",
								"");
						str_id = str_id + '/' + itemId;
						System.out.println("strCurrentVoiceIdentifiers="+str_id);
						editor2.putString("gartatoVoiceIdentifiers", str_id);
						editor2.commit();
					
					}else{
					// Mood items record only the file name and the title; there is no identifier
					// list for them.
					SharedPreferences.Editor editor = moodfiles.edit();
					String str_Filename = moodfiles.getString(
							"gartatoMoodFiles", "");
					str_Filename = str_Filename + '/' + itemName;
					System.out.println("strCurrentMoodFiles="+str_Filename);
					editor.putString("gartatoMoodFiles", str_Filename);
					editor.commit();
					SharedPreferences.Editor editor1 = moodtitles.edit();
					String str_title = moodtitles.getString("gartatoMoodTitles",
							"");
					System.out.println("strCurrentMoodTitles="+str_title);
					str_title = str_title + '/' + strTitle;
					System.out.println("strCurrentMoodTitles="+str_title);
					editor1.putString("gartatoMoodTitles", str_title);
					editor1.commit();
					}
					// Being non-cancelable, the only way out is OK, which sets the globalObj
					// fields before finishing so that other code can see what was downloaded.
					new AlertDialog.Builder(Dungeons.this)
							.setTitle("Info!")
							.setMessage(
									"File Successfully downloaded.")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											System.out
													.println("successfully downloaded");
											globalObj.flagDownloadComplete = "DownloadComplete";
											if(strMode.equals("voice")){
												globalObj.downloadedFileType = "voice";
												}
												else{
													globalObj.downloadedFileType = "mood";
												}
											Dungeons.this.finish();
										}
									}).setCancelable(false).create().show();
				} else {
					// On a hash mismatch the written file is deleted. Try again clears
					// downloadFlag and starts a fresh download thread; Cancel finishes the
					// activity.
					File sdDir = new File(Environment
							.getExternalStorageDirectory().getPath());
					File file = new File(sdDir.getAbsolutePath()
							+ "/media/gartatoFiles/" + itemName);

					if (file.exists())
						file.delete();
					new AlertDialog.Builder(Dungeons.this)
							.setTitle("Download Problem!")
							.setMessage("To download file again click on Try again.")
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											System.out
													.println("successfully downloaded");
											Dungeons.this.finish();
										}
									})
							.setPositiveButton("Try again",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											System.out.println("Try again");
											downloadFlag = "";
											// on click of try again call method
											downloadFile();
										}
									}).setCancelable(false).create().show();
				}
			}

			else {
				// Any flag other than "Downloaded" deletes the partial file first.
				// "connection_problem" offers a retry, while any other value, such as
				// "External_storage_problem", shows a single OK that finishes.
				File sdDir = new File(Environment.getExternalStorageDirectory()
						.getPath());
				File file = new File(sdDir.getAbsolutePath()
						+ "/media/gartatoFiles/" + itemName);

				if (file.exists())
					file.delete();
				System.out.println("problem in download");
				if (downloadFlag.equals("connection_problem"))
					new AlertDialog.Builder(Dungeons.this)
							.setMessage("Connection problem!")
							.setNegativeButton(android.R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											System.out.println("cancel");
											Dungeons.this.finish();
										}
									})
							.setPositiveButton("Try again",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											System.out.println("Try again");
											downloadFlag = "";
											// on click of try again call method
											downloadFile();
										}
									}).setCancelable(false).create().show();
				else
					// This time it will be single option show message only
					new AlertDialog.Builder(Dungeons.this)
							.setTitle("SDCard Error!")
							.setMessage("Unable to write.")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											System.out.println("SDCard error.");
											Dungeons.this.finish();
										}
									}).setCancelable(false).create().show();
			}

		};

	};
	float floatPrice;
	/**
	 * Written by the download thread and read by downloadhandler; its values are "Downloaded",
	 * "connection_problem" and "External_storage_problem", and it is cleared to empty before a
	 * retry.
	 */
	String downloadFlag;
	ProgressDialog downlaodDialog;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The preference files are opened before anything below can trigger downloadFile, whose
		// handler writes to them.
		globalObj = GlobalValues.getInstance();
				voicefiles = getSharedPreferences("gartatoVoiceFiles", MODE_PRIVATE);
				moodfiles = getSharedPreferences("gartatoMoodFiles", MODE_PRIVATE);
				voicetitles = getSharedPreferences("VoiceTitles", MODE_PRIVATE);
				moodtitles = getSharedPreferences("MoodTitles", MODE_PRIVATE);
				voiceids = getSharedPreferences("VoiceIdentifiers", MODE_PRIVATE);
		
		
		// Created on the main thread and handed to the observer so that billing callbacks arrive
		// on the UI thread.
		mHandler = new Handler();
		mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);

		setupWidgets();
		
		 //recieve item id
		if (getIntent().hasExtra("identifier")) {
			itemId = getIntent().getStringExtra("identifier");
			
		}
		if (getIntent().hasExtra("filename")) {
			itemName = getIntent().getStringExtra("filename");
			
		}
		if (getIntent().hasExtra("ModeType")) {
			strMode = getIntent().getStringExtra("ModeType");
			
		}
		if (getIntent().hasExtra("Title")) {
			strTitle = getIntent().getStringExtra("Title");
			
		}
		if (getIntent().hasExtra("MD5Hash")) {
			strHash = getIntent().getStringExtra("MD5Hash");
			
		}
		if (getIntent().hasExtra("AlreadyBought")) {
			strAlreadyBought = getIntent().getStringExtra("AlreadyBought");
		

		}
		if (getIntent().hasExtra("FileIndex")) {
			fileIndex = getIntent().getIntExtra("FileIndex", 0);
		

		}
		System.out.println("strAlreadyBought:"+strAlreadyBought);
		System.out.println("strId:"+itemId);
		System.out.println("strTitle:"+strTitle);
		// An item already bought starts downloading right away; the purchase request below is
		// still issued in that case.
		if(strAlreadyBought.equals("yes"))
				downloadFile();

		// Registering here, before checkBillingSupported, lets the observer receive the responses
		// to the first requests; onStart registers again.
		ResponseHandler.register(mDungeonsPurchaseObserver);
		if (!mBillingService.checkBillingSupported()) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
		else
		{
			System.out.println("Billing supported is true");
			
			Log.d(TAG, "buying: " + itemName + " id: " + itemId);
			System.out.println("strTitle:"+strTitle);
			System.out.println("mPayloadContents:"+mPayloadContents);
			
			String productId;
			// Product ids take the form "voice_N" or "mood_N", with N taken from the FileIndex
			// extra.
			if(strMode.equals("voice"))
				 productId="voice_" + fileIndex;
			else
				 productId="mood_" + fileIndex;
			System.out.println("productId:"+productId);
			// A false return means the request could not be sent. The purchase outcome itself
			// arrives later through onPurchaseStateChange, which starts the download.
			if (!mBillingService.requestPurchase(productId, mPayloadContents)) {
				System.out.println("requestPurchase is false");
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
				
			
		}
	
	}

	/**
	 * Called when the activity will start interacting with the user.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Callbacks are received only while the activity is visible; onStop removes this
		// registration.
		ResponseHandler.register(mDungeonsPurchaseObserver);
	}

	/**
	 * Called when the activity is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		ResponseHandler.unregister(mDungeonsPurchaseObserver);
	}

	/**
	 * Called when the activity is finished.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the billing service connection that was set up with setContext in onCreate.
		mBillingService.unbind();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Ids other than the two dialog constants produce null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Log.i(TAG, "id: " + id);

		System.out.println("in ShowDialog");
		Dialog dialog;
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	private Dialog createDialog(int titleId, int messageId) {
		// The help URL resource may contain %lang% and %region% placeholders, which are filled
		// from the default locale.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		Log.i(TAG, helpUrl);
		final Uri helpUri = Uri.parse(helpUrl);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// OK has no listener and only dismisses; Learn more opens the help page through
		// ACTION_VIEW.
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	/**
	 * With default locale en_US, "x/%lang%/%region%" becomes "x/en/us". A locale with no country
	 * leaves that segment empty. Strings without either placeholder are returned unchanged.
	 */
	private String replaceLanguageAndRegion(String str) {
		// Substitute language and or region if present in string
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	private void setupWidgets() {
		System.out.println("in SetUpWidgets");
	}

	

	/**
	 * Builds the entry text with a trailing newline in a local builder.
	 */
	private void prependLogEntry(CharSequence cs) {
		SpannableStringBuilder contents = new SpannableStringBuilder(cs);
		contents.append('\n');
	}

	/**
	 * The product id is placed inside the HTML as is and rendered in bold, followed by the
	 * activity text.
	 */
	private void logProductActivity(String product, String activity) {
		SpannableStringBuilder contents = new SpannableStringBuilder();
		contents.append(Html.fromHtml("<b>" + product + "</b>: "));
		contents.append(activity);
		prependLogEntry(contents);
	}

	/**
	 * A restore is requested only while DB_INITIALIZED is false. Because only a successful
	 * RestoreTransactions response sets it, a failed restore is asked for again on the next call.
	 */
	private void restoreDatabase() {
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mBillingService.restoreTransactions();
			Toast.makeText(this, R.string.restoring_transactions,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Accept stores the edited text as the payload for later purchase requests; Clear resets it to
	 * null and closes the dialog.
	 */
	private void showPayloadEditDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		View view = View.inflate(this, R.layout.edit_payload, null);
		final TextView payloadText = (TextView) view
				.findViewById(R.id.payload_text);
		if (mPayloadContents != null) {
			payloadText.setText(mPayloadContents);
		}
		dialog.setView(view);
		dialog.setPositiveButton(R.string.edit_payload_accept,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mPayloadContents = payloadText.getText().toString();
					}
				});
		dialog.setNegativeButton(R.string.edit_payload_clear,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (dialog != null) {
							mPayloadContents = null;
							dialog.cancel();
						}
					}
				});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (dialog != null) {
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Receives billing results through the handler given to the constructor, so its methods run on
	 * the UI thread.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver {
		public DungeonsPurchaseObserver(Handler handler) {
			super(Dungeons.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supportedorNot) {
			Log.i(TAG, "supportedorNot: " + supportedorNot);
			// Support is only logged; lack of it shows the not-supported dialog.
			if (supportedorNot) {
				Log.i(TAG, "supportedorNot: " + supportedorNot);
			} else {
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity,long purchaseTime, String developerPayload) {
			Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " "
					+ purchaseState);

			if (developerPayload == null) {
				logProductActivity(itemId, purchaseState.toString());
			} else {
				logProductActivity(itemId, purchaseState + "\n\t"
						+ developerPayload);
			}

			// Only PURCHASED continues: the id is appended to the "DownloadFiles" list in the same
			// '/'-prefixed form, and then the download starts. Other states are only logged.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				Log.d(TAG, "Purchase complete");
				filesDownloaded = (getSharedPreferences("DownloadedFiles",
						MODE_PRIVATE));

				filesDownloaded.edit();
				String myfile = filesDownloaded.getString("DownloadFiles", "");
				myfile = myfile + '/' + itemId;
				SharedPreferences.Editor editorfiles = filesDownloaded.edit();
				editorfiles.putString("DownloadFiles", myfile);
				editorfiles.commit();
				
				downloadFile();
			}
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			Log.d(TAG, request.mProductId + ": " + responseCode);
			// This response reports only whether the request reached the billing server; the
			// purchase outcome comes through onPurchaseStateChange.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.i(TAG, "purchase was successfully sent to server");
				logProductActivity(request.mProductId, "sending purchase request");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				Log.i(TAG, "user canceled purchase");
				logProductActivity(request.mProductId,
						"dismissed purchase dialog");
			} else {
				Log.i(TAG, "purchase failed");
				logProductActivity(request.mProductId,
						"request purchase returned " + responseCode);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
			// Only RESULT_OK sets DB_INITIALIZED; errors are logged so that a later
			// restoreDatabase call tries again.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Log.d(TAG, "completed RestoreTransactions request");
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getPreferences(MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				edit.commit();
			} else {
				Log.d(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}

	public void downloadFile() {
		// The dialog is cancelable by the user and is otherwise dismissed by downloadhandler when
		// the thread reports back.
		downlaodDialog = ProgressDialog.show(Dungeons.this, "Downloading..",
				"Please wait....", false, true);
		downlaodDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		 Thread download = new Thread() {
																																
			public void run() {
	// itemId is appended straight to the resource string with no separator or encoding, so the
	// resource has to end where the id begins.
	String stringPath=getResources().getString(R.string.newFileDownloadURL);
				URL url ;
				String url_string = stringPath
			       + itemId;
				System.out.println("url of file to be downloaded:"+url_string);
				
				
				try {
					url = new URL(url_string);
				
					HttpURLConnection ucon = (HttpURLConnection) url
						.openConnection();
				ucon.setRequestMethod("GET");
				// Read timeout of 50000 ms; no connect timeout is set, so connect uses the
				// platform default.
				ucon.setReadTimeout(50000);
				ucon.connect();
				System.out.println("url:" + ucon.getURL().toString());

				// Any status other than 200 is reported as a connection problem, which offers a
				// retry.
				if (ucon.getResponseCode() != HttpURLConnection.HTTP_OK) {
					ucon.disconnect();
					downloadFlag = "connection_problem";
					System.out.println(downloadFlag);
					downloadhandler
							.sendMessage(downloadhandler.obtainMessage());
				
						System.out.println("Connection problem");
					
				} else {
					System.out.println("after itemName declared");
					InputStream myInput = ucon.getInputStream();
					// Passing true means only MEDIA_MOUNTED is accepted, not a read-only mount.
					if (hasStorage(true)) {
						File sdDir = new File(Environment
								.getExternalStorageDirectory().getPath());
						// This is the same path that getMd5OfFile hashes and that the handler
						// deletes on failure. The directory is not created here, so if it is
						// missing FileOutputStream throws and the catch below reports a connection
						// problem.
						File file = new File(sdDir.getAbsolutePath()
								+ "/media/gartatoFiles/" + itemName);
						FileOutputStream fos = new FileOutputStream(file);
						// The content length is only printed; it is -1 when the server does not
						// send one.
						int size = ucon.getContentLength();
						
						System.out.println("size:" + size);

						System.out.println("after fos declared");
						byte[] buffer = new byte[1024];
						int read = 0;

						try {
							// read returns -1 at end of stream, which ends the loop; each chunk is
							// written with its actual length.
							while ((read = myInput.read(buffer)) > 0) {
								fos.write(buffer, 0, read);
							}
						} finally {
							// Both streams close even if a write fails; that exception then
							// reaches the outer catch.
							fos.close();
							myInput.close();
						}
						ucon.disconnect();

						System.out.println("before flag initialized");
						// The flag is set before sendMessage so that the handler reads the final
						// value.
						downloadFlag = "Downloaded";
						System.out.println(downloadFlag);
						downloadhandler.sendMessage(downloadhandler
								.obtainMessage());
					} else {
						ucon.disconnect();
						downloadFlag = "External_storage_problem";
						System.out.println(downloadFlag);
						downloadhandler.sendMessage(downloadhandler
								.obtainMessage());
						System.out.println("External_storage_problem");
					}

				}
			} catch (Throwable e) {
				downloadFlag = "connection_problem";
				downloadhandler.sendMessage(downloadhandler.obtainMessage());
				downlaodDialog.dismiss();
				e.printStackTrace();
				System.out.println("ankur_catch");
			}
		}

		};
		download.start();

	}
	/**
	 * Returns true when storage is mounted; a read-only mount counts only when requireWriteAccess
	 * is false.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (!requireWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}

		return false;
	}
	/**
	 * Scales, rounds to the nearest whole number and scales back. For example, round(2.345f, 2)
	 * gives 234.5 times 100, Math.round gives 235, and the result is about 2.35. A negative Rpl
	 * rounds to tens: round(1234f, -1) gives 123.4, then 123, then about 1230.
	 */
	public float round(float Rval, int Rpl) {

		float p = (float) Math.pow(10, Rpl);

		Rval = Rval * p;

		float tmp = Math.round(Rval);

		return tmp / p;

	}
	/**
	 * Hashes the downloaded file with MD5, reading it in 2048-byte chunks so that the file never
	 * has to fit in memory.
	 */
	private String getMd5OfFile() throws IOException {
		File sdDir = new File(Environment.getExternalStorageDirectory()
				.getPath());
		File file = new File(sdDir.getAbsolutePath()
				+ "/media/gartatoFiles/" + itemName);

		InputStream is = new FileInputStream(file);
		System.out.println("\nDEBUG: FileInputStream is " + file);
		long length = file.length();
		System.out.println("DEBUG: Length of " + file + " is " + length + "\n");
		MessageDigest mDigest = null;
		try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}
		// Read in the bytes
		byte[] buf = new byte[2048];
		int len = 0;
		try {
			// The loop stops only on -1; a zero-length read adds nothing to the digest.
			while ((len = is.read(buf)) >= 0) {
				System.out.println("length read = " + len);
				mDigest.update(buf, 0, len);
			}
		} finally {
			is.close();
		}
		System.out.println("sent for digestion");
		// A digest = byte array of 16 bytes
		byte[] d = mDigest.digest();
		// Create hex string
		StringBuffer hash = new StringBuffer();
		// For each byte in the byte array
		for (int i = 0; i < d.length; i++) {
			// Masking with 0xFF makes each byte unsigned: byte -1 becomes "ff" and byte 10 becomes
			// "a", which is padded to "0a". The 16 bytes therefore give 32 lowercase hex
			// characters.
			String hex = Integer.toHexString(0xFF & d[i]);
			if (hex.length() == 1)
				hash.append('0');
			hash.append(hex);
			System.out.println("d[" + i + "]:" + d[i]);
			System.out.println("Integer.toHexString(0xFF & d[i]):"
					+ Integer.toHexString(0xFF & d[i]));
		}
		Log.d("Hash", hash.toString());
		return hash.toString();

	}
}
