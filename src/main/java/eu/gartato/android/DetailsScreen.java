/*
 * Shows one catalogue entry picked by title, lets the user get its audio file through in-app
 * billing or a direct download, and posts a share message to Twitter or Facebook. onCreate finds
 * the entry in TestParser.voiceFiles or TestParser.moodFiles and stores its position in fileIndex.
 * The buy button fills itemId, itemName and strHash before startFileBuying runs, because both the
 * billing path and downloadFile read those fields. downloadFile streams the file on a worker
 * thread, sets downloadFlag and messages downloadhandler, which checks the MD5 on the main thread
 * and appends the entry to slash-joined lists in SharedPreferences. Sharing works the same way: a
 * worker thread sets wallUpdated, then messages handlerTwitter or handlerFacebook, which show the
 * result.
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import eu.gartato.android.facebook.Facebook;
import eu.gartato.android.facebook.SessionStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GlobalValues;

/**
 * State is shared across threads by plain fields. The download and share threads write
 * downloadFlag or wallUpdated, then post a message, and the main-thread handlers read those fields
 * only after the message arrives.
 */
public class DetailsScreen extends Activity {
	WebView descriptionWebview;
	private TextView mLogTextView;
	private Cursor mOwnedItemsCursor;
	private SimpleCursorAdapter mOwnedItemsAdapter;
	private Handler mHandler;
	private InAppPurchaseObserver mDungeonsPurchaseObserver;
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	ImageView imgPreview, imgTwitter,imgFacebook;
	TextView txtTitle, txtPrice, txtDescription, txtBuyNow;
	/**
	 * Read from the "Modetype" extra. Only "voice" selects the voice list; any other value, in
	 * practice "mood", selects the mood list. onCreate calls equals on it, so the launching intent
	 * must supply this extra.
	 */
	String strMode;
	/**
	 * Index into whichever TestParser list strMode selects. If no title matches in onCreate it
	 * stays 0, so the first entry of that list is used.
	 */
	int fileIndex = 0;
	private static final String TAG = "Dungeons";
	/**
	 * Each of these preference files holds one string that is built by appending "/" plus a value,
	 * so the list always starts with a slash. For example, "" becomes "/a.mp3", then
	 * "/a.mp3/b.mp3". Membership is later tested with String.contains.
	 */
	SharedPreferences voiceFiles, moodFiles, voiceSelected,filesDownloaded, moodTitles, voiceTitles, voiceIdentifiers;
	/**
	 * Written by the download thread just before it messages downloadhandler. Its values are
	 * "Downloaded", "connection_problem" or "External_storage_problem".
	 */
	String downloadFlag;
	private String itemName;
	/**
	 * Expected MD5 of the chosen entry. It is compared with equals against the lowercase hex from
	 * getMd5OfFile, so the match is case-sensitive.
	 */
	String strHash;
	ProgressDialog downlaodDialog;
	final String mimeType = "text/html";
	final String encoding = "utf-8";
	String strTitle;
	String strPrice;
	/**
	 * Set to "yes" or "No" on the buy click. startFileBuying tests only for "yes", which skips
	 * billing and downloads at once.
	 */
	String strAlreadyBought;
	float floatPrice;
	/**
	 * Filled from the "TwitterInfo" preferences by readOAuthKeys. An empty value means no Twitter
	 * token has been stored.
	 */
	String accessToken ="", tokenSecret ="";
	/**
	 * Name of the preferences file that holds the Facebook session. TOKEN is the key inside it
	 * whose presence decides whether a post can be made directly.
	 */
	private static final String KEY = "facebook-session";
    private static final String TOKEN = "access_token";
	/**
	 * Filled by readFacebookCredentails. PROFILE_ID becomes the path prefix of the feed request in
	 * updateFacebookWall.
	 */
	public String PROFILE_ID = "",facebookToken="";
	ProgressDialog dialogTwitter,dialogFacebook;
	/**
	 * Result of the last share attempt. It is written by the worker thread before the handler
	 * message is sent, so handleMessage sees the final value.
	 */
	boolean wallUpdated = false;
	private Facebook mFacebook = null;
	boolean isExists = false;
	CustomizeDialogForUserInput dialogNew;
	private static final String DB_INITIALIZED = "db_initialized";
	/**
	 * Text the user typed in the edit dialog, placed in front of the fixed share text. It stays
	 * empty unless the Edit Message path has run, and it keeps its last value for later OK
	 * presses.
	 */
	String strToBeAddedInMessage="";
	GlobalValues globalObj = null;
	private static final String LOG_TEXT_KEY = "DUNGEONS_LOG_TEXT";
	private Spinner mSelectItemSpinner;
	/**
	 * Static so the nested purchase observer can read the id chosen on the buy click as
	 * DetailsScreen.itemId.
	 */
	public static String itemId;
	private Button mEditPayloadButton;
	private Button mBuyButton;
	private ListView mOwnedItemsTable;
	private Set<String> mOwnedItems = new HashSet<String>();
	/**
	 * Developer payload passed to requestPurchase. It stays null unless showPayloadEditDialog
	 * stores text.
	 */
	private String mPayloadContents = null;
	
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there, after the
	 * download thread has set downloadFlag. It first closes the progress dialog and then branches
	 * on the flag.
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

