/*
 * Sells and then downloads one file, using the price, identifier, file name, mode, title and
 * expected MD5 read from the launching intent. If the intent says the file is already bought, the
 * download starts at once; either way, the PayPal library is set up on a worker thread that
 * reports to hRefresh, which shows either the checkout button or a failure text. After checkout,
 * onActivityResult reads the static GlobalValues.transactionFlag, records the purchase and calls
 * downloadFile. The download thread saves the file to external storage, sets the shared
 * downloadFlag field and signals downloadhandler. That handler checks the file's MD5, appends the
 * name, title and identifier to slash-joined preference strings, or deletes the file and offers a
 * retry.
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.android.MEP.CheckoutButton;
import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalInvoiceData;
import com.paypal.android.MEP.PayPalInvoiceItem;
import com.paypal.android.MEP.PayPalPayment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import eu.gartato.android.helper.GlobalValues;

/**
 * Implements View.OnClickListener so the PayPal checkout button built in setupButtons can report
 * clicks to onClick.
 */
public class InitialiseBuyActivity extends Activity implements
		View.OnClickListener {

	private static final String appID = "APP-XXXXXXXXXXXXXXXXX";

	private static final int request = 1; // request code for the PayPal checkout
	private static final int server = 1; // PayPal environment passed to initWithAppID
	/**
	 * Message codes that the initialisation thread sends to hRefresh; both handler branches use
	 * them as msg.what.
	 */
	protected static final int INITIALIZE_SUCCESS = 0;
	protected static final int INITIALIZE_FAILURE = 1;
	SharedPreferences filesDownloaded;
	/**
	 * This class only reads these three strings, in onActivityResult, to fill the result text
	 * views after checkout.
	 */
	public static String resultTitle = ""; // used for UI messaging
	public static String resultInfo = ""; // used for UI messaging
	public static String resultExtra = ""; // used for UI messaging
	TextView txtTitle = null;
	TextView txtInfo = null;
	TextView txtExtra = null;
	TextView txtTicketInfo = null;
	LinearLayout layoutSimplePayment = null;
	CheckoutButton launchSimplePayment;
	ProgressDialog progDialog = null;

	/**
	 * Filled from intent extras in onCreate; any extra that is missing leaves its field at 0 or
	 * null.
	 */
	float floatPrice;
	String identifier;
	SharedPreferences voiceFiles;
	SharedPreferences moodFiles;
	SharedPreferences  voiceTitles;
	SharedPreferences  moodTitles;
	SharedPreferences voiceIdentifiers;
	String FILENAME;
	String strMode;
	String filename;
	String strTitle;
	String strAlreadyBought;
	ProgressDialog downlaodDialog;
	/**
	 * Shared between the download thread and downloadhandler: the thread always sets it to
	 * "Downloaded", "connection_problem" or "External_storage_problem" before sending an empty
	 * message, and the handler branches on its value.
	 */
	String downloadFlag;
	String strHash;
	public String TAG = "InitialiseBuyActivity";
	byte[] arrBytes = null;
	GlobalValues globalObj = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.buy_layout);

		globalObj = GlobalValues.getInstance();
		voiceFiles = getSharedPreferences("gartatoVoiceFiles", MODE_PRIVATE);
		moodFiles  = getSharedPreferences("gartatoMoodFiles", MODE_PRIVATE);
		voiceTitles = getSharedPreferences("VoiceTitles", MODE_PRIVATE);
		moodTitles = getSharedPreferences("MoodTitles", MODE_PRIVATE);
		voiceIdentifiers = getSharedPreferences("VoiceIdentifiers",MODE_PRIVATE);
		if(getIntent().hasExtra("Price"))
			{floatPrice=getIntent().getFloatExtra("Price",0);}
		if(getIntent().hasExtra("identifier"))
			{identifier=getIntent().getStringExtra("identifier");}
		if(getIntent().hasExtra("filename"))
			{filename=getIntent().getStringExtra("filename");}
		if(getIntent().hasExtra("ModeType"))
			{strMode=getIntent().getStringExtra("ModeType");}
		if(getIntent().hasExtra("Title"))
			{strTitle=getIntent().getStringExtra("Title");}
		if(getIntent().hasExtra("MD5Hash"))
			{strHash=getIntent().getStringExtra("MD5Hash");}
		if(getIntent().hasExtra("AlreadyBought"))
			{strAlreadyBought=getIntent().getStringExtra("AlreadyBought");}
		
		// The download needs the filename, identifier, strHash and strMode extras read above, so
		// it runs only after all of them are set.
		System.out.println("strAlreadyBought:"+strAlreadyBought);
		// A file already paid for skips checkout, but the PayPal setup below still runs, so the
		// checkout button can also appear behind the download dialog.
		if("yes".equals(strAlreadyBought))
		{
			downloadFile();
		}
		layoutSimplePayment = (LinearLayout) findViewById(R.id.simplePayment);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtExtra = (TextView) findViewById(R.id.txtExtra);
		txtInfo = (TextView) findViewById(R.id.txtInfo);
		txtTicketInfo = (TextView) findViewById(R.id.txtTicketInfo);
		// This dialog can be cancelled and is dismissed from the initialisation thread once
		// initLibrary returns.
		progDialog = ProgressDialog.show(InitialiseBuyActivity.this, "Loading.",
				"Please wait....", true, true);
		// initLibrary runs off the main thread, and its outcome goes through hRefresh so that
		// views are only touched on the UI thread.
		Thread libraryInitializationThread = new Thread() {
			public void run() {
				initLibrary();
				if (PayPal.getInstance().isLibraryInitialized()) {
					hRefresh.sendEmptyMessage(INITIALIZE_SUCCESS);
					progDialog.dismiss();
				} else {
					hRefresh.sendEmptyMessage(INITIALIZE_FAILURE);
					progDialog.dismiss();
				}
			}
		};

		libraryInitializationThread.start();
	}

	/**
	 * Runs only after a successful library setup. Appending the float gives its default text, so a
	 * price of 4.99 shows "Total price: $4.99" and a price of 5 shows "$5.0".
	 */
	public void setupButtons() {
		launchSimplePayment = PayPal.getInstance().getCheckoutButton(this,
				1, 0);
		launchSimplePayment.setOnClickListener(this);
		layoutSimplePayment.addView(launchSimplePayment);

		txtInfo.setText("");
		txtInfo.setVisibility(View.GONE);

		String strTicketInfo = "";
		strTicketInfo += "\nTotal price: $";
		strTicketInfo += floatPrice;
		txtTicketInfo.setText(strTicketInfo);
	}

	public void showFailure() {
		txtTitle.setText("FAILURE");
		txtInfo.setText("Could not initialize the PayPal library.");

		txtTitle.setVisibility(View.VISIBLE);
		txtInfo.setVisibility(View.VISIBLE);

		return;

	}

	/**
	 * The library is configured only when getInstance returns null, so later visits reuse the
	 * first instance and its language and shipping settings.
	 */
	private void initLibrary() {
		PayPal pp = PayPal.getInstance();
		if (pp == null) {
			pp = PayPal.initWithAppID(this, appID, server);
			pp.setLanguage("en_US"); // Sets the language for the library.
			pp.setFeesPayer(0);
			pp.setShippingEnabled(true);
			pp.setDynamicAmountCalculationEnabled(false);
		}

	}

	private PayPalPayment exampleSimplePayment() {
		// Rounded to two places first, so for example 4.996 becomes 5.0 and the subtotal, item
		// total and unit price all get the same BigDecimal.
		float total=floatPrice;
		total = round(total, 2);
		PayPalPayment payment = new PayPalPayment();
		payment.setCurrencyType("USD");
		payment.setRecipient("payments@merchant.example");
		// Building the BigDecimal from the float's string form keeps the short decimal text, such
		// as "4.99", rather than the exact binary value of the float.
		payment.setSubtotal(new BigDecimal("" + total));
		payment.setPaymentType(0);

		PayPalInvoiceData invoice = new PayPalInvoiceData();
		PayPalInvoiceItem item1 = new PayPalInvoiceItem();
		item1.setName("Gartato File");
		item1.setTotalPrice(new BigDecimal("" + total));
		item1.setUnitPrice(new BigDecimal("" + total));
		item1.setQuantity(1);

		// The invoice holds a single item with quantity 1, so its total equals the payment
		// subtotal.
		invoice.getInvoiceItems().add(item1);

		payment.setInvoiceData(invoice);
		payment.setMerchantName("Gartato");

		return payment;
	}

	@Override
	public void onClick(View v) {
		// The checkout intent is started with the request code, so its result arrives in the
		// request case of onActivityResult.
		if (v == launchSimplePayment) {
			GlobalValues.backFlag = false;
			PayPalPayment payment = exampleSimplePayment();
			Intent checkoutIntent = PayPal.getInstance().checkout(payment,
					this, new ResultDelegate());
			startActivityForResult(checkoutIntent, request);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (request): {
			// The success check uses the static GlobalValues.transactionFlag, not resultCode.
			// Resetting the flag here stops a later return from counting the same payment twice.
			launchSimplePayment.updateButton();
			if (GlobalValues.transactionFlag) {
				launchSimplePayment.setVisibility(View.GONE);
				txtTicketInfo.setVisibility(View.GONE);
				GlobalValues.transactionFlag = false;
				txtInfo.setText(resultInfo);
				txtInfo.setVisibility(View.VISIBLE);
				txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
				txtExtra.setText(resultExtra);
				txtExtra.setVisibility(View.VISIBLE);
				txtExtra.setTextSize(TypedValue.COMPLEX_UNIT_PT, 8);
				filesDownloaded = getSharedPreferences("DownloadedFiles", MODE_PRIVATE);
				filesDownloaded.edit();
				// Appends the identifier to a slash-joined list, so "" becomes "/42" and then
				// "/42/43"; buying the same identifier again adds a second entry.
				String strDownloadedFiles = filesDownloaded.getString("DownloadFiles", "");
				strDownloadedFiles = strDownloadedFiles + "/" + identifier; 
				SharedPreferences.Editor editor = filesDownloaded.edit();
				editor.putString("DownloadFiles", strDownloadedFiles );
				editor.commit();
			
				// The purchase is committed before the download starts, so it stays recorded even
				// if the download fails.
				downloadFile();
				 
			} else {
				txtTitle.setText(resultTitle);
				txtTitle.setVisibility(View.VISIBLE);
				txtInfo.setText(resultInfo);
				txtInfo.setVisibility(View.VISIBLE);
				txtExtra.setText(resultExtra);
				txtExtra.setVisibility(View.VISIBLE);
			}

		}
			break;
		default: {
		}
		}
	}

	/**
	 * Every outcome of the thread below ends by signalling downloadhandler, which dismisses this
	 * dialog and decides what happens next.
	 */
	public void downloadFile() {

		downlaodDialog = ProgressDialog.show(InitialiseBuyActivity.this,
				"Downloading..", "Please wait....", false, true);
		downlaodDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		Thread downloadingNewFileThread = new Thread() {

			public void run() {

				// The download URL is the newFileDownloadURL string resource with the identifier
				// appended.
				String urlStr = getResources().getString(
						R.string.newFileDownloadURL) + identifier;
				System.out.println("url of file to be downloaded:" + urlStr);
				try {
					URL url = new URL(urlStr);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestMethod("GET");
					connection.setReadTimeout(50000);
					connection.connect();
					System.out.println("url:" + connection.getURL().toString());
					// Any status other than 200 is reported as connection_problem without reading
					// the response body.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						connection.disconnect();
						downloadFlag = "connection_problem";
						System.out.println(downloadFlag);
						downloadhandler.sendMessage(downloadhandler
								.obtainMessage());
						System.out.println("Connection problem");

					}

					else {

						
						System.out.println("after filename declared");
						InputStream myInput = connection.getInputStream();

						// Writing needs fully mounted external storage. The file goes to
						// media/gartatoFiles/<filename>, and if that directory is absent the
						// FileOutputStream throws, which the catch below reports as
						// connection_problem.
						if (hasStorage(true)) {
							File sdDir = new File(Environment
									.getExternalStorageDirectory().getPath());

							File newFile = new File(sdDir.getAbsolutePath()
									+ "/media/gartatoFiles/" + filename);
							FileOutputStream fos = new FileOutputStream(newFile);
							System.out.println("after fos declared");
							byte[] buffer = new byte[1024];
							int length;
							try {
								// Copies in 1 KB chunks until read returns -1. The finally block
								// closes both streams even when a write fails.
								while ((length = myInput.read(buffer)) > 0) {
									fos.write(buffer, 0, length);
								}
							} finally {
								fos.close();
								myInput.close();
							}
							connection.disconnect();
							System.out.println("before flag initialized");
							downloadFlag = "Downloaded";
							System.out.println(downloadFlag);
							downloadhandler.sendMessage(downloadhandler
									.obtainMessage());

						}

						else {
							connection.disconnect();
							downloadFlag = "External_storage_problem";
							System.out.println(downloadFlag);
							downloadhandler.sendMessage(downloadhandler
									.obtainMessage());
							System.out.println("External_storage_problem");
						}

					}
				}

				catch (Throwable e) {
					downloadFlag = "connection_problem";
					downloadhandler.sendMessage(downloadhandler.obtainMessage());
					downlaodDialog.dismiss();
					e.printStackTrace();
					System.out.println("dev_catch");
				}

			}
		};

		downloadingNewFileThread.start();

	}

	/**
	 * Created when the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread even when the message comes from a worker thread.
	 */
	Handler hRefresh = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case INITIALIZE_SUCCESS:
				setupButtons();
				break;
			case INITIALIZE_FAILURE:
				showFailure();
				break;
			}
		}
	};

	/**
	 * Messages carry no data; the whole outcome is read from downloadFlag, which the worker thread
	 * sets before it sends.
	 */
	Handler downloadhandler = new Handler() {
	
		
		
		@Override
		public void handleMessage(Message msg) {
			
			downlaodDialog.dismiss();
			System.out.println("dev_in handlemessage_if");
			System.out.println(downloadFlag);
			
			if (downloadFlag.equals("Downloaded")) {
				System.out.println("File downloaded");
				String strhashGenerated="";
				try {
					// If getMd5OfFile throws IOException, strhashGenerated stays empty, the
					// comparison below normally fails, and the file is deleted.
					strhashGenerated = getMd5OfFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("strhashGenerated:" + strhashGenerated);
				System.out.println("strHash:" + strHash);
				// getMd5OfFile returns 32 lowercase hex characters and equals is case-sensitive,
				// so the expected hash must be in the same lowercase form.
				if(strhashGenerated.equals(strHash))
				{
				// Voice downloads add to three lists: files, titles and identifiers. Any other
				// mode adds only to the file and title lists, so mood files keep no identifier
				// list.
				if(strMode.equals("voice"))
				{
					System.out.println("****fileName:"+filename);
					SharedPreferences.Editor editor = voiceFiles.edit();
					String strCurrentVoiceFiles  = voiceFiles.getString("gartatoVoiceFiles", "");
					// Same slash-joined format as above, so after two downloads the value reads
					// "/a.mp3/b.mp3", with entries in download order.
					strCurrentVoiceFiles = strCurrentVoiceFiles + "/" + filename;
					System.out.println("strCurrentVoiceFiles="+strCurrentVoiceFiles);
					editor.putString("gartatoVoiceFiles", strCurrentVoiceFiles);
					editor.commit();
					
					editor = voiceTitles.edit();
					String strCurrentVoiceTitles  = voiceTitles.getString("gartatoVoiceTitles", "");
					strCurrentVoiceTitles = strCurrentVoiceTitles + "/" + strTitle;
					System.out.println("strCurrentVoiceTitles="+strCurrentVoiceTitles);
					editor.putString("gartatoVoiceTitles", strCurrentVoiceTitles);
					editor.commit();
					
					editor = voiceIdentifiers.edit();
					String strCurrentVoiceIdentifiers  = voiceIdentifiers.getString("gartatoVoiceIdentifiers", "");
					strCurrentVoiceIdentifiers = strCurrentVoiceIdentifiers + "/" + identifier;
					System.out.println("strCurrentVoiceIdentifiers="+strCurrentVoiceIdentifiers);
					editor.putString("gartatoVoiceIdentifiers", strCurrentVoiceIdentifiers);
					editor.commit();
					
					
				}
				else
				{
					SharedPreferences.Editor editor = moodFiles.edit();
					String strCurrentMoodFiles  = moodFiles.getString("gartatoMoodFiles", "");
					strCurrentMoodFiles = strCurrentMoodFiles + "/" + filename;
					System.out.println("strCurrentMoodFiles="+strCurrentMoodFiles);
					editor.putString("gartatoMoodFiles", strCurrentMoodFiles );
					editor.commit();
					
					editor = moodTitles.edit();
					String strCurrentMoodTitles  = moodTitles.getString("gartatoMoodTitles", "");
					System.out.println("strCurrentMoodTitles="+strCurrentMoodTitles);
					strCurrentMoodTitles = strCurrentMoodTitles + "/" + strTitle;
					System.out.println("strCurrentMoodTitles="+strCurrentMoodTitles);
					editor.putString("gartatoMoodTitles", strCurrentMoodTitles);
					editor.commit();
				}
				
				

				// The dialog cannot be cancelled, so the only way out is OK, which records
				// completion and the file type on the shared GlobalValues instance before
				// finishing.
				new AlertDialog.Builder(InitialiseBuyActivity.this).setTitle(
						"Info!").setMessage("File Successfully downloaded.")
						.
						setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
												System.out
														.println("successfully downloaded");
												globalObj.flagDownloadComplete = "DownloadComplete";
												if(strMode.equals("voice"))
												{
													globalObj.downloadedFileType = "voice";	
												}
												else
												{
													globalObj.downloadedFileType = "mood";
												}
												finish();
											}
								       }).setCancelable(false).create().show();
				}
				
				else
				{
					// On a hash mismatch the saved file is removed, so no partial or wrong file
					// stays under its name.
					File sdDir = new File(Environment
							.getExternalStorageDirectory().getPath());
					File newFile = new File(sdDir.getAbsolutePath()
							+ "/media/gartatoFiles/" + filename);
					if (newFile.exists()) {
						newFile.delete();
					}
					new AlertDialog.Builder(InitialiseBuyActivity.this).setTitle(
							"Download Problem!").setMessage("To download file again click on Try again.")
							.
							setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
													System.out
															.println("successfully downloaded");
													finish();
												}
										
										}).
										
							setPositiveButton("Try again", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
													System.out
															.println("Try again");
												    // Clears the flag and runs the whole download again,
												    // which overwrites the file and checks it anew.
												    downloadFlag = "";
													downloadFile();
													
													
												}
									           }).setCancelable(false).create().show();
					
				}
				
			}
			else
			{
				// Any file left by a failed transfer is deleted before the error is shown.
				File sdDir = new File(Environment
						.getExternalStorageDirectory().getPath());
				File newFile = new File(sdDir.getAbsolutePath()
						+ "/media/gartatoFiles/" + filename);
				if (newFile.exists()) {
					newFile.delete();
				}
				System.out.println("problem in download");
				// Only connection problems offer a retry; the one other flag,
				// External_storage_problem, shows the SD card error and finishes.
				if(downloadFlag.equals("connection_problem"))
				{
				new AlertDialog.Builder(InitialiseBuyActivity.this).setMessage("Connection problem!").
		         setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
		        System.out.println("cancel");
				finish();
			}
		
		}).
		
