/*
 * Runs the app's main screen, which plays a voice track and a mood track together from external
 * storage. Each track is picked by finding the selected title's index in slash-separated lists
 * kept in SharedPreferences, and its volume comes from a stored level; a timer refreshes the
 * progress bar once a second. Buttons pause playback and open the selection, info and volume
 * screens, and onActivityResult then restarts the screen or reapplies the volumes. Sharing posts a
 * message with the selected voice's identifier to Twitter or Facebook on a worker thread, and a
 * Handler on the UI thread reports the shared isPosted flag. Once a stored use counter reaches 3,
 * a free track can be downloaded; its MD5 is checked before the stored lists grow by one entry and
 * the screen restarts.
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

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

/*
purpose of this screen is to act as main screen of app, it will display voice files used, mood used,
current progress, info image, settings image and share image.
*/

public class HomeScreen extends Activity {
	
	/**
	 * Name of the preferences file and the entry that hold the Facebook access token. A null token
	 * sends the user to the Facebook screen under request code 11 or 12 before posting.
	 */
	private static final String	KEY			= "facebook-session";
	private static final String	TOKEN		= "access_token";

	/**
	 * Twitter user credentials filled by readOAuthKeys. An empty value in either one opens the
	 * token screen under request code 11 instead of posting.
	 */
	String accessToken = "";
	String tokenSecret = "";
	
	GlobalValues globalObj = null;
	
	/**
	 * Static, so every instance of this screen shares them. Each is a stored level divided by 100
	 * plus 0.01, so a mood level of 15 gives 0.16 and a voice level of 100 gives 1.01.
	 */
	private static float volume_voice = 0.5f;
	private static float volume_mood = 0.5f;

	MediaPlayer voicePlayer;
	MediaPlayer moodPlayer;

	Uri uriVoice;
	Uri uriMood;

	/**
	 * Stored levels read from the gartatoVoice and gartatoMood preferences, with defaults of 100
	 * and 15 when no value is stored.
	 */
	int voiceProgress;
	int moodProgress;

	SharedPreferences voiceSelected;
	SharedPreferences moodSelected;

	SharedPreferences voiceTitles;
	SharedPreferences moodTitles;

	SharedPreferences voiceFiles;
	SharedPreferences moodFiles;
	
	SharedPreferences voiceIdentifiers;

	ImageView imgPlayer;
	ImageView imgSettings;
	ImageView imgInfo;
	ImageView imgShare;
	ImageView imgMusic;

	TextView txtIntroduktion;
	TextView txtPureSilence;

	/**
	 * Selected titles. They start as "Introduktion" and "Silence" and are replaced by the stored
	 * selection when the preferences hold one.
	 */
	String strVoiceSelected;
	String strMoodSelected;

	/**
	 * File names found at the same list index as the selected title. They are appended to the
	 * media/gartatoFiles folder to build both player URIs.
	 */
	String strVoiceSelectedFile;
	String strMoodSelectedFile;

	SharedPreferences voiceLevel;
	SharedPreferences moodLevel;

	/**
	 * Percentage of the voice track played so far. It is computed from currentDuration and
	 * maxDuration, which are both in minutes.
	 */
	int currentProgress;
	int currentTime;
	int startTime;

	/**
	 * Voice position and length in minutes, taken as milliseconds divided by 60000. For example,
	 * 90000 ms gives 1.5.
	 */
	double currentDuration;
	double maxDuration;

	TextView txtCurrentProgress;
	TextView txtMaxTime;
	ProgressBar progress_horizontal;

	View layout;
	Runnable updateTask;

	ImageView imgDownloadFreeMp3;
	SharedPreferences filesDownloaded;
	/**
	 * Written by the download thread as "Downloaded", "connection_problem" or
	 * "External_storage_problem", then read by downloadhandler once the thread's message arrives.
	 */
	String downloadFlag;
	/**
	 * Describe the item being downloaded. downloadFreeMp3 sets them before downloadFile runs, and
	 * the hash check, the list appends and the file deletes all read them afterwards.
	 */
	String itemId;
	String strTitle;
	String itemName;
	String strHash;
	/**
	 * Identifier of the selected voice, found by the share button and put into both posted
	 * messages.
	 */
	String identifier; 
	
	CustomizeDialog dialog;
	CustomizeDialogForUserInput dialogNew;
	
	ProgressDialog dialogTwitter,dialogFacebook;
	
	private Timer		timer;
	
	SharedPreferences pref_CounterAppUsed;
	SharedPreferences PrefFreeMp3Downloaded;
	/**
	 * Set to true when the mood track ends. While it is true, play, stop and onStop leave the mood
	 * player alone. Leaving for another screen sets it back to false.
	 */
	boolean isMoodFileCompleted=false;
	/**
	 * True between onStop and onResume, so the timer task skips the players and views while the
	 * screen is stopped.
	 */
	boolean isAppStopped=false;
	
