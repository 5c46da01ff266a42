/*
 * Runs the main playback screen. It plays a spoken voice track together with a background mood
 * track from files on external storage, and it opens the volume, mood list, voice list, share and
 * information screens. onCreate first prepares storage and preferences: it deletes stale free
 * files once, creates the media folders, copies the bundled audio assets and registers them in the
 * database, fills in default choices and volumes, and runs the review prompts. Both players are
 * static fields that initPlayer and initMoodPlayer rebuild from the file names kept in shared
 * preferences. Opening any screen other than the volume screen releases the players, and
 * onActivityResult rebuilds them when control comes back.
 */
package eu.gartato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.DatabaseHelper;
import eu.gartato.android.helper.GlobalValues;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.util.DownloadAudioFile;
import eu.gartato.android.util.Item;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class HomeScreenActivity extends Activity implements View.OnClickListener
{

    /**
     * Only the views registered with setOnClickListener in onCreate are told apart by reference in
     * onClick; the home and back buttons are hidden on this screen.
     */
    ImageView imageViewHomeButton,backImageButton,logoImageButton,imageViewVolumeButton,imageViewMp3Button,imageViewNoteButton,imageViewShareButton,imageViewInformationButton;
    TextView audioDuration, audioPosition,titleText,titleBelowField;
    AudioManager audioManger = null;
    /**
     * Static, so the voice player is shared by every instance of this activity; initPlayer
     * releases any earlier instance before it creates a new one.
     */
    static MediaPlayer mMediaPlayer = null;
    /**
     * Static mood player that runs beside the voice player; initMoodPlayer releases any earlier
     * instance in the same way.
     */
    static MediaPlayer moodMediaPlayer = null;
    /**
     * Playback position as a whole percentage from 0 to 100, shown as the seek bar's secondary
     * progress.
     */
    int currentProgress;
    double currentDuration, maxDuration;
    ProgressBar seekBar;
    /**
     * Exists only while playback is running from this screen; pause, back, destroy and leaving for
     * another screen cancel it and set it to null, and code that tests for null relies on this.
     */
    Timer timer;
    TimerTask timerTask;
    Runnable updateProgrssTime;
    boolean reviewLike;
    LinearLayout homeScreenTooltip;
    DatabaseHelper databaseHelper;
    /**
     * Database rows for the current voice and mood files, loaded by checkDBValues; the restore
     * dialog reads their identifier, file name and title.
     */
    Item mp3AudioItemObj, moodAudioItemObj;
    
    public CommonHelper commonHelper = new CommonHelper();

    /**
     * Set to true before a voice download and to false before a mood download in the restore
     * dialog.
     */
    public boolean isDownloadingAudioMood = false;

    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 3;
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.activity_home_screen_layout);

        // Register broadcast receivers
        registerReceiver(airplaneModeReceiver,	new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        
        // The receiver only fires when the mode changes, so the current state is read once here at
        // start-up.
        CommonHelper.airPlaneMode = HomeScreenActivity.isAirplaneModeOn(HomeScreenActivity.this);
        /** added airplane mode check **/
        titleBelowField = (TextView)findViewById(R.id.titleBelowField);
        if(CommonHelper.airPlaneMode)
            titleBelowField.setVisibility(View.GONE);
        else
            titleBelowField.setVisibility(View.VISIBLE);
        
        // Runs before createAndCopyFileOnSDCard, so any free voice files it removes are copied
        // fresh from the assets during this same start-up.
        deleteOldCorruptFile(); // this is for delete old corrupt files

        createAndCopyFileOnSDCard();
        // Must run before initPlayer and initMoodPlayer, because it stores the default file names
        // and volumes that those methods read on a first launch.
        setValueOnPersistence();
        // Runs before checkReviewValue, so on the launch that first sets the review flag this
        // check still sees the old value, and the free MP3 dialog appears on a later launch or
        // through the review dialog's cancel button.
        checkReviewFreeMp3DialogStatus();
        checkReviewValue();
        titleText = (TextView)findViewById(R.id.titleText);
        
        try
        {
            // Any failure is printed, and the title keeps the text from the layout.
            titleText.setText(commonHelper.getCurrentAudioFromSharedPreference(this, GartatoConfig.CURRENTAUDIOTITLE));

        }
        catch(Exception e)
        {
            System.out.println(e);
        }
        imageViewHomeButton = (ImageView)findViewById(R.id.imageViewHomeButton);
        imageViewHomeButton.setVisibility(View.GONE);
        backImageButton = (ImageView)findViewById(R.id.backImageButton);
        backImageButton.setVisibility(View.GONE);

        logoImageButton = (ImageView)findViewById(R.id.logoImageButton);

        audioDuration = (TextView)findViewById(R.id.aidioDuration);
        audioPosition = (TextView)findViewById(R.id.aidioPosition);
        seekBar = (ProgressBar)findViewById(R.id.audioSeekBar);

        imageViewVolumeButton = (ImageView)findViewById(R.id.imageViewVolumeButton);
        imageViewNoteButton = (ImageView)findViewById(R.id.imageViewNoteButton);
        imageViewMp3Button = (ImageView)findViewById(R.id.imageViewMp3Button);
        imageViewShareButton = (ImageView)findViewById(R.id.imageViewShareButton);
        imageViewInformationButton = (ImageView)findViewById(R.id.imageViewInformationButton);


        // The players are prepared here but not started; playback only begins when the logo is
        // tapped.
        initPlayer();
        initMoodPlayer();

        // Depends on initPlayer having created the voice player, because it reads the track length
        // from it.
        setAudioTimer();

        logoImageButton.setOnClickListener(this);
        imageViewVolumeButton.setOnClickListener(this);
        imageViewNoteButton.setOnClickListener(this);
        imageViewShareButton.setOnClickListener(this);
        imageViewInformationButton.setOnClickListener(this);
        imageViewMp3Button.setOnClickListener(this);
        homeScreenTooltip = (LinearLayout)findViewById(R.id.homeScreenTooltip);
        homeScreenTooltip.setOnClickListener(this);
        // The value "NA" means the tooltip was never shown. Storing "home" makes the overlay
        // appear only on the first launch.
        if(commonHelper.getFromSharedPreference(HomeScreenActivity.this, GartatoConfig.HOME_TOOL_TIP_STATUS).equals("NA")){
            commonHelper.storeIntoSharedPreference(HomeScreenActivity.this, GartatoConfig.HOME_TOOL_TIP_STATUS, "home");
            homeScreenTooltip.setVisibility(View.VISIBLE);
            homeScreenTooltip.bringToFront();
        }
        // Called last, after copyAudioFile has registered the free files, so their rows can be
        // found.
        checkDBValues();
    }

    public void setAudioTimer()
    {
        // Shows the full track length in the m:ss form built by getTime.
        audioDuration.setText(""+getTime(mMediaPlayer.getDuration()));
    }


    /* Loads the database entries of the current voice and mood audio */
    private void checkDBValues() {
        try
        {
            databaseHelper = new DatabaseHelper(this);
            // The stored file names are the keys for the lookups; the database is closed straight
            // after both reads.
            String audioFileName = commonHelper.getCurrentAudioFromSharedPreference(HomeScreenActivity.this, GartatoConfig.CURRENTAUDIO);
            String moodFileName = commonHelper.getCurrentAudioFromSharedPreference(HomeScreenActivity.this, GartatoConfig.MOODAUDIO);
            mp3AudioItemObj = databaseHelper.fetchDownloadedMp3Data(audioFileName);
            moodAudioItemObj = databaseHelper.fetchDownloadedMoodData(moodFileName);
            databaseHelper.closeDatabase();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Builds a fresh voice player for the file named in preferences, prepares it synchronously and
     * applies the volume. Any exception is swallowed silently, which can leave mMediaPlayer null
     * if setDataSource or prepare fails.
     */
    public void initPlayer()
    {
        try
        {
            String audioFileName = commonHelper.getCurrentAudioFromSharedPreference(HomeScreenActivity.this,GartatoConfig.CURRENTAUDIO);
            resetMediaPlayer();
            mMediaPlayer = new MediaPlayer();
            // The full path is CommonHelper.basePath followed directly by the stored file name,
            // the same form copyAudioFile writes to.
            mMediaPlayer.setDataSource(CommonHelper.basePath + audioFileName);
            mMediaPlayer.setLooping(false);
            mMediaPlayer.prepare();

            if(commonHelper.getPreferenceVal(HomeScreenActivity.this, GartatoConfig.VOICESILENT))
            {
                // The silent setting overrides the stored volume level.
                mMediaPlayer.setVolume(0, 0);
            }
            else
            {
                float volumeStatus = commonHelper.getMainVolumeStatusFromSharedPreference(HomeScreenActivity.this, GartatoConfig.MAINVOLUMESTATUS);
                // The stored level runs on a 0 to 10 scale, while MediaPlayer.setVolume takes 0.0
                // to 1.0. For example, the default of 10 gives full volume (1.0), and 5 gives 0.5.
                mMediaPlayer.setVolume(volumeStatus/10, volumeStatus/10);
            }
        }
        catch(Exception e)
        {
        }
    }

    public void initMoodPlayer()
    {
        try
        {
            String moodAudioFileName = commonHelper.getMoodAudioFromSharedPreference(HomeScreenActivity.this,GartatoConfig.MOODAUDIO);
            resetMoodMediaPlayer();
            moodMediaPlayer = new MediaPlayer();
            moodMediaPlayer.setDataSource(CommonHelper.basePath+ moodAudioFileName);
            // Only the mood track follows the repeat setting; the voice track never loops.
            moodMediaPlayer.setLooping(commonHelper.getPreferenceVal(HomeScreenActivity.this,GartatoConfig.REPEATEMODE));
            moodMediaPlayer.prepare();

            if(commonHelper.getPreferenceVal(HomeScreenActivity.this, GartatoConfig.MOODSILENT))
            {
                moodMediaPlayer.setVolume(0, 0);
            }
            else
            {
                float volumeStatus = commonHelper.getMoodVolumeStatusFromSharedPreference(HomeScreenActivity.this, GartatoConfig.MOODVOLUMESTATUS);
                moodMediaPlayer.setVolume(volumeStatus/10, volumeStatus/10);
            }
        }
        catch(Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * Starting and then pausing at once leaves the voice player ready at its start point; the
     * sound itself begins when playMoodAudioPlayer starts it again after its delay.
     */
    public void audioPlayer()
    {
        try
        {
            mMediaPlayer.start();
            mMediaPlayer.pause();
        }
        catch(Exception e)
        {
            System.out.println(e);
        }
    }

    public void playMoodAudioPlayer()
    {
        try
        {
            // The mood track starts at once, and the voice joins it 500 ms later.
            moodMediaPlayer.start();

            // Created on the main thread (this runs from a click), so the delayed start also runs
            // on the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                public void run()
                {
                    // The voice player can be released and set to null during the 500 ms delay,
                    // for example by a pause, so it is checked again here.
                    if(mMediaPlayer != null)
                        mMediaPlayer.start();
                }
            }, 500);
        }
        catch(Exception e)
        {
            System.out.println(e);
        }
    }

    /**
     * Acts only while the voice player is playing; a player that is prepared or paused is left as
     * it is. resetMediaPlayer releases the player in any state.
     */
    public void stopAudioPlayer()
    {
        if(mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Like stopAudioPlayer, this only releases the mood player while it is playing.
     */
    public void stopMoodAudioPlayer()
    {
        if(moodMediaPlayer!= null && moodMediaPlayer.isPlaying())
        {
            moodMediaPlayer.reset();
            moodMediaPlayer.release();
            moodMediaPlayer = null;
        }
    }

    /**
     * Any earlier timer is cancelled first, so repeated play taps never leave two timers running.
     */
    public void setProgressValue()
    {
        if(timer != null)
            timer.cancel();
        timer = new Timer();
        timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask runs on a background thread, and the views may only be changed on the
                // UI thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The timer can be cancelled and set to null after this update was already
                        // queued, so a queued update after a pause changes nothing.
                        if (timer != null)
                        {
                            // Both values are in minutes, but only their ratio matters. For
                            // example, position 90000 ms and length 180000 ms give 1.5 / 3.0, so
                            // the progress is 50.
                            currentDuration = mMediaPlayer.getCurrentPosition()/(60*1000.0);
                            maxDuration = mMediaPlayer.getDuration()/(60*1000.0);
                            currentProgress = (int)(currentDuration/maxDuration * 100);
                            seekBar.setSecondaryProgress(currentProgress);
                            audioPosition.setText(getTime(mMediaPlayer.getCurrentPosition()));
                        }
                    }
                });
            }
        };
        // The first update comes after 10 ms, then one update each second.
        timer.scheduleAtFixedRate(timerTask, 10, 1000);
    }

    /**
     * Turns milliseconds into an m:ss string, with seconds padded to two digits.
     */
    public String getTime(int millis)
    {
        // Integer division drops the part of a second, and the +1 moves the result up by one whole
        // second. For example, 0 gives "0:01", 59500 gives 60 and "1:00", and 65000 gives 66 and
        // "1:06".
        int time = millis/1000+1;
        int min = time/60; // how many minutes?
        int sec = time%60;
        String seconds = String.valueOf(sec);
        if(seconds.length() == 1){
            return min + ":0" + sec;
        } else {
            return min + ":" + sec;
        }
    }

    @Override
    public void onClick(View v)
    {
        if(v == logoImageButton)
        {
            onPlaybuttonClick();
        }
        else if(v == imageViewVolumeButton)
        {
            // volumeStatus is set to false for the volume screen only, so
            // stopAudioOnChangeActivity keeps both tracks playing while volumes are changed.
            CommonHelper.contex= this;
            VolumeScreenActivity.volumeStatus=false;
            stopAudioOnChangeActivity();
            Intent intent = new Intent(GlobalValues.volumeScreen);
            startActivityForResult(intent,CommonHelper.volumeScreenRequestCode);
        }
        else if(v == imageViewNoteButton)
        {
            // volumeStatus is true for every other screen, so playback stops and both players are
            // released before the screen opens.
            VolumeScreenActivity.volumeStatus=true;
            stopAudioOnChangeActivity();

            Intent intent = new Intent(GlobalValues.moodListScreen);
            startActivityForResult(intent,CommonHelper.homePageRequestCode);
        }
        else if(v == imageViewShareButton)
        {
            VolumeScreenActivity.volumeStatus=true;
            stopAudioOnChangeActivity();

            Intent intent = new Intent(GlobalValues.shareScreen);
            startActivityForResult(intent,CommonHelper.homePageRequestCode);
        }
        else if(v == imageViewInformationButton)
        {
            VolumeScreenActivity.volumeStatus=true;
            stopAudioOnChangeActivity();

            Intent intent = new Intent(GlobalValues.informationScreen);
            startActivityForResult(intent,CommonHelper.homePageRequestCode);
        }
        else if(v == imageViewMp3Button)
        {
            VolumeScreenActivity.volumeStatus=true;
            stopAudioOnChangeActivity();

            Intent intent = new Intent(GlobalValues.voiceListScreen);
            startActivityForResult(intent,CommonHelper.homePageRequestCode);
        }
        else if(v == homeScreenTooltip){
            commonHelper.hideToolTipOverlayView(HomeScreenActivity.this, homeScreenTooltip);
        }
    }

    /**
     * Toggles playback. If neither player is playing, it checks the files and starts both tracks;
     * otherwise it pauses.
     */
    private void onPlaybuttonClick()
    {
        if((mMediaPlayer == null || !mMediaPlayer.isPlaying()) && (moodMediaPlayer == null || !moodMediaPlayer.isPlaying()))
        {
            String audioFileName = commonHelper.getCurrentAudioFromSharedPreference(HomeScreenActivity.this,GartatoConfig.CURRENTAUDIO);
            String moodAudioFileName = commonHelper.getMoodAudioFromSharedPreference(HomeScreenActivity.this, GartatoConfig.MOODAUDIO);

            File audioFile = new File(CommonHelper.basePath+audioFileName);
            File moodFile = new File(CommonHelper.basePath+moodAudioFileName);
            // The same download flag guards both files. While the flag is set, the outer test
            // fails and the voice restore dialog is shown, even if the file exists.
            boolean isDownloaded = isAudioDownloadedFully();
            
            if(audioFile.exists() && isDownloaded){
                if (moodFile.exists() && isDownloaded)
                {
                    // If the voice player still exists, only its playback and the timer are
                    // started. Otherwise, both players are rebuilt first, because a pause releases
                    // them.
                    if(mMediaPlayer != null)
                    {
                      audioPlayer();
                      playMoodAudioPlayer();
                      setProgressValue();
                    }
                    else
                    {
                        initPlayer();
                        audioPlayer();
                        initMoodPlayer();
                        playMoodAudioPlayer();
                        setProgressValue();
                    }

                }
                else
                {
                    String title1 = commonHelper.getCurrentAudioFromSharedPreference(HomeScreenActivity.this,GartatoConfig.MOODAUDIOTITLE);
                    // The bundled free mood is restored from the assets (type 2). Any other mood
                    // is downloaded again (type 4), using the database row loaded by
                    // checkDBValues.
                    if(moodAudioFileName.equalsIgnoreCase(GlobalValues.freeMoodMp3Name)){
                    	showErrorDialog(HomeScreenActivity.this, title1 + " has been deleted from your storage. Do you want to restore the " + title1 + " audio session?", 2);
                    }else{
                    	showErrorDialog(HomeScreenActivity.this, title1 + " has been deleted from your storage. Do you want to restore the " + title1 + " mood session?", 4, moodAudioItemObj.getIdentifier(), moodAudioItemObj.getFileName(), moodAudioItemObj.getTitle(), "Mood");
                    }
                    System.out.println(moodFile.getAbsolutePath() +" not existed " + title1);
                }
            }
            else
            {
                System.out.println(audioFile.getAbsolutePath() +" not existed");
                String title = commonHelper.getCurrentAudioFromSharedPreference(HomeScreenActivity.this,GartatoConfig.CURRENTAUDIOTITLE);
                // The two bundled free voices are restored from the assets (type 1). Any other
                // voice is downloaded again (type 3).
                if(audioFileName.equalsIgnoreCase(GlobalValues.firstFreeVoiceMp3Name) || audioFileName.equalsIgnoreCase(GlobalValues.secondFreeVoiceMp3Name)){
                	showErrorDialog(HomeScreenActivity.this, title + " has been deleted from your storage. Do you want to restore the " + title + " audio session?", 1);
                }else{
                	showErrorDialog(HomeScreenActivity.this, title + " has been deleted from your storage. Do you want to restore the " + title + " audio session?", 3, mp3AudioItemObj.getIdentifier(), mp3AudioItemObj.getFileName(), mp3AudioItemObj.getTitle(), "Voice");
                }
                 
            }
        }
        else
        {
            pauseMediaPlayer();
        }
    }
    
    /**
     * This method show error dailog...for restoring the audio files
     *
     * @param context
     * @param message
     * @param audioDownloadType
     * @param param
     */
	private void showErrorDialog(Context context, String message, final int audioDownloadType, final String ... param)
    {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
        builderSingle.setCancelable(false);
        builderSingle.setMessage(message);
        builderSingle.setPositiveButton("YES", new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            	if(audioDownloadType == 1){ // free mp3
                	// Copying from the assets only writes the files that are missing, so the
                	// deleted file is restored and the existing files stay untouched.
                	createAndCopyFileOnSDCard();
                	String title = commonHelper.getCurrentAudioFromSharedPreference(getApplicationContext(), GartatoConfig.CURRENTAUDIOTITLE);
                    Toast.makeText(getApplicationContext(), title+" file has been restored." , Toast.LENGTH_LONG).show();
                }else if(audioDownloadType == 2){ //free Mood
                	String title = commonHelper.getCurrentAudioFromSharedPreference(getApplicationContext(),GartatoConfig.MOODAUDIOTITLE);
                    createAndCopyFileOnSDCard();
                    Toast.makeText(getApplicationContext(), title+" file has been restored." , Toast.LENGTH_LONG).show();
                }else if(audioDownloadType == 3){ //MP3
                	isDownloadingAudioMood = true;
                    DownloadAudioFile dautdioAudio = new DownloadAudioFile(HomeScreenActivity.this);
                    // The four parameters are forwarded in the order the caller gave them.
                    dautdioAudio.downloadMp3FileFromServer(param[0], param[1], param[2], param[3], false);
                }else if(audioDownloadType == 4){ //Mood
                	isDownloadingAudioMood = false;
                    DownloadAudioFile dautdioAudio = new DownloadAudioFile(HomeScreenActivity.this);
                    dautdioAudio.downloadMp3FileFromServer(param[0], param[1], param[2], param[3], false);
                }
            }
        });
        // Choosing NO does nothing, so the next play tap shows the prompt again.
        builderSingle.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });
        builderSingle.show();
    }
    
    /**
     * Reads the "downloading" preference; only the value "1" counts as a download in progress. Any
     * other value, including an unset one, counts as complete.
     */
    public boolean isAudioDownloadedFully(){
    	boolean isDownload = true;
    	String downloadflag = commonHelper.getCurrentAudioFromSharedPreference(getApplicationContext(), "downloading");
    	if(downloadflag.equalsIgnoreCase("1")){
    		isDownload = false;
    	}
    	return isDownload;
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling and purging the timer stops progress updates for a screen that is being
        // destroyed.
        if(timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // These calls release a player only if it is playing. A paused or prepared player stays in
        // the static field and is released by the next initPlayer or initMoodPlayer.
        stopAudioPlayer();
        stopMoodAudioPlayer();
        CommonHelper.voiceJson = null;

		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(airplaneModeReceiver);
		deleteCachedData(this);
		Log.i(CommonHelper.nameSpace, "***************Home Destroy****************");
		commonHelper.unbindDrawables(findViewById(R.id.mainHomeLayout));
		System.gc();
    }
    
    public void pauseMediaPlayer()
    {

        // The timer exists only after playback was started from this screen, so a pause before any
        // start changes nothing. The voice player, and the mood player if it plays, are released
        // and set to null. The next play re-creates them through initPlayer and initMoodPlayer and
        // starts from the beginning.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
            // The display is cleared because the next play rebuilds both players from the start.
            seekBar.setSecondaryProgress(0);
            audioPosition.setText("0:00");
            resetMediaPlayer();
            stopMoodAudioPlayer();
        }
    }

    /* Creates the media folders on external storage and copies the bundled audio files there */
    public void createAndCopyFileOnSDCard(){
        // mkdir creates only one level, so the three folders are made from the outside in: media
        // folder, then language folder, then audioFile.
        String mediaFilePath = Environment.getExternalStorageDirectory()+ "/" + CommonHelper.mediaFolder ;
        String mediaFilePath1 = Environment.getExternalStorageDirectory()+ "/" + CommonHelper.mediaFolder +"/"+ CommonHelper.folderName + CommonHelper.lang_code;
        try {
            if(commonHelper.isExternalStorageWritable()) {
                File mediaFilePathF = new File(mediaFilePath);
                if(!mediaFilePathF.exists())
                    mediaFilePathF.mkdir();
                File mediaFilePathF1 = new File(mediaFilePath1);
                if(!mediaFilePathF1.exists())
                    mediaFilePathF1.mkdir();
           
                File mediaFilePathF2 = new File(mediaFilePath1 + "/" + "audioFile");
                if(!mediaFilePathF2.exists())
                    mediaFilePathF2.mkdir();
            }
            // The copy runs even when external storage is not writable, and any failure inside it
            // ends up in the catch below.
            copyAudioFile();
            
        }catch(Exception e){
            System.out.println(e);
        }

    }

    private void copyAudioFile() {
        databaseHelper =  new DatabaseHelper(this);
        AssetManager assetManager = getResources().getAssets();
        String[] files = null;
        try {
            // If the listing fails, files stays null and the loop below throws.
            files = assetManager.list("audio");
        } catch (Exception e) {
            Log.e("read clipart ERROR", e.toString());
            e.printStackTrace();
        }

        // Copy all the files on the assest folder in to the media folder of device for later use.
        for(int i=0; i<files.length; i++){
            File tmpFile = new File(CommonHelper.basePath+files[i]);
            // Runs for each asset index, whether or not the file already exists, so the database
            // entries are added even when the files were copied earlier.
            checkFileOnDatabase(i);
            // Existing files are skipped, so a file the user already has is never overwritten.
            if(!tmpFile.exists()){

                InputStream in = null;
                OutputStream out = null;
                try {
                    in = assetManager.open("audio/"+files[i]);
                    out = new FileOutputStream(CommonHelper.basePath+files[i]);
                    // The asset is copied in chunks of up to 1024 bytes until read returns -1 at
                    // the end of the stream.
                    byte[] buffer = new byte[1024];
                    int read;
                    while((read = in.read(buffer)) != -1){
                        out.write(buffer, 0, read);
                    }
                }  catch(Exception e) {
                    // A failed copy deletes the partial file, so the next start tries that file
                    // again instead of keeping a truncated file.
                    tmpFile.delete();
                    Log.e("copy clipart ERROR", e.toString());
                    e.printStackTrace();
                }
                finally {
                    try {
                        if(in != null)
                        in.close();
                        if(out != null) {
                            out.flush();
                            out.close();
                        }
                    } catch (Exception e) { }
                }
            }//end if
        }//end for
        databaseHelper.closeDatabase();
    }
    // after copy the free audios we have to insert the name of free audio into the dataabse
    private void checkFileOnDatabase(int i ) {

        // The table is created on each call, before any lookup or insert is made.
        databaseHelper.createHypnosTable();
        // The free entries are matched to files by position in the asset listing: index 0 is the
        // first free voice, 1 the second free voice and 2 the free mood. Higher indexes get no
        // entry. Each insert is skipped when its identifier already exists, so repeated starts add
        // no duplicates.
        if (i==0 )
        {
            if(!databaseHelper.exists("T001") ) {
                databaseHelper.inserGartatoFreeAudioData("T001",GlobalValues.firstFreeVoiceMp3Descrption, GlobalValues.firstFreeVoiceMp3Descrption ,"Voice", GlobalValues.firstFreeVoiceMp3Name,1,0,1);
            }
        }
        else if (i==1)
        {
            if(!databaseHelper.exists("T002") ) {
                databaseHelper.inserGartatoFreeAudioData("T002" ,GlobalValues.secondFreeVoiceMp3Descrption, GlobalValues.secondFreeVoiceMp3Descrption ,"Voice", GlobalValues.secondFreeVoiceMp3Name,1,0,1);
            }
        } else if (i==2) {
            if(!databaseHelper.exists("T003") ) {
                databaseHelper.inserGartatoFreeAudioData("T003",GlobalValues.freeMoodMp3Descrption, GlobalValues.freeMoodMp3Descrption ,"Mood", GlobalValues.freeMoodMp3Name,1,0,1);
            }
        }
    }

    /**
     * Returns true only in the MEDIA_MOUNTED state, a read-write mount; a read-only mount gives
     * false.
     */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }


    public void stopAudioOnChangeActivity(){

        // Does nothing when the volume screen is about to open, so its changes can be heard on the
        // running tracks.
        if(VolumeScreenActivity.volumeStatus) {
            if(timer != null)
            {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            stopAudioPlayer();
            stopMoodAudioPlayer();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Nothing is rebuilt after the volume screen, because playback was never stopped.
        if(requestCode == CommonHelper.volumeScreenRequestCode) {

        }else if(requestCode == CommonHelper.homePageRequestCode) {

            // The other screens stopped and released both players and may have changed the chosen
            // voice or mood. Both players are therefore rebuilt, and the duration, position and
            // title are refreshed, as are the items that the restore dialog reads.
            initPlayer();
            initMoodPlayer();
            checkDBValues();
            // Reads the duration from the voice player that was just rebuilt, so it needs
            // initPlayer to have succeeded.
            audioDuration.setText("" + getTime(mMediaPlayer.getDuration()));
            seekBar.setSecondaryProgress(0);
            audioPosition.setText("0:00");
            titleText.setText(commonHelper.getCurrentAudioFromSharedPreference(this, GartatoConfig.CURRENTAUDIOTITLE));
            
            /** added airplane mode check **/
            if(CommonHelper.airPlaneMode)
                titleBelowField.setVisibility(View.GONE);
            else
                titleBelowField.setVisibility(View.VISIBLE);

        }else {
            
            // Any other request code stores 3000 in the shared home page request code and closes
            // this screen.
            CommonHelper.homePageRequestCode = 3000;
            finish();
        }
    }

    /**
     * Releases the voice player in any state, whether playing, paused or only prepared, and clears
     * the static reference.
     */
    public void resetMediaPlayer()
    {
        if(mMediaPlayer != null)
        {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void resetMoodMediaPlayer()
    {
        if(moodMediaPlayer != null)
        {
            moodMediaPlayer.reset();
            moodMediaPlayer.release();
            moodMediaPlayer = null;
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed finishes the activity. The timer and the playing players are then
        // released so that no sound or timer outlives the screen.
        super.onBackPressed();
        if(timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        stopAudioPlayer();
        stopMoodAudioPlayer();
        CommonHelper.voiceJson = null;
    }

    /** this method is for the set the value on persistance **/
    private void setValueOnPersistence() {
        // audio file
        String fileName = commonHelper.getCurrentAudioFromSharedPreference(HomeScreenActivity.this, GartatoConfig.CURRENTAUDIO);
        // Both "NA" and an empty string count as no selection, and the first free voice becomes
        // the default.
        if(fileName.equals("NA") || fileName.equals("")){
          commonHelper.storeCurrentAudioOnSharedPreference(HomeScreenActivity.this,GartatoConfig.CURRENTAUDIO, GlobalValues.firstFreeVoiceMp3Name);
          commonHelper.storeCurrentAudioOnSharedPreference(HomeScreenActivity.this,GartatoConfig.CURRENTAUDIOTITLE, GlobalValues.firstFreeVoiceMp3Descrption);
        }
        // mood audio file
        String moodAudiofileName = commonHelper.getMoodAudioFromSharedPreference(HomeScreenActivity.this, GartatoConfig.MOODAUDIO);
        if(moodAudiofileName.equals("NA") || moodAudiofileName.equals("") ){
            commonHelper.storeMoodAudioOnSharedPreference(HomeScreenActivity.this,GartatoConfig.MOODAUDIO, GlobalValues.freeMoodMp3Name);
            commonHelper.storeMoodAudioOnSharedPreference(HomeScreenActivity.this,GartatoConfig.MOODAUDIOTITLE, GlobalValues.freeMoodMp3Descrption);
        }

        // mainvoluem
        float volumeStatus = commonHelper.getMainVolumeStatusFromSharedPreference(HomeScreenActivity.this,GartatoConfig.MAINVOLUMESTATUS);
        // A stored level of 0 counts as unset, so a saved 0 is replaced by full volume (10) on the
        // next start; the mood track defaults to 5, half volume.
        if(volumeStatus == 0){
            commonHelper.storeMainVolumeStatusOnSharedPreference(HomeScreenActivity.this,GartatoConfig.MAINVOLUMESTATUS,10f);
        }
        // mood volume
        try {
            float moodVolumeStatus = commonHelper.getMoodVolumeStatusFromSharedPreference(HomeScreenActivity.this,GartatoConfig.MOODVOLUMESTATUS);
            if(moodVolumeStatus == 0){
                commonHelper.storeMoodVolumeStatusOnSharedPreference(HomeScreenActivity.this,GartatoConfig.MOODVOLUMESTATUS,5f);
            }
            
        } catch (Exception e) {
            System.out.println(e);
        }

    }

    public void showReviewDialog() {
        // Back presses are ignored, so the dialog closes only through its two buttons.
        final Dialog dialog = new Dialog(HomeScreenActivity.this) {
            @Override
            public void onBackPressed() {
     
            }
        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_review_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Button okBtn = (Button)dialog.findViewById(R.id.btn_ok);
        Button cencelBtn = (Button)dialog.findViewById(R.id.btn_cancel);

        
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either button stores the review flag, so the dialog's effect is recorded
                // whichever choice is made.
                commonHelper.storeIntoSharedPreference(HomeScreenActivity.this, GartatoConfig.REVIEWLIKE, true);
                dialog.cancel();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(CommonHelper.sendReviewUrl));
                startActivity(i);
                // After opening the review page, this screen closes.
                finish();
            }
        });

        cencelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commonHelper.storeIntoSharedPreference(HomeScreenActivity.this, GartatoConfig.REVIEWLIKE, true);
                dialog.cancel();
                // The cancel path goes straight on to the free MP3 offer instead of waiting for
                // the next launch.
                showFreeMp3Dialog();
            }
        });

        try{
            dialog.show();
        }catch(Exception e){
            Log.d("", ""+e);
            Log.d("", e.getMessage());
        }
    }

    /** check review value is set or not **/
    public void checkReviewValue(){
       // Counts launches: each onCreate adds one and stores the new total.
       int reviewCount = commonHelper.getReviewCountFromSharedPreference(HomeScreenActivity.this,GartatoConfig.REVIEWCOUNT);
        reviewCount = reviewCount + 1;
        commonHelper.storeReviewCountOnSharedPreference(HomeScreenActivity.this,GartatoConfig.REVIEWCOUNT, reviewCount);
       // From the third launch on, the review flag is always set.
       if(reviewCount >= 3){
           commonHelper.storeIntoSharedPreference(HomeScreenActivity.this, GartatoConfig.REVIEWLIKE, true);
       }
       // The review dialog appears only on exactly the third launch, because later counts are
       // greater than 3.
       if(reviewCount == 3){
           showReviewDialog();
           reviewCount = reviewCount +1;
           
       }        
    }
    
    
	// Check Airplane Mode On or OFF : True for ON
	private static boolean isAirplaneModeOn(Context context) {
		// Any non-zero value of the global airplane mode setting counts as on; if the setting is
		// absent, it defaults to 0, which counts as off.
		return Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
	}

	// Updates the airplane mode flag when the mode changes
	private BroadcastReceiver airplaneModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the static flag is updated here; the label below the title changes only in
			// onCreate and onActivityResult.
			CommonHelper.airPlaneMode = isAirplaneModeOn(HomeScreenActivity.this);
		}
	};


    /** delete cache data **/
    public void deleteCachedData(Context ctx) {

    	try {
    		
    		// Nothing is deleted unless external storage is mounted read-write.
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

    			File sdDir = Environment.getExternalStorageDirectory();

    			File cacheDir = new File(sdDir, "data/Gartato_"+ CommonHelper.app_Name);

    			if (cacheDir.exists()) {

    				String[] arrFiles = cacheDir.list();
    				// Deletes only the direct entries of the cache folder; File.delete does not
    				// remove a folder that still has contents.
    				for (int fIndex = 0; fIndex < arrFiles.length; fIndex++) {
    					Log.d("Deleting cache file", arrFiles[fIndex]);
    					File fileToBeDeleted = new File(cacheDir+ "/" + arrFiles[fIndex]);

    					if (fileToBeDeleted.exists())
    						fileToBeDeleted.delete();
    				}
    			}

    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }


	/**
	 * Copies the app's database file from its private databases folder to the root of external
	 * storage under the same name. The target file is created first if it is missing.
	 */
	public void backup(){
		try {

			File sd =

			Environment.getExternalStorageDirectory();

			File backupDB = new File(sd, GlobalValues.databaseName);

			if (!backupDB.exists()) {

			backupDB.createNewFile();

			} File data =

			Environment.getDataDirectory();

			File currentDB = new File(data,

			"data/" + getPackageName() + "/databases/" + GlobalValues.databaseName);

			System.out.println(getPackageName());
			

			// listFiles returns null when currentDB is a plain file. The inner catch absorbs the
			// resulting exception, so the copy below still runs.
			File[] listOfFiles = currentDB.listFiles();
			try {
			System.out.println(listOfFiles.length);

			for (int i = 0; i < listOfFiles.length; i++) {
			System.out.println(listOfFiles[i]);

			}
			} catch (Exception exp) {
			System.out.println(exp);

			}

			InputStream in = new FileInputStream(currentDB);

			OutputStream out = new FileOutputStream(backupDB);

			byte[] buf = new byte[1024];

			int bytesRead;

			// The loop copies in chunks of up to 1024 bytes until read returns a count of zero or
			// less.
			while ((bytesRead = in.read(buf)) > 0) {

			out.write(buf, 0, bytesRead);

			} out.flush();

			out.close();

			in.close();

			} catch (IOException ex) {

			ex.printStackTrace();

			// Any IOException during the copy becomes an Error, which ends the app unless a caller
			// catches it.
			throw new Error("Copying Failed");

			}

		}
    
    
	/**
	 * Show dialogue after like and unlike.
	 * 
	 */
	public void showFreeMp3Dialog() {
		// Offers a free MP3. OK opens the voice list with the home page request code, so
		// onActivityResult rebuilds the players when the user returns.
		AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(HomeScreenActivity.this);
		myAlertDialog.setTitle(getString(R.string.free) + " MP3");
		myAlertDialog.setMessage(getString(R.string.free_mp3_message));
		myAlertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				VolumeScreenActivity.volumeStatus=true;
				Intent intent = new Intent(GlobalValues.voiceListScreen);
				startActivityForResult(intent,CommonHelper.homePageRequestCode);
			}
		});
		myAlertDialog.show();
	}

	/**
	 * This method proivde whether the "FreeMP3" dialog show or not.
	 * 
	 * 
	 */
	public void checkReviewFreeMp3DialogStatus() {
		reviewLike = commonHelper.getPreferenceVal(HomeScreenActivity.this, GartatoConfig.REVIEWLIKE);
		if (reviewLike) {
			// "NA" means the offer was never shown. The marker is stored before the dialog opens,
			// so it appears at most once.
			if (commonHelper.getFromSharedPreference(HomeScreenActivity.this, GartatoConfig.REVIEW_FREEMP3_DIALOG).equals("NA")) {
				commonHelper.storeIntoSharedPreference(HomeScreenActivity.this, GartatoConfig.REVIEW_FREEMP3_DIALOG, "reviewdialog");
				showFreeMp3Dialog();
			}

		}
    }

    public void deleteOldCorruptFile() { // once delete the file from the media folder to not show the fianlly corrupt alerts

        // Runs once only. After the two free voice files are deleted, the "FileOk" marker stops
        // any later run.
        String fileName = commonHelper.getCurrentAudioFromSharedPreference(HomeScreenActivity.this, GartatoConfig.deleteOldCorruptFile);
        if(fileName.equals("NA") || fileName.equals("")){

            try {
                File t1 = new File(CommonHelper.basePath + "/" + GlobalValues.firstFreeVoiceMp3Name);
                if (t1.exists()){
                	t1.delete();
                }
                File t2 = new File(CommonHelper.basePath + "/" + GlobalValues.secondFreeVoiceMp3Name);
                if (t2.exists()){
                	t2.delete();
                }

            } catch (Exception e) { System.out.println(e); }
            commonHelper.storeCurrentAudioOnSharedPreference(HomeScreenActivity.this,GartatoConfig.deleteOldCorruptFile, "FileOk");
        }
    }

}