                    // The whole saved file is hashed again. If that throws, strhashGenerated stays
                    // "" and the hash test below fails, so the file is handled as corrupt.
                    strhashGenerated=getMd5OfFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("strhashGenerated:"+strhashGenerated);
                System.out.println("strHash:"+strHash);
                // Only a matching hash records the file as installed. A mismatch deletes the file
                // and offers a retry, so a bad copy never reaches the preference lists.
                if(strhashGenerated.equals(strHash))
                {
                
				
				// The voice branch appends to three lists in step (files, titles, identifiers), so
				// the n-th entry of each describes the same item. The mood branch keeps only files
				// and titles.
				if(strMode.equals("voice"))
				{
					// Save the name of Voice file in SharedPreferences named "gartatoVoiceFiles"
					System.out.println("****fileName:"+itemName);
					SharedPreferences.Editor editor1 = voiceFiles.edit();
					String strCurrentVoiceFiles = voiceFiles.getString("gartatoVoiceFiles", "");
					strCurrentVoiceFiles = strCurrentVoiceFiles + "/" + itemName; 
					System.out.println("strCurrentVoiceFiles=" + strCurrentVoiceFiles);
					editor1.putString("gartatoVoiceFiles", strCurrentVoiceFiles);
					editor1.commit();
					
					// Save the title of correspondng Voice file in SharedPreferences named "VoiceTitles", with key as "gartatoVoiceTitles"
					editor1=voiceTitles.edit();
					String strCurrentVoiceTitles = voiceTitles.getString("gartatoVoiceTitles", "");
					strCurrentVoiceTitles = strCurrentVoiceTitles + "/" + strTitle;
					System.out.println("strCurrentVoiceTitles=" + strCurrentVoiceTitles);
					editor1.putString("gartatoVoiceTitles", strCurrentVoiceTitles);
					editor1.commit();
					
					
					
					// put Voice Id in voiceIdentifers field in SharedPref............ 
					editor1= voiceIdentifiers.edit();
					String strCurrentVoiceIdentifiers = voiceIdentifiers.getString("gartatoVoiceIdentifiers" , "");
					strCurrentVoiceIdentifiers = strCurrentVoiceIdentifiers + "/" + itemId;
					System.out.println("strCurrentVoiceIdentifiers=" + strCurrentVoiceIdentifiers);
					editor1.putString("gartatoVoiceIdentifiers", strCurrentVoiceIdentifiers);
					editor1.commit();
					
				}
				else 
				{
					// Save the name of Mood file in SharedPreferences named "gartatoMoodFiles"
					SharedPreferences.Editor editor2 = moodFiles.edit();
					String strCurrentMoodFiles = moodFiles.getString("gartatoMoodFiles", "");
					strCurrentMoodFiles = strCurrentMoodFiles + "/" + itemName; 
					System.out.println("strCurrentMoodFiles=" + strCurrentMoodFiles);
					editor2.putString("gartatoMoodFiles", strCurrentMoodFiles);
					editor2.commit();
					
					// Save the title of correspondng Mood file in SharedPreferences named "MoodTitles", with key as "gartatoMoodTitles"
					editor2=moodTitles.edit();
					String strCurrentMoodTitles = moodTitles.getString("gartatoMoodTitles", "");
					System.out.println("strCurrentMoodTitles=" + strCurrentMoodTitles);
					strCurrentMoodTitles = strCurrentMoodTitles + "/" + strTitle;
					System.out.println("strCurrentMoodTitles=" + strCurrentMoodTitles);
					editor2.putString("gartatoMoodTitles", strCurrentMoodTitles);
					editor2.commit();
				}
				// Not cancelable, so the user must press OK. That sets the global download flags
				// and closes this screen.
				new AlertDialog.Builder(DetailsScreen.this)
						.setTitle(getResources().getString(R.string.strInfoTitle))
						.setMessage(
								getResources().getString(R.string.strFileSuccessfullyDownloaded))
						.setPositiveButton(R.string.strOk,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										System.out.println("successfully downloaded");
										// onActivityResult tests this same value for request code
										// 105 and finishes when it reads "DownloadComplete".
										globalObj.flagDownloadComplete = "DownloadComplete";
										if (strMode.equals("voice")) 
										{
											globalObj.downloadedFileType = "voice";
											// For voice items the new title is also stored as
											// "SelectedVoice", so the item just downloaded becomes
											// the selected one.
											voiceSelected = getSharedPreferences("SelectedVoice", MODE_PRIVATE);
											SharedPreferences.Editor editr = voiceSelected.edit();
											editr.putString("SelectedVoice", strTitle);
											editr.commit();
										}
                                        else
                                        {
                                            globalObj.downloadedFileType = "mood";
                                         
                                        }
										finish();
									}
								}).setCancelable(false).create().show();
                }
				
				else{
                	try {
                        // getDownloadFile throws if itemName resolves outside the download folder.
                        // That failure is only logged, and the problem dialog is still shown.
                        File newFile = getDownloadFile();
                        
                        if(newFile.exists())
                        {
                        	newFile.delete();
                        }
                	} catch (IOException e) {
                        e.printStackTrace();
                    }
                    new AlertDialog.Builder(DetailsScreen.this)
    				.setTitle(
    						getResources().getString(R.string.strDownloadProblem))
    				.setMessage(
    						getResources().getString(R.string.strDownloadProblemMsg))
    				.setNegativeButton(R.string.strCancel,
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int which) {
    								System.out.println("successfully downloaded");
    								finish();
    							}
    						})
    						.setPositiveButton(
    								getResources().getString(R.string.strTryAgain),
    								new DialogInterface.OnClickListener() {
    									public void onClick(DialogInterface dialog,
    											int which) {
    										System.out.println("Try again");
    										// Retrying clears the flag and starts a fresh thread
    										// and progress dialog. It reuses the itemName, itemId
    										// and strHash set by the earlier buy click.
    										downloadFlag="";
    										downloadFile();
    									}
    								}).setCancelable(false).create().show();
                	
                }
				
			} else {
			    	// Any outcome other than "Downloaded" removes whatever partial file exists
			    	// before telling the user.
			    	try {
                        File newFile = getDownloadFile();
                        
                        if(newFile.exists())
                        {
                        	newFile.delete();
                        }
			    	} catch (IOException e) {
                        e.printStackTrace();
                    }
				System.out.println("problem in download");
				// A connection problem offers a retry. The storage branch below only offers OK,
				// which closes the screen, because retrying cannot succeed until external storage
				// is mounted.
				if(downloadFlag.equals("connection_problem"))
				{
					new AlertDialog.Builder(DetailsScreen.this)
					.setMessage(
							getResources().getString(R.string.strDownloadProblem))
					.setNegativeButton(R.string.strCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("cancel");
									finish();
								}
							})
							.setPositiveButton(
                                    getResources().getString(R.string.strTryAgain),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int which) {
                                            System.out.println("Try again");
                                            downloadFlag="";
                                            downloadFile();
                                        }
                                    }).setCancelable(false).create().show();
					
					
				}
				else
				{
					new AlertDialog.Builder(DetailsScreen.this)
					.setTitle(
							getResources().getString(R.string.strSDCardError))
					.setMessage(
							getResources().getString(R.string.strSDCardErrorMsg))
					.setPositiveButton(R.string.strOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("SDCard error.");
									
									finish();
								}
							}).setCancelable(false).create().show();
				}
			}
		}
	};

	
	/**
	 * Runs on the main thread after updateUserStaus has finished on the worker thread. It closes
	 * the progress dialog that was opened before the thread started and reports success or failure
	 * from wallUpdated. The OK button only closes the dialog.
	 */
	Handler handlerTwitter = new Handler() {
		
		@Override
	     public void handleMessage(Message msg) {
			dialogTwitter.cancel();
			new AlertDialog.Builder(DetailsScreen.this)
			.setMessage(getResources().getString(wallUpdated ? R.string.strWallUpdated : R.string.strConnectionProblem))
			.setPositiveButton(R.string.strOk,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).setCancelable(false).create().show();
		}
	};

	/**
	 * Same pattern as handlerTwitter, driven by updateFacebookWall.
	 */
	Handler handlerFacebook = new Handler() {	
		@Override
	    public void handleMessage(Message msg) {
			dialogFacebook.cancel();
			new AlertDialog.Builder(DetailsScreen.this)
			.setMessage(getResources().getString(wallUpdated ? R.string.strWallUpdated : R.string.strConnectionProblem))
			.setPositiveButton(R.string.strOk,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).setCancelable(false).create().show();
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailsscreen);
		// The preference handles are opened before anything else because the click listeners and
		// handlers set up below use them without null checks.
		voiceTitles = getSharedPreferences("VoiceTitles", MODE_PRIVATE);
		moodTitles = getSharedPreferences("MoodTitles", MODE_PRIVATE);
		voiceIdentifiers = getSharedPreferences("VoiceIdentifiers", MODE_PRIVATE);
		mHandler = new Handler();
        // The observer receives billing callbacks through mHandler. It must exist before onStart
        // registers it.
        mDungeonsPurchaseObserver = new InAppPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
		globalObj = GlobalValues.getInstance();
		voiceFiles = getSharedPreferences("gartatoVoiceFiles", MODE_PRIVATE);
		moodFiles = getSharedPreferences("gartatoMoodFiles", MODE_PRIVATE);
		// Mode 0 is the same as MODE_PRIVATE. "DownloadFiles" in this file lists the identifiers
		// that are free or already paid for.
		filesDownloaded = getSharedPreferences("DownloadedFiles", 0);
		// Read once here to choose the button image. The buy click reads it again, because a
		// purchase may have added to it since.
		String strDownloadedFiles = filesDownloaded.getString("DownloadFiles", "");
		
		if (getIntent().hasExtra("Modetype")) {
			strMode = getIntent().getStringExtra("Modetype");
		}

		if (getIntent().hasExtra("SelectedTitle")) {
			strTitle = getIntent().getStringExtra("SelectedTitle");
		}

		descriptionWebview = (WebView) findViewById(R.id.descriptionWebview);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(strTitle);
		txtPrice = (TextView) findViewById(R.id.txtPrice);
		txtBuyNow = (TextView) findViewById(R.id.txtBuyNow);

		// The title is matched exactly and the first match wins. fileIndex is set there and used
		// by every later step on this screen.
		if (strMode.equals("mood")) {
			for (int j = 0; j < TestParser.moodFiles.size(); j++) {
			
				if (TestParser.moodFiles.get(j).title.equals(strTitle)) 
				{
					fileIndex = j;
					String strDescription = TestParser.moodFiles.get(j).description
							.replace("]]>", " ").replace("<![CDATA[", "");
					System.out.println("strDescription:" + strDescription);
					descriptionWebview.loadData(strDescription, mimeType,
							encoding);
					
					txtPrice.setText("$"+TestParser.moodFiles.get(j).price);
                    // A substring test on the slash-joined identifier list. If it matches, the
                    // button shows the download image instead of the buy image.
                    if(strDownloadedFiles.contains(TestParser.moodFiles.get(fileIndex).identifier))
                    {
                        txtBuyNow.setBackgroundResource(R.drawable.download);
                    }
					break;
				}
			}

		} 
		else 
		{
			for (int j = 0; j < TestParser.voiceFiles.size(); j++) 
			{
				if (TestParser.voiceFiles.get(j).title.equals(strTitle)) 
				{
					fileIndex = j;
					String strDescription = TestParser.voiceFiles.get(j).description.replace("]]>", " ").replace("<![CDATA[", "");
					
					System.out.println("strDescription:" + strDescription);
					descriptionWebview.loadData(strDescription, mimeType,encoding);
					System.out.println("price:"+TestParser.voiceFiles.get(j).price);
					txtPrice.setText("$"+TestParser.voiceFiles.get(j).price);
					System.out.println("strDownloaded Files:"+strDownloadedFiles);
					System.out.println("price="+TestParser.voiceFiles.get(fileIndex).price);
					if(strDownloadedFiles.contains(TestParser.voiceFiles.get(fileIndex).identifier))
		        	 {
		        		 txtBuyNow.setBackgroundResource(R.drawable.download);
		        		 System.out.println("Already Downlaoded");
		        	 }
					
					break;
				}
			}

		}
		// A price of 0 counts as acquired. The identifier is appended every time the screen opens,
		// so the list can hold duplicates. The contains checks are not affected by them.
		if (strMode.equals("mood")) 
		{
			if (TestParser.moodFiles.get(fileIndex).price == 0) 
			{
				filesDownloaded.edit();
				strDownloadedFiles = strDownloadedFiles + "/"
						+ TestParser.moodFiles.get(fileIndex).identifier;
				SharedPreferences.Editor editor4 = filesDownloaded.edit();
				editor4.putString("DownloadFiles", strDownloadedFiles);
				editor4.commit();
				txtBuyNow.setBackgroundResource(R.drawable.download);

			}

		} 
		else 
		{

			System.out.println("selected file title:"
					+ TestParser.voiceFiles.get(fileIndex).title);

			if (TestParser.voiceFiles.get(fileIndex).price == 0) {
				
				System.out.println("confidence file selected");
				System.out.println("identifier:"+TestParser.voiceFiles.get(fileIndex).identifier);
				System.out.println("strFilesDownloaded:"+strDownloadedFiles);
				filesDownloaded.edit();
				strDownloadedFiles = strDownloadedFiles
						+ "/"
						+ TestParser.voiceFiles.get(fileIndex).identifier;
				SharedPreferences.Editor editor5 = filesDownloaded.edit();
				editor5.putString("DownloadFiles", strDownloadedFiles);
				editor5.commit();
				txtBuyNow.setBackgroundResource(R.drawable.download);
			}

		}
		
		// On click, the handler first decides whether the file is already installed, then fills
		// the purchase fields and hands over to startFileBuying.
		txtBuyNow.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				System.out.println("Buy Now Clicked");
				if(strMode.equals("voice"))
                {
                    String strCurrentVoiceFiles = voiceFiles.getString("gartatoVoiceFiles", "");
                    System.out.println("strCurrentVoiceFiles=" +strCurrentVoiceFiles);
                    // Two catalogue file names are replaced by different stored names before the
                    // installed check. Only these exact strings are mapped.
                    String strFileClicked = 
                    		TestParser.voiceFiles.get(fileIndex).filename;
                    System.out.println("selected filename:"+strFileClicked);
                    if(strFileClicked.equals("Introduktion.mp3"))
                        strFileClicked = "introduktion.mp3";
                    if(strFileClicked.equals("Stress_Relieve.mp3"))
                        strFileClicked = "stress.relieve.mp3";
                    // Substring test against the slash-joined list of installed voice file names.
                    if(strCurrentVoiceFiles.contains(strFileClicked))
                    {
                        isExists = true;
                        System.out.println("in voice isExists is true");
                    }
                    
                }
                else
                {
                    String strCurrentMoodFiles = moodFiles.getString("gartatoMoodFiles", "");
                    System.out.println("strCurrentMoodFiles=" +strCurrentMoodFiles);
                    if(strCurrentMoodFiles.contains(TestParser.moodFiles.get(fileIndex).filename))
                    {
                        isExists = true;
                        System.out.println("in mood isExists is true");
                    }
                    
                }
				// An installed file is never downloaded again. The dialog's OK closes the screen.
				if(isExists)
				{
					System.out.println("File already installed");
					new AlertDialog.Builder(DetailsScreen.this)
					.setMessage(getResources().getString(R.string.strFileAlreadyInstalled))
					.setPositiveButton(R.string.strOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).setCancelable(false).create().show();
				}
				else{
					// Read fresh rather than reusing the onCreate copy, because the purchase
					// observer may have appended an identifier since then.
					String strDownloadedFiles = filesDownloaded.getString("DownloadFiles", "");
					if(strMode.equals("voice"))
					{
						// These three fields must be set before startFileBuying: the purchase
						// observer reads itemId, and downloadFile and downloadhandler read
						// itemName and strHash.
						itemId = TestParser.voiceFiles.get(fileIndex).identifier;
						itemName = TestParser.voiceFiles.get(fileIndex).filename;
						strHash = TestParser.voiceFiles.get(fileIndex).md5Hash;
						if(strDownloadedFiles.contains(TestParser.voiceFiles.get(fileIndex).identifier))
						{
							strAlreadyBought = "yes";
						}
						else{
							strAlreadyBought="No";
						}
					}
					else
					{
						itemId = TestParser.moodFiles.get(fileIndex).identifier;
						itemName = TestParser.moodFiles.get(fileIndex).filename;
						strHash = TestParser.moodFiles.get(fileIndex).md5Hash;
						if(strDownloadedFiles.contains(TestParser.moodFiles.get(fileIndex).identifier))
						{
							strAlreadyBought = "yes";
						}
						else{
							strAlreadyBought="No";
						}
					}
					startFileBuying();
				}	
				
				
				
			}

		});

		imgPreview = (ImageView) findViewById(R.id.imgPreview);
		imgTwitter = (ImageView) findViewById(R.id.imgTwitter);
		imgFacebook = (ImageView) findViewById(R.id.imgFacebook);

		imgPreview.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				System.out.println("child onClick called");
				// PreviewScreen gets the same fileIndex and mode, so it indexes the same
				// TestParser list.
				Intent i = new Intent(DetailsScreen.this, PreviewScreen.class);
				i.putExtra("FileIndex", fileIndex);
				if (strMode.equals("voice"))
					i.putExtra("Modetype", "voice");
				else
					i.putExtra("Modetype", "mood");
				startActivity(i);
			}

		});

		
		imgTwitter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The dialog has three buttons. OK posts the share text with the current prefix,
				// Cancel does nothing, and Edit Message asks for a prefix first and then posts.
				new AlertDialog.Builder(DetailsScreen.this)
					.setTitle(strTitle)
					.setMessage(								
							getResources().getString(R.string.strTellYourFriends))
					.setPositiveButton(R.string.strOk,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Keys are read from preferences on each press. If either is
									// empty, GetTwitterToken is started with request code 11, and
									// onActivityResult posts when that activity returns result
									// code 11.
									readOAuthKeys();
									if(accessToken.equals("")||tokenSecret.equals(""))
									{
										System.out.println("in else");
									    
										Intent intentTwitter = new Intent(DetailsScreen.this, GetTwitterToken.class);
										intentTwitter.putExtra("eu.gartato.android.forTwitterCalledFrom", "Settings");
										startActivityForResult(intentTwitter, 11);
									}
									else{
										// The progress dialog is opened before the thread starts,
										// so handlerTwitter always has a dialog to cancel.
										dialogTwitter = ProgressDialog.show(DetailsScreen.this,
												getResources().getString(R.string.strLoadingTitle),getResources().getString(R.string.strLoading), true);
										                                dialogTwitter.setCancelable(true);
										                                dialogTwitter.setOnCancelListener(new DialogInterface.OnCancelListener() {
										                                    @Override
										                                    public void onCancel(DialogInterface dialog) {
										                                    }
										                                });
										                            // The HTTP post runs off the main thread. The
										                            // message sent afterwards brings control back to
										                            // handlerTwitter on the main thread.
										                            Thread thread = new Thread(new Runnable() {
										                                @Override
										                                public void run() {
										                                    updateUserStaus();
																			handlerTwitter.sendMessage(handlerTwitter.obtainMessage());
										                                }
										                            });
										                            thread.start();
																			
									}
								}
							})
							.setNegativeButton(R.string.strCancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									System.out.println("Connection Problem");						
								}
							}).setNeutralButton(R.string.strEditMessage, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                   
                                 
                                    dialogNew = new CustomizeDialogForUserInput(DetailsScreen.this);
                                
                                    dialogNew.txtMessage.setText(getResources().getText(R.string.strEditYourMessage));
                                    dialogNew.btn1.setText(getResources().getText(R.string.strUpdateWall));
                                    dialogNew.btn2.setVisibility(View.GONE);
                                   
                                    dialogNew.show();
                                    dialogNew.btn1.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                         
                                            dialogNew.cancel();
                                        
                                            // The typed text is captured before the post, because
                                            // updateUserStaus builds the status from this field on
                                            // the worker thread.
                                            strToBeAddedInMessage = dialogNew.edtTxtMessageToBeAdded.getText().toString();
                                         
                                            readOAuthKeys();
                                            if(accessToken.equals("")||tokenSecret.equals(""))
                                            {
                                                System.out.println("in else");
                                                
                                                Intent intentTwitter = new Intent(DetailsScreen.this, GetTwitterToken.class);
                                                intentTwitter.putExtra("eu.gartato.android.forTwitterCalledFrom", "Settings");
                                                startActivityForResult(intentTwitter, 11);
                                            }
                                            else{
                                        
	                                            dialogTwitter = ProgressDialog.show(DetailsScreen.this,
	                                                getResources().getString(R.string.strLoadingTitle),getResources().getString(R.string.strLoading), true);
	                                                dialogTwitter.setCancelable(true);
	                                                dialogTwitter.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                                                    @Override
	                                                    public void onCancel(DialogInterface dialog) {
	                                                    }
	                                                });
	                                           Thread thread = new Thread(new Runnable() {
	                                                @Override
	                                                public void run() {
	                                                    updateUserStaus();
														handlerTwitter.sendMessage(handlerTwitter.obtainMessage());
	                                                }
	                                            });
	                                            thread.start();
                                            }
                                        }
                                });
                                
                            }})
							.setCancelable(false).create().show();
				
				
		

			}
		});
		
		imgFacebook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Same three-button dialog as the Twitter share. Whether a usable session exists
				// is decided by the TOKEN entry in the KEY preferences.
				new AlertDialog.Builder(DetailsScreen.this)
				.setTitle(strTitle)
				.setMessage(								
						getResources().getString(R.string.strTellYourFriends))
				.setPositiveButton(R.string.strOk,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								System.out.println("Connection Problem");
								SharedPreferences savedSession = getSharedPreferences(KEY,MODE_PRIVATE);
		                        // This local shadows the facebookToken field and is used only for
		                        // the null check. readFacebookCredentails then fills the fields.
		                        String facebookToken = savedSession.getString(TOKEN, null);
		                        if(facebookToken !=null)
								{
									// Must run before the thread starts, because
									// updateFacebookWall builds its request path from PROFILE_ID.
									readFacebookCredentails();
									 dialogFacebook = ProgressDialog.show(DetailsScreen.this,
											 getResources().getString(R.string.strLoadingTitle)
											 ,getResources().getString(R.string.strLoading), true);
					                 dialogFacebook.setCancelable(true);
					                 dialogFacebook.setOnCancelListener(new DialogInterface.OnCancelListener() {
					                     @Override
					                     public void onCancel(DialogInterface dialog) {
					                    }
					                  });
			                      Thread threadFB = new Thread(new Runnable() {
					                        @Override
					                        public void run()
					                        {	
	                                        	updateFacebookWall();
												handlerFacebook.sendMessage(handlerFacebook.obtainMessage());
				 
			        			            }
			        			        });
			        			      threadFB.start();
								}
								else{
						
									// Without a stored token, FacebookUpdate is started with
									// request code 12, and onActivityResult posts when it returns
									// result code 12.
									Intent intentFacebook = new Intent(DetailsScreen.this, FacebookUpdate.class);
									intentFacebook.putExtra("eu.gartato.android.forFacebookCalledFrom", "Settings");
									startActivityForResult(intentFacebook, 12);
								}
							}
						})
						.setNegativeButton(R.string.strCancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								System.out.println("Connection Problem");						
							}
						}).setNeutralButton(R.string.strEditMessage, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                
                             
                                dialogNew = new CustomizeDialogForUserInput(DetailsScreen.this);
                            
                                dialogNew.txtMessage.setText(getResources().getText(R.string.strEditYourMessage));
                                dialogNew.btn1.setText(getResources().getText(R.string.strUpdateWall));
                                dialogNew.btn2.setVisibility(View.GONE);
                               
                                dialogNew.show();
                                dialogNew.btn1.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                     
                                        dialogNew.cancel();
                                    
                                        strToBeAddedInMessage = dialogNew.edtTxtMessageToBeAdded.getText().toString();
                                        
                                        SharedPreferences savedSession = getSharedPreferences(KEY,MODE_PRIVATE);
                                        String facebookToken = savedSession.getString(TOKEN, null);
    	                               if(facebookToken !=null)
    									{
    										readFacebookCredentails();
    										 dialogFacebook = ProgressDialog.show(DetailsScreen.this,
    												 getResources().getString(R.string.strLoadingTitle)
    												 ,getResources().getString(R.string.strLoading), true);
    						                 dialogFacebook.setCancelable(true);
    						                 dialogFacebook.setOnCancelListener(new DialogInterface.OnCancelListener() {
    						                     @Override
    						                     public void onCancel(DialogInterface dialog) {
    						                    }
    						                  });
    				                      Thread threadFB = new Thread(new Runnable() {
    						                        @Override
    						                        public void run()
    						                        {	
    		                                        	updateFacebookWall();
    													handlerFacebook.sendMessage(handlerFacebook.obtainMessage());
    					 
    				        			            }
    				        			        });
    				        			      threadFB.start();
    									}
                                        else{ 
    									Intent intentFacebook = new Intent(DetailsScreen.this, FacebookUpdate.class);
    									intentFacebook.putExtra("eu.gartato.android.forFacebookCalledFrom", "Settings");
    									startActivityForResult(intentFacebook, 12);
                                        }                                            
                                    }
                            });
                            
                        }})
						.setCancelable(false).create().show();
			

			}
		});

	}
	/**
	 * Missing keys come back as "", which the callers treat as having no token.
	 */
	public void readOAuthKeys()
	{
		SharedPreferences twitterPreferences = getSharedPreferences("TwitterInfo", MODE_PRIVATE);
        accessToken = twitterPreferences.getString("AccessToken", "");
        tokenSecret = twitterPreferences.getString("TokenSecret", "");
        System.out.println("Access Token and token secret read");
		
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult method called");
        super.onActivityResult(requestCode, resultCode, data);
    	
        // For 105, this screen closes if a download was completed while the other activity was
        // open.
        if (requestCode == 105) 
        {
            if (globalObj.flagDownloadComplete.equals("DownloadComplete")) 
            {
                finish();
            }
        }
        // Result code 11 from GetTwitterToken starts the same progress-dialog-and-thread post as
        // the OK button.
        if(requestCode==11)
        {	System.out.println("request code is 12");
            if(resultCode==11)
            {
                    dialogTwitter = ProgressDialog.show(DetailsScreen.this,
                      getResources().getString(R.string.strLoadingTitle),getResources().getString(R.string.strLoading), true);
                     dialogTwitter.setCancelable(true);
                     dialogTwitter.setOnCancelListener(new DialogInterface.OnCancelListener() {
                         @Override
                         public void onCancel(DialogInterface dialog) {
                         }
                     });
                Thread thread = new Thread(new Runnable() {
                     @Override
                     public void run() {
                         updateUserStaus();
  						handlerTwitter.sendMessage(handlerTwitter.obtainMessage());
                     }
                });
                thread.start();
          
            }
            
        }
        
        if(requestCode==12)
        {	System.out.println("request code is 12");
        // Result code 12 from FacebookUpdate reloads the session fields and then posts in the same
        // way as the OK button.
        if(resultCode==12)
        {
                readFacebookCredentails();
  			 dialogFacebook = ProgressDialog.show(DetailsScreen.this,
  			 getResources().getString(R.string.strLoadingTitle)
  			 ,getResources().getString(R.string.strLoading), true);
                  dialogFacebook.setCancelable(true);
                  dialogFacebook.setOnCancelListener(new DialogInterface.OnCancelListener() {
                      @Override
                      public void onCancel(DialogInterface dialog) {
                     }
                   });
           Thread threadFB = new Thread(new Runnable() {
                     @Override
                     public void run()
                     {	
             
                         updateFacebookWall();
  						handlerFacebook.sendMessage(handlerFacebook.obtainMessage());
              
                     }
                 });
                 threadFB.start();
        }
        
        }
	}
    	
	/**
	 * Missing entries come back as null. PROFILE_ID is placed directly in front of "/feed".
	 */
	public void readFacebookCredentails()
	{
		SharedPreferences savedSession = getSharedPreferences(KEY, MODE_PRIVATE);
		facebookToken= savedSession.getString(TOKEN, null);
        PROFILE_ID = savedSession.getString("PROFILE_ID", null);
	}

	/**
	 * Builds a status from the user's prefix and the current item's identifier, signs a form POST
	 * with the consumer keys from GlobalValues and the stored user token, and sends it.
	 * wallUpdated becomes true only for HTTP 200, and any exception leaves it false.
	 */
	private void updateUserStaus() 
	{

		try 
		{
			String status="";
			// The voice or mood list is chosen again by strMode, with the same fileIndex that
			// onCreate found.
			if(strMode.equals("voice"))
            {
                status = strToBeAddedInMessage+" I'm listing to http://trance-audio.example/iapp2/preview.php?productid="+TestParser.voiceFiles.get(fileIndex).identifier;
            }
            else
            {
               status=strToBeAddedInMessage+" I'm listing to http://trance-audio.example/iapp2/preview.php?productid="+TestParser.moodFiles.get(fileIndex).identifier;
            }
			System.out.println("status about to update:"+status);
			OAuthConsumer consumer = new CommonsHttpOAuthConsumer(globalObj.consumerKey, globalObj.consumerSecretKey);
	        consumer.setTokenWithSecret(accessToken, tokenSecret);
	   
	        HttpPost request;
	       
	            request = new HttpPost(getResources().getString(R.string.twitter_status_url));
	    
	        HttpClient client = new DefaultHttpClient();
	        List <NameValuePair> nvps = new ArrayList <NameValuePair>();
	        nvps.add(new BasicNameValuePair("status", status));
	        request.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
	        // Turns off Expect: 100-continue, so the client sends the form body at once instead of
	        // waiting for an interim reply.
	        request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
	        // Signing comes after setEntity because OAuth 1.0 also signs form-encoded body
	        // parameters, so the status text is covered by the signature.
	        consumer.sign(request);
	        HttpResponse response = client.execute(request);
	        int statusCode = response.getStatusLine().getStatusCode();
	        
	        System.out.println("req:"+statusCode);
	        // Any status other than 200, for example 401 for a rejected token, produces the
	        // connection-problem message in handlerTwitter.
	        wallUpdated = statusCode == HttpURLConnection.HTTP_OK;
	        if (statusCode == HttpURLConnection.HTTP_OK) 
            {
	            System.out.println("status posted");
            }
		}
		catch (Exception e)
		{
			wallUpdated = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Restores the saved session into a new Facebook object and posts the share text to PROFILE_ID
	 * + "/feed". wallUpdated is set true whenever request returns without throwing, whatever the
	 * response contains.
	 */
	public void updateFacebookWall() 
	{
        try 
        {
            mFacebook = new Facebook(CommonHelper.FB_APP_ID);
       	 	SessionStore.restore(mFacebook, this);
            Bundle values = new Bundle();
            
            if(strMode.equals("voice"))
            {
                values.putString("message", strToBeAddedInMessage+" I'm listing to http://trance-audio.example/iapp2/preview.php?productid="+TestParser.voiceFiles.get(fileIndex).identifier+", you can find Gartato app here http://www.trance-audio.example");
            }
            else
            {
               values.putString("message", strToBeAddedInMessage+" I'm listing to http://trance-audio.example/iapp2/preview.php?productid="+TestParser.moodFiles.get(fileIndex).identifier+", you can find Gartato app here http://www.trance-audio.example");
            }
            mFacebook.request(PROFILE_ID+"/feed", values, "POST");
            wallUpdated = true;
        }
        catch(Exception e) 
        {
            wallUpdated = false;
        }
    }

	
	/**
	 * Entries already paid for go straight to downloadFile. Otherwise a purchase is requested, and
	 * the download starts later from onPurchaseStateChange once the state is PURCHASED.
	 */
	public void startFileBuying() {
		System.out.println("strAlreadyBought:"+strAlreadyBought);
	    System.out.println("strId:"+itemId);
	    System.out.println("strTitle:"+strTitle);
		 if(strAlreadyBought.equals("yes"))
		 {
			 downloadFile();
			 
		 }
		 else{
			 // The observer is registered so that the billing responses to this request reach it.
			 ResponseHandler.register(mDungeonsPurchaseObserver);
		        // If billing support cannot be checked, the cannot-connect dialog is shown and no
		        // purchase is requested.
		        if (!mBillingService.checkBillingSupported()) {
		        
		            showDialog(DIALOG_CANNOT_CONNECT_ID);
		        }
		        else
		        {
		        	 System.out.println("Billing supported is true");
		             Log.d(TAG, "buying: " + itemName + " id: " + itemId);
		             System.out.println("strTitle:"+strTitle);
		             System.out.println("mPayloadContents:"+mPayloadContents);
		             // Product ids are sent in lowercase, e.g. "Calm_01" becomes "calm_01". The
		             // later PURCHASED handler records the unchanged itemId.
		             String productId = itemId.toLowerCase();
		             if (!mBillingService.requestPurchase(productId, mPayloadContents)) {
		                System.out.println("requestPurchase is false");
		                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
		            }
		        }
		 }
		 
		
	}
	
	/**
	 * Shows a horizontal progress dialog from 0 to 100 and starts a thread that fetches the URL
	 * resource plus itemId. Every path of that thread ends by setting downloadFlag and messaging
	 * downloadhandler.
	 */
	public void downloadFile() 
	{
		downlaodDialog = new ProgressDialog(DetailsScreen.this);
        downlaodDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downlaodDialog.setMessage(getResources().getString(R.string.strDownloading));
        downlaodDialog.setCancelable(true);
        downlaodDialog.show();
        downlaodDialog.setProgress(0);
        downlaodDialog.setMax(100);
        Thread downloadingNewFileThread = new Thread() {
            public void run() {        
                String urlStr = getResources().getString(R.string.newFileDownloadURL)+itemId;
                System.out.println("url of file to be downloaded:" + urlStr);
                
                try {
                    URL url = new URL(urlStr);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setRequestMethod("GET");
                    // A read that stalls for 50000 ms, i.e. 50 seconds, throws. The catch below
                    // reports that as a connection problem.
                    urlConnection.setReadTimeout(50000);
                    urlConnection.connect();
                    
                    System.out.println("url:"+urlConnection.getURL().toString());
                    // Any non-200 reply is reported as "connection_problem" before the body is
                    // read, so no file is created.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        urlConnection.disconnect();
                        downloadFlag = "connection_problem";
                        System.out.println(downloadFlag);
                        downloadhandler.sendMessage(downloadhandler.obtainMessage());
                        System.out.println("Connection problem");
                    }
                    else {
                    System.out.println("after itemName declared");
                    
                    
                    InputStream myInput = urlConnection.getInputStream();
                    // Write access is required, so a read-only mounted card counts as a storage
                    // problem.
                    if(hasStorage(true))
                    {
                        /// in case of download from external server
                        File newFile = getDownloadFile();
                        
                        FileOutputStream fos = new FileOutputStream(newFile);
                        // HttpURLConnection returns -1 here when the server sends no length
                        // header.
                        int lenghtOfFile = urlConnection.getContentLength();
                        System.out.println("size:" + lenghtOfFile);
                        
                        System.out.println("after fos declared");
                        
                        byte[] buffer = new byte[1024];
                        int len1 = 0;
                        int total = 0;
                        try {
                            // read returns -1 at end of stream, which ends the loop. Each chunk
                            // updates the percentage, e.g. 51200 of 102400 bytes gives 50.
                            while ((len1 = myInput.read(buffer)) > 0) {
                                total += len1;
                                int percent=getPercentFromTotal(total,lenghtOfFile);
                                
                                downlaodDialog.setProgress(percent);
                                fos.write(buffer, 0, len1);
                            }
                        } finally {
                            fos.close();
                            myInput.close();
                        }
                        urlConnection.disconnect();
                        System.out.println("before flag initialized");
                        // The flag is set only after the streams are closed, so downloadhandler
                        // hashes a complete file.
                        downloadFlag = "Downloaded";
                        System.out.println(downloadFlag);
                        downloadhandler.sendMessage(downloadhandler.obtainMessage());
                        
                    }
                    else
                    {
                        urlConnection.disconnect();
                        downloadFlag = "External_storage_problem";
                        System.out.println(downloadFlag);
                        downloadhandler.sendMessage(downloadhandler.obtainMessage());
                        System.out.println("External_storage_problem");
                    }
                    
                    }
                    
        
                } catch (Throwable e) {
                    downloadFlag = "connection_problem";
                    System.out.println(downloadFlag);
                    downloadhandler.sendMessage(downloadhandler.obtainMessage());
                    System.out.println("Connection problem");
                    downlaodDialog.dismiss();
                    e.printStackTrace();
                    System.out.println("dev_catch");
                }
                
            }
        };
        downloadingNewFileThread.start();
	}
	
	/**
	 * Divides in float before scaling and then truncates, e.g. 512 of 2048 gives 25 and 1023 of
	 * 1024 gives 99.
	 */
	public static int getPercentFromTotal(int subtotal, int total) {
        return ((int) ((((float) subtotal / (float) total) * 100)));
    }

	/**
	 * True when external storage is mounted read-write. A read-only mount counts only when
	 * requireWriteAccess is false.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) 
        {
            return true;
        } else if (!requireWriteAccess
                && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
        {
            return true;
        } else 
        {
            return false;
        }

    }
	
	/**
	 * Scales by 10 to the power Rpl, rounds to the nearest whole number and scales back, e.g.
	 * round(1.236f, 2) gives 123.6, then 124, then 1.24.
	 */
	public float round(float Rval, int Rpl) {
		float p = (float) Math.pow(10, Rpl);
		float tmp = Math.round(Rval * p);
		return tmp / p;
	}
	
    /**
     * Resolves itemName inside a fixed folder on external storage and compares canonical paths, so
     * a name such as "../x" that leaves the folder throws IOException. It does not create the
     * folder.
     */
    private File getDownloadFile() throws IOException {
        File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
        File baseDir = new File(sdDir.getAbsolutePath() + "/media/gartatoFiles");
        File newFile = new File(baseDir, itemName);
        String basePath = baseDir.getCanonicalPath() + File.separator;
        if (!newFile.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid file name: " + itemName);
        }
        return newFile;
    }
	
    /**
     * Streams the saved file through MD5 in 2048-byte chunks and returns 32 lowercase hex
     * characters. Each byte is masked to 0 to 255 and padded to two digits, e.g. 10 becomes "0a"
     * and -1 becomes "ff".
     */
    private String getMd5OfFile() throws IOException {
        
        
        File newFile = getDownloadFile();
        InputStream is = new FileInputStream(newFile);
        System.out.println("\nDEBUG: FileInputStream is " + newFile);
        
        // Get the size of the file
        long length = newFile.length();
        
        System.out.println("DEBUG: Length of " + newFile + " is " + length
                + "\n");
        
        MessageDigest mDigest = null;
        try {
            mDigest =MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        byte[] buf = new byte[2048];
        try {
            for (;;) {
                int len = is.read(buf);
                if (len < 0)
                    break;
                System.out.println("length read = " + len);
                mDigest.update(buf, 0, len);
            }
        } finally {
            is.close();
        }
        System.out.println("sent for digestion");
        byte[] d=mDigest.digest();
        StringBuffer hash = new StringBuffer();
        for (int i = 0; i < d.length; i++) {
            // The mask turns negative Java bytes into their unsigned value before the hex
            // conversion, so the output has no sign-extended "ffffff" prefixes.
            String hex=Integer.toHexString(0xFF & d[i]);
            if (hex.length() == 1) 
            {
                hash.append('0');
            }
            hash.append(hex);
            System.out.println("d[" + i + "]:" + (int) d[i]);
            System.out.println("Integer.toHexString(0xFF & d[i]):"+ Integer.toHexString(0xFF & d[i]));
        }
        Log.d("Hash", hash.toString());
        return hash.toString();
    }
	

	
	/**
	 * Registration is paired with onStop, so billing callbacks reach the observer only while the
	 * screen is started.
	 */
	@Override
	protected void onStart() {
        super.onStart();
        ResponseHandler.register(mDungeonsPurchaseObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ResponseHandler.unregister(mDungeonsPurchaseObserver);
    }
 
    /**
     * Releases the billing service binding that setContext prepared in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
     * Builds the dialogs that showDialog requests. Both known ids use createDialog, and any other
     * id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Log.i(TAG, "id: " + id);
        
        Dialog dialog = null;
        System.out.println("in ShowDialog");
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
        }
           
        return dialog;
    }

    /**
     * Builds a non-cancelable warning with OK and "learn more". The second button opens the help
     * URL after locale placeholders are filled in.
     */
    private Dialog createDialog(int titleId, int messageId) {
        String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
        Log.i(TAG, helpUrl);
        final Uri helpUri = Uri.parse(helpUrl);
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(titleId)
                .setIcon(android.R.drawable.stat_sys_warning)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, helpUri);
                        startActivity(intent);
                    }
                });
        return builder.create();
    }

    
    /**
     * Replaces the placeholders with the default locale's lowercase codes. For example, with a
     * German-Germany locale, "x/%lang%/%region%" becomes "x/de/de". Strings without placeholders
     * come back unchanged.
     */
    public static String replaceLanguageAndRegion(String str) {
        // Substitute language and or region if present in string
        if (str.contains("%lang%") || str.contains("%region%")) {
            Locale locale = Locale.getDefault();
            str = str.replace("%lang%", locale.getLanguage().toLowerCase());
            str = str.replace("%region%", locale.getCountry().toLowerCase());
        }
        return str;
    }

    
    
    private enum Managed { MANAGED, UNMANAGED }

    
    private void prependLogEntry(CharSequence cs) {
        SpannableStringBuilder contents = new SpannableStringBuilder(cs);
        contents.append('\n');
    }

    /**
     * Builds a log entry from the given product ID and activity description.
     *
     * @param productId the product ID that was the object of some activity
     * @param activity a brief description of the actvity
     */
    private void logProductActivity(String productId, String activity) {
        SpannableStringBuilder contents = new SpannableStringBuilder();
        // Only the product id goes through Html.fromHtml to make it bold. The activity text is
        // appended as plain text.
        contents.append(Html.fromHtml("<b>" + productId + "</b>: "));
        contents.append(activity);
        prependLogEntry(contents);
    }

    
    /**
     * Asks billing to restore past transactions only until DB_INITIALIZED is true.
     * onRestoreTransactionsResponse sets that flag only on RESULT_OK, so a failed restore is tried
     * again on the next call.
     */
    private void restoreDatabase() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
        if (!initialized) {
            mBillingService.restoreTransactions();
            Toast.makeText(this, R.string.restoring_transactions, Toast.LENGTH_LONG).show();
        }
    }

    
    /**
     * Accept stores the typed text as the payload and Clear resets it to null. startFileBuying
     * passes the value to requestPurchase.
     */
    private void showPayloadEditDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.edit_payload, null);
        final TextView payloadText = (TextView)view.findViewById(R.id.payload_text);
        if (mPayloadContents != null) {
            payloadText.setText(mPayloadContents);
        }
        dialog.setView(view);
        dialog.setPositiveButton(R.string.edit_payload_accept, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mPayloadContents = payloadText.getText().toString();
            }
        });
        dialog.setNegativeButton(R.string.edit_payload_clear, new DialogInterface.OnClickListener() {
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
	 * Receives billing results through the Handler given at construction. A PURCHASED state is the
	 * point where a paid download begins.
	 */
	private class InAppPurchaseObserver extends PurchaseObserver {
        public InAppPurchaseObserver(Handler handler) {
            super(DetailsScreen.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Log.i(TAG, "supportedorNot: " + supported);
            if (supported) {
            	Log.i(TAG, "supportedorNot: " + supported);
            } else {
                // Reports that billing is unavailable through the same dialog used when
                // requestPurchase fails.
                showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Log.i(TAG, "onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
           
            if (developerPayload == null) {
                logProductActivity(itemId, purchaseState.toString());
            } else {
                logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
            }
            
            // Records the purchase under DetailsScreen.itemId, the id stored on the buy click,
            // rather than the itemId parameter. It then starts the download, which records the
            // file once its hash matches.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                Log.d(TAG, "Purchase complete");
                filesDownloaded = getSharedPreferences("DownloadedFiles", 0);
                filesDownloaded.edit();
                String strDownloadedFiles = filesDownloaded.getString("DownloadFiles", "");
                
                // Appends to the same slash-joined "DownloadFiles" list that onCreate and the buy
                // click test, so a later buy click sets strAlreadyBought to "yes".
                strDownloadedFiles = strDownloadedFiles + "/" + DetailsScreen.itemId; 
                
                SharedPreferences.Editor editor1 = filesDownloaded.edit();
                editor1.putString("DownloadFiles", strDownloadedFiles);
                editor1.commit();
                downloadFile();
                
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Log.d(TAG, request.mProductId + ": " + responseCode);
            // Only logs the response. The download starts solely from onPurchaseStateChange.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.i(TAG, "purchase was successfully sent to server");
                logProductActivity(request.mProductId, "sending purchase request");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Log.i(TAG, "user canceled purchase");
                logProductActivity(request.mProductId, "dismissed purchase dialog");
            } else {
                Log.i(TAG, "purchase failed");
                logProductActivity(request.mProductId, "request purchase returned " + responseCode);
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Log.d(TAG, "completed RestoreTransactions request");
                // Update the shared preferences so that we don't perform
                // a RestoreTransactions again.
                SharedPreferences prefs = getPreferences(MODE_PRIVATE);
                // Written to this activity's own preferences, which is where restoreDatabase reads
                // DB_INITIALIZED.
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean(DB_INITIALIZED, true);
                edit.commit();
            } else {
                Log.d(TAG, "RestoreTransactions error: " + responseCode);
            }
        }
    }


}