	 public String PROFILE_ID = "";
	 public String facebookToken = "";
     private Facebook	mFacebook	= null;
     String strToBeAddedInMessage="";
     /**
      * Written by the posting threads and read by handlerTwitter and handlerFacebook after the
      * thread's message, to choose between the success text and the failure text.
      */
     boolean isPosted=false;
	/**
	 * Builds the screen in a fixed order: listeners and the free-download offer first, then stored
	 * levels and selections, then the two players built from the resolved files, and last the
	 * timer that updates the progress bar. The players must exist before any click listener or
	 * timer tick uses them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.home);
		
		globalObj = GlobalValues.getInstance();
	     getApplicationContext();
		
		dialog = new CustomizeDialog(this);
		
		imgSettings = (ImageView) findViewById(R.id.imgSettings);
		imgShare = (ImageView) findViewById(R.id.imgShare);
		imgMusic = (ImageView) findViewById(R.id.imgMusic);
		imgInfo = (ImageView) findViewById(R.id.imgInfo);
		imgPlayer = (ImageView) findViewById(R.id.imgPlayer);
		
		imgDownloadFreeMp3 = (ImageView) findViewById(R.id.imgFreeMp3Download);
		
		imgDownloadFreeMp3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				downloadFreeMp3();
			}
		});
		
		voiceIdentifiers = getSharedPreferences("VoiceIdentifiers", MODE_PRIVATE);
		filesDownloaded = getSharedPreferences("DownloadedFiles", MODE_PRIVATE);
		
		pref_CounterAppUsed = getSharedPreferences("CounterAppUsed", MODE_PRIVATE);

		// The counter defaults to 1 when unset. At exactly 3 it is raised to 4, the download icon
		// is shown and a review prompt appears, so the prompt appears only once. Above 3, the icon
		// is shown until the free track is marked as downloaded.
		int iCounterAppUsed = pref_CounterAppUsed.getInt("CounterAppUsed",1);
		PrefFreeMp3Downloaded = getSharedPreferences("IsFreeMp3Downloaded", MODE_PRIVATE);
		
		boolean isFreeMp3Downloaded = PrefFreeMp3Downloaded.getBoolean("IsFreeMp3Downloaded",false);
		System.out.println("iCounterAppUsed"+iCounterAppUsed);
		if (iCounterAppUsed >= 3) {
			
			
			if (iCounterAppUsed == 3) {
				
				iCounterAppUsed++;
				SharedPreferences.Editor editor = pref_CounterAppUsed.edit();
				editor.putInt("CounterAppUsed", iCounterAppUsed);
				editor.commit();
				imgDownloadFreeMp3.setVisibility(View.VISIBLE);
				// Yes opens the store page for this app's own package through a market: URI. No
				// only closes the prompt, and back can't close it because it is not cancelable.
				new AlertDialog.Builder(HomeScreen.this)
				.setMessage(getResources().getString(R.string.strGetFreeMp3Download))
				.setNegativeButton(R.string.strNo,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				}
				})
				.setPositiveButton(R.string.strYes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				
				System.out.println("go to ReviewPage:market://details?id="+getApplicationContext().getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id="+getApplicationContext().getPackageName()));
				startActivity(intent);
				}
				}).setCancelable(false)
				.create().show();
				}
			else {
				if(!isFreeMp3Downloaded){
					imgDownloadFreeMp3.setVisibility(View.VISIBLE);
				}
			}
		}
		
		txtIntroduktion = (TextView) findViewById(R.id.txtIntroduktion);
		txtPureSilence = (TextView) findViewById(R.id.txtPureSilence);

		imgInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// Playback is paused and the mood flag cleared before the info screen opens. Its
				// result uses request code 100, which restarts this screen.
				isMoodFileCompleted=false;
				
				if (voicePlayer.isPlaying()) {					
					voicePlayer.pause();
				}
				if (moodPlayer.isPlaying()) {					
					moodPlayer.pause();
				}
				
				Intent intent = new Intent(HomeScreen.this, InfoMainScreen.class);
				startActivityForResult(intent, 100);
			}
		});

		imgShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears any text typed for an earlier share, so this share posts only the default
				// message unless the edit dialog sets new text.
				strToBeAddedInMessage="";
				voiceSelected = getSharedPreferences("SelectedVoice", MODE_PRIVATE);
				String strVoiceSelected = voiceSelected.getString("SelectedVoice", "");
				System.out.println("strVoiceSelected:" + strVoiceSelected);
				voiceIdentifiers = getSharedPreferences("VoiceIdentifiers", MODE_PRIVATE);
				voiceTitles = getSharedPreferences("VoiceTitles", MODE_PRIVATE);

				// Titles and identifiers are parallel slash-separated lists, and a title's index
				// picks the identifier at the same index. For example, titles "/A/B" split to "",
				// "A", "B" and identifiers "/x/y" to "", "x", "y", so B gives "y". If a title
				// appears twice, the last match wins.
				String[] strVoiceTitles = null;
				if (!voiceTitles.contains("")) {
					System.out.println("voice titles:" + voiceTitles.getString("gartatoVoiceTitles", ""));
					strVoiceTitles = new String[voiceTitles.getString("gartatoVoiceTitles", "").split("/").length];
					strVoiceTitles = voiceTitles.getString("gartatoVoiceTitles", "").split("/");
				}
				
				for(int i=0; i<strVoiceTitles.length; i++){
					System.out.println("strVoiceTitles:"+strVoiceTitles[i]);
					if(strVoiceTitles[i].equals(strVoiceSelected)){
						identifier=voiceIdentifiers.getString("gartatoVoiceIdentifiers", "").split("/")[i];
						System.out.println("identifier extracted:"+identifier);
					}
				}
				
				// A new dialog is made on every share and kept in the field. onActivityResult
				// clicks its btn1 or btn2 again after the user signs in, so the post is sent after
				// all.
				dialog = new CustomizeDialog(HomeScreen.this);
				dialog.txtTitle.setText(strVoiceSelected);
				dialog.txtMessage.setText(getResources().getText(R.string.strShareYourCurrentGartatoProgram));
				dialog.btn1.setText(getResources().getText(R.string.strShareOnTwitter));
				dialog.btn2.setText(getResources().getText(R.string.strShareOnFacebook));
				dialog.btn3.setText(getResources().getText(R.string.strEditYourMessage));
				dialog.show();
				dialog.btn1.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						 dialog.cancel();
							
							// Without both Twitter credentials the token screen opens, and result
							// 11 replays this click. With them, the post runs off the UI thread
							// because it does network I/O.
							readOAuthKeys();
							if (accessToken.equals("") || tokenSecret.equals("")) {
								Intent intent = new Intent(HomeScreen.this, GetTwitterToken.class);
								intent.putExtra("eu.gartato.android.forTwitterCalledFrom", "Settings");
								startActivityForResult(intent, 11);
							}
							else{
								
								// This progress dialog is cancelled by handlerTwitter when the
								// posting thread sends its message.
								dialogTwitter = ProgressDialog.show(HomeScreen.this,getResources().getString(R.string.strLoadingTitle),
										getResources().getString(R.string.strLoading), true);
								dialogTwitter.setCancelable(true);
								dialogTwitter.setOnCancelListener(new DialogInterface.OnCancelListener() {									
									@Override
									public void onCancel(DialogInterface dialog) {
										
									}
								}); 
								
								// updateUserStaus runs to the end before the message is sent, so
								// isPosted is final when handlerTwitter reads it on the UI thread.
								Thread thread = new Thread(new Runnable(){
									public void run() {										
										updateUserStaus();
										handlerTwitter.sendMessage(handlerTwitter.obtainMessage());
									}
								});
								thread.start();
							}
					}
				});
				dialog.btn2.setOnClickListener(new View.OnClickListener() {				
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// A null token means no saved Facebook session, so FacebookUpdate opens
						// under request code 12 and a result of 12 replays this click.
						String facebookToken = getSharedPreferences(KEY, MODE_PRIVATE).getString(TOKEN, null);
						
						if (facebookToken==null) {
							
							Intent intent = new Intent(HomeScreen.this, FacebookUpdate.class);
							intent.putExtra("eu.gartato.android.forFacebookCalledFrom", "Settings");
							startActivityForResult(intent, 12);
						}
						else{
							// Loads facebookToken and PROFILE_ID, and updateFacebookWall uses
							// PROFILE_ID to build the feed path.
							readFacebookCredentails();
							
							 dialogFacebook = ProgressDialog.show(HomeScreen.this,getResources().getString(R.string.strLoadingTitle),
									getResources().getString(R.string.strLoading), true);
							dialogFacebook.setCancelable(true);
							dialogFacebook.setOnCancelListener(new DialogInterface.OnCancelListener() {									
								@Override
								public void onCancel(DialogInterface dialog) {
									
								}
							}); 
							
							Thread threadFB = new Thread(new Runnable(){
								public void run() {										
									updateFacebookWall();
									handlerFacebook.sendMessage(handlerFacebook.obtainMessage());
								}
							});
							threadFB.start();
						}
					}
				});			
				
				dialog.btn3.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The edit dialog's two buttons repeat the Twitter and Facebook paths
						// above, but first copy the typed text into strToBeAddedInMessage.
						dialogNew=new CustomizeDialogForUserInput(HomeScreen.this);
						dialogNew.txtMessage.setText(getResources().getText(R.string.strEditYourMessage));
						dialogNew.btn1.setText(getResources().getText(R.string.strShareOnTwitter));
						dialogNew.btn2.setText(getResources().getText(R.string.strShareOnFacebook));
						dialogNew.show();
						
						dialogNew.btn1.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								 dialogNew.cancel();
								 dialog.cancel();
									
									// The typed text is copied into a field before the token check,
									// because the posting code reads it from there, also when the
									// post is retried after sign-in.
									strToBeAddedInMessage=dialogNew.edtTxtMessageToBeAdded.getText().toString();
									readOAuthKeys();
									if (accessToken.equals("") || tokenSecret.equals("")) {
										Intent intent = new Intent(HomeScreen.this, GetTwitterToken.class);
										intent.putExtra("eu.gartato.android.forTwitterCalledFrom", "Settings");
										startActivityForResult(intent, 11);
									}
									else{
										dialogTwitter = ProgressDialog.show(HomeScreen.this,getResources().getString(R.string.strLoadingTitle),
												getResources().getString(R.string.strLoading), true);
										dialogTwitter.setCancelable(true);
										dialogTwitter.setOnCancelListener(new DialogInterface.OnCancelListener() {									
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										}); 
										
										Thread thread = new Thread(new Runnable(){
											public void run() {										
												updateUserStaus();
												handlerTwitter.sendMessage(handlerTwitter.obtainMessage());
											}
										});
										thread.start();
									}
							}
						});
						dialogNew.btn2.setOnClickListener(new View.OnClickListener() {				
							@Override
							public void onClick(View v) {
								dialogNew.cancel();
								dialog.cancel();
								// The typed text is copied before the token check, so a post
								// replayed after sign-in still carries it.
								strToBeAddedInMessage=dialogNew.edtTxtMessageToBeAdded.getText().toString();
								String facebookToken = getSharedPreferences(KEY, MODE_PRIVATE).getString(TOKEN, null);
								
								if (facebookToken==null) {
									
									Intent intent = new Intent(HomeScreen.this, FacebookUpdate.class);
									intent.putExtra("eu.gartato.android.forFacebookCalledFrom", "Settings");
									startActivityForResult(intent, 12);
								}
								else{
									readFacebookCredentails();
									dialogFacebook = ProgressDialog.show(HomeScreen.this,getResources().getString(R.string.strLoadingTitle),
											getResources().getString(R.string.strLoading), true);
									dialogFacebook.setCancelable(true);
									dialogFacebook.setOnCancelListener(new DialogInterface.OnCancelListener() {									
										@Override
										public void onCancel(DialogInterface dialog) {
											
										}
									}); 
									
									Thread threadFB = new Thread(new Runnable(){
										public void run() {										
											updateFacebookWall();
											handlerFacebook.sendMessage(handlerFacebook.obtainMessage());
										}
									});
									threadFB.start();
								}
							}
						});			
					}
				});	
			}
		});
		
		// Sets the hardware volume keys to the music stream. It also raises that stream by one
		// step, with the system volume UI shown, each time the screen is created.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

		voiceLevel = getSharedPreferences("gartatoVoice", MODE_PRIVATE);
		moodLevel = getSharedPreferences("gartatoMood", MODE_PRIVATE);

		// Reloads the stored levels, which are turned into player volumes once the players exist.
		if (!voiceLevel.contains("")) {
			voiceProgress = voiceLevel.getInt("gartatoVoice", 100);
		}

		if (!moodLevel.contains("")) {
			moodProgress = moodLevel.getInt("gartatoMood", 15);
		}

		txtCurrentProgress = (TextView) findViewById(R.id.txtCurrentProgress);
		txtMaxTime = (TextView) findViewById(R.id.txtMaxTime);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);

		// Scheduled at the end of this method and cancelled in onDestroy.
		timer = new Timer("updatePlayer");
			
		imgSettings.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isMoodFileCompleted=false;
				// The tag "pause" means playback is running, because the button then shows the
				// stop image. Only in that state are both players paused before the volume screen
				// opens under request code 101.
				if (imgPlayer.getTag().toString().equals("pause")) {
					voicePlayer.pause();
					moodPlayer.pause();
				}
				
				Intent intent = new Intent(HomeScreen.this, VolumeControlView.class);
				startActivityForResult(intent, 101);
			}
		});

		imgPlayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Play always rewinds the voice track to the start. The mood track goes on from
				// where it stopped, and is not restarted once it has ended.
				if (imgPlayer.getTag().toString().equals("play")) {
					imgPlayer.setTag("pause");
					imgPlayer.setImageResource(R.drawable.stop);
						
					voicePlayer.seekTo(0);
					voicePlayer.start();
					
					System.out.println("moodPlayer.getCurrentPosition:"+moodPlayer.getCurrentPosition());
					System.out.println("moodPlayer.getDuration:"+moodPlayer.getDuration());
					
					if(! isMoodFileCompleted){
						moodPlayer.start();
					}
					
				} else {
					// Stop pauses the voice track, and pauses the mood track only if it has not
					// already ended.
					imgPlayer.setTag("play");
					imgPlayer.setImageResource(R.drawable.start);
					
					voicePlayer.pause();
					
					System.out.println("moodPlayer.getCurrentPosition:"+moodPlayer.getCurrentPosition());
					System.out.println("moodPlayer.getDuration:"+moodPlayer.getDuration());
					if(! isMoodFileCompleted){
						moodPlayer.pause();
					}
				}
			}
		});

		voiceSelected = getSharedPreferences("SelectedVoice", MODE_PRIVATE);
		moodSelected = getSharedPreferences("SelectedMood", MODE_PRIVATE);

		voiceTitles = getSharedPreferences("VoiceTitles", MODE_PRIVATE);
		moodTitles = getSharedPreferences("MoodTitles", MODE_PRIVATE);
		
		voiceFiles = getSharedPreferences("gartatoVoiceFiles", MODE_PRIVATE);
		moodFiles = getSharedPreferences("gartatoMoodFiles", MODE_PRIVATE);
	
		strVoiceSelected = "Introduktion";
		strMoodSelected = "Silence";

		System.out.println("strVoiceSelected:" + strVoiceSelected);
		System.out.println("strMoodSelected:" + strMoodSelected);
		// Stored selections replace the defaults and are shown in the two labels. Without a stored
		// selection, the labels keep their layout text.
		if (voiceSelected.contains("SelectedVoice")) {
			strVoiceSelected = voiceSelected.getString("SelectedVoice", "");
			System.out.println("strVoiceSelected:" + strVoiceSelected+"...");
			txtIntroduktion.setText(strVoiceSelected);
		}
		if (moodSelected.contains("SelectedMood")) {
			strMoodSelected = moodSelected.getString("SelectedMood", "");

			System.out.println("strMoodSelected:" + strMoodSelected+"...");
			txtPureSilence.setText(strMoodSelected);
		}

		// Both labels pause playback and open SelectMusicScreen under request code 100. The
		// "Title" extra tells it whether a voice or a mood is being chosen.
		txtIntroduktion.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isMoodFileCompleted=false;
				if (voicePlayer.isPlaying()) {					
					voicePlayer.pause();
				}
				if (moodPlayer.isPlaying()) {					
					moodPlayer.pause();
				}
				Intent intent = new Intent(HomeScreen.this, SelectMusicScreen.class);
				intent.putExtra("Title", "Voice");
				String title = intent.getStringExtra("Title");
				System.out.println("title1:" + title);
				startActivityForResult(intent, 100);
			}
		});

		txtPureSilence.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isMoodFileCompleted=false;
				if (voicePlayer.isPlaying()) {					
					voicePlayer.pause();
				}
				if (moodPlayer.isPlaying()) {					
					moodPlayer.pause();
				}
				Intent intent = new Intent(HomeScreen.this, SelectMusicScreen.class);
				intent.putExtra("Title", "Mood");

				startActivityForResult(intent, 100);
			}
		});

		// The same parallel-list lookup as in sharing, here mapping each selected title to its
		// file name.
		String[] strVoiceTitles = null;
		String[] strMoodTitles = null;

		if (!voiceTitles.contains("")) {
			System.out.println("*******voice titles:" + voiceTitles.getString("gartatoVoiceTitles", ""));
			strVoiceTitles = new String[voiceTitles.getString("gartatoVoiceTitles", "").split("/").length];
			strVoiceTitles = voiceTitles.getString("gartatoVoiceTitles", "").split("/");

			System.out.println("strVoiceTitles:" + strVoiceTitles[0]+"...");

		}

		if (!moodTitles.contains("")) {
			strMoodTitles = new String[moodTitles.getString("gartatoMoodTitles", "").split("/").length];
			strMoodTitles = moodTitles.getString("gartatoMoodTitles", "").split("/");
		}

		// Walks all the titles without stopping, so the last index that matches the selected title
		// decides the file.
		for (int i = 0; i < strVoiceTitles.length; i++) {
			if (strVoiceTitles[i].equals(strVoiceSelected)) {
				strVoiceSelectedFile = voiceFiles.getString("gartatoVoiceFiles", "").split("/")[i];
			}
		}
		for (int i = 0; i < strMoodTitles.length; i++) {
			if (strMoodTitles[i].equals(strMoodSelected)) {
				strMoodSelectedFile = moodFiles.getString("gartatoMoodFiles", "").split("/")[i];
			}
		}

		System.out.println("strVoiceSelected:" + strVoiceSelectedFile);
		System.out.println("strMoodSelected:" + strMoodSelectedFile);
		
		// Voice and mood files are expected under media/gartatoFiles on external storage, the
		// same folder downloads write to.
		File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
		// Both URIs are plain paths under media/gartatoFiles on external storage.
		uriVoice = Uri.parse(sdDir.getAbsolutePath() + "/media/gartatoFiles/" + strVoiceSelectedFile);
		uriMood = Uri.parse(sdDir.getAbsolutePath() + "/media/gartatoFiles/" + strMoodSelectedFile);
		
		// Built only to log whether the voice file exists.
		File temp = new File(sdDir.getAbsolutePath() + "/media/gartatoFiles/" + strVoiceSelectedFile);
		System.out.println("******isExists:"+temp.exists());

		System.out.println("urimood:" + uriMood);

		// Both old players are reset and released only when a voice player already exists. On a
		// fresh start both are null, so the block is skipped.
		try {
			if (voicePlayer != null) {
				voicePlayer.reset();
				voicePlayer.release();
				
				moodPlayer.reset();
				moodPlayer.release();
			}
			
			// prepare() is synchronous, so duration and position can be read right after it.
			moodPlayer = new MediaPlayer();
			moodPlayer.setDataSource(this, uriMood);
			moodPlayer.prepare();
			moodPlayer.setLooping(false);
			
			System.out.println("moodProgress:" + moodProgress);
			// The ramp goes from 0 up in steps of 0.01 until it reaches the target. For level 15
			// the target is 0.16, reached in about 16 steps. The steps run back to back with no
			// wait, so the audible volume is the last value set.
			moodPlayer.setVolume(0, 0);
			volume_mood = (moodProgress / 100f) + 0.01f;
			System.out.println("volume:" + volume_mood);
			for (float volumeIncrement = 0; volumeIncrement < volume_mood;) {
				volumeIncrement = volumeIncrement + 0.01f;
				System.out.println("volumeIncrement=" + volumeIncrement);
				moodPlayer.setVolume(volumeIncrement, volumeIncrement);
			}
			
			// Sets the flag that makes play, stop and onStop skip the mood player from then on.
			moodPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					System.out.println("mood file completed****");
					
					isMoodFileCompleted=true;				
				}
			});
			
			
			voicePlayer = new MediaPlayer();
			voicePlayer.setDataSource(this, uriVoice);
			voicePlayer.prepare();
			voicePlayer.setLooping(false);

			System.out.println("voiceProgress:" + voiceProgress);
			voicePlayer.setVolume(0, 0);
			volume_voice = (voiceProgress / 100f) + 0.01f;
			System.out.println("volume:" + volume_voice);
			for (float volumeIncrement = 0; volumeIncrement < volume_voice;) {
				volumeIncrement = volumeIncrement + 0.01f;
				System.out.println("volumeIncrement=" + volumeIncrement);
				voicePlayer.setVolume(volumeIncrement, volumeIncrement);
			}

			// When the voice track ends, the mood track is paused too, so both stop together.
			voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					
					System.out.println("**********mood player current position:"+moodPlayer.getCurrentPosition());
					System.out.println("voice player is completed****");					

					if (voicePlayer.isPlaying()) {					
						voicePlayer.pause();
					}
					if (moodPlayer.isPlaying()) {					
						moodPlayer.pause();
					}
				}
			});

			// Returning true marks the error as handled, so MediaPlayer does not call the
			// completion listener afterwards.
			voicePlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					System.out.println("Error generated");
					System.out.println("what:"+what);
					System.out.println("extra:"+extra);
					return true;
				}
			});

			// Before playback the position is 0, so the bar starts at 0 percent. When position and
			// length are both 0, the quotient is NaN and the int cast turns it into 0.
			currentDuration = voicePlayer.getCurrentPosition() / 60000.0;
			maxDuration = voicePlayer.getDuration() / 60000.0;

			currentProgress = (int) (currentDuration / maxDuration * 100);
			// getTime formats both values as m:ss for the two labels.
			String strMaxDuration = getTime(voicePlayer.getDuration());
			String strCurrentDuration = getTime(voicePlayer.getCurrentPosition());

			System.out.println("CurrentProgress:" + currentProgress);

			progress_horizontal.setProgress(currentProgress);
			txtMaxTime.setText(strMaxDuration);
			txtCurrentProgress.setText(strCurrentDuration);

		} catch (IllegalArgumentException e) {
			// Each failure is only logged. A failure in the mood steps leaves voicePlayer null,
			// which the check below handles.
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A mood track that can't be opened stops the block before the voice player is made. An
		// idle one keeps the timer and the buttons working, so another track can be chosen.
		if (voicePlayer == null) {
			voicePlayer = new MediaPlayer();
		}

		// TimerTask runs on the timer's own thread, so the work is passed to runOnUiThread. The
		// views and players are only touched on the UI thread, once a second after a one-second
		// delay, and not once the screen has stopped, as its players are released when it is
		// destroyed.
		updateTask = new Runnable() {
			@Override
			public void run() {			

				// currentProgress is the share of minutes played. For example, 1.5 of 6.0 minutes
				// gives 25.
				if (!isAppStopped && voicePlayer.isPlaying()) {
					String strCurrentDuration = getTime(voicePlayer.getCurrentPosition());
					currentDuration = (double) voicePlayer.getCurrentPosition() / 60000;
					currentProgress = (int) (currentDuration / maxDuration * 100);
					System.out.println("voiceplayer CurrentPosition:" + voicePlayer.getCurrentPosition());
					System.out.println("voicePlayer MAX duration:" + voicePlayer.getDuration());

					System.out.println("CurrentProgress:" + currentProgress);

					progress_horizontal.setProgress(currentProgress);
					txtCurrentProgress.setText(strCurrentDuration);
				}

			}
		};
		// The first tick runs after one second and the ticks repeat each second after that.
		this.timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(updateTask);
			}
		}, 1000, 1000);
	}
	
	/**
	 * Fills in the fixed free item and then starts the download. The DownloadFiles entry is
	 * written as "/" followed by the item id, which replaces any earlier value because the string
	 * starts out empty.
	 */
	public void downloadFreeMp3(){
		
			strTitle="Believe in yourself with more confidence";
			itemId="SK004";
			itemName="Confidence.mp3";
			strHash="a4ea9c066ebab30535848a315c24db1e";
			
			String strDownloadedFiles = "";
			filesDownloaded.edit();
			strDownloadedFiles=strDownloadedFiles+ "/"+itemId;
			SharedPreferences.Editor editor1 = filesDownloaded.edit();
			editor1.putString("DownloadFiles", strDownloadedFiles);
			editor1.commit();
			
			downloadFile();
	}
	
