/*
 * Plays two audio tracks together: a voice track and a background mood track. Their titles come
 * from shared preferences, and the files are read from external storage. onCreate maps each saved
 * title to a file name through its index in a slash-separated title list and a matching
 * slash-separated file list. It then prepares and starts both MediaPlayers, ramps their volumes to
 * the stored levels, and starts a one-second timer that refreshes the progress bar and elapsed
 * time on the UI thread. The settings button pauses both and opens the volume screen (request
 * 101); on return both replay from zero at the new levels. The music button stops both and opens
 * the selection screen (request 100), after which the activity relaunches itself. The volatile
 * isScreenDestroyed flag is set in onDestroy; it ends the four image threads and the progress
 * updates before both players are released.
 */
package eu.gartato.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerScreen extends Activity {  
	
	/**
	 * Static, so shared by every instance of this screen. Each fade recomputes the target as
	 * progress/100 + 0.01; a mood level of 15 gives 0.16.
	 */
	private static float volume_voice = (float) 0.5;
	private static float volume_mood = (float) 0.5;
	TextView txtTitle,txtMaxTime,txtCurrentProgress;
	ImageView imgCenter,imgSettings,imgPlay,imgMusic;
	ProgressBar progress_horizontal;
	MediaPlayer voicePlayer,moodPlayer;
	Runnable updateTask;
	/**
	 * voiceProgress and moodProgress are stored levels in percent, defaulting to 100 and 15.
	 * currentProgress is the percentage of the voice track played, fed to the progress bar.
	 */
	int voiceProgress,currentProgress,currentTime,moodProgress,startTime;
	/**
	 * Positions in minutes (milliseconds / 60000). Only their ratio is used, so the unit cancels
	 * out.
	 */
	double currentDuration, maxDuration;
	String strVoiceSelected,strMoodSelected,strVoiceSelectedFile,strMoodSelectedFile;
	SharedPreferences voiceLevel,moodLevel,voiceSelected,moodSelected,voiceTitles,moodTitles,voiceFiles,moodFiles;
	/**
	 * Set by the mood player's completion listener and cleared by the settings and music buttons.
	 * While it is true, the play button leaves the mood player untouched.
	 */
	boolean isMoodFileCompleted = false;
	/**
	 * volatile because the four image threads and updateTask read it while onDestroy writes it on
	 * the UI thread.
	 */
	volatile boolean isScreenDestroyed = false;
	private Timer timer;
	/**
	 * Created during construction on the main thread, so each no-argument Handler delivers on the
	 * UI looper and may touch imgCenter. Each ignores the message content and only sets its own
	 * drawable.
	 */
	Handler handler1 = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            imgCenter.setImageResource(R.drawable.gartato_1);  
        }  
    };  
    Handler handler2 = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            imgCenter.setImageResource(R.drawable.gartato_2);  
        }  
    };  
    Handler handler3 = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            imgCenter.setImageResource(R.drawable.gartato_3);  
        }  
    };  
    Handler handler4 = new Handler(){  
        @Override  
        public void handleMessage(Message msg) {  
            imgCenter.setImageResource(R.drawable.gartato_4);  
        }  
    };  

    Handler mHandler = new Handler(); 
     
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player);		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AudioManager audioManager = (AudioManager) getApplicationContext()
	    	    .getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
		        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
		//get the voiceprogress amount from SharedPreferences
		voiceLevel = getSharedPreferences("gartatoVoice", MODE_PRIVATE);
		moodLevel = getSharedPreferences("gartatoMood", MODE_PRIVATE);
		if(!voiceLevel.contains("")) {
			voiceProgress = voiceLevel.getInt("gartatoVoice",100);
        }
		if(!moodLevel.contains("")) {
			moodProgress = moodLevel.getInt("gartatoMood", 15);
        }
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		imgCenter = (ImageView)findViewById(R.id.imgCenter);
		imgSettings = (ImageView)findViewById(R.id.imgSettings);
		imgPlay = (ImageView)findViewById(R.id.imgPlay);
		imgMusic = (ImageView)findViewById(R.id.imgMusic);
		txtCurrentProgress = (TextView)findViewById(R.id.txtCurrentProgress);
		txtMaxTime = (TextView)findViewById(R.id.txtMaxTime);
		progress_horizontal = (ProgressBar)findViewById(R.id.progress_horizontal);
		timer = new Timer("updatePlayer");
		// Pauses both players only when the tag says they are playing. It clears the completion
		// flag so the mood track starts again after the volume screen returns through request 101.
		imgSettings.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMoodFileCompleted = false;
				// The tag holds the play state: "pause" means audio is playing and the pause icon
				// is showing; "play" means it is paused.
				if(imgPlay.getTag().toString().equals("pause")){
					imgPlay.setTag("play");
					imgPlay.setImageResource(R.drawable.play_small);
					voicePlayer.pause();
					moodPlayer.pause();
				}
				Intent intent = new Intent(PlayerScreen.this,VolumeControlView.class);
				startActivityForResult(intent, 101);
			}
		});
		// Toggles both players by the tag. The mood player is skipped once it has completed, so
		// play and pause do not restart a finished mood track from its beginning.
		imgPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(imgPlay.getTag().toString().equals("play")){
					imgPlay.setTag("pause");
        			imgPlay.setImageResource(R.drawable.pause);
        			voicePlayer.start();
					System.out.println("moodPlayer.getCurrentPosition:"+moodPlayer.getCurrentPosition());
					System.out.println("moodPlayer.getDuration:"+moodPlayer.getDuration());
					if(!isMoodFileCompleted)
        			moodPlayer.start();
        		}
        		else{
        			imgPlay.setTag("play");
        			imgPlay.setImageResource(R.drawable.play_small);
        			voicePlayer.pause();
					System.out.println("moodPlayer.getCurrentPosition:"+moodPlayer.getCurrentPosition());
					System.out.println("moodPlayer.getDuration:"+moodPlayer.getDuration());
					if(!isMoodFileCompleted)
					moodPlayer.pause();
        		}
			}
		});
		
		// Stopped players cannot simply be started again. The request-100 branch of
		// onActivityResult relaunches the activity, so onCreate builds fresh players.
		imgMusic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isMoodFileCompleted = false;
				voicePlayer.stop();
				moodPlayer.stop();
				Intent intent = new Intent(PlayerScreen.this,SettingScreen.class);
				startActivityForResult(intent, 100);
				
			}
		});
		
		// Four threads each post to their own handler every 200 ms until the screen is destroyed.
		// Because they run independently, which of the four drawables shows at a given moment
		// depends on thread timing, not a fixed sequence.
		new  Thread(new Runnable() {  
            @Override  
            public void run() {  
                while(!isScreenDestroyed){  
                    try {  
                        handler1.sendMessage(handler1.obtainMessage());  
                        Thread.sleep(200);  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    }  
                }  

            }  
        }).start(); 
        new  Thread(new Runnable() {  
            @Override  
            public void run() {  
                while(!isScreenDestroyed){  
                    try {  
                        handler2.sendMessage(handler2.obtainMessage());  
                        Thread.sleep(200);  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    }  
                }  

            }  
        }).start();  
	      
        new  Thread(new Runnable() {  
            @Override  
            public void run() {  
                while(!isScreenDestroyed){  
                    try {  
                        // sendMessage retargets the message to handler3, so gartato_3 is still
                        // the image set even though it came from handler2.obtainMessage().
                        handler3.sendMessage(handler2.obtainMessage());  
                        Thread.sleep(200);  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    }  
                }  

            }  
        }).start(); 
        new  Thread(new Runnable() {  
            @Override  
            public void run() {  
                while(!isScreenDestroyed){  
                    try {  
                        handler4.sendMessage(handler2.obtainMessage());  
                        Thread.sleep(200);  
                    } catch (InterruptedException e) {  
                        e.printStackTrace();  
                    }  
                }  

            }  
        }).start();        
        
		//retrieve voice title and mood title from SharedPreferences.
		
		voiceSelected = getSharedPreferences("SelectedVoice",MODE_PRIVATE);
		moodSelected = getSharedPreferences("SelectedMood",MODE_PRIVATE);
		voiceTitles = getSharedPreferences("VoiceTitles", MODE_PRIVATE);
		moodTitles = getSharedPreferences("MoodTitles",MODE_PRIVATE);
		voiceFiles = getSharedPreferences("gartatoVoiceFiles",MODE_PRIVATE);
		moodFiles = getSharedPreferences("gartatoMoodFiles",MODE_PRIVATE);
		
		// Default titles used when nothing has been saved under the SelectedVoice or SelectedMood
		// keys.
		strVoiceSelected = "Introduktion";
		strMoodSelected = "Silence";
		System.out.println("strVoiceSelected:"+strVoiceSelected);
		System.out.println("strMoodSelected:"+strMoodSelected);
		if(voiceSelected.contains("SelectedVoice")) {
	    strVoiceSelected = voiceSelected.getString("SelectedVoice", "");
	    System.out.println("strVoiceSelected:"+strVoiceSelected+"...");
        }
		if(moodSelected.contains("SelectedMood")) {
			strMoodSelected = moodSelected.getString("SelectedMood", "");
			System.out.println("strMoodSelected:"+strMoodSelected+"...");
        }
        txtTitle.setText(strVoiceSelected);
        String[] strVoiceTitles= null;
        String[] strMoodTitles= null;
        // Titles are stored as one slash-separated string and split into an array whose indexes
        // line up with the file list.
        if(!voiceTitles.contains("")) {
        	System.out.println("*******voice titles:"+voiceTitles.getString("gartatoVoiceTitles", ""));
        	strVoiceTitles = voiceTitles.getString("gartatoVoiceTitles", "").split("/");
        	System.out.println("strVoiceTitles:"+strVoiceTitles[0]+"...");
        }
        if(!moodTitles.contains("")) {
        	strMoodTitles = moodTitles.getString("gartatoMoodTitles", "").split("/");
        }
        // Example: titles "A/B/C", files "a.mp3/b.mp3/c.mp3" and selection "B" match at index 1,
        // giving "b.mp3". The loop has no break, so a repeated title takes the file of its last
        // match, and no match leaves the file field null.
        for(int i=0;i<strVoiceTitles.length;i++)
        {
        	if(strVoiceTitles[i].equals(strVoiceSelected))
        	 strVoiceSelectedFile = voiceFiles.getString("gartatoVoiceFiles", "").split("/")[i];
        }
        for(int i=0;i<strMoodTitles.length;i++)
        {
        	if(strMoodTitles[i].equals(strMoodSelected))
          	 strMoodSelectedFile = moodFiles.getString("gartatoMoodFiles", "").split("/")[i];
        }
        System.out.println("strVoiceSelected:"+strVoiceSelectedFile);
        System.out.println("strMoodSelected:"+strMoodSelectedFile);
        File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
        
        // Audio files are expected under <external storage>/media/gartatoFiles/.
        Uri uriVoice = Uri.parse(sdDir.getAbsolutePath()+"/media/gartatoFiles/"+strVoiceSelectedFile);
        Uri uriMood = Uri.parse(sdDir.getAbsolutePath()+"/media/gartatoFiles/"+strMoodSelectedFile);
         
        // Used only to log whether the voice file exists. Playback proceeds either way.
        File temp = new File(sdDir.getAbsolutePath()+"/media/gartatoFiles/"+strVoiceSelectedFile);
        System.out.println("******isExists:"+temp.exists());
        System.out.println("urimood:"+uriMood);
        
		// The mood player is prepared and started before the voice player. Any caught exception
		// skips the rest of the block, including the voice player setup and the initial time
		// labels.
		try {
			//Mood Player 
			moodPlayer = new MediaPlayer();
			moodPlayer.setDataSource(PlayerScreen.this, uriMood);
			moodPlayer.prepare();			
			moodPlayer.start();
			System.out.println("moodProgress:"+moodProgress);
			// fade the volume up from silence to the stored level
			moodPlayer.setVolume(0,0);
			// Fade-in: the loop raises the volume in 0.01 steps with no delay, so it finishes
			// inside onCreate. For level 15 the target is 0.16, reached in about 16 steps. The
			// extra 0.01 makes even level 0 run one step.
			volume_mood = moodProgress/100.0F+(float)0.01;;
			System.out.println("volume:"+volume_mood);
		    float volumeIncrement = 0;
	        while (volumeIncrement < volume_mood)
	        {
	        	volumeIncrement += 0.01F;
	    	    System.out.println("volumeIncrement="+volumeIncrement);
	        	moodPlayer.setVolume(volumeIncrement, volumeIncrement);
	        } 
	        moodPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					System.out.println("mood file completed****");
					isMoodFileCompleted = true;
				}
			});
	        //Voice Player
			voicePlayer = new MediaPlayer();
			voicePlayer.setDataSource(PlayerScreen.this, uriVoice);			
			voicePlayer.prepare();			
			voicePlayer.start();
			System.out.println("voiceProgress:"+voiceProgress);
			voicePlayer.setVolume(0,0);
			// Same fade as the mood player, driven by voiceProgress; the default 100 gives a
			// target of 1.01.
			volume_voice = voiceProgress/100.0F+(float)0.01;;
			System.out.println("volume:"+volume_voice);
		    float volumeIncrement2 = 0;
	        while (volumeIncrement2 < volume_voice)
	        {   
	        	volumeIncrement2 += 0.01F;
	    	    System.out.println("volumeIncrement="+volumeIncrement2);
	        	voicePlayer.setVolume(volumeIncrement2, volumeIncrement2);
	        } 	  
	        // When the voice track ends, the mood track is paused too, so it never outlasts the
	        // voice. Both stay ready for play, or for the restart after the volume screen.
	        voicePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					System.out.println("**********mood player current position:"+moodPlayer.getCurrentPosition());
					System.out.println("voice player is completed****");
					voicePlayer.pause();
					moodPlayer.pause();
				}
			});
	        // Example: a 150000 ms voice track gives maxDuration 2.5 and a label from
	        // getTime(150000) of "2:31". Just after start, the position is near zero, so progress
	        // is 0.
	        currentDuration = (double)voicePlayer.getCurrentPosition()/(double)60000;
	    	maxDuration = (double)voicePlayer.getDuration()/(double)60000;
	    	currentProgress = (int)((currentDuration/maxDuration)*100);
	        String strMaxDuration = getTime(voicePlayer.getDuration());
	        String strCurrentDuration = getTime(voicePlayer.getCurrentPosition());
	        System.out.println("CurrentProgress:"+currentProgress);
	        progress_horizontal.setProgress(currentProgress);
	        txtMaxTime.setText(strMaxDuration);
	        txtCurrentProgress.setText(strCurrentDuration);
	         
		} catch (IllegalArgumentException e) {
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
		if(voicePlayer == null) {
			voicePlayer = new MediaPlayer();
		}
       
     
        
		// Runs on the UI thread via runOnUiThread. It only updates while the voice is playing on a
		// screen not yet destroyed, and reuses the maxDuration computed in onCreate.
		updateTask = new Runnable() {
	            public void run() {
	                if(!isScreenDestroyed && voicePlayer.isPlaying()) {
	                
	                	String strCurrentDuration = getTime(voicePlayer.getCurrentPosition());
	                	currentDuration = (double)voicePlayer.getCurrentPosition()/(double)60000;
	                	
	                	// At 75000 ms, 1.25 / 2.5 * 100 gives 50. The fraction is truncated to an
	                	// int before reaching the bar.
	                	currentProgress = (int)((currentDuration/maxDuration)*100);
	                	System.out.println("voiceplayer CurrentPosition:"+voicePlayer.getCurrentPosition());
	                	System.out.println("voicePlayer MAX duration:"+voicePlayer.getDuration());
	                	System.out.println("CurrentProgress:"+currentProgress);
	                	progress_horizontal.setProgress(currentProgress);
	                	txtCurrentProgress.setText(strCurrentDuration);
	                }
	            }
	    };
		 
		// The TimerTask runs on the timer's own thread, so UI work goes through runOnUiThread. It
		// first runs after 1000 ms and then every 1000 ms until onDestroy cancels it.
		timer.scheduleAtFixedRate(new TimerTask() {
	         @Override
	         public void run() {
	        	 runOnUiThread(updateTask);
	         }
	    }, 1000, 1000);
	
	}
	/**
	 * Scales by 10^places, rounds to the nearest long and scales back. round(1.2345, 1) gives
	 * 12.345, then 12, then 1.2. A negative places value throws IllegalArgumentException.
	 */
	public static double round(double value, int places) {
	    if (places < 0) throw new IllegalArgumentException();
	     
	    long factor = (long) Math.pow(10, places);
	    value = value * factor;
	    long tmp = Math.round(value);
	    return (double) tmp / factor;
	}
	/**
	 * The flag is set first so the image threads stop looping and any updateTask already posted
	 * skips the players. The timer is cancelled before the players are stopped and released.
	 */
	protected void onDestroy() {
        super.onDestroy();
        isScreenDestroyed = true;
        timer.cancel();
        voicePlayer.stop();
        moodPlayer.stop();
        voicePlayer.release();
        moodPlayer.release();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult method called");
		super.onActivityResult(requestCode, resultCode, data); 
		// Both branches act on the request code alone, whatever resultCode says. For 100 the
		// activity finishes and relaunches with its own intent, so onCreate loads the newly
		// selected tracks.
		if (requestCode == 100) {
			 System.out.println("request code is 100");
		 Intent intent = getIntent();
		 finish();
		 startActivity(intent);
		}
		// Returning from the volume screen always resumes both tracks and rewinds them to zero. It
		// then rereads the stored levels and repeats the same instant fade as onCreate.
		if(requestCode==101){
			imgPlay.getTag().toString();
			imgPlay.setTag("pause");
			imgPlay.setImageResource(R.drawable.pause);
			voicePlayer.start();
			moodPlayer.start();
        	System.out.println("request code is 101");
        	voicePlayer.seekTo(0);
        	moodPlayer.seekTo(0);
            if(!voiceLevel.contains("")) {
				voiceProgress = voiceLevel.getInt("gartatoVoice",100);
				System.out.println("voiceProgress in onActivityResult:"+voiceProgress);
 	         }
			if(!moodLevel.contains("")) {
				moodProgress = moodLevel.getInt("gartatoMood", 15);
 	         }
			System.out.println("moodProgress:"+moodProgress);
			moodPlayer.setVolume(0,0);
			volume_mood = moodProgress/100.0F+(float)0.01;;
			System.out.println("volume:"+volume_mood);
		    float volumeIncrement = 0;
	        while (volumeIncrement < volume_mood)
	        {
	        	volumeIncrement += 0.01F;
	    	    System.out.println("volumeIncrement="+volumeIncrement);
	        	moodPlayer.setVolume(volumeIncrement, volumeIncrement);
	        } 
	        volume_voice = voiceProgress/100.0F+(float)0.01;;
			System.out.println("volume:"+volume_voice);
		    float volumeIncrement2 = 0;
	        while (volumeIncrement2 < volume_voice)
	        {
	        	volumeIncrement2 += 0.01F;
	    	    System.out.println("volumeIncrement="+volumeIncrement2);
	        	voicePlayer.setVolume(volumeIncrement2, volumeIncrement2);
	        } 	 
	        
	        return;
		}
    }
	 /**
	  * Converts milliseconds to "m:ss", adding one second to the whole seconds. 0 ms gives "0:01",
	  * 3000 gives "0:04", and 65500 gives 65 + 1 = 66, so "1:06".
	  */
	 public String getTime(int msec)
	    {
		 int total_secs = (msec/1000)+1;
		 System.out.println("total Seconds:"+total_secs);
		 int min = total_secs/60;
		 int sec = total_secs%60;
		 System.out.println("min:"+min);
		 System.out.println("sec:"+sec);
		 String string_sec = String.valueOf(sec);
		 // A single-digit seconds value gets a leading zero, so 4 seconds prints as "0:04" rather
		 // than "0:4".
		 if(string_sec.length()==1){
			return min+":0"+sec;
		}
		 else{
			return min+":"+sec;
		 } 
	    }

}