setPositiveButton("Try again", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						 System.out.println("Try again");
						    downloadFlag = "";
							downloadFile();
							
							
						}
			           }).setCancelable(false).create().show();
				}
				
				else
				{
					new AlertDialog.Builder(InitialiseBuyActivity.this).setTitle(
							"SDCard Error!").setMessage("Unable to write.")
							.
							setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
													System.out
															.println("SDCard error.");
													finish();
												}
										
										}).setCancelable(false).create().show();
				}
			}
		}
	};

	/**
	 * MEDIA_MOUNTED always passes, while MEDIA_MOUNTED_READ_ONLY passes only when write access is
	 * not needed, so hasStorage(true) on read-only storage returns false.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();
		boolean retval = false;

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			retval = true;
		} else if (!requireWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			retval = true;
		}

		return (retval);
	}

	/**
	 * Scales, rounds half up and scales back: round(4.996f, 2) gives 499.6, then 500, then 5.0.
	 * Math.round on a float returns an int, which is widened back to float.
	 */
	public float round(float Rval, int Rpl) {
		float p = (float) Math.pow(10, Rpl);
		Rval = Rval * p;
		float tmp = Math.round(Rval);
		return (float) tmp / p;
	}
	/**
	 * Digests the whole array in one update and adds each byte as unpadded hex of its unsigned
	 * value, so 0x0a adds "a" and 0xff adds "ff".
	 */
	public StringBuffer generateMD5Hash(byte[] arrBytes)
	{
	
		  MessageDigest mDigest=null;
		  try {
					mDigest = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
		  mDigest.update(arrBytes);
		  byte[] d =mDigest.digest();
		  StringBuffer hash = new StringBuffer();
		    for (int i = 0; i < d.length; i++) {
		        hash.append(Integer.toHexString(0xFF & d[i]));
		    }
		    Log.d("Hash", hash.toString());
		    System.out.println("generated Hash:"+hash.toString());
		return hash;
	}
	

	
    // Embedded static constant for chunk size
    private static final int SIZE = 2048;

    // Computes the MD5 hash of the downloaded file as a zero-padded hex string
    private String getMd5OfFile() throws IOException {
            // Get a file & determine its length
            File sdDir = new File(Environment
                    .getExternalStorageDirectory().getPath());
            // This path must match the one downloadFile writes to, or the hash is taken of a
            // different file or the stream fails to open.
            File newFile = new File(sdDir.getAbsolutePath()
                    + "/media/gartatoFiles/" + filename);
            
            
            InputStream is = new FileInputStream(newFile);
            System.out.println("\nDEBUG: FileInputStream is " + newFile);

            // Get length
            long length = newFile.length();
            System.out.println("DEBUG: Length of " + newFile + " is "
                    + length + "\n");

            MessageDigest mDigest=null;
            
            try {
				mDigest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

            byte[] buf = new byte[SIZE];

            // Read chunks from input stream until EOF (-1 action)
            try {
                // Reads 2 KB chunks until read returns -1, so a 5000-byte file is digested as
                // 2048, 2048 and 904 bytes.
                for (int len,i = 0; (len = is.read(buf)) >= 0; ++i) {
                        System.out.println("length read = " + len);
                        mDigest.update(buf,0,len);
                        
                }
            } finally {
                is.close();
            }

            System.out.println("sent for digestion");
            byte[] d =mDigest.digest();
			StringBuffer hash = new StringBuffer();
		    for (int i = 0; i < d.length; i++) {
		    	 String hex=Integer.toHexString(0xFF & d[i]);
		         // Pads single hex digits, so 0x0a becomes "0a" and the result is always 32
		         // characters for the 16-byte MD5.
		         if(hex.length()==1) hash.append('0');
		    	hash.append(hex);
		        System.out.println("d["+i+"]:"+d[i]);
		        System.out.println("Integer.toHexString(0xFF & d[i]):"+Integer.toHexString(0xFF & d[i]));
		       
		      
		      }
        
		        Log.d("Hash", hash.toString());
			return hash.toString();
            
    }


    
    /**
     * Hashes the string "india" twice, once as a whole array and once one byte at a time, and logs
     * both results. MessageDigest updates are incremental, so both runs digest the same bytes.
     */
    public void testMd5()
    {
    	MessageDigest mDigest=null;
        
        try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
        
        String a="india";
        mDigest.update(a.getBytes());
        byte[] d =mDigest.digest();
        StringBuffer hash = new StringBuffer();
	    for (int i = 0; i < d.length; i++) {
	        hash.append(Integer.toHexString(0xFF & d[i]));
	    }
	        Log.d("Hash", hash.toString());
	        
	        
	        
	        mDigest=null;
        
        try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
       
        // Calls getBytes afresh on each pass; it uses the platform default charset, just as the
        // whole-array update above does.
        for(int i=0;i<a.getBytes().length;i++){
        	mDigest.update(a.getBytes()[i]);	
        }
        byte[] c =mDigest.digest();
        hash = new StringBuffer();
	    for (int i = 0; i < c.length; i++) {
	        hash.append(Integer.toHexString(0xFF & c[i]));
	    }
	        Log.d("Hash", hash.toString());
	        System.out.println("generated Hash of india2:"+hash.toString());
    }
}