	/**
	 * Shows a cancelable horizontal dialog from 0 to 100 and streams the item to a worker thread.
	 * The outcome goes back to the UI thread through downloadFlag and downloadhandler.
	 */
	public void downloadFile(){	
		final ProgressDialog downlaodDialog = new ProgressDialog(HomeScreen.this);
		
		downlaodDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downlaodDialog.setMessage(getResources().getString(R.string.strDownloading));
		downlaodDialog.setCancelable(true);
			
		downlaodDialog.show();
		downlaodDialog.setProgress(0);
		downlaodDialog.setMax(100);
	
		final Thread downloadingNewFileThread = new Thread() {
			public void run() {
				
				// The download URL is a base string from resources with itemId appended.
				String urlStr=getResources().getString(R.string.newFileDownloadURL)+itemId;
				
                System.out.println("url of file to be downloaded:"+urlStr);
                
			    URL url;
			    HttpURLConnection connection;
			    InputStream myInput;
			    FileOutputStream fos;
				try {

	                url = new URL(urlStr);
		    		connection = (HttpURLConnection) url.openConnection();
		    		connection.setRequestMethod("GET");
	                 // Only the read timeout is set here, at 50 seconds.
	                 connection.setReadTimeout(50000);
		    		connection.connect();
		    		
		    		System.out.println("url:"+connection.getURL().toString());
		    		
		    		// Any status other than 200 is reported as a connection problem, without
		    		// reading the body.
		    		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
		    			connection.disconnect();
		    			downloadFlag="connection_problem";
		    			System.out.println(downloadFlag);
		    			downloadhandler.sendMessage(downloadhandler.obtainMessage());
		    			System.out.println("Connection problem");
		    		}
		    		else{
		    			
		    			System.out.println("after itemName declared");
		    			// hasStorage(true) requires storage that is mounted and writable. A
		    			// read-only card is reported as a storage problem.
		    			myInput = connection.getInputStream();
		    			
		    		    // check if the external storage card available 
		    			
		    		    if(hasStorage(true)) { // external card available
		    		        // So lets get the directory on the SD card
		    		        File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
		    		        // Now get the File in the dir with a specific name
		    				
		    		        File newFile = new File(sdDir.getAbsolutePath()+"/media/gartatoFiles/" + itemName);
		    		        // Overwrites any file with the same name. If the folder is missing,
		    		        // the constructor throws and the catch below reports it as a
		    		        // connection problem.
		    		        fos = new FileOutputStream(newFile);
		    			
		    			 byte[] buffer = new byte[1024];
		    			   int lenghtOfFile= connection.getContentLength();
		    			   System.out.println("size:" + lenghtOfFile);
		    			
		    			   System.out.println("after fos declared");
		    			
		    			// Reads until read() returns -1 at end of stream and updates the dialog
		    			// with the percentage so far. For example, 512000 of 1024000 bytes gives
		    			// 50.
		    			int total = 0, length;
		    			  while((length = myInput.read(buffer)) > 0) {
		    			        total += length;
		    			        downlaodDialog.setProgress(getPercentFromTotal(total, lenghtOfFile));
		    			        fos.write(buffer, 0, length);
		    			   }
		    			  fos.close();
		    			  myInput.close();
		    			  connection.disconnect();
		    			   
		    			  System.out.println("before flag initialized");
		    			downloadFlag = "Downloaded";
		    			System.out.println(downloadFlag);
						downloadhandler.sendMessage(downloadhandler.obtainMessage());
						
		    			}
		    			else{
			    			connection.disconnect();
			    			downloadFlag="External_storage_problem";
			    			System.out.println(downloadFlag);
			    			downloadhandler.sendMessage(downloadhandler.obtainMessage());
			    			System.out.println("External_storage_problem");
		    			}
		    		}
		    		// Reached after both the storage branch and the non-200 branch, so the dialog
		    		// is closed on every path that does not throw.
		    		downlaodDialog.dismiss();
			}
			catch(Throwable t) {
    			// Any Throwable, including a failed write, is reported as a connection problem.
    			downloadFlag="connection_problem";
    			System.out.println(downloadFlag);
    			downloadhandler.sendMessage(downloadhandler.obtainMessage());
    			System.out.println("Connection problem");
				downlaodDialog.dismiss();
				  t.printStackTrace();
				  System.out.println("dev_catch");
		    }
		    }
		};

		downloadingNewFileThread.start();
	}
	
	/**
	 * Runs on the UI thread after the download thread's message. Success still has to pass the MD5
	 * check, and every failure deletes the partial file and offers a retry or closes the screen.
	 */
	Handler downloadhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			System.out.println(downloadFlag);
			if (downloadFlag.equals("Downloaded")) {
				System.out.println("File downloaded");
				String strHashGenerated="";
				
				try {
					// If hashing throws, strHashGenerated stays "" and can't match, so a file that
					// can't be read takes the retry path.
					strHashGenerated=getMd5OfFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
				System.out.println("strhashGenerated:"+strHashGenerated);
				System.out.println("strHash:"+strHash);
				
				if(strHashGenerated.equals(strHash)){
					
				SharedPreferences.Editor editor;
				
				
				System.out.println("****fileName:"+itemName);
				// Files, titles and identifiers each get one entry in the same order, which keeps
				// their indexes aligned. For example, files "/a.mp3" becomes
				// "/a.mp3/Confidence.mp3" while the title and id lists gain the matching entries.
				editor = voiceFiles.edit();
				String strCurrentVoiceFiles = voiceFiles.getString("gartatoVoiceFiles", "");

				strCurrentVoiceFiles = strCurrentVoiceFiles + "/"+itemName;
				System.out.println("strCurrentVoiceFiles=" + strCurrentVoiceFiles);
				editor.putString("gartatoVoiceFiles", strCurrentVoiceFiles);
				editor.commit();
				
				editor = voiceTitles.edit();
				String strCurrentVoiceTitles = voiceTitles.getString("gartatoVoiceTitles", "");

				strCurrentVoiceTitles = strCurrentVoiceTitles + "/"+strTitle;
				System.out.println("strCurrentVoiceTitles=" + strCurrentVoiceTitles);
				editor.putString("gartatoVoiceTitles", strCurrentVoiceTitles);
				editor.commit();

				editor = voiceIdentifiers.edit();
				String strCurrentVoiceIdentifiers = voiceIdentifiers.getString("gartatoVoiceIdentifiers", "");
				
				strCurrentVoiceIdentifiers = strCurrentVoiceIdentifiers + "/"+itemId;
				System.out.println("strCurrentVoiceIdentifiers=" + strCurrentVoiceIdentifiers);
				editor.putString("gartatoVoiceIdentifiers", strCurrentVoiceIdentifiers);
				editor.commit();
								
				
				new AlertDialog.Builder(HomeScreen.this)
				.setTitle(getResources().getString(R.string.strInfoTitle))
				.setMessage(getResources().getString(R.string.strFileSuccessfullyDownloaded))
				.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					System.out.println("successfully downloaded");
					
					// Marks the free track as downloaded, which keeps the icon hidden on later
					// starts. It then selects the new title and restarts the screen, so onCreate
					// loads the new track.
					SharedPreferences.Editor editor = PrefFreeMp3Downloaded.edit();
					
					editor.putBoolean("IsFreeMp3Downloaded", true);
					editor.commit();
					
					voiceSelected = getSharedPreferences("SelectedVoice", MODE_PRIVATE);
					editor = voiceSelected.edit();
					editor.putString("SelectedVoice", strTitle);
					editor.commit();
					
					finish();
					startActivity(getIntent());
				}
				}).setCancelable(false)
				.create().show();
				}
				else{
					// A hash mismatch deletes the file. Try again reruns downloadFile with the
					// same item fields, while Cancel finishes the screen.
					File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
			        // Now get the File in the dir with a specific name
			        File newFile = new File(sdDir.getAbsolutePath()+"/media/gartatoFiles/" + itemName);
					if(newFile.exists())
						newFile.delete();
					
				new AlertDialog.Builder(HomeScreen.this)
				.setTitle(getResources().getString(R.string.strDownloadProblem))
				.setMessage(getResources().getString(R.string.strDownloadProblemMsg))
				.setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					System.out.println("successfully downloaded");
						finish();
					}
				})
				.setPositiveButton(getResources().getString(R.string.strTryAgain), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					System.out.println("Try again");
						downloadFlag="";
						downloadFile();
					}
				}).setCancelable(false)
				.create().show();
			}
		}
		else{
			// A failed download deletes any partial file first. A connection problem offers a
			// retry; any other flag means a storage problem and closes the screen.
			File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
    
		        // Now get the File in the dir with a specific name
			File newFile = new File(sdDir.getAbsolutePath()+"/media/gartatoFiles/" + itemName);
			if(newFile.exists()){
				newFile.delete();
			}
			 System.out.println("problem in download");
			if(downloadFlag.equals("connection_problem")){
				new AlertDialog.Builder(HomeScreen.this)
				.setMessage(getResources().getString(R.string.strDownloadProblem))
				.setNegativeButton(R.string.strCancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					System.out.println("cancel");
						finish();
					}
				})
				.setPositiveButton(getResources().getString(R.string.strTryAgain), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					System.out.println("Try again");
						downloadFlag="";
						downloadFile();
					}
				}).setCancelable(false)
				.create().show();
			}
			else{
				new AlertDialog.Builder(HomeScreen.this)
				.setTitle(getResources().getString(R.string.strSDCardError))
				.setMessage(getResources().getString(R.string.strSDCardErrorMsg))
				.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {
				
					@Override
					public void onClick(DialogInterface dialog, int which) {
					System.out.println("SDCard error.");
						finish();
					}
				}).setCancelable(false)
				.create().show();
			}
		}
		}
	};
	
	
	
	/**
	 * Runs on the UI thread after the posting thread returns. updateUserStaus catches its own
	 * errors and leaves isPosted false, so the alert says "wall updated" only for a post that went.
	 */
	Handler handlerTwitter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog shown before the posting thread started.
			dialogTwitter.cancel();
			
			new AlertDialog.Builder(HomeScreen.this)
			.setMessage(getResources().getString(isPosted ? R.string.strWallUpdated : R.string.strConnectionProblem))
			.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				
			}
			}).setCancelable(false)
				.create().show();
			}
		};
		
		/**
		 * The Facebook handler follows the same pattern: updateFacebookWall swallows exceptions
		 * and leaves isPosted false.
		 */
		Handler handlerFacebook = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Closes the progress dialog shown before the Facebook thread started.
				dialogFacebook.cancel();
				
				new AlertDialog.Builder(HomeScreen.this)
				.setMessage(getResources().getString(isPosted ? R.string.strWallUpdated : R.string.strConnectionProblem))
				.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {				
					
				}
				}).setCancelable(false)
					.create().show();
				}
			};
			
			
	/**
	 * Float division truncated to an int. For example, 300 of 1000 gives 30. A total of 0 gives
	 * Infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
	 */
	public static int getPercentFromTotal(int subtotal, int total) {
        return (int) (((float)subtotal / (float)total) * 100);
    }
	
	/**
	 * A read-only mounted card counts as available only when write access is not required.
	 */
	public static boolean hasStorage(boolean requireWriteAccess) {
	    String state = Environment.getExternalStorageState();
	 
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        return true;
	    } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Scales the value up, rounds it to a whole number and scales it back down. For example,
	 * round(0.1567f, 2) goes to 15.67, rounds to 16 and returns 0.16.
	 */
	public float round(float Rval, int Rpl) {
	    float p = (float)Math.pow(10,Rpl);
	    
	    float tmp = (float)Math.round(Rval * p);
	    return tmp/p;
	}
	
	/**
	 * Returns the MD5 digest of the downloaded file as a hex string. The
	 * zero padding keeps every byte at two digits (0x0A becomes "0a"), so the result is always 32
	 * characters and can be compared with strHash as text.
	 */
	private String getMd5OfFile() throws IOException {
		
		File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
		 File newFile = new File(sdDir.getAbsolutePath()+"/media/gartatoFiles/" + itemName);
				
		// Reads the same path that downloadFile wrote, built from itemName, which must still hold
		// the downloaded item.
		InputStream is = new FileInputStream(newFile);
		System.out.println("\nDEBUG: FileInputStream is " + newFile);

		// Get the size of the file
		long length = newFile.length();

		System.out.println("DEBUG: Length of " + newFile + " is " + length + "\n");


		MessageDigest mDigest = null;
		try {
		    mDigest= MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}


		byte[] buf =new byte[2048];          
		int len;

		// The loop goes on while read() returns 0 or more and stops only at -1, so every byte is
		// fed to the digest.
		while ((len = is.read(buf)) >= 0) {              
		    System.out.println("length read = " + len );
		    mDigest.update(buf,0,len);
		    }
		is.close();
		System.out.println("sent for digestion");
		byte[] d = mDigest.digest();


		StringBuffer hash = new StringBuffer();
		for (int i = 0; i < d.length; i++) {
		    // The 0xFF mask turns a signed byte into the range 0 to 255. For example, byte -1
		    // becomes "ff" instead of "ffffffff".
		    String hex = Integer.toHexString(0xFF & d[i]);
		    if (hex.length() == 1) {
		        hash.append('0');
		    }	
		    hash.append(hex);
		    System.out.println("d[" + i + "]:" + d[i] );
		    System.out.println("Integer.toHexString(0xFF & d[i]):" + Integer.toHexString(0xFF & d[i]) );
	}
		    
		  Log.d("Hash",hash.toString());
		  return hash.toString();
	}
	
	/**
	 * Sets isAppStopped before anything else, so the timer task skips the players. It also resets
	 * the button to its "play" state, so the next tap starts playback again.
	 */
	@Override
	protected void onStop() {
		isAppStopped=true;
	    super.onStop();
	    imgPlayer.setTag("play");
	    imgPlayer.setImageResource(R.drawable.start);
		
		voicePlayer.pause();
		
		System.out.println("moodPlayer.getCurrentPosition:"+moodPlayer.getCurrentPosition());
		System.out.println("moodPlayer.getDuration:"+moodPlayer.getDuration());		
		if(! isMoodFileCompleted){
			moodPlayer.pause();
		}
	}
	
	/**
	 * Only after a stop is the voice track rewound to the start and the flag cleared, so the timer
	 * updates the screen again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("*******************in OnResume()");
		if(isAppStopped){
			isAppStopped=false;
			voicePlayer.seekTo(0);
			System.out.println("moodPlayer.getCurrentPosition:"+moodPlayer.getCurrentPosition());
			System.out.println("moodPlayer.getDuration:"+moodPlayer.getDuration());
		}
	}
	/**
	 * The timer is cancelled before the players are released, so no later tick reaches a released
	 * player.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("in onDestroy");
		timer.cancel();
		if (voicePlayer.isPlaying()) {
			voicePlayer.stop();
		}
		if (moodPlayer.isPlaying()) {
			moodPlayer.stop();
		}
		voicePlayer.release();
		moodPlayer.release();
	}
	

	/**
	 * Request codes 11 and 12 come back from the Twitter and Facebook sign-in screens. A matching
	 * result code clicks the same share button again, which rereads the credentials and posts with
	 * the text kept in strToBeAddedInMessage. Any other result closes the dialog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult method called");
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("result code:" + resultCode);
		
		if (requestCode==11){
			System.out.println("request code is 12");
			if(resultCode==11){
				dialog.btn1.performClick();
				dialog.cancel();
			}
			else{
				if(dialog.isShowing()){
				dialog.cancel();
				}
			}
		}
		
		if (requestCode==12){
			System.out.println("request code is 12");
			if(resultCode==12){
				dialog.btn2.performClick();
				dialog.cancel();
			}
			else{
				if(dialog.isShowing()){
				dialog.cancel();
				}
			}
		}
		
		// Request 100 comes from the info and selection screens. The screen restarts so that
		// onCreate picks up the new selection.
		if (requestCode == 100) {			
			System.out.println("request code is 100");
			Intent intent = getIntent();
			finish();
			startActivity(intent);
			imgPlayer.performClick();
		}
		if (requestCode == 101) {
			
			String tag = imgPlayer.getTag().toString();
			System.out.println("*****************************tag:" + tag);
			
			// The tag "play" means nothing is playing, so both players are only paused. Otherwise
			// both are rebuilt from the same URIs and started from the beginning before the stored
			// levels are applied.
			if(tag.equals("play")){
				voicePlayer.pause();
				moodPlayer.pause();
			}
			else{				
				if (voicePlayer != null) {
					voicePlayer.reset();
					voicePlayer.release();
					
					moodPlayer.reset();
					moodPlayer.release();
				}
				
				try {
					voicePlayer = new MediaPlayer();
					voicePlayer.setDataSource(this,uriVoice);
					voicePlayer.prepare();
					voicePlayer.start();
					
					moodPlayer = new MediaPlayer();
					moodPlayer.setDataSource(this,uriMood);
					moodPlayer.prepare();	
					moodPlayer.start();
					
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
			
			System.out.println("request code is 101");

			// Reloads the levels the volume screen may have changed, then runs the same 0.01-step
			// ramp as onCreate on the current players.
			if (!voiceLevel.contains("")) {
				voiceProgress = voiceLevel.getInt("gartatoVoice", 100);
				System.out.println("voiceProgress in onActivityResult:" + voiceProgress);
			}

			if (!moodLevel.contains("")) {
				moodProgress = moodLevel.getInt("gartatoMood", 15);
			}

			System.out.println("moodProgress:" + moodProgress);

			moodPlayer.setVolume(0, 0);
			volume_mood = (moodProgress / 100f) + 0.01f;
			System.out.println("volume:" + volume_mood);
			for (float volumeIncrement = 0; volumeIncrement < volume_mood;) {
				volumeIncrement = volumeIncrement + 0.01f;
				System.out.println("volumeIncrement=" + volumeIncrement);
				moodPlayer.setVolume(volumeIncrement, volumeIncrement);
			}

			volume_voice = (voiceProgress / 100f) + 0.01f;
			System.out.println("volume:" + volume_voice);
			for (float volumeIncrement = 0; volumeIncrement < volume_voice;) {
				volumeIncrement = volumeIncrement + 0.01f;
				System.out.println("volumeIncrement=" + volumeIncrement);
				voicePlayer.setVolume(volumeIncrement, volumeIncrement);
			}
		}
	}

	/**
	 * Adds one second before splitting into minutes and seconds and pads seconds to two digits.
	 * For example, 65400 ms gives 65 + 1 = 66 seconds, shown as "1:06", and 0 ms shows "0:01".
	 */
	public String getTime(int msec) {
		int totalSeconds = (msec / 1000)+1;		
		System.out.println("total Seconds:" + totalSeconds);
		int min = (totalSeconds / 60);		
		int sec = (totalSeconds % 60);	
				
		System.out.println("min:" + min);
		System.out.println("sec:" + sec);
		String strSeconds = String.valueOf(sec);
		return strSeconds.length() == 1 ? min + ":0" + sec : min + ":" + sec;
	}
	
	/**
	 * Missing entries come back as empty strings, which the share buttons treat as "not signed
	 * in".
	 */
	public void readOAuthKeys() {
		 
		SharedPreferences twitterPreferences = getSharedPreferences("TwitterInfo", MODE_PRIVATE);					

		accessToken = twitterPreferences.getString("AccessToken", "");
		tokenSecret = twitterPreferences.getString("TokenSecret", "");
		
		System.out.println("Access Token and token secret read");
	}
	
	/**
	 * Missing entries come back as null. The share buttons check the token for null before calling
	 * this method.
	 */
	public void readFacebookCredentails() {
		 
		SharedPreferences savedSession = getSharedPreferences(KEY, MODE_PRIVATE);
		facebookToken = savedSession.getString(TOKEN, null);
		PROFILE_ID = savedSession.getString("PROFILE_ID", null);
	}
	
	/**
	 * Clears isPosted, then sends the typed text plus a fixed message with the identifier as a
	 * UTF-8 form field. The request is signed with the app keys from GlobalValues and the stored
	 * user token. Only a 200 response sets isPosted, and any exception is logged and leaves it
	 * false.
	 */
	private void updateUserStaus() {
		isPosted=false;
    	// Create an http request object
    	try{
    		System.out.println("identifier:"+identifier);
    		String status =strToBeAddedInMessage+" I'm listing to http://media-app.example/iapp2/preview.php?productid="+identifier;
    		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(globalObj.consumerKey, globalObj.consumerSecretKey);
    		
    		// set the stored user token and token secret
    		consumer.setTokenWithSecret(accessToken, tokenSecret);
    		HttpPost request = new HttpPost(getResources().getString(R.string.twitter_status_url));
	    	HttpClient httpClient = new DefaultHttpClient();
			
		    List <NameValuePair> nvps = new ArrayList <NameValuePair>();
		    
	    	nvps.add(new BasicNameValuePair("status", status));
	    	request.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8"));
	    	// Turns off "Expect: 100-continue", so the form body is sent together with the
	    	// headers.
	    	request.getParams().setBooleanParameter("http.protocol.expect-continue", false);
			
	    	// sign the request to authenticate
	    	consumer.sign(request);
				
	    	HttpResponse response = httpClient.execute(request);
	    	
	    	int statusCode = response.getStatusLine().getStatusCode();
	        System.out.println("req:" + statusCode);
	    	if (statusCode == HttpURLConnection.HTTP_OK) {
	             isPosted=true;
	             System.out.println("status posted");
	         }	    	
    	} 
		catch (Exception e) 
		{	    		
	    		e.printStackTrace();
		}
	}
	
	
	/**
	 * Any failure is swallowed here and leaves isPosted false, for the caller's handler to report.
	 */
	public void updateFacebookWall(){
		// Restores the saved session into a new Facebook object and posts the message to the
		// profile's feed. isPosted becomes true as soon as the request returns without throwing,
		// and the reply is not checked.
		isPosted=false;
		try{
			mFacebook=new Facebook(CommonHelper.FB_APP_ID);
	        SessionStore.restore(mFacebook, this);
	        Bundle values = new Bundle();
	        System.out.println("identifier:"+identifier);
	        System.out.println("facebook msg: I am isting to http://media-app.example/iapp2/preview.php?productid="+identifier+", you can find Gartato app here http://www.media-app.example");
	        values.putString("message", strToBeAddedInMessage+"I'm listing to http://media-app.example/iapp2/preview.php?productid="+identifier+", you can find Gartato app here http://www.media-app.example");
	        mFacebook.request(PROFILE_ID + "/feed", values, "POST");
	        isPosted=true;
		}catch (Exception e) 
		{	    		
    		
		}
	}
	
}
